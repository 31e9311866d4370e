/*
 * Robolectric tests of the area lists and PropList, run against FeedTest's server. The first test
 * starts each area screen, compares its grid with the expected buildings, then taps the first and
 * third cells to check the building and district extras passed to PropList. The second test starts
 * PropList with several sets of extras and checks the rows returned, the extras passed to
 * TranDetail and the no-record text.
 */
package hk.obvotix.c21deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;

public class ListsTest extends FeedTest {

	@Test
	public void eachAreaListShowsItsBuildingsAndOpensPropList() throws Exception {
		// Each row holds the started screen, its expected cells and the district its third cell,
		// 其他, should send. -1 matches the default used in the check, so it also covers a missing
		// district.
		Object[][] lists = {
				{ start(ShatinList.class, null), new String[] { "沙田翠峰", "城門河畔", "其他" }, 2 },
				{ start(SheungshuiList.class, null), new String[] { "上水御園", "河上鄉別墅", "其他" }, 3 },
				{ start(LuxuryList.class, null), new String[] { "大埔海濤", "林村雅苑", "其他" }, -1 },
				{ start(LuxuryList.class, extras("type", "KTS")), new String[] { "九肚山莊", "山頂花園", "其他" }, -1 } };
		for (Object[] list : lists) {
			Activity activity = (Activity) list[0];
			AdapterView<?> grid = activity.findViewById(R.id.gridView1);
			assertArrayEquals((String[]) list[1], items(grid));

			Intent building = tap(activity, grid, 0);
			assertEquals(PropList.class.getName(), building.getComponent().getClassName());
			assertEquals(((String[]) list[1])[0], building.getStringExtra("building"));
			// A named building is sent without a district.
			assertFalse(building.hasExtra("district"));

			Intent other = tap(activity, grid, 2);
			assertEquals("其他", other.getStringExtra("building"));
			assertEquals(list[2], other.getIntExtra("district", -1));
		}
	}

	@Test
	public void propListShowsTheMatchingRecordsAndOpensTheirDetail() throws Exception {
		// PropSearcher's extras: 沙田, any type, 1500萬 or more; the lease records and the 750萬 sale are left out.
		PropList search = start(PropList.class, extras("district", 2, "lstype", 0, "building", "", "area", 0,
				"saleable", 0, "price", 6, "rent", 0));
		ListView list = search.findViewById(R.id.listView);
		String[] rows = items(list);
		// Only the three sale records at 1500萬 or more in 沙田 should come back.
		assertEquals(3, rows.length);
		// The row is the building, a newline, the price with 萬, four spaces, then the gross area
		// with the sq_ft text.
		assertEquals("沙田翠峰\n1680 萬    1250 sq. ft.", rows[0]);
		assertTrue(rows[1].startsWith("火炭獨立屋") && rows[2].startsWith("九肚山莊"));
		assertEquals(View.GONE, search.findViewById(R.id.textNoRecord).getVisibility());

		Intent detail = tap(search, list, 0);
		assertEquals(TranDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("ref"));
		assertEquals("2024", detail.getStringExtra("year"));

		// MainPage's district item: a building text alone, district -1.
		PropList district = start(PropList.class, extras("building", "西貢", "district", -1));
		assertArrayEquals(new String[] { "西貢海景別墅\n2650 萬    2300 sq. ft." }, items(district.findViewById(R.id.listView)));

		// Rent bands reach lease records, with the rent in dollars.
		PropList lease = start(PropList.class, extras("lstype", 2, "rent", 5));
		assertArrayEquals(new String[] { "沙田翠峰\n$32000    880 sq. ft.", "林村雅苑\n$45000    1600 sq. ft." },
				items(lease.findViewById(R.id.listView)));

		PropList none = start(PropList.class, extras("district", 3, "building", "翠峰"));
		// The no-record text is awaited because an empty list looks the same before and after the
		// load.
		waitFor(() -> none.findViewById(R.id.textNoRecord).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) none.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
