package hk.obvotix.c21deluxe;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens. Each screen builds itself in onChangeLocale, which onCreate calls once.
 */
public class ABActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onChangeLocale();
	}

	/**
	 * Sets the title in the current language; screens override this to build their layout.
	 */
	public void onChangeLocale() {
		setTitle(Language.MyLocalizedString(this, R.string.app_name));
	}
}
