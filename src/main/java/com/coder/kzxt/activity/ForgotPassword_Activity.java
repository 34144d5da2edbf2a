/*
 * Drives a password-reset screen with two modes, phone and email. Tapping one of two tabs
 * recolours both tabs, shows one input panel and hides the other, and stores the mode as "2"
 * (phone) or "1" (email) in the shared PublicUtils object. Each mode's code button checks its
 * address, starts a 60-second countdown on that button and runs FindNumberAsyncTask to request a
 * verification code. The submit button checks connectivity, then judgeFindIsPassword validates the
 * active panel in a fixed order and runs FindPasswordAsyncTask, which posts the reset, shows a
 * loading dialog and closes the screen on success. Both tasks read the stored mode and the live
 * EditText contents to decide what to send.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

public class ForgotPassword_Activity extends Activity {

	private ImageView leftImage;
	/**
	 * Loading dialog created by FindPasswordAsyncTask's progress callback. It is kept on the
	 * activity so both the task's completion and onDestroy can dismiss whichever one is showing.
	 */
	private Dialog dialog;
	private TextView iv_emailforgotpassword, title, iv_phoneforgotpassword;
	private RelativeLayout forgotpassword_phonebody_layout,
			forgotpassword_emailbody_layout;
	private Button forgotpassword_getphonetext_button,
			forgotpassword_getemailtext_button, btn_register_submit;
	/**
	 * Countdown for the email code button; TimeCount2 drives the phone code button. Both are built
	 * in onCreate with 60000 ms and a 1000 ms tick, and both are cancelled in onDestroy.
	 */
	private TimeCount1 timeCount1;
	private TimeCount2 timeCount2;
	private EditText forgotpassword_getphonetext_inputphonenumber,
			forgotpassword_getphonetextnumber_inputnumber,
			forgotpassword_getphonepassword_inputpassword,
			forgotpassword_again_getphonepassword_inputpassword,
			forgotpassword_getemailtext_inputemailnumber,
			forgotpassword_getemailtextnumber_inputnumber,
			forgotpassword_getemailpassword_inputpassword,
			forgotpassword_again_getemailpassword_inputpassword;
	/**
	 * Trimmed snapshots of the inputs, taken by the judge methods for validation; the async tasks
	 * re-read the EditTexts instead of using these.
	 */
	private String findPhoneNumber, findPhoneNumberText, findPhoneNumberPassword, findPhoneNumberAgainPassword, findEmailNumber,
			findEmailNumberText, findEmailPassword, findEmailAgainPassword;
	/**
	 * Holds the recovery mode ("2" phone, "1" email), which the tab listeners write and the
	 * validation and both tasks read.
	 */
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);
		// Phone mode is the default: the mode is set to "2" right after creation, and below the
		// phone tab gets the theme colour while the email tab gets the plain colour.
		pu = new PublicUtils(ForgotPassword_Activity.this);
		// 设置为电话找回
		pu.setFindPassword("2");

		leftImage = (ImageView) findViewById(R.id.leftImage);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText("找回密码");

		iv_phoneforgotpassword = (TextView) findViewById(R.id.iv_phoneforgotpassword);
		iv_phoneforgotpassword.setTextColor(getResources().getColor(
				R.color.first_theme));
		forgotpassword_phonebody_layout = (RelativeLayout) findViewById(R.id.forgotpassword_phonebody_layout);

		// 60 s countdown ticking every second for the phone code button; it is created once and
		// restarted by each accepted request.
		timeCount2 = new TimeCount2(60000, 1000);
		forgotpassword_getphonetext_inputphonenumber = (EditText)findViewById(R.id.forgotpassword_getphonetext_inputphonenumber);
		forgotpassword_getphonetext_button = (Button)findViewById(R.id.forgotpassword_getphonetext_button);
		forgotpassword_getphonetextnumber_inputnumber = (EditText)findViewById(R.id.forgotpassword_getphonetextnumber_inputnumber);
		forgotpassword_getphonepassword_inputpassword = (EditText)findViewById(R.id.forgotpassword_getphonepassword_inputpassword);
		forgotpassword_again_getphonepassword_inputpassword = (EditText)findViewById(R.id.forgotpassword_again_getphonepassword_inputpassword);

		iv_emailforgotpassword = (TextView) findViewById(R.id.iv_emailforgotpassword);
		iv_emailforgotpassword.setTextColor(getResources().getColor(
				R.color.font_black));
		forgotpassword_emailbody_layout = (RelativeLayout) findViewById(R.id.forgotpassword_emailbody_layout);

		timeCount1 = new TimeCount1(60000, 1000);
		forgotpassword_getemailtext_inputemailnumber = (EditText)findViewById(R.id.forgotpassword_getemailtext_inputemailnumber);
		forgotpassword_getemailtext_button = (Button)findViewById(R.id.forgotpassword_getemailtext_button);
		forgotpassword_getemailtextnumber_inputnumber = (EditText)findViewById(R.id.forgotpassword_getemailtextnumber_inputnumber);
		forgotpassword_getemailpassword_inputpassword = (EditText)findViewById(R.id.forgotpassword_getemailpassword_inputpassword);
		forgotpassword_again_getemailpassword_inputpassword = (EditText)findViewById(R.id.forgotpassword_again_getemailpassword_inputpassword);
		
		btn_register_submit = (Button)findViewById(R.id.btn_register_submit);

		// Only one body layout is visible at a time. The stored mode must change together with it,
		// because submit and both tasks branch on the mode, not on visibility.
		iv_phoneforgotpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_phoneforgotpassword.setTextColor(getResources().getColor(R.color.first_theme));
				iv_emailforgotpassword.setTextColor(getResources().getColor(R.color.font_black));
				// 设置为电话找回
				pu.setFindPassword("2");
				forgotpassword_phonebody_layout.setVisibility(View.VISIBLE);
				forgotpassword_emailbody_layout.setVisibility(View.GONE);
			}
		});
		iv_emailforgotpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_emailforgotpassword.setTextColor(getResources().getColor(R.color.first_theme));
				iv_phoneforgotpassword.setTextColor(getResources().getColor(R.color.font_black));
				// 设置为邮箱找回
				pu.setFindPassword("1");
				forgotpassword_emailbody_layout.setVisibility(View.VISIBLE);
				forgotpassword_phonebody_layout.setVisibility(View.GONE);
			}
		});

		forgotpassword_getphonetext_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// 电话号码要经过判断后，然后发送请求
				judgeIsPhoneNumber();
			}
		});
		forgotpassword_getemailtext_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// 邮箱要经过判断后，然后发送请求
				judgeIsEmailNumber();
			}
		});
		
		btn_register_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked only here, before the reset; the code buttons send their
				// requests without this check.
				if(NetworkUtil.checkNetworkType(ForgotPassword_Activity.this)){
					judgeFindIsPassword();
				}else{
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * 判断要获取的是什么密码
	 */
	protected void judgeFindIsPassword() {
		// 获取电话号码
		findPhoneNumber = forgotpassword_getphonetext_inputphonenumber.getText().toString().trim();
		// 获取短信验证码
		findPhoneNumberText = forgotpassword_getphonetextnumber_inputnumber.getText().toString().trim();
		// 设置密码
		findPhoneNumberPassword = forgotpassword_getphonepassword_inputpassword.getText().toString().trim();
		// 确认密码
		findPhoneNumberAgainPassword = forgotpassword_again_getphonepassword_inputpassword.getText().toString().trim();
		
		// 获取邮箱
		findEmailNumber = forgotpassword_getemailtext_inputemailnumber.getText().toString().trim();
		// 获取验证码
		findEmailNumberText = forgotpassword_getemailtextnumber_inputnumber.getText().toString().trim();
		// 设置新密码
		findEmailPassword = forgotpassword_getemailpassword_inputpassword.getText().toString().trim();
		// 确认密码
		findEmailAgainPassword = forgotpassword_again_getemailpassword_inputpassword.getText().toString().trim();
	
		// Only the active mode's fields are validated. The first failing check sets an error on
		// its field and stops, so an empty code plus a 5-character password reports only the
		// missing code. Length is measured after trim, so "abc12 " counts as 5 and is rejected. A
		// mode other than "1" or "2" does nothing.
		if(pu.getFindPassword().equals("2")){
			if (TextUtils.isEmpty(findPhoneNumber)) {
				forgotpassword_getphonetext_inputphonenumber.setError("请输入手机号");
				forgotpassword_getphonetext_inputphonenumber.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (TextUtils.isEmpty(findPhoneNumberText)) {
				forgotpassword_getphonetextnumber_inputnumber.setError("请输入验证码");
				forgotpassword_getphonetextnumber_inputnumber.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (TextUtils.isEmpty(findPhoneNumberPassword)) {
				forgotpassword_getphonepassword_inputpassword.setError("请输入密码");
				forgotpassword_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (findPhoneNumberPassword.length() < 6) {
				forgotpassword_getphonepassword_inputpassword.setError("密码太简单啦,最少6个字符");
				forgotpassword_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (TextUtils.isEmpty(findPhoneNumberAgainPassword)) {
				forgotpassword_again_getphonepassword_inputpassword.setError("请输入确认密码");
				forgotpassword_again_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (!findPhoneNumberPassword.equals(findPhoneNumberAgainPassword)) {
				forgotpassword_again_getphonepassword_inputpassword.setError("两次密码不一致,请再次确认");
				forgotpassword_again_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
			} else {
				// 判断完了 发送请求
				if(Constants.API_LEVEL_11) {
					// executeOnExecutor with the shared Constants.exec is used when API_LEVEL_11
					// is set, since that method exists from API level 11; otherwise the task falls
					// back to execute().
					new FindPasswordAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new FindPasswordAsyncTask().execute();
				}
			}
		} else if (pu.getFindPassword().equals("1")) {
			
			// Email mode adds a format check through pu.isEmail between the emptiness check and
			// the code check; otherwise the order matches the phone branch.
			if (TextUtils.isEmpty(findEmailNumber)) {
				forgotpassword_getemailtext_inputemailnumber.setError("请输入邮箱号");
				forgotpassword_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (!pu.isEmail(findEmailNumber)) {
				forgotpassword_getemailtext_inputemailnumber.setError("邮箱号格式不正确");
				forgotpassword_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (TextUtils.isEmpty(findEmailNumberText)) {
				forgotpassword_getemailtextnumber_inputnumber.setError("请输入验证码");
				forgotpassword_getemailtextnumber_inputnumber.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (TextUtils.isEmpty(findEmailPassword)) {
				forgotpassword_getemailpassword_inputpassword.setError("请输入密码");
				forgotpassword_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (findEmailPassword.length() < 6) {
				forgotpassword_getemailpassword_inputpassword.setError("密码太简单啦,最少6个字符");
				forgotpassword_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (TextUtils.isEmpty(findEmailAgainPassword)) {
				forgotpassword_again_getemailpassword_inputpassword.setError("请输入确认密码");
				forgotpassword_again_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
			} else if (!findEmailPassword.equals(findEmailAgainPassword)) {
				forgotpassword_again_getemailpassword_inputpassword.setError("两次密码不一致,请再次确认");
				forgotpassword_again_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
			} else {
				// 判断完了 发送请求
				if(Constants.API_LEVEL_11) {
					new FindPasswordAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new FindPasswordAsyncTask().execute();
				}
			}
		}

	}

	/**
	 * 判断是否是邮箱号码
	 */
	protected void judgeIsEmailNumber() {
		// Validates only the email address before requesting a code. The countdown starts before
		// the request runs, so the button stays locked for 60 s whether or not the request
		// succeeds.
		findEmailNumber = forgotpassword_getemailtext_inputemailnumber.getText().toString().trim();
		if(TextUtils.isEmpty(findEmailNumber)){
			forgotpassword_getemailtext_inputemailnumber.setError("请输入邮箱号");
			forgotpassword_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.font_red));
		} else {
			if(!pu.isEmail(findEmailNumber)) {
				forgotpassword_getemailtext_inputemailnumber.setError("邮箱号格式不正确");
				forgotpassword_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.font_red));
			} else {
				// 发送请求
				timeCount1.start();
				if(Constants.API_LEVEL_11) {
					new FindNumberAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new FindNumberAsyncTask().execute();
				}
			}
		}
	}

	/**
	 * 判断是否是手机号码
	 */
	protected void judgeIsPhoneNumber() {
		// The phone number is checked only for emptiness here, with no format check, before the
		// countdown starts and the code request runs.
		findPhoneNumber = forgotpassword_getphonetext_inputphonenumber.getText().toString().trim();
		if(TextUtils.isEmpty(findPhoneNumber)){
			forgotpassword_getphonetext_inputphonenumber.setError("请输入手机号");
			forgotpassword_getphonetext_inputphonenumber.setHintTextColor(getResources().getColor(R.color.font_red));
		} else {
			timeCount2.start();
			if(Constants.API_LEVEL_11) {
				new FindNumberAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new FindNumberAsyncTask().execute();
			}
		}
	}

	/**
	 * Countdown for the phone code button. While it ticks, it disables the button and shows the
	 * remaining seconds; when it finishes, it re-enables the button with the retry label and
	 * restores its background.
	 */
	class TimeCount2 extends CountDownTimer {
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			forgotpassword_getphonetext_button.setText("重新获取验证码");
			forgotpassword_getphonetext_button.setClickable(true);
			forgotpassword_getphonetext_button.setBackgroundResource(R.drawable.round_huang3_loginsetting);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			forgotpassword_getphonetext_button.setBackgroundResource(R.drawable.round_getdynamic);
			forgotpassword_getphonetext_button.setClickable(false);
			// Integer division truncates, so 45900 ms left shows "45s后重新获取".
			forgotpassword_getphonetext_button.setText(millisUntilFinished / 1000 + "s后重新获取");
		}
	}

	/**
	 * Same behaviour as TimeCount2, applied to the email code button.
	 */
	class TimeCount1 extends CountDownTimer {
		public TimeCount1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			forgotpassword_getemailtext_button.setText("重新获取验证码");
			forgotpassword_getemailtext_button.setClickable(true);
			forgotpassword_getemailtext_button.setBackgroundResource(R.drawable.round_huang3_loginsetting);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			forgotpassword_getemailtext_button.setBackgroundResource(R.drawable.round_getdynamic);
			forgotpassword_getemailtext_button.setClickable(false);
			forgotpassword_getemailtext_button.setText(millisUntilFinished / 1000 + "s后重新获取");
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// StatService is paired with onPause so the statistics library records time spent on this
		// screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a loading dialog still showing from an unfinished reset, so its window is not
		// left on a destroyed activity. Both timers are then cancelled so no further ticks update
		// the buttons.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		timeCount1.cancel();
		timeCount2.cancel();
		
		super.onDestroy();
	}

	/**
	 * Posts the reset request off the UI thread and reports true only when the decrypted JSON has
	 * code "1000" and a data key.
	 */
	private class FindPasswordAsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		/**
		 * Server message kept for the failure toast; it stays empty when the response is empty or
		 * parsing fails before it is read.
		 */
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// publishProgress(1) makes onProgressUpdate show the loading dialog on the UI thread,
			// since the dialog can't be shown from this background thread.
			publishProgress(1);
			try {
				CCM_File_down_up hfu = new CCM_File_down_up();
				String jsonStrDes = "";
				// Both modes call the same reset endpoint with the device id from pu.getImeiNum
				// appended. The fifth argument is the mode ("2" phone, "1" email), and the four
				// values come from that mode's panel.
				if(pu.getFindPassword().equals("2")){
					jsonStrDes = hfu.read_Json_Post_FindPasswordNumber("https://service.example/Mobile/Index/resetBySmsAction?deviceId=" + pu.getImeiNum(), forgotpassword_getphonetext_inputphonenumber.getText().toString().trim(), forgotpassword_getphonetextnumber_inputnumber.getText().toString().trim(), forgotpassword_getphonepassword_inputpassword.getText().toString().trim(), forgotpassword_again_getphonepassword_inputpassword.getText().toString().trim(), "2", "2");		
				} else {
					jsonStrDes = hfu.read_Json_Post_FindPasswordNumber("https://service.example/Mobile/Index/resetBySmsAction?deviceId=" + pu.getImeiNum(), forgotpassword_getemailtext_inputemailnumber.getText().toString().trim(), forgotpassword_getemailtextnumber_inputnumber.getText().toString().trim(), forgotpassword_getemailpassword_inputpassword.getText().toString().trim(), forgotpassword_again_getemailpassword_inputpassword.getText().toString().trim(), "1", "2");	
				}
				// An empty response skips parsing, leaving flag false and msg empty, which
				// onPostExecute reports as a network error.
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					
					// Any parse failure, such as a missing code or msg key, is caught below and
					// treated as failure.
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs both conditions: code "1000" without a data key still fails,
					// and msg is then shown in the failure toast.
					if (code.equals("1000") && jsonO.has("data")) {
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
			// Only progress value 1 is used; it creates a new loading dialog and stores it in the
			// activity field for later dismissal.
			if(values[0] == 1){
				dialog = MyPublicDialog.createLoadingDialog(ForgotPassword_Activity.this);
				dialog.show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Nothing is touched once the activity is finishing. On success the screen closes;
			// otherwise the server message is shown if there is one, else a generic network error.
			if(!isFinishing()) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if (result) {
					finish();
				}else{
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), "找回失败："+msg, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}	
			}
		}
	}
	
	
	/**
	 * Requests a verification code for the active mode. Unlike the reset task it shows no dialog,
	 * only a toast with the result.
	 */
	private class FindNumberAsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		private String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				CCM_File_down_up hfu = new CCM_File_down_up();
				String jsonStrDes = "";
				// Phone mode calls the mobile code endpoint and email mode the email code
				// endpoint, each with the trimmed address and "1" as the last argument. The
				// response is decoded and judged the same way as in the reset task.
				if(pu.getFindPassword().equals("2")){
					jsonStrDes = hfu.read_Json_Post_PhoneText("https://service.example/Mobile/Index/getMobileCodeAction?deviceId=" + pu.getImeiNum(), forgotpassword_getphonetext_inputphonenumber.getText().toString().trim(), "1");		
				} else {
					jsonStrDes = hfu.read_Json_Post_EmailText("https://service.example/Mobile/Index/getEmailCodeAction?deviceId=" + pu.getImeiNum(), forgotpassword_getemailtext_inputemailnumber.getText().toString().trim(), "1");	
				}
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000") && jsonO.has("data")) {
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
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!isFinishing()) {
				
				// Success toasts the server message; failure toasts it if present, else a network
				// error. The countdown started by the judge method keeps running either way.
				if (result) {
					Toast.makeText(getApplicationContext(), "获取成功："+ msg, Toast.LENGTH_SHORT).show();
				}else{
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), "获取失败："+msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}	
			}
		}
	}

}
