/*
 * Tests the teacher's sign-in history screen. Each test logs in a new teacher, builds a class on
 * the server and opens the screen with a course bean made from JSON, much as the course screen
 * would. The tests check the header fields, the list rows in the order the server returns them,
 * the empty case, and the failure layout with its retry and network-settings links.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer.Account;
import school.SchoolServer.Clazz;

public class SignHistoryTeacherActivityTest extends ServerCase {

	/** Opens the history with the class as the course screen makes it from the server's JSON */
	static SignHistoryTeacherActivity open(Clazz c, String status) {
		// The status string sets the class_status label (tests use "1", "0" and "2"); classNum
		// comes from the number of students in the class.
		CourseClassBean bean = (CourseClassBean) PublicUtils.JsonToBean("{\"id\":\"" + c.classId + "\",\"className\":\"一班\","
				+ "\"teachersName\":\"王老师\",\"classNum\":\"" + c.students.size() + "\",\"status\":\"" + status
				+ "\",\"courseId\":\"" + c.courseId + "\",\"publicCourse\":\"0\"}", CourseClassBean.class);
		return Robolectric.buildActivity(SignHistoryTeacherActivity.class, new Intent().putExtra("bean", bean)).setup().get();
	}

	static String text(SignHistoryTeacherActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheClassSignIns() throws Exception {
		// The first of the two students gets a sign in the first sign-in; the other student stays
		// unsigned.
		Account teacher = loggedIn(account(2)), student = account(1);
		Clazz c = clazz(teacher, student, account(1));
		// The server returns sign-ins newest first, so list position 1 is sign-in 1, with 1 of the
		// 2 students signed.
		server.startSignIn(c, 600).signs.put(student.uid, new String[] {"0", "0", "0"});
		server.startSignIn(c, 600);
		SignHistoryTeacherActivity activity = open(c, "1");
		assertEquals("一班", text(activity, R.id.class_name));
		assertEquals("主讲：王老师", text(activity, R.id.teacher_name));
		assertEquals("2人", text(activity, R.id.study_num));
		assertEquals("开课中", text(activity, R.id.class_status));
		ListView list = (ListView) activity.findViewById(R.id.course_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Passing a null convertView makes the adapter build a new row.
		View oldest = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) oldest.findViewById(android.R.id.text1)).getText().toString().startsWith("第1次签到"));
		assertEquals("已签到 1/2人", ((TextView) oldest.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void classWithoutSignInsSaysSo() throws Exception {
		// A class with no students and no sign-ins: the server returns an empty list, and the
		// screen shows the no-info layout instead of the list.
		Clazz c = clazz(loggedIn(account(2)));
		SignHistoryTeacherActivity activity = open(c, "0");
		assertEquals("未开课", text(activity, R.id.class_status));
		waitFor(() -> activity.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
		assertEquals("暂无签到记录", text(activity, R.id.no_info_text));
		assertEquals(View.GONE, activity.findViewById(R.id.course_listview).getVisibility());
	}

	@Test
	public void failedLoadOffersRetryAndSettings() throws Exception {
		Account teacher = loggedIn(account(2));
		Clazz c = clazz(teacher);
		server.startSignIn(c, 600);
		PublicUtils pu = new PublicUtils(org.robolectric.RuntimeEnvironment.getApplication());
		// A token the server did not issue fails its check, which answers with the expired-login
		// message shown below.
		pu.setOauth_token("stale");
		SignHistoryTeacherActivity activity = open(c, "2");
		waitFor(() -> activity.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.all_Ry).getVisibility());

		offline();
		click(activity, R.id.load_fail_button);
		// A count of 2 means the expired-login toast first, then the no-network toast from the
		// retry.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(activity.getString(R.string.net_inAvailable), ShadowToast.getTextOfLatestToast());

		online();
		// With the network and the real token back, the retry loads and both the list and the
		// header become visible.
		pu.setOauth_token(teacher.token);
		click(activity, R.id.load_fail_button);
		waitFor(() -> activity.findViewById(R.id.course_listview).getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.all_Ry).getVisibility() == View.VISIBLE);

		click(activity, R.id.network_set_layout);
		// The network link opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		click(activity, R.id.leftImage);
		assertTrue(activity.isFinishing());
	}
}
