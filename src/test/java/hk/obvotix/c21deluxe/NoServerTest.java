/*
 * Points the app's feed at a loopback port with nothing listening, then opens each list and detail
 * screen in turn. For each one it waits for the load task to finish and checks that exactly one
 * new alert with the connection message is showing and that the activity is not finishing. It then
 * checks that the main page leaves the hot grid without an adapter and also adds exactly one
 * dialog.
 */
package hk.obvotix.c21deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class NoServerTest extends FeedTest {

	@Test
	public void screensShowTheConnectionDialogAndDoNotCrash() throws Exception {
		System.setProperty("feed.server", "http://127.0.0.1:1/");
		Class<?>[] screens = { ShatinList.class, SheungshuiList.class, LuxuryList.class, PropList.class, TranDetail.class };
		for (Class<?> screen : screens) {
			// Shown dialogs pile up across screens, so the count is taken before each start and
			// must grow by exactly one.
			int shown = ShadowDialog.getShownDialogs().size();
			// One set of extras serves every screen: a building name, a ref and a year.
			Activity activity = start(screen.asSubclass(Activity.class), extras("building", "沙田翠峰", "ref", "1001", "year", "2024"));
			// getDeclaredField only finds initTask if each screen class declares it itself, not if
			// it is inherited.
			AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) screen.getDeclaredField("initTask").get(activity);
			waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
			assertEquals(screen.getSimpleName(), shown + 1, ShadowDialog.getShownDialogs().size());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("連線失敗，請稍後再試。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(activity.isFinishing());
		}

		int shown = ShadowDialog.getShownDialogs().size();
		MainActivity main = start(MainActivity.class, null);
		MainPage page = (MainPage) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
		waitFor(() -> ((AsyncTask<?, ?, ?>) page.initTask).getStatus() == AsyncTask.Status.FINISHED);
		assertNull(((AdapterView<?>) main.findViewById(R.id.hotGridView)).getAdapter());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}
}
