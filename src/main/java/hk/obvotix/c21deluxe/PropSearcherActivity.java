/*
 * Hosts the PropSearcher form. onCreate sets no layout of its own; each onChangeLocale sets the
 * layout, makes a new PropSearcher and replaces flContent with it through a committed fragment
 * transaction.
 */
package hk.obvotix.c21deluxe;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PropSearcherActivity extends ABActivity {

	Fragment fragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onChangeLocale() {
		super.onChangeLocale();
		setContentView(R.layout.mortactivity);
		fragment = new PropSearcher();

		setFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setFragment() {
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.flContent, fragment);
			transaction.commit();
		}
	}
}
