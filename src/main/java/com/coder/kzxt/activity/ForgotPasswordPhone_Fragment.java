/*
 * Runs a phone-based password reset: the user asks for an SMS code for a phone number, then enters
 * that code and a new password twice and submits. Each button calls a validation method. When the
 * input passes, the method starts a background task that posts the fields to the server, decrypts
 * the JSON reply and reports success as a boolean. A successful code request starts a 60-second
 * countdown that keeps the code button disabled. A successful reset finishes the host activity.
 * The loading dialogs and the timer are fields so that onDestroy can dismiss and cancel them.
 */
package com.coder.kzxt.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;

import org.json.JSONObject;

public class ForgotPasswordPhone_Fragment extends BaseFragment{
	
	/**
	 * Root view cached across onCreateView calls, so the layout is inflated and its widgets bound
	 * only on the first call.
	 */
	private View v;
	
	private Button btn_register_submit,forgotpassword_getphonetext_button;
	private EditText forgotpassword_getphonetext_inputphonenumber,forgotpassword_getphonetextnumber_inputnumber;
	private EditText forgotpassword_getphonepassword_inputpassword,forgotpassword_again_getphonepassword_inputpassword;
	/**
	 * Loading dialogs for the reset request and the code request respectively; held as fields so
	 * onPostExecute and onDestroy can both reach them.
	 */
	private Dialog dialog,dialogCode;
	/**
	 * Countdown that locks the code button; built in initView and started only after a successful
	 * code request.
	 */
	private TimeCount2 timeCount2;
	/**
	 * Created in onCreate, before any view exists; supplies the deviceId value appended to both
	 * request URLs.
	 */
	private PublicUtils pu;
	
	/**
	 * Trimmed field values captured by the two validation methods at click time.
	 */
	private String findPhoneNumber,findPhoneNumberText,findPhoneNumberPassword,findPhoneNumberAgainPassword;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and view binding run only while no cached view exists, but initListener runs
		// on every call and re-sets the same click listeners.
		if(v == null){
			v = inflater.inflate(R.layout.forgotpasswordphone_fragment, container, false);
			initView();
			lazyLoad();
		}
		initListener();
		// A cached view may still be attached to an earlier container, and Android throws if a
		// view that already has a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}
	

	private void initView() {
		// 60000 ms total with a 1000 ms interval gives about one onTick per second for a minute
		// before onFinish.
		timeCount2 = new TimeCount2(60000, 1000);
		forgotpassword_getphonetext_inputphonenumber = (EditText) v.findViewById(R.id.forgotpassword_getphonetext_inputphonenumber);
		forgotpassword_getphonetext_button = (Button) v.findViewById(R.id.forgotpassword_getphonetext_button);
		forgotpassword_getphonetextnumber_inputnumber = (EditText) v.findViewById(R.id.forgotpassword_getphonetextnumber_inputnumber);
		forgotpassword_getphonepassword_inputpassword = (EditText) v.findViewById(R.id.forgotpassword_getphonepassword_inputpassword);
		forgotpassword_again_getphonepassword_inputpassword = (EditText) v.findViewById(R.id.forgotpassword_again_getphonepassword_inputpassword);
		btn_register_submit = (Button) v.findViewById(R.id.btn_register_submit);
	}

