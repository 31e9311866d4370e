package hk.obvotix.c21deluxe;

import android.content.Context;

import java.util.Locale;

/**
 * The app's language: English when the configuration asks for English, else Chinese.
 */
public class Language {

	public static Locale getLocale(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			return Locale.ENGLISH;
		}
		return Locale.TRADITIONAL_CHINESE;
	}

	/**
	 * The code the feeds take as lang=.
	 */
	public static String getLang(Context context) {
		return getLocale(context).getLanguage();
	}

	/**
	 * The string in the current language: values-en for English, the default (Chinese) otherwise.
	 */
	public static String MyLocalizedString(Context context, int id) {
		return context.getResources().getString(id);
	}
}
