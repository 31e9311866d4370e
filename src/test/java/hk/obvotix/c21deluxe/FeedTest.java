/*
 * Shared base for the Robolectric tests. It starts one local HTTP feed server per test class on a
 * free port and, before each test, points Utils.feedUrl at it through the feed.server system
 * property. The helpers start screens, wait for background loads by idling the main looper, read
 * adapter items, tap rows and build extras Bundles.
 */
package hk.obvotix.c21deluxe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AdapterView;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feed.FeedServer;

/** Runs the screens against the feed server stand-in, started for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTest {
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which pointAppAtServer reads back from the
		// server's address.
		server = FeedServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void pointAppAtServer() {
		// Set before each test because system properties are global. feedUrl replaces the feeds'
		// scheme and host with this value, minus its trailing slash.
		System.setProperty("feed.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart, so about ten seconds. Each round idles the main
		// looper so that AsyncTask results posted there get run. The final assert fails if done is
		// still false.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static <T extends Activity> T start(Class<T> type, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the grid or list to fill, then returns its items' text. */
	static String[] items(AdapterView<?> view) throws InterruptedException {
		waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
		String[] items = new String[view.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(view.getAdapter().getItem(i));
		}
		return items;
	}

	/** Taps the row and returns the screen it opened. */
	static Intent tap(Activity activity, AdapterView<?> view, int position) {
		// The null view and id 0 are enough for the screens' listeners, which read only the
		// position.
		view.performItemClick(null, position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Takes alternating key and value arguments. Integer values become ints and anything else is
	 * cast to String, so a null value is stored as a null String.
	 */
	static Bundle extras(Object... pairs) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Integer) {
				bundle.putInt((String) pairs[i], (Integer) pairs[i + 1]);
			} else {
				bundle.putString((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		return bundle;
	}
}
