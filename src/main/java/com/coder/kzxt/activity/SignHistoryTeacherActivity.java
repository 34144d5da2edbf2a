/*
 * Loads and shows the sign-in history for one teaching class, using the CourseClassBean passed in
 * the intent under "bean". onCreate fills the class header from that bean and starts MyAsyncTask.
 * The task fetches the list over the network in the background, stores it in signManageList, and
 * then shows one of three states on the UI thread: the list, the empty-state layout, or the
 * failure layout. The retry button and a matching result from a launched activity both start a new
 * task, which reloads the list.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.SignHistoryTeacherAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.SignHistoryTeacherResult;
import com.coder.kzxt.entity.SignManageData;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;

import java.util.List;

public class SignHistoryTeacherActivity extends FragmentActivity {
	private ImageView back_title_button;
	private Button load_fail_button;
	private TextView title;

	private LinearLayout no_info_layout;
	private LinearLayout load_fail_layout;
	private TextView no_info_text;
	/**
	 * Written by doInBackground and read by onPostExecute; each load replaces it with the latest
	 * server data.
	 */
	private List<SignManageData> signManageList;
	private LinearLayout search_jiazai_layout;

	private RelativeLayout network_set_layout;
	private RelativeLayout all_Ry;
	private TextView course_detail_class_name;
	private TextView course_detail_class_teacher;
	private TextView course_detail_class_status;
	private TextView course_detail_class_study_num;
	private ImageView course_detail_class_image;
	private ListView listView;
	private PublicUtils pu;
	/**
	 * Becomes true after onActivityResult receives the matching request and result codes; the back
	 * handlers check it.
	 */
	private Boolean isRefresh = false;
	private CourseClassBean courseClassBean;
	/**
	 * RequestCode and ResultCode share the value 1002; onActivityResult reloads only when both
	 * match.
	 */
	public static final int RequestCode = 1002;
	public static final int ResultCode = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sign_history_teacher);
		pu = new PublicUtils(SignHistoryTeacherActivity.this);
		back_title_button = (ImageView) this.findViewById(R.id.leftImage);
		title = (TextView) this.findViewById(R.id.title);
		course_detail_class_image = (ImageView) findViewById(R.id.class_image);
		course_detail_class_name = (TextView) findViewById(R.id.class_name);
		course_detail_class_teacher = (TextView) findViewById(R.id.teacher_name);
		course_detail_class_study_num = (TextView) findViewById(R.id.study_num);
		course_detail_class_status = (TextView) findViewById(R.id.class_status);
		all_Ry = (RelativeLayout) findViewById(R.id.all_Ry);
		listView = (ListView) this.findViewById(R.id.course_listview);
		search_jiazai_layout = (LinearLayout) this
				.findViewById(R.id.jiazai_layout);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		title.setText("签到记录");
		no_info_text.setText("暂无签到记录");
		// The intent must carry a CourseClassBean here; the header views and the request URL in
		// MyAsyncTask both read from it.
		courseClassBean = (CourseClassBean) getIntent().getSerializableExtra(
				"bean");
		PublicUtils.SetClassImage(course_detail_class_image,
				courseClassBean.getId());
		course_detail_class_name.setText(courseClassBean.getClassName());
		course_detail_class_teacher.setText(getResources().getString(
				R.string.lecturer)
				+ courseClassBean.getTeachersName());
		course_detail_class_study_num.setText(courseClassBean.getClassNum()
				+ "人");
		// The status string is trimmed before setTeachingClassStatus uses it, so surrounding
		// whitespace from the bean does not reach that call.
		PublicUtils.setTeachingClassStatus(course_detail_class_status,
				courseClassBean.getStatus().trim());
		initOnclick();
		// 加载数据
		if (Constants.API_LEVEL_11) {
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new MyAsyncTask().execute();
		}
	}

	private void initOnclick() {

		back_title_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (isRefresh) {
				}
				SignHistoryTeacherActivity.this.finish();
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Picks the general settings screen when Constants.API_LEVEL_11 is set, otherwise
				// the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Retry first hides the failure layout and shows the content area, then starts a
				// fresh task that shows the loading layout again.
				setNetFailGone();
				if (Constants.API_LEVEL_11) {
					new MyAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MyAsyncTask().execute();
				}
			}
		});
	}

	/**
	 * Used after a successful load: it hides both the loading and failure layouts and shows the
	 * main content area.
	 */
	private void setNetFailGone() {
		search_jiazai_layout.setVisibility(View.GONE);
		all_Ry.setVisibility(View.VISIBLE);
		load_fail_layout.setVisibility(View.GONE);
	}

	/**
	 * Used after a failed load: it hides the loading layout and the content area, which leaves
	 * only the failure layout with its retry button.
	 */
	private void setNetFailVisible() {
		search_jiazai_layout.setVisibility(View.GONE);
		all_Ry.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RequestCode == requestCode && resultCode == ResultCode) {
			isRefresh = true;
			new MyAsyncTask().executeOnExecutor(Constants.exec);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	// 重写监听方法
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first key-down of the back key (repeat count 0) finishes the activity and
			// consumes the event. Auto-repeats from a held key fall through to super.
			if (e.getRepeatCount() == 0) {
				if (isRefresh) {
				}
				SignHistoryTeacherActivity.this.finish();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, e);
	}

	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Kept as a field so onPostExecute can show the server's message when the load fails.
		 */
		BaseResult beanResult;

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Sends progress value 1 so onProgressUpdate shows the loading layout on the UI thread
			// before the network call starts.
			publishProgress(1);
			// The query string carries the user id, the oauth token and secret, the device id, and
			// the course id, class id and publicCourse flag from the bean.
			String readJsonStr = "https://courses.example/Mobile/Index/getSignInListAction?&mid="
					+ pu.getUid()
					+ "&oauth_token="
					+ pu.getOauth_token()
					+ "&oauth_token_secret="
					+ pu.getOauth_token_secret()
					+ "&deviceId="
					+ pu.getImeiNum()
					+ "&courseId="
					+ courseClassBean.getCourseId()
					+ "&classId="
					+ courseClassBean.getId()
					+ "&publicCourse=" + courseClassBean.getPublicCourse();
			CCM_File_down_up f = new CCM_File_down_up();
			String jsonStrDes = f.read_Json_NoThread(readJsonStr);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// A result code of 1000 counts as success; any other code returns false, which leads
			// to the failure layout.
			if (beanResult.getCode() == 1000) {
				SignHistoryTeacherResult beanSoc = (SignHistoryTeacherResult) PublicUtils
						.JsonToBean(beanResult.getAllMsg(),
								SignHistoryTeacherResult.class);
				signManageList = beanSoc.getData();
				return true;
			} else {
				return false;
			}
		}

		protected void onProgressUpdate(Integer... type) {
			super.onProgressUpdate(type);
			if (type[0] == 1) {
				search_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the activity is already finishing, the views are left untouched.
			if (!isFinishing()) {
				if (result) {
					// A successful load with zero entries shows the empty-state layout instead of
					// the list.
					if (signManageList.size() != 0) {
						listView.setAdapter(new SignHistoryTeacherAdapter(
								SignHistoryTeacherActivity.this, signManageList));
						listView.setVisibility(View.VISIBLE);
						no_info_layout.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.VISIBLE);
					}
					// Runs in both the list case and the empty case, so the loading layout is
					// hidden whenever the request succeeds.
					setNetFailGone();
				} else {
					setNetFailVisible();
					// With a network available, the toast shows the server's message; otherwise it
					// shows the generic no-network string.
					if (NetworkUtil
							.isNetworkAvailable(getApplication())) {
						Toast.makeText(getApplication(),
								beanResult.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplication(),
								getString(R.string.net_inAvailable), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	}
}
