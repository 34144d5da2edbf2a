/*
 * Registers a student by phone in two steps on one screen. The code button asks the server to text
 * a verification code, and the submit button sends the phone, the code and both passwords. Both
 * paths run RegisterAsyncTask, told apart by its register flag, and only after checkEmpty finds no
 * blank field. The reply is decrypted and parsed in the background. After a good register reply,
 * the profile and tokens are written through PublicUtils, a login marker is stored and the screen
 * finishes with result 2.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;

import org.json.JSONObject;

/**
 * 手机号注册（学生）：短信验证码和密码；成功后像登录一样保存用户，结果码 2
 */
public class RegisterPhoneActivity extends Activity {
	private EditText phone, code, password, again;
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerphone);
		pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText("手机注册");
		phone = (EditText) findViewById(R.id.forgotpassword_getphonetext_inputphonenumber);
		code = (EditText) findViewById(R.id.forgotpassword_getphonetextnumber_inputnumber);
		password = (EditText) findViewById(R.id.forgotpassword_getphonepassword_inputpassword);
		again = (EditText) findViewById(R.id.forgotpassword_again_getphonepassword_inputpassword);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.forgotpassword_getphonetext_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the phone is needed to request a code.
				if (checkEmpty(phone)) {
					new RegisterAsyncTask(false).executeOnExecutor(Constants.exec);
				}
			}
		});
		findViewById(R.id.btn_register_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkEmpty(phone, code, password, again)) {
					// Both values are trimmed, so spaces at either end don't count as a
					// difference.
					if (!text(password).equals(text(again))) {
						again.setError("两次密码不一致,请再次确认");
					} else {
						new RegisterAsyncTask(true).executeOnExecutor(Constants.exec);
					}
				}
			}
		});
	}

	private String text(EditText field) {
		// Trimming makes a field holding only spaces count as empty.
		return field.getText().toString().trim();
	}

	/**
	 * 第一个空着的输入框显示它的提示作为错误
	 */
	private boolean checkEmpty(EditText... fields) {
		// Fields are checked in argument order and the check stops at the first blank one, so only
		// one error shows at a time; with phone filled and code blank, only the code field is
		// marked.
		for (EditText field : fields) {
			if (TextUtils.isEmpty(text(field))) {
				field.setError("请输入" + field.getHint());
				return false;
			}
		}
		return true;
	}

	/**
	 * register 为 false 时只取短信验证码
	 */
	private class RegisterAsyncTask extends AsyncTask<String, Integer, JSONObject> {
		private boolean register;

		RegisterAsyncTask(boolean register) {
			this.register = register;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				CCM_File_down_up f = new CCM_File_down_up();
				// Registering posts "2" as both type and source; the code request posts "2" as
				// type.
				String jsonStrDes = register ? f.read_Json_Post_FindPasswordNumber(
						"https://service.example/Mobile/Index/registerAction?deviceId=" + pu.getImeiNum(),
						text(phone), text(code), text(password), text(again), "2", "2")
						: f.read_Json_Post_PhoneText(
								"https://service.example/Mobile/Index/getMobileCodeAction?deviceId=" + pu.getImeiNum(),
								text(phone), "2");
				// A blank reply after a network error, a failed decrypt or unparsable text all
				// throw here and end as null, which onPostExecute reports as a connection error.
				return new JSONObject(Decrypt_Utils.decode("YOUR_KEY", jsonStrDes));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject jsonO) {
			// Results that arrive after the screen began closing are dropped.
			if (isFinishing()) {
				return;
			}
			if (jsonO == null) {
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
			} else if (jsonO.optInt("code") != 1000) {
				Toast.makeText(getApplicationContext(), (register ? "注册失败：" : "获取失败：")
						+ jsonO.optString("msg"), Toast.LENGTH_SHORT).show();
			} else if (!register) {
				Toast.makeText(getApplicationContext(), "验证码已发送至手机，请注意查收", Toast.LENGTH_SHORT).show();
			} else {
				// A good register reply is expected to carry a data object; fields missing from it
				// are saved as 0 or empty strings.
				JSONObject data = jsonO.optJSONObject("data");
				String oauth_token = data.optString("oauth_token");
				pu.setUid(data.optInt("uid"));
				pu.setUname(data.optString("nickname"));
				pu.setMotto(data.optString("signature"));
				pu.setUface(data.optString("userface"));
				// The account saved is the phone as typed; the reply's mobile field goes to phone
				// instead.
				pu.setAccount(text(phone));
				pu.setSex(data.optString("sex"));
				pu.setBalance(data.optString("cash"));
				pu.setPhone(data.optString("mobile"));
				pu.setEmail(data.optString("email"));
				// Fixed at 1, the student type.
				pu.setUserType(1);
				pu.setOauth_token(oauth_token);
				pu.setOauth_token_secret(data.optString("oauth_token_secret"));
				// The marker is the Base64 of the device id followed by the token; DEFAULT flags
				// add a trailing newline.
				pu.setIsLogin(Base64.encodeToString((PublicUtils.getIMEI(RegisterPhoneActivity.this)
						+ oauth_token).getBytes(), Base64.DEFAULT));
				// Set before finish so the opener receives 2.
				setResult(2);
				finish();
			}
		}
	}
}
