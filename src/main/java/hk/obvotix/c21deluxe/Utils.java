package hk.obvotix.c21deluxe;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Utils {

	/**
	 * The feeds' scheme and host are replaced by the system property feed.server (for example
	 * http://127.0.0.1:8080/), keeping path and query; unset, the URL is used as written.
	 */
	public static String feedUrl(String url) {
		String server = System.getProperty("feed.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server.replaceAll("/+$", "") + url.substring(path);
	}

	/**
	 * The <item> elements of the feed at url.
	 */
	public static NodeList feedItems(String url) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new URL(feedUrl(url)).openStream())).getElementsByTagName("item");
	}

	/**
	 * An element's text, trimmed; "" when it is empty.
	 */
	public static String value(Node node) {
		return node.getTextContent().trim();
	}

	/**
	 * The query part that tells the server the device, without a leading "?" or "&".
	 */
	public static String getDeviceInfoUrl(Activity activity) {
		return "os=android&model=" + Uri.encode(Build.MODEL) + "&ver=" + Uri.encode(Build.VERSION.RELEASE);
	}

	/**
	 * Shrinks the text size, a pixel at a time, until text fits maxWidthPx.
	 */
	public static void adjustTextSizeToFitPx(TextView textView, float maxWidthPx, String text) {
		Paint paint = new Paint(textView.getPaint());
		float size = textView.getTextSize();
		while (size > 1 && paint.measureText(text) > maxWidthPx) {
			size--;
			paint.setTextSize(size);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
