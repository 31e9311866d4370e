/*
 * Robolectric tests, run against FeedTest's local feed server, of the splash screen,
 * MainActivity's menu and hot grid, and PropSearcherActivity's form. Each test starts a screen,
 * acts on its views and checks the Intent it starts, reading the component class and extras back
 * from the Robolectric shadow. Grid contents are awaited with items, because the screens fill them
 * from background tasks.
 */
package hk.obvotix.c21deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppTest extends FeedTest {

	@Test
	public void splashOpensMainActivityOnlyWithAConnection() throws Exception {
		// The started Intent is awaited with waitFor, which idles the main looper between polls,
		// instead of being checked right after setup.
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityController<SplashScreen> offline = Robolectric.buildActivity(SplashScreen.class);
		// The active network is cleared on the shadow before setup, so the screen's creation
		// already sees no connection.
		shadowOf((ConnectivityManager) offline.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		offline.setup();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Sleeps before checking that no screen was started, so a start scheduled after a delay
		// would still be caught.
		Thread.sleep(2500);
		assertNull(shadowOf(offline.get()).getNextStartedActivity());
	}

	@Test
	public void menuOpensItsThreeScreens() {
		MainActivity main = start(MainActivity.class, null);
		// Same order as MainActivity.menuScreens, because clickMenuItem(i) clicks the item whose
		// id is i.
		Class<?>[] screens = { PropSearcherActivity.class, MapSearchActivity.class, SheungshuiList.class };
		for (int i = 0; i < screens.length; i++) {
			assertTrue(shadowOf(main).clickMenuItem(i));
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void hotListOpensEachKindOfItem() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		GridView grid = main.findViewById(R.id.hotGridView);
		assertArrayEquals(new String[] { "沙田豪宅", "大埔豪宅", "白石角豪宅", "九肚山豪宅", "西貢" }, items(grid));

		// Each pair is the expected screen class and its "type" extra; null means no type is sent.
		Object[][] opens = { { ShatinList.class, null }, { LuxuryList.class, null }, { LuxuryList.class, "PSK" },
				{ LuxuryList.class, "KTS" }, { PropList.class, null } };
		for (int i = 0; i < opens.length; i++) {
			Intent intent = tap(main, grid, i);
			assertEquals(((Class<?>) opens[i][0]).getName(), intent.getComponent().getClassName());
			assertEquals(opens[i][1], intent.getStringExtra("type"));
		}
		// Position 4 opens PropList with the area name as building text and district -1, which
		// PropList's query treats as no district.
		Intent district = tap(main, grid, 4);
		assertEquals("西貢", district.getStringExtra("building"));
		assertEquals(-1, district.getIntExtra("district", 0));
	}

	@Test
	public void searchFormSendsWhatIsSet() {
		PropSearcherActivity activity = start(PropSearcherActivity.class, null);
		Spinner district = activity.findViewById(R.id.spinnerDistrict);
		Spinner lstype = activity.findViewById(R.id.spinnerLstype);
		assertEquals("沙田", district.getAdapter().getItem(2));
		assertEquals(3, lstype.getAdapter().getCount());

		// bars, labels, sixth and any are parallel: entry i of each belongs to the same bar.
		int[] bars = { R.id.seekBarArea, R.id.seekBarSaleable, R.id.seekBarPrice, R.id.seekBarRent };
		int[] labels = { R.id.textViewAreaValue, R.id.textViewSaleableValue, R.id.textViewPriceValue, R.id.textViewRentValue };
		String[] sixth = { "1500呎或以上", "1500呎或以上", "1500萬或以上", "50000元或以上" };
		String[] any = { "任何面積", "任何面積", "任何售價", "任何租金" };
		for (int i = 0; i < bars.length; i++) {
			((SeekBar) activity.findViewById(bars[i])).setProgress(6);
			assertEquals(sixth[i], ((TextView) activity.findViewById(labels[i])).getText().toString());
		}
		((SeekBar) activity.findViewById(R.id.seekBarPrice)).setProgress(2);
		// Price band 2 runs from PRICE_BANDS[1] to PRICE_BANDS[2], that is 500 to 600.
		assertEquals("500萬至600萬", ((TextView) activity.findViewById(R.id.textViewPriceValue)).getText().toString());

		district.setSelection(3);
		((EditText) activity.findViewById(R.id.editTextBuilding)).setText("御園");
		// After reset, the district spinner is back at 0, the building text is empty and every bar
		// label shows its any value.
		activity.findViewById(R.id.buttonReset).performClick();
		assertEquals(0, district.getSelectedItemPosition());
		assertEquals("", ((EditText) activity.findViewById(R.id.editTextBuilding)).getText().toString());
		for (int i = 0; i < bars.length; i++) {
			assertEquals(any[i], ((TextView) activity.findViewById(labels[i])).getText().toString());
		}

		district.setSelection(2);
		lstype.setSelection(1);
		((EditText) activity.findViewById(R.id.editTextBuilding)).setText("翠峰");
		((SeekBar) activity.findViewById(R.id.seekBarArea)).setProgress(5);
		((SeekBar) activity.findViewById(R.id.seekBarPrice)).setProgress(6);
		activity.findViewById(R.id.buttonSearch).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(PropList.class.getName(), search.getComponent().getClassName());
		// Every key is sent, even with a value of 0, so the key sets must match exactly;
		// PropList's band reads 0 as no bound.
		Bundle expected = extras("district", 2, "lstype", 1, "building", "翠峰", "area", 5, "saleable", 0, "price", 6, "rent", 0);
		assertEquals(expected.keySet(), search.getExtras().keySet());
		for (String key : expected.keySet()) {
			assertEquals(key, expected.get(key), search.getExtras().get(key));
		}
	}
}
