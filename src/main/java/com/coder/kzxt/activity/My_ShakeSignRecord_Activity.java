/*
 * Shows the signed-in student's sign-in history for one course and class. onCreate sets the title,
 * the back button and the list's empty view, then starts RecordAsyncTask on the shared pool. The
 * task does a GET carrying the course, class and public-course ids from the launching intent, plus
 * the stored uid and tokens. Back on the UI thread, it turns each record into one two-line row.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生自己在这门课这个班的签到记录
 */
public class My_ShakeSignRecord_Activity extends Activity {
	private PublicUtils pu;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shakesignrecord);
		pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText("签到记录");
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.record_listview);
		// When there are no rows, whether from a failure or empty data, the list shows the no-info
		// text instead.
		listView.setEmptyView(findViewById(R.id.no_info_text));
		new RecordAsyncTask().executeOnExecutor(Constants.exec);
	}

	private class RecordAsyncTask extends AsyncTask<String, Integer, BaseResult> {

		@Override
		protected BaseResult doInBackground(String... params) {
			return PublicUtils.getJsonString(new CCM_File_down_up()
					.read_Json_NoThread("https://api.school.example/Mobile/Index/getMySignRecordAction?&deviceId="
							+ pu.getImeiNum() + "&courseId=" + getIntent().getStringExtra("courseId")
							+ "&classId=" + getIntent().getStringExtra("classId")
							+ "&publicCourse=" + getIntent().getStringExtra("publicCourse")
							+ "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
							+ "&oauth_token_secret=" + pu.getOauth_token_secret()));
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			// The fetch can outlive the screen, so views are left alone once it is closing.
			if (isFinishing()) {
				return;
			}
			// Rows stay empty on any failure, so the adapter below is still set and the empty view
			// appears.
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			try {
				// 1000 marks a good reply, as elsewhere in this code; any other code toasts the
				// server's msg, which is 网络连接异常 when the reply could not be read.
				if (result.getCode() == 1000) {
					JSONArray data = new JSONObject(result.getAllMsg()).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject sign = data.getJSONObject(i);
						Map<String, String> row = new HashMap<String, String>();
						// Example: number 3 with startTime 08:00 gives the title 第3次签到  08:00; an
						// empty signTime gives 未签到, otherwise 已签到 plus the time.
						row.put("title", "第" + sign.getString("number") + "次签到  " + sign.getString("startTime"));
						row.put("state", sign.getString("signTime").length() == 0 ? "未签到"
								: "已签到  " + sign.getString("signTime"));
						rows.add(row);
					}
				} else {
					Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A missing key or bad JSON stops the loop here but keeps the rows already built.
				e.printStackTrace();
			}
			listView.setAdapter(new SimpleAdapter(My_ShakeSignRecord_Activity.this, rows,
					android.R.layout.simple_list_item_2, new String[] { "title", "state" },
					new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
