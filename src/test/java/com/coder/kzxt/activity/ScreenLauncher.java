/*
 * Sets up a teacher and a student in a class with an open sign-in, logs one of them in, and builds
 * the chosen screen. It then runs the main looper for two seconds, prints the visible texts and
 * renders the window to a PNG. Two screen names take their own open helpers; any other name is
 * loaded as a class in this package with the course extras the sign-in screens read.
 */
package com.coder.kzxt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import school.SchoolServer.Account;
import school.SchoolServer.Clazz;

/**
 * The start: opens one screen against the stand-in server (a class with an open sign-in, its
 * teacher or student logged in), prints the texts it shows and saves target/<screen>.png.
 * mvn -q test -Dtest=ScreenLauncher -Dscreen=Sign_Student_Activity
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher extends ServerCase {

	@Test
	@SuppressWarnings("unchecked")
	public void open() throws Exception {
		String screen = System.getProperty("screen", "LoginDynamicActivity");
		Account teacher = account(2), student = account(1);
		Clazz c = clazz(teacher, student);
		server.startSignIn(c, 600);
		// Only the teacher's history screen runs as the teacher; every other screen runs as the
		// student.
		loggedIn(screen.equals("SignHistoryTeacherActivity") ? teacher : student);
		Activity activity;
		if (screen.equals("ForgotPasswordPhone_Fragment")) {
			activity = ForgotPasswordTest.openFragment();
		} else if (screen.equals("SignHistoryTeacherActivity")) {
			activity = SignHistoryTeacherActivityTest.open(c, "1");
		} else {
			Intent intent = new Intent().putExtra("courseId", c.courseId).putExtra("classId", c.classId)
					.putExtra("number", "").putExtra("status", "1").putExtra("publicCourse", "0");
			// A name with no class in this package throws ClassNotFoundException here.
			Class<Activity> type = (Class<Activity>) Class.forName(getClass().getPackage().getName() + "." + screen);
			activity = Robolectric.buildActivity(type, intent).setup().get();
		}
		// There is no condition to wait for, so the looper is idled for a fixed two seconds while
		// the server's replies come in.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		// createBitmap throws if the window has not been laid out to a non-zero size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", screen + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}

	/**
	 * A view that is not visible is skipped along with all its children; an empty field prints its
	 * hint in brackets instead.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
		}
		// The instanceof test sits in the loop condition, so a leaf view runs the loop zero times.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
