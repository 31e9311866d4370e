package hk.obvotix.c21deluxe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images off the main thread. Grid rows are recycled, so an image is set only if its view
 * still wants that url (the view's tag).
 */
public class ImageDownloader {

	public enum Mode { CORRECT }

	Mode mode = Mode.CORRECT;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void download(final String url, final ImageView imageView) {
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.placeholder);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try (InputStream in = new URL(url).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
