/*
 * Base class for the Robolectric tests. One SchoolServer lives in a static field for the whole
 * JVM, so accounts, classes and sign-ins pile up across all test classes. The serial counter keeps
 * phones, emails and course ids unique. Helpers make accounts and classes, store a login the way
 * the app does, switch the network, and act on views as a user would.
 */
package com.coder.kzxt.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.widget.TextView;

import com.coder.kzxt.utils.PublicUtils;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import school.SchoolServer;
import school.SchoolServer.Account;
import school.SchoolServer.Clazz;

/**
 * The stand-in server for every test class, and what the tests do as a person would. Conscrypt is
 * off: as the first provider it stops the JDK's TLS, which the server's HTTPS runs on.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ServerCase {
	static SchoolServer server;
	static int serial;

	@BeforeClass
	public static void startServer() throws Exception {
		// Keeps one server for every test class; port 0 lets the system pick a free port.
		if (server == null) {
			server = new SchoolServer(0);
		}
		// The app reads the host from this property, and the trust store points at the key store
		// the server generated, so the JDK's TLS accepts the server's certificate.
		System.setProperty("kzxt.server", server.url());
		System.setProperty("javax.net.ssl.trustStore", server.keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", SchoolServer.PASSWORD);
	}

	/** Runs the main thread until done holds, for 10 s at most */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before each idle, so one that already holds returns at once;
		// the assertion fails once 10 s have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static Account account(int type) {
		serial++;
		return server.addAccount(type, "139" + (10000000 + serial), "u" + serial + "@school.example", "123456", "用户" + serial);
	}

	static Clazz clazz(Account teacher, Account... students) {
		// The class id is always "1", so classes are told apart only by the numbered course id.
		return server.addClass("c" + (++serial), "1", teacher, students);
	}

	/** Saves the account as the app's logged-in user */
	static Account loggedIn(Account a) {
		// Fresh tokens replace any earlier ones, so a token stored before for the same account
		// stops being accepted.
		server.login(a);
		PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
		pu.setUid(a.uid);
		pu.setOauth_token(a.token);
		pu.setOauth_token_secret(a.secret);
		pu.setUserType(a.type);
		return a;
	}

	static void offline() {
		// With no active network info, the app sees no connection.
		network(null);
	}

	static void online() {
		network(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED));
	}

	static void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Returns null when no error is set on the field.
	 */
	static CharSequence error(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getError();
	}
}
