/*
 * Tests the dynamic-password login screen with Robolectric against the HTTPS server that
 * ServerCase starts. Each test builds the screen with open(), acts through the shared type and
 * click helpers, and uses waitFor to run the main looper until the server's reply has shown up.
 * The tests cover a saved teacher who logs in with the mailed code, an unknown number routed
 * through registration, a refused login shown as a toast or a dialog, and the checks that stop a
 * request before it is made.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer.Account;

public class LoginDynamicActivityTest extends ServerCase {

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and any
	 * preferences it reads on start are already applied when the test looks at them.
	 */
	static LoginDynamicActivity open() {
		return Robolectric.buildActivity(LoginDynamicActivity.class).setup().get();
	}

	/**
	 * Only the newest dialog is checked, so an older dialog still showing does not count. The id
	 * test tells the app's dialog layouts apart, because each layout holds its own views.
	 */
	static boolean showing(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
	}

	/**
	 * Throws NullPointerException if no dialog exists or the id is not in it, so call it only
	 * after showing(id) has held.
	 */
	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void savedTeacherLogsInWithTheMailedPassword() throws Exception {
		Account teacher = account(2);
		// Written before open() so the screen finds them when it starts: userType 2 picks the
		// teacher side, account fills the email field and loginTip fills the announcement line.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("kzxt", Context.MODE_PRIVATE);
		sp.edit().putInt("userType", 2).putString("account", teacher.email).putString("loginTip", "周一停机维护").commit();
		LoginDynamicActivity activity = open();
		assertEquals(teacher.email, ((TextView) activity.findViewById(R.id.et_logindynamic_email)).getText().toString());
		assertEquals("周一停机维护", ((TextView) activity.findViewById(R.id.login_announcements)).getText().toString());

		click(activity, R.id.getdynamicpassword_button);
		// The code request runs off the main thread, so the dialog appears only after the reply is
		// posted back and the looper is idled.
		waitFor(() -> showing(R.id.dialog_message));
		assertEquals("验证码已发送至邮箱，请注意查收", dialogText(R.id.dialog_message));
		// Only the suffix is checked because the countdown number in front of it changes.
		assertTrue(((TextView) activity.findViewById(R.id.getdynamicpassword_button)).getText().toString().endsWith("s后重新获取"));

		// The server drops a code when it is used, so a second submit with the same code would be
		// refused.
		type(activity, R.id.et_logindynamic_password, server.code(teacher.email));
		click(activity, R.id.btn_logindynamic_submit);
		waitFor(activity::isFinishing);
		// 3 is also the result the registration path ends with in
		// unknownAccountOffersRegistration.
		assertEquals(3, shadowOf(activity).getResultCode());
		// Reads back what the screen stored after the login reply, which must match the tokens the
		// server just issued for this account.
		PublicUtils pu = new PublicUtils(activity);
		assertEquals(teacher.uid, pu.getUid());
		assertEquals(2, pu.getUserType());
		assertEquals(teacher.token, pu.getOauth_token());
		assertEquals(teacher.secret, pu.getOauth_token_secret());
		assertEquals(teacher.name, sp.getString("uname", null));
		assertEquals(teacher.phone, sp.getString("phone", null));
		assertFalse(sp.getString("isLogin", "").isEmpty());
	}

	@Test
	public void unknownAccountOffersRegistration() throws Exception {
		LoginDynamicActivity activity = open();
		// account() only makes 139 numbers, so no account exists for this number and the server
		// refuses the code request.
		type(activity, R.id.et_logindynamic_email, "13700000000");
		click(activity, R.id.getdynamicpassword_button);
		waitFor(() -> showing(R.id.account_no_phone));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This view carries the admin-contact line in failedLoginsSayWhy; for an unknown account
		// it stays hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.account_no_phone).getVisibility());
		dialog.findViewById(R.id.dialog_finish).performClick();
		assertFalse(dialog.isShowing());

		click(activity, R.id.getdynamicpassword_button);
		// The identity check stops the wait from passing on the dialog that was just dismissed.
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog && showing(R.id.account_no_rigester));
		ShadowDialog.getLatestDialog().findViewById(R.id.account_no_rigester).performClick();
		// Robolectric does not launch the started activity, so its intent is taken here and the
		// registration screen is built from it by hand.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		RegisterPhoneActivity register = Robolectric.buildActivity(RegisterPhoneActivity.class, intent).setup().get();
		click(register, R.id.btn_register_submit);
		assertEquals("请输入手机号", error(register, R.id.forgotpassword_getphonetext_inputphonenumber).toString());
		type(register, R.id.forgotpassword_getphonetext_inputphonenumber, "13700000000");
		click(register, R.id.forgotpassword_getphonetext_button);
		// The code is sent asynchronously, so the test waits until the server has stored one for
		// the number.
		waitFor(() -> server.code("13700000000") != null);
		type(register, R.id.forgotpassword_getphonetextnumber_inputnumber, server.code("13700000000"));
		type(register, R.id.forgotpassword_getphonepassword_inputpassword, "secret1");
		type(register, R.id.forgotpassword_again_getphonepassword_inputpassword, "secret1");
		click(register, R.id.btn_register_submit);
		waitFor(register::isFinishing);
		// Result 2 together with a stored uid above 0 shows that registration also logged the new
		// account in.
		assertEquals(2, shadowOf(register).getResultCode());
		assertTrue(new PublicUtils(register).getUid() > 0);

		// Passes the registration result back by hand, with the same request intent; the login
		// screen answers by finishing with 3.
		shadowOf(activity).receiveResult(intent, 2, null);
		assertTrue(activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultCode());
	}

	@Test
	public void failedLoginsSayWhy() throws Exception {
		// A student's default password is 123456, so 000000 is refused by the server's password
		// check and the screen shows the reason as a toast.
		Account student = account(1);
		LoginDynamicActivity activity = open();
		type(activity, R.id.et_logindynamic_email, student.phone);
		type(activity, R.id.et_logindynamic_password, "000000");
		click(activity, R.id.btn_logindynamic_submit);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录失败：密码错误", ShadowToast.getTextOfLatestToast());

		// a student's account asked for as a teacher: 1005, with the admin's line
		RuntimeEnvironment.getApplication().getSharedPreferences("kzxt", Context.MODE_PRIVATE).edit().putString("adminMobile", "010-1234").commit();
		// Switching to the teacher side sends a user type that does not match the student's
		// account, which the server rejects before it checks any password.
		click(activity, R.id.mydynamic_teacher);
		click(activity, R.id.btn_logindynamic_submit);
		waitFor(() -> showing(R.id.account_no_phone));
		assertEquals("4、请联系本校管理员：010-1234", dialogText(R.id.account_no_phone));
		ShadowDialog.getLatestDialog().findViewById(R.id.account_no_ensurebtn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Confirming the dialog only closes it; the screen stays open so the user can try again.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void nothingIsSentWithoutAccountPasswordOrNetwork() {
		// No account or server is needed here: every case below stops in the screen's own checks.
		LoginDynamicActivity activity = open();
		click(activity, R.id.getdynamicpassword_button);
		// The code button and the submit button set different messages on the same empty field.
		assertEquals("请输入手机或者邮箱号", error(activity, R.id.et_logindynamic_email).toString());
		click(activity, R.id.btn_logindynamic_submit);
		assertEquals("请输入电话号码或邮箱", error(activity, R.id.et_logindynamic_email).toString());
		type(activity, R.id.et_logindynamic_email, "13900000000");
		click(activity, R.id.btn_logindynamic_submit);
		assertEquals("请输入动态密码", error(activity, R.id.et_logindynamic_password).toString());
		// With no active network, the screen stops before any request; since no dialog is ever
		// shown, the latest dialog stays null.
		offline();
		type(activity, R.id.et_logindynamic_password, "123456");
		click(activity, R.id.btn_logindynamic_submit);
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
