package hk.obvotix.c21deluxe;

import android.app.Activity;
import android.app.AlertDialog;

public class Dialog {

	/**
	 * Tells that the connection failed; OK closes it. Callable from any thread.
	 */
	public static void connectionFailed(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity)
							.setMessage(R.string.connection_failed)
							.setPositiveButton(android.R.string.ok, null)
							.show();
				}
			}
		});
	}
}
