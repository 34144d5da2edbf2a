/*
 * Signs a user in with a one-time password sent to a phone number or email address. The user picks
 * a role, student or teacher (identity 1 or 2), then taps to request a code. GetDynamicAsyncTask
 * posts the trimmed account text, and on success TimeCount locks the request button for 60
 * seconds. LoginAsyncTask posts the account, code and role, decodes the reply with Decrypt_Utils
 * and reads its JSON "code"; only "1000" together with a "data" object counts as success. On
 * success the profile and tokens are saved through PublicUtils, message 1 is sent on the shared
 * handler, and the screen finishes with result 3; failures go to showDialog or a toast.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginDynamicActivity extends Activity {
	private Button btn_logindynamic_submit;
	private ImageView leftImage;
	private TextView title;
	private TextView mydynamic_student;

	private TextView mydynamic_teacher;

	private PublicUtils pu;
	private Handler handler;
	private EditText et_logindynamic_email;
	private EditText et_logindynamic_password;
	private String email;
	private String password;
	/**
	 * Role sent with the login request, compared in showDialog to hide the admin phone line, and
	 * saved as the user type after login.
	 */
	private int identity = 1;// 默认为学生
	/**
	 * Each role has a plain and a highlighted ("Option") icon; the selected role shows the
	 * highlighted one and the other role shows the plain one.
	 */
	private Drawable imgStudent;
	private Drawable imgStudentOption;
	private Drawable imgTeacher;
	private Drawable imgTeacherOption;
	private TextView login_announcements;// 登陆通告
	/**
	 * Kept as a field so onPostExecute and onDestroy can dismiss the login loading dialog.
	 */
	private Dialog dialog;// 显示加载框
	private Button getdynamicpassword_button;// 获取动态密码
	/**
	 * Loading dialog for the code request, dismissed the same way as dialog.
	 */
	private Dialog dialogCode;// 显示加载框
	/**
	 * Created in initType during onCreate, so it exists by the time onDestroy cancels it.
	 */
	private TimeCount timeCount;

	/**
	 * Set by judgeLoginDynamicnNumber before each code request and read by getDynamic to choose
	 * the confirmation text.
	 */
	Boolean isEmail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logindynamic);

		// Application-wide handler; after a successful login, LoginAsyncTask sends empty message 1
		// on it.
		handler = UILApplication.getInstance().getHandler();
		pu = new PublicUtils(LoginDynamicActivity.this);

		// Order matters: initType reads the views and drawables that initView loads, and
		// initListenner attaches to those same views.
		initView();
		initType();
		initListenner();
	}

	private void initView() {
		btn_logindynamic_submit = (Button) findViewById(R.id.btn_logindynamic_submit);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		title.setText("动态登录");
		mydynamic_student = (TextView) findViewById(R.id.mydynamic_student);
		mydynamic_teacher = (TextView) findViewById(R.id.mydynamic_teacher);
		et_logindynamic_email = (EditText) findViewById(R.id.et_logindynamic_email);
		et_logindynamic_password = (EditText) findViewById(R.id.et_logindynamic_password);
		getdynamicpassword_button = (Button) findViewById(R.id.getdynamicpassword_button);
		login_announcements = (TextView) findViewById(R.id.login_announcements);
		// The stored login tip replaces the layout text only when it is non-empty.
		if (!TextUtils.isEmpty(pu.getLoginTip())) {
			login_announcements.setText(pu.getLoginTip());
		}
		// Bounds are set to the minimum size because setCompoundDrawables draws each drawable
		// using its own bounds.
		imgStudent = this.getResources().getDrawable(R.drawable.login_student);
		// 这一步必须要做,否则不会显示.
		imgStudent.setBounds(0, 0, imgStudent.getMinimumWidth(),
				imgStudent.getMinimumHeight());

		imgStudentOption = this.getResources().getDrawable(
				R.drawable.login_student_option);
		// 这一步必须要做,否则不会显示.
		imgStudentOption.setBounds(0, 0, imgStudentOption.getMinimumWidth(),
				imgStudentOption.getMinimumHeight());

		imgTeacher = this.getResources().getDrawable(R.drawable.login_teacher);
		// 这一步必须要做,否则不会显示.
		imgTeacher.setBounds(0, 0, imgTeacher.getMinimumWidth(),
				imgTeacher.getMinimumHeight());

		imgTeacherOption = this.getResources().getDrawable(
				R.drawable.login_teacher_option);
		// 这一步必须要做,否则不会显示.
		imgTeacherOption.setBounds(0, 0, imgTeacherOption.getMinimumWidth(),
				imgTeacherOption.getMinimumHeight());
	}

	private void initType() {
		// Pre-fills the last stored account so a returning user only needs a new code.
		String account = pu.getAccount();
		if (!TextUtils.isEmpty(account)) {
			et_logindynamic_email.setText(account);
		}

		// Student is highlighted by default; the block below switches the highlight to teacher
		// when the stored user type is 2.
		mydynamic_student.setTextColor(getResources().getColor(
				R.color.loginimg_new));
		mydynamic_student.setCompoundDrawables(null, imgStudentOption, null,
				null);

		mydynamic_teacher.setTextColor(getResources().getColor(
				R.color.font_black));
		mydynamic_teacher.setCompoundDrawables(null, imgTeacher, null, null);

		// 60000 ms total with a 1000 ms interval, so onTick updates the button text about once per
		// second.
		timeCount = new TimeCount(60000, 1000);

		// A stored type of 2 selects teacher and sets identity to 2, matching what the teacher
		// selector does.
		if (pu.getUserType() == 2) {
			mydynamic_student.setTextColor(getResources().getColor(
					R.color.font_black));
			mydynamic_student.setCompoundDrawables(null, imgStudent, null, null);

			mydynamic_teacher.setTextColor(getResources().getColor(
					R.color.loginimg_new));
			mydynamic_teacher.setCompoundDrawables(null, imgTeacherOption,
					null, null);

			identity = 2;
		}

	}

	private void initListenner() {
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each role selector swaps the two highlights and sets identity; tapping the already
		// selected role just reapplies the same state.
		mydynamic_student.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mydynamic_student.setTextColor(getResources().getColor(
						R.color.loginimg_new));
				mydynamic_student.setCompoundDrawables(null, imgStudentOption,
						null, null);

				mydynamic_teacher.setTextColor(getResources().getColor(
						R.color.font_black));
				mydynamic_teacher.setCompoundDrawables(null, imgTeacher, null,
						null);

				identity = 1;
			}
		});
		mydynamic_teacher.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mydynamic_student.setTextColor(getResources().getColor(
						R.color.font_black));
				mydynamic_student.setCompoundDrawables(null, imgStudent, null,
						null);

				mydynamic_teacher.setTextColor(getResources().getColor(
						R.color.loginimg_new));
				mydynamic_teacher.setCompoundDrawables(null, imgTeacherOption,
						null, null);

				identity = 2;
			}
		});
		getdynamicpassword_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				judgeLoginDynamicnNumber();
			}
		});

		btn_logindynamic_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 百度统计
				StatService.onEvent(getApplicationContext(), "UserLogin",
						"登录", 1);

				// Without a network only a toast appears and the fields are not read.
				boolean isNet = NetworkUtil
						.isNetworkAvailable(LoginDynamicActivity.this);
				if (isNet) {

					email = et_logindynamic_email.getText().toString();
					password = et_logindynamic_password.getText().toString();
					// The account is checked before the password, so at most one field error is
					// shown per tap.
					if (TextUtils.isEmpty(email)) {
						et_logindynamic_email.setError("请输入电话号码或邮箱");
						et_logindynamic_email
								.setHintTextColor(getResources().getColor(
										R.color.font_red));
					} else if (TextUtils.isEmpty(password)) {
						et_logindynamic_password.setError("请输入动态密码");
						et_logindynamic_password
								.setHintTextColor(getResources().getColor(
										R.color.font_red));
					} else {
						// On API level 11 and above the task runs on the shared Constants.exec
						// executor; otherwise it uses the default execute.
						if (Constants.API_LEVEL_11) {
							new LoginAsyncTask().executeOnExecutor(
									Constants.exec, new String[] {});
						} else {
							new LoginAsyncTask().execute();
						}
					}

				} else {
					Toast.makeText(getApplicationContext(), "网络未连接",
							Toast.LENGTH_SHORT).show();

				}
			}
		});

	}

	/**
	 * 判断登陆动态手机号或邮箱
	 */
	private void judgeLoginDynamicnNumber() {
		// Trimmed here; the request tasks trim the same text again before sending it.
		String et_logindynamic_number = et_logindynamic_email.getText()
				.toString().trim();
		if (TextUtils.isEmpty(et_logindynamic_number)) {
			et_logindynamic_email.setError("请输入手机或者邮箱号");
			et_logindynamic_email.setHintTextColor(getResources().getColor(
					R.color.font_red));
		} else {

			String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(et_logindynamic_number);

			// isEmail only changes the wording in getDynamic; the same request is sent either way.
			if (matcher.matches()) {
				isEmail = true;
			} else {
				isEmail = false;
			}

			// 获取动态密码
			if (Constants.API_LEVEL_11) {
				new GetDynamicAsyncTask().executeOnExecutor(Constants.exec,
						new String[] {});
			} else {
				new GetDynamicAsyncTask().execute();
			}

		}

	}

	@SuppressLint("InflateParams")
	private void showDialog(int type, String codeString, String msgString) {
		View view = null;
		if (type == 1) {
			if (codeString.equals("1002")) {
				view = LayoutInflater.from(LoginDynamicActivity.this).inflate(
						R.layout.dialog_account_no, null);
			} else {
				if (!TextUtils.isEmpty(msgString)) {
					Toast.makeText(getApplicationContext(), "登录失败：" + msgString,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "登录失败",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
		} else {
			if (codeString.equals("1005")) {
				view = LayoutInflater.from(LoginDynamicActivity.this).inflate(
						R.layout.dialog_account_no, null);
			} else {
				if (!TextUtils.isEmpty(msgString)) {
					Toast.makeText(getApplicationContext(), "登录失败：" + msgString,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "登录失败",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}

		}

		// Built from the dialog_account_no layout, so every findViewById call below depends on
		// that layout's ids.
		final Dialog dialogNotification = new Dialog(LoginDynamicActivity.this,
				R.style.DialogBlack);
		dialogNotification.getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogNotification.getWindow()
				.getAttributes();
		dialogNotification.getWindow().setAttributes(lp);
		dialogNotification.getWindow().setContentView(view);
		dialogNotification.show();
		TextView account_no_rigester = (TextView) view
				.findViewById(R.id.account_no_rigester);
		account_no_rigester.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TextView account_no_phone = (TextView) view
				.findViewById(R.id.account_no_phone);
		// Students (identity 1) never see the admin phone line; its text is still filled in below.
		if (identity == 1) {
			account_no_phone.setVisibility(View.GONE);
		}
		// When no admin mobile is stored, a fixed fallback line is shown; otherwise the string
		// resource is followed by the stored number.
		if (TextUtils.isEmpty(pu.getAdminMobile())) {
			account_no_phone.setText("4、请联系本校管理员");
		} else {
			account_no_phone.setText(getResources().getString(
					R.string.account_no_text4)
					+ pu.getAdminMobile());
		}
		TextView ensureView = (TextView) view
				.findViewById(R.id.account_no_ensurebtn);
		account_no_rigester.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginDynamicActivity.this,
						RegisterPhoneActivity.class);
				// Request code 1 opens registration; onActivityResult closes this screen when that
				// screen returns result 2.
				startActivityForResult(intent, 1);
			}
		});
		ensureView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogNotification.dismiss();
			}
		});

		ImageView dialog_finish = (ImageView) view
				.findViewById(R.id.dialog_finish);
		// 点击x取消dialog
		dialog_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogNotification.dismiss();
			}
		});
	}

	/**
	 * 提示验证码已发送
	 */
	public void getDynamic() {

		// Uses the isEmail value from the most recent judgeLoginDynamicnNumber call.
		CustomNewDialog customDialog = new CustomNewDialog(
				LoginDynamicActivity.this);
		if (isEmail) {
			customDialog.setMessage("验证码已发送至邮箱，请注意查收");
		} else {
			customDialog.setMessage("验证码已发送至手机，请注意查收");
		}
		customDialog.setButtonOne(true);

		customDialog.show();
	}

	/**
	 * 异步登录
	 */
	private class LoginAsyncTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Both stay null until a reply is parsed; onPostExecute uses an empty code to choose the
		 * generic "获取失败" toast instead of showDialog.
		 */
		private String msg;
		private String code;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// An empty reply leaves flag false with code null, which leads to the generic toast.
			boolean flag = false;

			// Routes to onProgressUpdate so the loading dialog is created on the UI thread.
			publishProgress(1);

			// 进行登录操作
			try {
				// The URL carries the device id; the body takes the trimmed account, the trimmed
				// code, the role as text, and the fixed values "1" and "1".
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_Post_login(
								"https://school.example/Mobile/Index/loginAction?deviceId="
										+ pu.getImeiNum(),
								et_logindynamic_email.getText().toString()
										.trim(),
								et_logindynamic_password.getText().toString()
										.trim(), identity + "", "1", "1");
				if (!TextUtils.isEmpty(jsonStrDes)) {

					// The reply is decoded before JSON parsing; any decode or parse exception is
					// caught below and leaves flag false.
					String jsonStr = Decrypt_Utils.decode("KEY_HERE",
							jsonStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// getString throws when any profile field is absent; code has already been set
					// to "1000" by then, so onPostExecute calls showDialog(2, "1000", msg), which
					// toasts the message.
					if (code.equals("1000") && jsonO.has("data")) {
						JSONObject jsonObject = jsonO.getJSONObject("data");
						uid = jsonObject.getString("uid");
						oauth_token = jsonObject.getString("oauth_token");
						oauth_token_secret = jsonObject
								.getString("oauth_token_secret");
						uname = jsonObject.getString("nickname");
						phoneNumber = jsonObject.getString("mobile");
						emailNumber = jsonObject.getString("email");
						userSex = jsonObject.getString("sex");
						cash = jsonObject.getString("cash");
						uface = jsonObject.getString("userface");
						signature = jsonObject.getString("signature");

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
			if (values[0] == 1) {
				// No dialog is created if the activity is already finishing.
				if (!isFinishing()) {
					dialog = MyPublicDialog
							.createLoadingDialog(LoginDynamicActivity.this);
					dialog.show();
				}

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// When the activity is finishing the result is dropped and nothing is stored.
			if (!isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					pu.setUid(Integer.parseInt(uid));
					pu.setUname(uname);
					pu.setMotto(signature);
					pu.setUface(uface);
					pu.setAccount(et_logindynamic_email.getText().toString()
							.trim());
					pu.setSex(userSex);
					pu.setBalance(cash);
					pu.setPhone(phoneNumber);
					pu.setEmail(emailNumber);
					pu.setUserType(identity);
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);
					// 编码登录标识
					String devicesId = PublicUtils
							.getIMEI(LoginDynamicActivity.this);
					String str = devicesId + oauth_token;
					String encodeStr = Base64.encodeToString(str.getBytes(),
							Base64.DEFAULT);

					pu.setIsLogin(encodeStr);
					handler.sendEmptyMessage(1);

					// Result 3 tells the calling screen that login completed.
					setResult(3);
					finish();
				} else {
					if (!TextUtils.isEmpty(code)) {
						showDialog(2, code, msg);
					} else {
						Toast.makeText(getApplicationContext(), "获取失败",
								Toast.LENGTH_SHORT).show();
					}

				}
			}

		}

		/**
		 * Filled in doInBackground and read in onPostExecute only when result is true, which
		 * happens only after every field has been assigned.
		 */
		String uid;
		String cash;

		String phoneNumber;

		String uname;

		String emailNumber;

		String userSex;

		String uface;

		String signature;

		String oauth_token;

		String oauth_token_secret;

	}

	/**
	 * 获取动态登录密码
	 */
	private class GetDynamicAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		/**
		 * Start empty so a request with no reply takes the generic toast path.
		 */
		private String msg = "";
		private String code = "";

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean flag = false;

			publishProgress(1);

			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_Post_GetDynamicText(
								"https://school.example/Mobile/Index/getLivePwdAction?deviceId="
										+ pu.getImeiNum(),
								et_logindynamic_email.getText().toString()
										.trim());

				if (!TextUtils.isEmpty(jsonStrDes)) {

					String jsonStr = Decrypt_Utils.decode("KEY_HERE",
							jsonStrDes);

					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success only checks that "data" is present; its contents are not read.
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
			if (values[0] == 1) {
				if (!isFinishing()) {
					dialogCode = MyPublicDialog
							.createLoadingDialog(LoginDynamicActivity.this);
					dialogCode.show();
				}

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (!isFinishing()) {
				if (dialogCode != null && dialogCode.isShowing()) {
					dialogCode.dismiss();
				}
				if (result) {
					// The countdown starts only after the server accepts the request, then the
					// confirmation dialog is shown.
					timeCount.start();
					getDynamic();

				} else {
					if (!TextUtils.isEmpty(code)) {
						showDialog(1, code, msg);
					} else {
						Toast.makeText(getApplicationContext(), "获取失败",
								Toast.LENGTH_SHORT).show();
					}

				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1 is registration; when it returns result 2, this screen also finishes with
		// result 3 so the caller sees a completed login.
		if (requestCode == 1 && resultCode == 2) {
			setResult(3);
			finish();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes on the first press and ignores key repeats; returning true for back stops
		// the default handling from running too.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Showing dialogs are dismissed before the activity window goes away.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialogCode != null && dialogCode.isShowing()) {
			dialogCode.dismiss();

		}
		// Cancelling stops later onTick or onFinish calls from touching the button after destroy.
		timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Counts down from the code request: each tick greys out the button and disables it, and
	 * onFinish restores its colour, text and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getdynamicpassword_button.setTextColor(getResources().getColor(
					R.color.font_gray));
			getdynamicpassword_button
					.setBackgroundResource(R.drawable.round_getdynamic);
			getdynamicpassword_button.setClickable(false);
			// Whole seconds left, truncated; for example 45500 ms left shows "45s后重新获取".
			getdynamicpassword_button.setText(millisUntilFinished / 1000 + "s"
					+ "后重新获取");
		}

		@Override
		public void onFinish() {
			getdynamicpassword_button.setTextColor(getResources().getColor(
					R.color.first_theme));
			getdynamicpassword_button.setText("重新获取验证码");
			getdynamicpassword_button.setClickable(true);
			getdynamicpassword_button
					.setBackgroundResource(R.drawable.round_setdynamic);
		}
	}
}
