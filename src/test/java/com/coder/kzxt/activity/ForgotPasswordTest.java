/*
 * Tests password recovery through ForgotPassword_Activity and through ForgotPasswordPhone_Fragment
 * hosted in a plain FragmentActivity, against the test server reached through server and account.
 * The success tests request a code, read it back from the server, submit a new password, then
 * expect the screen to finish and the account password to change. Other tests check the server's
 * refusal messages and the order of field checks before anything is sent.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer.Account;

public class ForgotPasswordTest extends ServerCase {
	/**
	 * Input ids for the two forms; the phone and mail forms each have their own code, password and
	 * confirm fields.
	 */
	static final int PHONE = R.id.forgotpassword_getphonetext_inputphonenumber, PHONE_CODE = R.id.forgotpassword_getphonetextnumber_inputnumber,
			PHONE_PASSWORD = R.id.forgotpassword_getphonepassword_inputpassword, PHONE_AGAIN = R.id.forgotpassword_again_getphonepassword_inputpassword,
			MAIL = R.id.forgotpassword_getemailtext_inputemailnumber, MAIL_CODE = R.id.forgotpassword_getemailtextnumber_inputnumber,
			MAIL_PASSWORD = R.id.forgotpassword_getemailpassword_inputpassword, MAIL_AGAIN = R.id.forgotpassword_again_getemailpassword_inputpassword;

	static ForgotPassword_Activity open() {
		// setup takes the activity through to resumed, so its views and listeners are ready.
		return Robolectric.buildActivity(ForgotPassword_Activity.class).setup().get();
	}

	/** The host with ForgotPasswordPhone_Fragment in it, as the app adds it */
	static FragmentActivity openFragment() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The commit is queued on the main looper; idling it runs the transaction, so the
		// fragment's views exist before the test types.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ForgotPasswordPhone_Fragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/**
	 * Fills the given code field and both password fields with one new password, then submits;
	 * callers pass the ids of the form in use.
	 */
	static void reset(Activity activity, String code, int codeId, int passwordId, int againId) {
		type(activity, codeId, code);
		type(activity, passwordId, "newpass1");
		type(activity, againId, "newpass1");
		click(activity, R.id.btn_register_submit);
	}

	@Test
	public void phoneCodeResetsThePassword() throws Exception {
		Account a = account(1);
		ForgotPassword_Activity activity = open();
		type(activity, PHONE, a.phone);
		click(activity, R.id.forgotpassword_getphonetext_button);
		// The request runs asynchronously, so the test polls until a toast appears.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("获取成功：验证码已发送至" + a.phone, ShadowToast.getTextOfLatestToast());
		// After a successful code request the button is expected to be unclickable.
		assertFalse(activity.findViewById(R.id.forgotpassword_getphonetext_button).isClickable());
		reset(activity, server.code(a.phone), PHONE_CODE, PHONE_PASSWORD, PHONE_AGAIN);
		waitFor(activity::isFinishing);
		// Expects the account's password field to hold the new password once the screen finishes.
		assertEquals("newpass1", a.password);
	}

	@Test
	public void mailCodeResetsThePassword() throws Exception {
		Account a = account(1);
		ForgotPassword_Activity activity = open();
		// The mail icon switches forms: the mail body is shown and the phone body is gone.
		click(activity, R.id.iv_emailforgotpassword);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.forgotpassword_emailbody_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.forgotpassword_phonebody_layout).getVisibility());
		type(activity, MAIL, a.email);
		click(activity, R.id.forgotpassword_getemailtext_button);
		// Waits for the server to hold a code for the address rather than for a toast.
		waitFor(() -> server.code(a.email) != null);
		reset(activity, server.code(a.email), MAIL_CODE, MAIL_PASSWORD, MAIL_AGAIN);
		waitFor(activity::isFinishing);
		assertEquals("newpass1", a.password);
	}

	@Test
	public void fragmentResetsThePasswordAndClosesItsHost() throws Exception {
		Account a = account(1);
		FragmentActivity host = openFragment();
		type(host, PHONE, a.phone);
		click(host, R.id.forgotpassword_getphonetext_button);
		waitFor(() -> !host.findViewById(R.id.forgotpassword_getphonetext_button).isClickable());
		// The fragment reports success in a dialog's message view, not in a toast.
		assertEquals("验证码已发送至手机，请注意查收", LoginDynamicActivityTest.dialogText(R.id.dialog_message));
		reset(host, server.code(a.phone), PHONE_CODE, PHONE_PASSWORD, PHONE_AGAIN);
		waitFor(host::isFinishing);
		assertEquals("newpass1", a.password);
	}

	@Test
	public void refusedRequestsToastTheServersMessage() throws Exception {
		ForgotPassword_Activity activity = open();
		type(activity, PHONE, account(1).phone);
		// No code was requested here, so 000000 is expected to be rejected.
		reset(activity, "000000", PHONE_CODE, PHONE_PASSWORD, PHONE_AGAIN);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("找回失败：验证码错误", ShadowToast.getTextOfLatestToast());
		// A refused reset must leave the screen open.
		assertFalse(activity.isFinishing());

		FragmentActivity host = openFragment();
		// A number with no account is expected to be refused, and the button to stay clickable for
		// another try.
		type(host, PHONE, "13600000000");
		click(host, R.id.forgotpassword_getphonetext_button);
		// The toast from the first half still counts as the latest one, so the wait matches the
		// new message's prefix rather than any toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("获取失败"));
		assertEquals("获取失败：该账号未注册", ShadowToast.getTextOfLatestToast());
		assertTrue(host.findViewById(R.id.forgotpassword_getphonetext_button).isClickable());
	}

	/** Each check in order stops the submit at its field; the last one sends nothing offline */
	static void checkChain(Activity activity, int... fields) {
		// errors[i] is expected on field at[i]. The test then types values[i] there, so the next
		// click moves one step on: abc is too short, abcdef passes, confirm abcdeg mismatches, and
		// abcdef matches.
		String[] errors = {"请输入验证码", "请输入密码", "密码太简单啦,最少6个字符", "请输入确认密码", "两次密码不一致,请再次确认"};
		String[] values = {"123456", "abc", "abcdef", "abcdeg", "abcdef"};
		int[] at = {fields[1], fields[2], fields[2], fields[3], fields[3]};
		for (int i = 0; i < errors.length; i++) {
			click(activity, R.id.btn_register_submit);
			assertEquals(errors[i], error(activity, at[i]).toString());
			type(activity, at[i], values[i]);
		}
		// After offline(), the valid form is expected to stop with the toast 网络未连接 instead of
		// sending.
		offline();
		click(activity, R.id.btn_register_submit);
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activityChecksEveryFieldBeforeSending() {
		ForgotPassword_Activity mail = open();
		click(mail, R.id.iv_emailforgotpassword);
		// First an empty and then a malformed address are each expected to block the code request.
		click(mail, R.id.forgotpassword_getemailtext_button);
		assertEquals("请输入邮箱号", error(mail, MAIL).toString());
		type(mail, MAIL, "not-an-address");
		click(mail, R.id.forgotpassword_getemailtext_button);
		assertEquals("邮箱号格式不正确", error(mail, MAIL).toString());
		assertTrue(mail.findViewById(R.id.forgotpassword_getemailtext_button).isClickable());
		((TextView) mail.findViewById(MAIL)).setError(null);
		click(mail, R.id.btn_register_submit);
		assertEquals("邮箱号格式不正确", error(mail, MAIL).toString());

		ForgotPassword_Activity activity = open();
		click(activity, R.id.btn_register_submit);
		assertEquals("请输入手机号", error(activity, PHONE).toString());
		type(activity, PHONE, "13900000000");
		checkChain(activity, PHONE, PHONE_CODE, PHONE_PASSWORD, PHONE_AGAIN);
	}

	@Test
	public void fragmentChecksEveryFieldBeforeSending() {
		FragmentActivity host = openFragment();
		click(host, R.id.forgotpassword_getphonetext_button);
		assertEquals("请输入手机号", error(host, PHONE).toString());
		// A blank phone must stop before any toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());
		type(host, PHONE, "13900000000");
		checkChain(host, PHONE, PHONE_CODE, PHONE_PASSWORD, PHONE_AGAIN);
	}
}
