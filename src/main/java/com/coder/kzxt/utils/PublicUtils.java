/*
 * Wraps the SharedPreferences file kzxt that holds the stored user, tokens and settings. Its
 * string getters return an empty string when unset, and each setter saves at once with commit.
 * Static helpers serve the screens: getIMEI builds the device id put into request URLs,
 * getJsonString decrypts and parses a reply into a BaseResult, and two view helpers pick class
 * colours and status labels. RegisterPhoneActivity writes the profile here after sign-up, and
 * request code reads the uid, device id and tokens back.
 */
package com.coder.kzxt.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.entity.BaseResult;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 保存在 SharedPreferences 里的用户和设置，以及各页面共用的小工具
 */
public class PublicUtils {
	private static final String EMAIL = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	private static final int[] CLASS_COLORS = { 0xFF1E88E5, 0xFF43A047,
			0xFFFB8C00, 0xFF8E24AA };
	private Context context;
	private SharedPreferences sp;

	public PublicUtils(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("kzxt", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		// An unset key reads as an empty string.
		return sp.getString(key, "");
	}

	private void put(String key, String value) {
		// commit writes synchronously, so the value is on disk before the next line runs, but it
		// blocks the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public String getLoginTip() {
		return get("loginTip");
	}

	public String getAdminMobile() {
		return get("adminMobile");
	}

	public String getAccount() {
		return get("account");
	}

	public void setAccount(String account) {
		put("account", account);
	}

	// 1 学生，2 老师
	public int getUserType() {
		// Reads 1 when never set.
		return sp.getInt("userType", 1);
	}

	public void setUserType(int userType) {
		sp.edit().putInt("userType", userType).commit();
	}

	public int getUid() {
		// Reads 0 when no user is stored; CommitOffSignTask then uses "0" as its cache key.
		return sp.getInt("uid", 0);
	}

	public void setUid(int uid) {
		sp.edit().putInt("uid", uid).commit();
	}

	public void setUname(String uname) {
		put("uname", uname);
	}

	public void setMotto(String motto) {
		put("motto", motto);
	}

	public void setUface(String uface) {
		put("uface", uface);
	}

	public void setSex(String sex) {
		put("sex", sex);
	}

	public void setBalance(String balance) {
		put("balance", balance);
	}

	public void setPhone(String phone) {
		put("phone", phone);
	}

	public void setEmail(String email) {
		put("email", email);
	}

	public String getOauth_token() {
		return get("oauth_token");
	}

	public void setOauth_token(String oauth_token) {
		put("oauth_token", oauth_token);
	}

	public String getOauth_token_secret() {
		return get("oauth_token_secret");
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		put("oauth_token_secret", oauth_token_secret);
	}

	// 登录标识
	public void setIsLogin(String isLogin) {
		put("isLogin", isLogin);
	}

	// 找回密码的方式：2 手机，1 邮箱
	public String getFindPassword() {
		return get("findPassword");
	}

	public void setFindPassword(String findPassword) {
		put("findPassword", findPassword);
	}

	public String getImeiNum() {
		// Computed again on each call, not stored.
		return getIMEI(context);
	}

	public boolean isEmail(String email) {
		return email.matches(EMAIL);
	}

	/**
	 * 设备号：读不到 IMEI 时（Android 10 起普通应用都读不到）用 ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw without phone permission; the catch lets the ANDROID_ID
			// fallback run.
			id = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// Returns an empty string, not null, when neither id is available.
		return id == null ? "" : id;
	}

	/**
	 * 班级封面：按班级 id 取一种底色
	 */
	public static void SetClassImage(ImageView imageView, String classId) {
		// floorMod keeps the index between 0 and 3 even for negative hash codes, so the same id
		// always gets the same colour; classId must not be null.
		imageView.setImageDrawable(new ColorDrawable(CLASS_COLORS[Math
				.floorMod(classId.hashCode(), CLASS_COLORS.length)]));
	}

	/**
	 * 班级状态：0 未开课，1 开课中，2 已结课
	 */
	public static void setTeachingClassStatus(TextView textView, String status) {
		if ("0".equals(status)) {
			textView.setText("未开课");
			textView.setTextColor(0xFFFB8C00);
		} else if ("1".equals(status)) {
			textView.setText("开课中");
			textView.setTextColor(0xFF43A047);
		} else if ("2".equals(status)) {
			textView.setText("已结课");
			textView.setTextColor(0xFF666666);
		} else {
			// An unknown or null status clears the text but keeps the previous colour.
			textView.setText("");
		}
	}

	/**
	 * 解开服务器的应答；空的或读不了的应答也返回一个失败的结果
	 */
	public static BaseResult getJsonString(String jsonStrDes) {
		try {
			// An empty reply from CCM_File_down_up fails to decrypt or parse and ends in the
			// catch.
			String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
			JSONObject jsonO = new JSONObject(jsonStr);
			// code is required, and getInt throws if it is missing or not a number. msg defaults
			// to empty. The full decrypted text is kept so callers can read data from it.
			return new BaseResult(jsonO.getInt("code"), jsonO.optString("msg"),
					jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
			// Code 0 never equals the 1000 callers look for, so they treat this as a failure and
			// can show this msg.
			return new BaseResult(0, "网络连接异常", "");
		}
	}

	public static Object JsonToBean(String json, Class<?> cls) {
		// Returns Object, so callers cast it to the type passed as cls; malformed JSON throws.
		return new Gson().fromJson(json, cls);
	}
}
