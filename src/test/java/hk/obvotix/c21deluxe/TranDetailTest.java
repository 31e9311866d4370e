/*
 * Opens the transaction detail screen for a ref and year, waits until its loading layout is gone,
 * and then reads its text views. The zh-rHK run and the default-locale run check that the title,
 * header lines and area unit follow the locale, and that the two address views swap which language
 * they show. They also check that missing values show as --, and that a ref with no record for the
 * given year shows the no-record layout instead of the detail layout.
 */
package hk.obvotix.c21deluxe;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class TranDetailTest extends FeedTest {

	/**
	 * Returns only once layoutLoading is GONE, which is taken as the sign that loading has ended,
	 * whether or not a record was found.
	 */
	static TranDetail open(String ref, String year) throws InterruptedException {
		TranDetail detail = start(TranDetail.class, extras("ref", ref, "year", year));
		waitFor(() -> detail.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
		return detail;
	}

	static String text(TranDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * The zh-rHK qualifier switches resources to Hong Kong Chinese; the other test uses the
	 * default locale, which gives the English texts.
	 */
	@Test
	@Config(qualifiers = "zh-rHK")
	public void showsTheRecordInChinese() throws Exception {
		TranDetail detail = open("1001", "2024");
		assertEquals("成交詳情", detail.getTitle().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutDetail).getVisibility());
		assertEquals("沙田翠峰", text(detail, R.id.textHeaderLine1));
		assertEquals("翠峰路", text(detail, R.id.textHeaderLine2));
		assertEquals("沙田翠峰路8號3座12樓A室", text(detail, R.id.textCaddress));
		assertEquals("Flat A, 12/F, Tower 3, 8 Jade Peak Road, Sha Tin", text(detail, R.id.textEaddress));
		assertEquals("1,250 呎", text(detail, R.id.textGross));
		assertEquals("1680.0 萬", text(detail, R.id.textPrice));
		assertEquals("--", text(detail, R.id.textLer));
	}

	@Test
	public void showsTheRecordInEnglishAndNoRecordForAnUnknownOne() throws Exception {
		TranDetail detail = open("1001", "2024");
		assertEquals("Transaction Detail", detail.getTitle().toString());
		assertEquals("Shatin Jade Peak", text(detail, R.id.textHeaderLine1));
		assertEquals("Jade Peak Road", text(detail, R.id.textHeaderLine2));
		// In English, textCaddress holds the English address and textEaddress the Chinese one, the
		// reverse of the zh-rHK run.
		assertEquals("Flat A, 12/F, Tower 3, 8 Jade Peak Road, Sha Tin", text(detail, R.id.textCaddress));
		assertEquals("沙田翠峰路8號3座12樓A室", text(detail, R.id.textEaddress));
		assertEquals("1,250 sq. ft.", text(detail, R.id.textGross));

		TranDetail lease = open("1002", "2024");
		assertEquals("--", text(lease, R.id.textPrice));

		// The year is part of the lookup: the same ref 1001 under 2023 finds nothing, so only the
		// no-record layout is visible.
		TranDetail unknown = open("1001", "2023");
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.layoutNoRecord).getVisibility());
		assertEquals(View.GONE, unknown.findViewById(R.id.layoutDetail).getVisibility());
	}
}
