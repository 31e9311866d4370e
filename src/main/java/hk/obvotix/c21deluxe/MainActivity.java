/*
 * Shows MainPage in flContent and an options menu that opens one of three screens. onChangeLocale,
 * which ABActivity's onCreate calls, sets the layout and puts MainPage in it. Each menu item's id
 * is its index into menuScreens, so selecting an item starts the screen at that index.
 */
package hk.obvotix.c21deluxe;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The home screen: MainPage's hot list, with a menu of the screens nothing else opens.
 */
public class MainActivity extends ABActivity {

	/**
	 * Kept parallel to menuTitles, since onCreateOptionsMenu reads both arrays with the same
	 * index.
	 */
	final Class<?>[] menuScreens = { PropSearcherActivity.class, MapSearchActivity.class, SheungshuiList.class };
	final int[] menuTitles = { R.string.prop_search, R.string.map_search, R.string.sheungshui_list };

	@Override
	public void onChangeLocale() {
		super.onChangeLocale();
		setContentView(R.layout.mortactivity);
		getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new MainPage()).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < menuScreens.length; i++) {
			menu.add(Menu.NONE, i, i, menuTitles[i]).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, menuScreens[item.getItemId()]));
		return true;
	}
}
