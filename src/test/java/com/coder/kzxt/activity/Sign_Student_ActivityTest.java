/*
 * Tests the student's sign-in screen. Before each test, a new logged-in student is put in a class
 * with a fresh teacher, so the sign-ins and signs of one test are never seen by another. Tests
 * start sign-ins on the server, push the screen's 3 s timer by moving the looper clock, feed
 * locations straight into onLocationChanged, and check signs in the server's SignIn.signs map.
 * Signs made offline go to Cache under the student's uid and are sent on a later timer tick once
 * the network is back.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.coder.kzxt.utils.Cache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import school.SchoolServer.Account;
import school.SchoolServer.Clazz;
import school.SchoolServer.SignIn;

public class Sign_Student_ActivityTest extends ServerCase {
	Account student;
	Clazz c;

	@Before
	public void studentOfAClass() {
		student = loggedIn(account(1));
		c = clazz(account(2), student);
		// Registers the raw ok sound with ShadowMediaPlayer, with a 100 ms duration and no
		// preparation delay, so the screen can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.ok), new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * Tests pass an empty number except when reopening a sign-in whose number they know.
	 */
	Sign_Student_Activity open(String number) throws Exception {
		Intent intent = new Intent().putExtra("courseId", c.courseId).putExtra("classId", c.classId)
				.putExtra("number", number).putExtra("status", "1").putExtra("publicCourse", "0");
		Sign_Student_Activity activity = Robolectric.buildActivity(Sign_Student_Activity.class, intent).setup().get();
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean counting(Activity activity) {
		// True for 00:10:00 or 00:09:50 to 00:09:59, that is, within about ten seconds of a 600 s
		// sign-in's start, and only while the time layout is visible.
		return text(activity, R.id.time_tx).matches("00:(10:00|09:5\\d)") && activity.findViewById(R.id.time_ly).getVisibility() == View.VISIBLE;
	}

	static boolean says(String message) {
		// Looks through every dialog shown, not only the newest, because another dialog may open
		// after the one being checked.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView view = (TextView) dialog.findViewById(R.id.dialog_message);
			if (dialog.isShowing() && view != null && view.getText().toString().equals(message)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The sign button is clicked first and the location comes after it; the latitude reaches the
	 * server as the second entry of the sign, such as "30.5".
	 */
	static void signAt(Sign_Student_Activity activity, double latitude) {
		click(activity, R.id.sign_begin_iv);
		AMapLocation location = new AMapLocation("gps");
		location.setLatitude(latitude);
		location.setLongitude(114.3);
		activity.onLocationChanged(location);
	}

	/** The screen's clock moves on: its 3 s timer asks the server again */
	static void seconds(int n) {
		// Moves the looper's clock forward and runs the posts that fall due, so 3 s fires the
		// screen's timer once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	@Test
	public void countdownStartsOnceTheTeacherOpensASignIn() throws Exception {
		Sign_Student_Activity activity = open("");
		waitFor(() -> "老师未发起签到".equals(text(activity, R.id.sign_status_text)));
		server.startSignIn(c, 600);
		// The sign-in is started after the screen opened, so only the next timer tick can find it.
		seconds(3);
		waitFor(() -> counting(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.sign_status_ly).getVisibility());
	}

	@Test
	public void signIsRecordedWithThePlace() throws Exception {
		SignIn signIn = server.startSignIn(c, 600);
		Sign_Student_Activity activity = open("");
		waitFor(() -> counting(activity));
		signAt(activity, 30.5);
		waitFor(() -> "您已签到完成".equals(text(activity, R.id.sign_status_text)));
		assertEquals("30.5", signIn.signs.get(student.uid)[1]);
		assertEquals("00:00:00", text(activity, R.id.time_tx));

		Sign_Student_Activity reopened = open("" + signIn.number);
		waitFor(() -> "您已签到完成".equals(text(reopened, R.id.sign_status_text)));
	}

	@Test
	public void refusedSignsAreExplained() throws Exception {
		SignIn signIn = server.startSignIn(c, 600);
		Sign_Student_Activity activity = open("");
		waitFor(() -> counting(activity));
		// A sign already on the server makes the server refuse this one, yet the screen still
		// shows signing as done.
		signIn.signs.put(student.uid, new String[] {"0", "1", "1"});
		signAt(activity, 30.5);
		waitFor(() -> says("您已签到，无需重复签到"));
		assertEquals("您已签到完成", text(activity, R.id.sign_status_text));

		// With 0 seconds, remaining() is (start - now + 999) / 1000, which is 0 when now equals
		// start and at most 0 later, so the server answers that the sign-in has ended.
		server.startSignIn(c, 0);
		open("");
		waitFor(() -> says("本次签到已结束"));
	}

	@Test
	public void endOfTheCountdownEndsSigning() throws Exception {
		// An 8 s sign-in: after 9 s on the looper clock the countdown reads 00:00:00, the click is
		// refused by the screen itself, and the empty signs map shows nothing reached the server.
		SignIn signIn = server.startSignIn(c, 8);
		Sign_Student_Activity activity = open("");
		waitFor(() -> !"00:00:00".equals(text(activity, R.id.time_tx)));
		seconds(9);
		assertEquals("00:00:00", text(activity, R.id.time_tx));
		click(activity, R.id.sign_begin_iv);
		assertTrue(says("签到已结束"));
		assertTrue(signIn.signs.isEmpty());
	}

	@Test
	public void offlineSignIsKeptThenSent() throws Exception {
		SignIn signIn = server.startSignIn(c, 600);
		Sign_Student_Activity activity = open("");
		waitFor(() -> counting(activity));
		// the timer's requests queued at the start finish first: none of them may carry the sign
		CountDownLatch queued = new CountDownLatch(1);
		// The serial executor runs its tasks one at a time in order, so this latch opens only
		// after every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		assertTrue(queued.await(10, TimeUnit.SECONDS));
		offline();
		click(activity, R.id.sign_begin_iv);
		assertTrue(says("您的签到信息已记录,稍后会在您的网络通畅时提交。"));
		// Cache holds a JSON array keyed by the uid as a string; each queued sign names its
		// course.
		assertEquals(c.courseId, Cache.get(activity).getAsJSONArray("" + student.uid).getJSONObject(0).getString("courseId"));
		assertTrue(signIn.signs.isEmpty());
		// signed again offline after reopening the screen: both are kept
		click(open(""), R.id.sign_begin_iv);
		// The second offline sign is added to the same array, not written over the first.
		assertEquals(2, Cache.get(activity).getAsJSONArray("" + student.uid).length());

		online();
		// The next timer tick sends the queued signs; the server records a sign that falls within
		// the sign-in's time, and the screen then clears the cache entry.
		seconds(3);
		waitFor(() -> Cache.get(activity).getAsJSONArray("" + student.uid) == null);
		assertTrue(signIn.signs.containsKey(student.uid));
	}

	@Test
	public void refreshFetchesTheSignInAndRecordsListOwnSigns() throws Exception {
		SignIn first = server.startSignIn(c, 600);
		// The sign time here is in milliseconds, which the server formats when it lists the
		// records.
		first.signs.put(student.uid, new String[] {"" + System.currentTimeMillis(), "1", "1"});
		Sign_Student_Activity activity = open("");
		waitFor(() -> "您已签到完成".equals(text(activity, R.id.sign_status_text)));
		server.startSignIn(c, 600);
		// Refresh asks the server again, finds the second, unsigned sign-in and starts its
		// countdown.
		click(activity, R.id.sign_ref_iv);
		waitFor(() -> counting(activity));

		click(activity, R.id.rightText);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		My_ShakeSignRecord_Activity records = Robolectric.buildActivity(My_ShakeSignRecord_Activity.class, intent).setup().get();
		ListView list = (ListView) records.findViewById(R.id.record_listview);
		waitFor(() -> list.getAdapter() != null);
		// Records come newest first: the new unsigned sign-in at 0, the signed first one at 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("未签到", ((Map<?, ?>) list.getAdapter().getItem(0)).get("state"));
		assertTrue(((Map<?, ?>) list.getAdapter().getItem(1)).get("state").toString().startsWith("已签到"));
	}

	@Test
	public void locationRefusedOffersTheSettingsOnce() throws Exception {
		Sign_Student_Activity activity = open("");
		AMapLocation refused = new AMapLocation("gps");
		refused.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
		activity.onLocationChanged(refused);
		assertTrue(says("需要打开GPS或获取相关权限才能精确定位,现在去设置？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// A second refusal shows no dialog and starts nothing, so the settings are offered only
		// once.
		activity.onLocationChanged(refused);
		assertFalse(says("需要打开GPS或获取相关权限才能精确定位,现在去设置？"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
