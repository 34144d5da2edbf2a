/*
 * Uploads the sign-ins stored in Cache under the user's id, sent as one URL-encoded JSON array in
 * a GET. It deletes that entry only when the server answers 1000, and only then returns true.
 */
package com.coder.kzxt.asyntask.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONArray;

import java.net.URLEncoder;

/**
 * 把断网时存在 Cache 里的签到交给服务器，服务器收下后清掉
 */
public class CommitOffSignTask extends AsyncTask<String, Integer, Boolean> {
	private PublicUtils pu;
	private Cache cache;

	public CommitOffSignTask(Context context) {
		pu = new PublicUtils(context);
		cache = Cache.get(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The key is the uid as text; with no stored user the uid is 0 and the key is "0".
		String key = "" + pu.getUid();
		JSONArray signs = cache.getAsJSONArray(key);
		// Returns without any network call when nothing is stored. Cache also gives null for an
		// expired entry.
		if (signs == null || signs.length() == 0) {
			return false;
		}
		try {
			String jsonStrDes = new CCM_File_down_up()
					.read_Json_NoThread("https://api.school.example/Mobile/Index/offLineSignInAction?&deviceId="
							+ pu.getImeiNum() + "&mid=" + pu.getUid()
							+ "&oauth_token=" + pu.getOauth_token()
							+ "&oauth_token_secret="
							+ pu.getOauth_token_secret() + "&signs="
							+ URLEncoder.encode(signs.toString(), "UTF-8"));
			// On any other code, or on an exception, the entry is kept.
			if (PublicUtils.getJsonString(jsonStrDes).getCode() == 1000) {
				cache.remove(key);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