	private void initListener() {
		forgotpassword_getphonetext_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				judgeIsPhoneNumber();
			}
		});
		btn_register_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the reset submit checks connectivity first; the code request goes straight
				// to validation.
				if(NetworkUtil.checkNetworkType(getActivity())){
					judgeFindIsPassword();
				}else{
					Toast.makeText(getActivity().getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/**
	 * Only checks that the phone field is non-empty; its format is not checked here.
	 */
	protected void judgeIsPhoneNumber() {
		findPhoneNumber = forgotpassword_getphonetext_inputphonenumber.getText().toString().trim();
		if(TextUtils.isEmpty(findPhoneNumber)) {
			forgotpassword_getphonetext_inputphonenumber.setError("请输入手机号");
			forgotpassword_getphonetext_inputphonenumber.setHintTextColor(getResources().getColor(R.color.font_red));
		} else {
			// Constants.API_LEVEL_11 chooses between the Constants.exec executor and the default
			// execute().
			if(Constants.API_LEVEL_11){
				new FindNumberAsyncTask().executeOnExecutor(Constants.exec);
			}else{
				new FindNumberAsyncTask().execute();
			}
		}
	} 

	/**
	 * Checks run in order, and the first failure marks its field and stops. For example, password
	 * "abc12" with a matching confirmation fails at the six-character rule and no request is sent.
	 */
	protected void judgeFindIsPassword() {
		findPhoneNumber = forgotpassword_getphonetext_inputphonenumber.getText().toString().trim();
		findPhoneNumberText = forgotpassword_getphonetextnumber_inputnumber.getText().toString().trim();
		findPhoneNumberPassword = forgotpassword_getphonepassword_inputpassword.getText().toString().trim();
		findPhoneNumberAgainPassword = forgotpassword_again_getphonepassword_inputpassword.getText().toString().trim();
		if(TextUtils.isEmpty(findPhoneNumber)) {
			forgotpassword_getphonetext_inputphonenumber.setError("请输入手机号");
			forgotpassword_getphonetext_inputphonenumber.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if(TextUtils.isEmpty(findPhoneNumberText)) {
			forgotpassword_getphonetextnumber_inputnumber.setError("请输入验证码");
			forgotpassword_getphonetextnumber_inputnumber.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if(TextUtils.isEmpty(findPhoneNumberPassword)) {
			forgotpassword_getphonepassword_inputpassword.setError("请输入密码");
			forgotpassword_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if(findPhoneNumberPassword.length() < 6) {
			forgotpassword_getphonepassword_inputpassword.setError("密码太简单啦,最少6个字符");
			forgotpassword_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
		} else if(TextUtils.isEmpty(findPhoneNumberAgainPassword)) {
			forgotpassword_again_getphonepassword_inputpassword.setError("请输入确认密码");
			forgotpassword_again_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
		}else if(!findPhoneNumberPassword.equals(findPhoneNumberAgainPassword)){
			forgotpassword_again_getphonepassword_inputpassword.setError("两次密码不一致,请再次确认");
			forgotpassword_again_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.font_red));
		} else {
			if(Constants.API_LEVEL_11){
				new FindPasswordAsyncTask().executeOnExecutor(Constants.exec);
			}else{
				new FindPasswordAsyncTask().execute();
			}
		}
	}
	
	@Override
	protected void lazyLoad() {
		
	}
	
	/**
	 * msg keeps the server's message; it stays empty when there was no response or parsing failed
	 * before msg was read, which selects the generic network toast.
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
			// doInBackground cannot touch views, so progress value 1 makes onProgressUpdate show
			// the loading dialog on the UI thread.
			publishProgress(1);
			try {
				CCM_File_down_up down = new CCM_File_down_up();
				// The phone number is read from the field again here, not from findPhoneNumber.
				String jsonStrDes = down.read_Json_Post_PhoneText("https://school.example/Mobile/Index/getMobileCodeAction?deviceId="+pu.getImeiNum()
						, forgotpassword_getphonetext_inputphonenumber.getText().toString().trim()
						, "1");
					// An empty response skips parsing, leaving flag false and msg empty.
					if(!TextUtils.isEmpty(jsonStrDes)){
						String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
						JSONObject jsonO = new JSONObject(jsonStr);
						String code = jsonO.getString("code");
						msg = jsonO.getString("msg");
						// Success needs both the code "1000" and a "data" key; any other code
						// fails but still carries the server's msg.
						if (code.equals("1000")) {
							if(jsonO.has("data")) {
								flag = true;
							} else { 
								flag =  false;
							}
						} else {
							flag =  false;
						}
					}
					
			} catch (Exception e) {
				// A missing "code" or "msg" key or invalid JSON lands here; if "msg" was never
				// read, msg stays empty.
				flag =  false;
				e.printStackTrace();
			}
			return flag; 
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0] == 1){
				dialogCode = MyPublicDialog.createLoadingDialog(getActivity());
				dialogCode.show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// getActivity() is null once the fragment has detached during the request, and then
			// all UI work is skipped.
			if(getActivity() != null){
				if(dialogCode != null && dialogCode.isShowing()){
					dialogCode.dismiss();
				}
				// The countdown starts only after the server accepts the request, and the
				// confirmation dialog follows.
				if(result){
					timeCount2.start();
					getDynamic();
				} else {
					if(!TextUtils.isEmpty(msg)){
						Toast.makeText(getActivity().getApplicationContext(), "获取失败：" + msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity().getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Same request, decrypt and parse pattern as the code task, but it posts the phone, code and
	 * both passwords and uses its own dialog and msg.
	 */
	private class FindPasswordAsyncTask extends AsyncTask<String, Integer, Boolean>{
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
					CCM_File_down_up down = new CCM_File_down_up();
					// All four values are read straight from the fields again, after
					// judgeFindIsPassword has validated them.
					String jsonStrDes = down.read_Json_Post_FindPasswordNumber("https://school.example/Mobile/Index/resetBySmsAction?deviceId="+pu.getImeiNum()
							, forgotpassword_getphonetext_inputphonenumber.getText().toString().trim()
							, forgotpassword_getphonetextnumber_inputnumber.getText().toString().trim()
							, forgotpassword_getphonepassword_inputpassword.getText().toString().trim()
							, forgotpassword_again_getphonepassword_inputpassword.getText().toString().trim()
							, "2"
							, "2");
					if(!TextUtils.isEmpty(jsonStrDes)){
						String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
						JSONObject jsonO = new JSONObject(jsonStr);
						String code = jsonO.getString("code");
						msg = jsonO.getString("msg");
						if (code.equals("1000")) {
							if(jsonO.has("data")) {
								flag = true;
							} else { 
								flag =  false;
							}
						} else {
							flag =  false;
						}
					}
				} catch (Exception e) {
					flag =  false;
					e.printStackTrace();
				}
				return flag; 
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// Shows the loading dialog that onPostExecute or onDestroy dismisses.
				if(values[0] == 1){
					dialog = MyPublicDialog.createLoadingDialog(getActivity());
					dialog.show();
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(getActivity() != null){
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					if(result){
						// A successful reset closes the whole host activity instead of only
						// returning a result.
						getActivity().finish();
					} else {
						if(!TextUtils.isEmpty(msg)){
							// Server failures show the server message in a long toast; an empty
							// msg means no usable reply.
							Toast.makeText(getActivity().getApplicationContext(), "找回失败：" + msg, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity().getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	
	@Override
	public void onPause() {
		// StatService calls are paired in onPause and onResume so each visible period of this
		// fragment is recorded.
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Dialogs still showing when the fragment is destroyed are dismissed here, since a
		// finished task skips its UI work once detached.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		if(dialogCode != null && dialogCode.isShowing()){
			dialogCode.dismiss();
		}
		// Cancelling stops further ticks from updating the button after the fragment is gone.
		timeCount2.cancel();
		super.onDestroy();
	}
	
	/**
	 * 得到动态密码后的对话框(自定义的一个)
	 */
	public void getDynamic(){
		// Single-button notice telling the user the code was sent.
		CustomNewDialog customDialog = new CustomNewDialog(getActivity());
		customDialog.setMessage("验证码已发送至手机，请注意查收");
		customDialog.setButtonOne(true);
		customDialog.show();
	}
	
	class TimeCount2 extends CountDownTimer {
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Restores the button's colour, background and clickability, and sets the re-request
			// text.
			forgotpassword_getphonetext_button.setTextColor(getResources().getColor(R.color.first_theme));
			forgotpassword_getphonetext_button.setText("重新获取验证码");
			forgotpassword_getphonetext_button.setClickable(true);
			forgotpassword_getphonetext_button.setBackgroundResource(R.drawable.round_setdynamic);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick re-applies the grey disabled look so the button stays locked for the whole
			// countdown.
			forgotpassword_getphonetext_button.setTextColor(getResources().getColor(R.color.font_gray));
			forgotpassword_getphonetext_button.setBackgroundResource(R.drawable.round_getdynamic);
			forgotpassword_getphonetext_button.setClickable(false);
			// Integer division shows whole seconds: 45300 ms remaining displays as 45.
			forgotpassword_getphonetext_button.setText(millisUntilFinished / 1000 + "s后重新获取");
		}
	}
}
