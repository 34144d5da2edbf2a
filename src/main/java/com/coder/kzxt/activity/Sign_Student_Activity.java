/*
 * A student check-in screen for one class session. On start it reads course, class and session
 * identifiers from the launching intent and starts a location client. It then fetches either the
 * current session number or, if one was passed in, the time left to check in; a changed number
 * always triggers a fresh time query, which drives the countdown and the button state. While the
 * screen is resumed, a handler polls every three seconds and flushes cached offline check-ins.
 * With no network, tapping the button stores a timestamped record in a per-user cache; with a
 * network, the tap requests a location fix and the location callback submits the check-in.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.coder.kzxt.asyntask.utils.CommitOffSignTask;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Counter;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DensityUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.WhewView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sign_Student_Activity extends Activity implements
		AMapLocationListener {

	private String courseId;
	private String classId;
	/**
	 * Current session number; an empty value counts as unknown. Each poll compares the freshly
	 * fetched number against it to decide whether to re-query the remaining time.
	 */
	private String number;
	private String status;
	/**
	 * Value of the "publicCourse" extra, defaulting to "0" when it is absent; it is forwarded with
	 * every request and with offline records.
	 */
	private String isCenter;
	private PublicUtils pu;

	private TextView title, rightText;
	private TextView sign_status_text;
	private TextView time_tx;
	private ImageView leftImage;
	private ImageView sign_begin_iv;
	private ImageView sign_state_iv;
	private ImageView sign_ref_iv;
	private LinearLayout time_ly;
	private LinearLayout sign_status_ly;
	private ImageView sign_status_image;
	private LinearLayout sgin_ing_ly;
	/**
	 * True from the moment the button is tapped until the submit task finishes, so repeated taps
	 * cannot start a second submission.
	 */
	private boolean signIng = false;
	private Runnable runnable;
	private Handler handler;
	private String TAG = Sign_Student_Activity.class.getSimpleName();
	private WhewView whewView;
	private Dialog dialog;
	private CustomNewDialog customDialog;
	private Counter counter;
	private Cache mCache;
	private JSONArray jsonArray;
	private CustomNewDialog localDialog;
	private Boolean isFirstLocalDialog;
	/**
	 * Delay in milliseconds between runs of the polling runnable posted in onResume.
	 */
	private int timeMilliSecond = 3000;
	/**
	 * Set by a tap so that the next location callback submits the check-in; the callback clears it
	 * after every fix, so later fixes do not submit again.
	 */
	private Boolean isShakeSign = false;
	private MediaPlayer playerawe_end;
	/**
	 * Gates online taps. It is set true on resume and after a successful time query, and set false
	 * after a successful check-in or a failed time query.
	 */
	private Boolean isEnable;

	/**
	 * Set only by MyReceiver when the countdown broadcast arrives; once true, an online tap just
	 * shows the "ended" dialog.
	 */
	private boolean timefinish;
	private MyReceiver receiver;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Coordinates from the last successful fix; they stay 0.0 until a fix arrives and are sent as
	 * they are, including in offline records.
	 */
	double latitude;
	double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_student);
		pu = new PublicUtils(Sign_Student_Activity.this);
		Intent getIntData = getIntent();
		courseId = getIntData.getStringExtra("courseId");
		classId = getIntData.getStringExtra("classId");
		number = getIntData.getStringExtra("number");
		status = getIntData.getStringExtra("status");
		isCenter = getIntent().getStringExtra("publicCourse") == null ? "0"
				: getIntent().getStringExtra("publicCourse");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		sign_begin_iv = (ImageView) findViewById(R.id.sign_begin_iv);
		sign_state_iv = (ImageView) findViewById(R.id.sign_state_iv);
		sign_ref_iv = (ImageView) findViewById(R.id.sign_ref_iv);
		sign_state_iv.setImageResource(R.drawable.sgin_student_bef);
		time_tx = (TextView) findViewById(R.id.time_tx);
		time_ly = (LinearLayout) findViewById(R.id.time_ly);
		sign_status_ly = (LinearLayout) findViewById(R.id.sign_status_ly);
		sign_status_image = (ImageView) findViewById(R.id.sign_status_image);
		sign_status_text = (TextView) findViewById(R.id.sign_status_text);
		sgin_ing_ly = (LinearLayout) findViewById(R.id.sgin_ing_ly);
		whewView = (WhewView) findViewById(R.id.whewView);

		// Picks the ripple size and speed from the screen diagonal; for example, 5.5 gives width
		// 1100 and speed 2. Values of exactly 4, 5 or 6 match no branch and keep the view's own
		// settings.
		double compute = DensityUtil.getScreenSizeOfDevice(this);
		if (compute > 4 && compute < 5) {
			whewView.setMaxWidth(510);
			whewView.setSpeed(1);
		} else if (compute > 5 && compute < 6) {
			whewView.setMaxWidth(1100);
			whewView.setSpeed(2);
		} else if (compute > 6) {
			whewView.setMaxWidth(1100);
			whewView.setSpeed(2);
		} else if (compute < 4) {
			whewView.setMaxWidth(510);
			whewView.setSpeed(1);
		}
		whewView.start();
		//初始化定位
		mlocationClient = new AMapLocationClient(this.getApplicationContext());
		//默认使用高精度定位模式
		mLocationOption = new AMapLocationClientOption();
		// High-accuracy mode may use GPS together with network sources; the first fix arrives in
		// onLocationChanged.
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mlocationClient.setLocationOption(mLocationOption);
		//设置定位监听
		mlocationClient.setLocationListener(this);
		//启动定位
		mlocationClient.startLocation();
		
		title.setText("签到");
		rightText.setText("签到记录");

		mCache = Cache.get(Sign_Student_Activity.this);
		jsonArray = new JSONArray();
		// The receiver listens for the countdown's completion broadcast; it must stay registered
		// until the matching unregisterReceiver in onDestroy.
		receiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Counter.TIME_TO_COMPLETE);
		registerReceiver(receiver, filter);
		// Besides attaching listeners, click() also starts the first server query, so it has to
		// run after every view and mCache are set up.
		click();
	}

	private void click() {
		leftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Sign_Student_Activity.this,
						My_ShakeSignRecord_Activity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("classId", classId);
				intent.putExtra("number", number);
				intent.putExtra("publicCourse", isCenter);
				startActivityForResult(intent, 1);
			}
		});
		sign_begin_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline path: signTime is in whole seconds, so 12345678 ms becomes "12345". The
				// record is appended to the array cached under the user id, which keeps earlier
				// unsent records.
				if (!NetworkUtil.isNetworkAvailable(Sign_Student_Activity.this)) {

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("courseId", courseId);
						jsonObject.put("classId", classId);
						jsonObject.put("publicCourse", isCenter);
						jsonObject
								.put("signTime", (System.currentTimeMillis() / 1000) + "");
						jsonObject.put("latitude", latitude + "");
						jsonObject.put("longitude", longitude + "");
						// 追加到缓存里尚未提交的签到之后，不覆盖它们
						JSONArray cached = mCache.getAsJSONArray("" + pu.getUid());
						jsonArray = cached != null ? cached : new JSONArray();
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.d("MSZ", "JsonArray ： " + jsonArray.toString());
					// The lifetime argument is 72*60*60 = 259200, which is 72 hours if Cache
					// counts in seconds. The same key is the one the offline-commit task is
					// started for on each online poll.
					mCache.put("" + pu.getUid(), jsonArray, 72 * 60 * 60);
					showCustomNewDialog("您的签到信息已记录,稍后会在您的网络通畅时提交。");

				} else {
					// Online path: nothing happens until a time query has enabled the button.
					// After the countdown ends, only a dialog is shown. Otherwise the tap
					// animates, marks a submission as pending and requests a new fix, and the
					// actual submit starts in onLocationChanged.
					if(isEnable){
						if (timefinish) {
							showCustomNewDialog("签到已结束");
						}else{
							if (!signIng) {
								final Animation animation = AnimationUtils.loadAnimation(Sign_Student_Activity.this, R.anim.scale_alpha);
								sign_state_iv.startAnimation(animation);
								signIng = true;
								isShakeSign = true;
								mlocationClient.startLocation();
							}
						}
					}
				}
			}
		});
		sign_ref_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Manual refresh: re-fetches the session number, which re-queries the time only if
				// the number changed.
				new SignNumber_AsynTask().execute();
			}
		});
		// With no number passed in, the number is fetched first and its task chains into the time
		// query; otherwise the time is queried directly. Both show the progress layout, which the
		// tasks hide.
		if (TextUtils.isEmpty(number)) {
			sgin_ing_ly.setVisibility(View.VISIBLE);
			new SignNumber_AsynTask().execute();
		} else {
			sgin_ing_ly.setVisibility(View.VISIBLE);
			new ShakeSign_Time_AsynTask().execute();
		}
	}

	/**
	 * Resets to the active-button look with the countdown row visible, the same look signIng()
	 * sets.
	 */
	private void showNetWorkUnAvailable() {
		time_ly.setVisibility(View.VISIBLE);
		sign_status_ly.setVisibility(View.GONE);
		sign_begin_iv.setImageResource(R.drawable.sign_begin);
		sign_state_iv.setImageResource(R.drawable.sgin_student_bef);
	}

	private void signIng() {
		time_ly.setVisibility(View.VISIBLE);
		sign_status_ly.setVisibility(View.GONE);
		sign_begin_iv.setImageResource(R.drawable.sign_begin);
		sign_state_iv.setImageResource(R.drawable.sgin_student_bef);
	}

	/**
	 * Hides the countdown and greys out the button, so a tap does nothing visible until a later
	 * time query succeeds.
	 */
	private void signTeacherNoStart() {
		time_ly.setVisibility(View.GONE);
		sign_status_ly.setVisibility(View.VISIBLE);
		sign_status_image.setImageResource(R.drawable.sign_teacher_no_start);
		sign_status_text.setText("老师未发起签到");
		sign_state_iv.setImageResource(R.drawable.sgin_student_unpress);
		sign_begin_iv.setImageResource(R.drawable.circle_sign_gray);
	}

	/**
	 * Cancels the countdown, disables taps and stops the polling loop until the next onResume.
	 * Clearing number makes any later number fetch count as a change, because any non-empty value
	 * differs from "".
	 */
	private void signSuccess() {
		if (counter != null) {
			counter.cancel();
		}
		isEnable = false;
		number ="";
		time_tx.setText("00:00:00");
		time_ly.setVisibility(View.GONE);
		sign_status_ly.setVisibility(View.VISIBLE);
		sign_status_image.setImageResource(R.drawable.sign_finish);
		sign_status_text.setText("您已签到完成");
		sign_state_iv.setImageResource(R.drawable.sgin_student_aft);
		sign_begin_iv.setImageResource(R.drawable.circle_sign_gray);
		handler.removeCallbacks(runnable);
	}

	/**
	 * Submits the check-in with the current coordinates and the number. publishProgress(1) shows
	 * the progress layout on the UI thread while the request runs.
	 */
	private class ShakeSign_AsynTask extends
			AsyncTask<String, Integer, Boolean> {
		private String code;
		private String msg = "网络连接异常";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.Shake_SignIn("https://api.school.example/Mobile/Index/courseSignInAction?&deviceId="
								+ pu.getImeiNum(), courseId, classId, number,
								String.valueOf(pu.getUid()), String
										.valueOf(pu.getUid()), "signIn",
								String.valueOf(latitude),
								String.valueOf(longitude), pu.getOauth_token(),
								pu.getOauth_token_secret(), "student",
								isCenter);
				// An empty response leaves flag false and msg at its default network-error text.
				// Success requires code "1000" and a "data" key.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils
							.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")
							&& (jsonO.has("data"))) {
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			sgin_ing_ly.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!isFinishing()){
				sgin_ing_ly.setVisibility(View.GONE);
				signIng = false;
				if (result) {
					playerawe_end = MediaPlayer.create(Sign_Student_Activity.this, R.raw.ok);
					playerawe_end.setLooping(false);
					playerawe_end.start();
					signSuccess();
				} else {
					// Code "1011" gets the same sound and finished state as a success, and the
					// server message is still shown in the dialog.
					if("1011".equals(code)){
						playerawe_end = MediaPlayer.create(Sign_Student_Activity.this, R.raw.ok);
						playerawe_end.setLooping(false);
						playerawe_end.start();
						signSuccess();
					}
					showCustomNewDialog(msg);
				}
				super.onPostExecute(result);
			}
		
		}
	}

	/**
	 * Fetches the active session number and compares it with the stored one; only a difference
	 * triggers a new time query.
	 */
	private class SignNumber_AsynTask extends
			AsyncTask<String, Integer, Boolean> {
		private String numberNew;

		public SignNumber_AsynTask() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.school.example/Mobile/Index/getSignNumberAction?&deviceId="
								+ pu.getImeiNum()
								+ "&courseId="
								+ courseId
								+ "&classId="
								+ classId
								+ "&publicCourse="
								+ isCenter
								+ "&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils
							.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					if (jsonO.getString("code").equals("1000")
							&& (jsonO.has("data"))) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsb = new JSONObject(jsonDec);
						numberNew = jsb.getString("signNumber");
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!isFinishing()){
				if (result) {
					Log.d("MSZ","numberNew = " + numberNew + " ;number = " + number);
					// numberNew cannot be null here, because getString throws when the key is
					// missing and that makes result false. For example, the offline placeholder
					// "123#456" versus a fetched "7" differs, so the time query runs.
					if (!numberNew.equals(number)) {
						number = numberNew;
						new ShakeSign_Time_AsynTask().execute();
					}
				} else {
					// On failure only the progress layout is hidden; the button and the countdown
					// keep their last state.
					sgin_ing_ly.setVisibility(View.GONE);
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Queries how many seconds of check-in remain for the stored number and maps the result code
	 * to a screen state.
	 */
	private class ShakeSign_Time_AsynTask extends
			AsyncTask<String, Integer, Boolean> {
		String timeRemaining = "";
		String code = "";
		String msg = "";

		public ShakeSign_Time_AsynTask() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://api.school.example/Mobile/Index/getSignInTimeAction?&deviceId="
								+ pu.getImeiNum()
								+ "&courseId="
								+ courseId
								+ "&classId="
								+ classId
								+ "&number="
								+ number
								+ "&publicCourse="
								+ isCenter
								+ "&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils
							.decode("YOUR_KEY", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")
							&& (jsonO.has("data"))) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsb = new JSONObject(jsonDec);
						timeRemaining = jsb.getString("timeRemaining");
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!isFinishing()){
				sgin_ing_ly.setVisibility(View.GONE);
				Log.d("MSZ", "result = " + result + " ;code = " + code);
				if (result) {
					isEnable = true;
					signIng();
					// Any previous countdown is cancelled before a new one starts, so two counters
					// never update time_tx at once.
					if (counter != null) {
						counter.cancel();
					}
					// Remaining seconds become milliseconds with one-second ticks; for example,
					// "90" gives 90000 ms. Empty or "0" starts no countdown.
					if (!TextUtils.isEmpty(timeRemaining)
							&& !timeRemaining.equals("0")) {
						counter = new Counter(Sign_Student_Activity.this,
								time_tx, Integer.parseInt(timeRemaining) * 1000,
								1000);
						counter.start();
					}
				} else {
					isEnable = false;
					// Failure codes: "1006" shows the finished state, "1004" shows the not-started
					// state, and "1005" with a message shows it in a dialog. Any other code only
					// disables taps.
					if (code.equals("1006")) {
						signSuccess();
					} else if (code.equals("1004")) {
						signTeacherNoStart();
					} else if (code.equals("1005") && !TextUtils.isEmpty(msg)) {
						showCustomNewDialog(msg);
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * A single dialog is reused; if it is already showing, only its text changes.
	 */
	private void showCustomNewDialog(String str) {
		if (customDialog == null) {
			customDialog = new CustomNewDialog(Sign_Student_Activity.this);
			customDialog.setButtonOne(true);
		}
		customDialog.setMessage(str);
		if (!customDialog.isShowing()) {
			customDialog.show();
		}
	}

	/**
	 * Builds a new dialog each time and clears isFirstLocalDialog, so it appears at most once per
	 * resume.
	 */
	private void showLocalDialog() {
		localDialog = new CustomNewDialog(Sign_Student_Activity.this);
		localDialog.setMessage("需要打开GPS或获取相关权限才能精确定位,现在去设置？");
		localDialog.setRightText("设置");
		localDialog.setRightClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				localDialog.cancel();
				// Opens the general settings screen when Constants.API_LEVEL_11 is true, otherwise
				// the wireless settings screen.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}

			}
		});
		localDialog.show();
		isFirstLocalDialog = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(Sign_Student_Activity.this);
		isEnable = true;
		runnable = new Runnable() {
			public void run() {
				if (NetworkUtil.isNetworkAvailable(Sign_Student_Activity.this)) {
					new SignNumber_AsynTask().execute();
					new CommitOffSignTask(
							Sign_Student_Activity.this)
							.execute();
				} else {
					showNetWorkUnAvailable();
					// 占位值，使联网后获取的签到号与之不同
					number = "123#456";
				}
				if (handler != null) {
					handler.postDelayed(runnable, timeMilliSecond);
				}
			}
		};
		// 开启定时器
		handler = new Handler();
		handler.post(runnable);
		// Allows the location-permission dialog to appear again once during this resume.
		isFirstLocalDialog = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(Sign_Student_Activity.this);
		// Removing the pending runnable stops the polling loop while the screen is not in the
		// foreground.
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases resources in turn: the location client, the countdown and the player. The
		// receiver must be unregistered because onCreate registered it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
			mlocationClient = null;
			mLocationOption = null;
		}
		if (counter != null) {
			counter.cancel();
		}
		if(playerawe_end !=null){
			playerawe_end.release();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * On success it stores the coordinates and stops updates until the next tap restarts them. On
	 * failure with a network and a permission error, it offers the settings dialog once per
	 * resume. Either way, a pending tap is submitted with whatever coordinates are stored, which
	 * may still be 0.0.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			if (amapLocation != null && amapLocation
                    .getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //定位成功回调信息，设置相关消息
				latitude = amapLocation.getLatitude();
				longitude = amapLocation.getLongitude();
                Log.d(TAG,"location success");
				mlocationClient.stopLocation();
            } else {
            	Log.d(TAG,"location fail");
                if (NetworkUtil.isNetworkAvailable(Sign_Student_Activity.this) && amapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION && isFirstLocalDialog) {
                    showLocalDialog();
                }
            }

            if(isShakeSign){
            	Log.d(TAG,"location ShakeSign_AsynTask");
            	new ShakeSign_AsynTask()
				.execute();
            }
            isShakeSign = false;
		}

	}

	/**
	 * Only ever sets timefinish to true; nothing in this class resets it, so the ended state lasts
	 * for the life of the activity.
	 */
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Counter.TIME_TO_COMPLETE)){
				timefinish = true;
			}
		} 
		
	}


}
