/*
 * Lists the records of the prop_list feed that match the extras the screen was started with, and
 * opens TranDetail for a tapped row. onCreate starts InitTask. Its background step builds the
 * query from the extras, then downloads and parses the feed into three parallel arrays: ref, year
 * and row text. Its onPostExecute shows either the rows or the no-record text. query and band turn
 * the integer indexes in the extras into text from string arrays and into numeric bounds from the
 * band tables.
 */
package hk.obvotix.c21deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Search results from the prop_list feed. Reads the extras PropSearcher, MainPage and the area
 * lists send, decoding them with the same arrays and bands; a row opens TranDetail.
 */
public class PropList extends ABActivity {

	/**
	 * Lower bounds of bands 1 to 6 of PropSearcher's bars; a band ends where the next begins, and
	 * band 6 has no end. Area and saleable area are in square feet, price in 萬, rent in dollars.
	 */
	static final int[] AREA_BANDS = { 0, 500, 600, 800, 1000, 1500 };
	/**
	 * Prices share the area bounds, so price band 2 means 500 to 600 萬.
	 */
	static final int[] PRICE_BANDS = AREA_BANDS;
	static final int[] RENT_BANDS = { 0, 5000, 10000, 20000, 30000, 50000 };

	Activity activity;
	ListView listView;
	InitTask initTask;
	/**
	 * One slot per <item>. dRef and dYear are read by openDetail, and dRow is the text the
	 * ArrayAdapter shows, so a row position indexes all three.
	 */
	String[] dRef;
	String[] dYear;
	String[] dRow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.proplist);
		listView = findViewById(R.id.listView);

		activity = this;
		initTask = new InitTask();
		initTask.execute(this);
	}

	/**
	 * The feed's query: only what is set is sent, as text from the arrays and bounds from the bands.
	 */
	public String query() {
		Bundle b = getIntent().getExtras();
		if (b == null) {
			b = new Bundle();
		}
		String query = "os=android";
		// A missing key, -1 or 0 sends no district. A positive value indexes prop_district_list;
		// for example, 2 sends that array's third entry, URL-encoded. lstype below works the same
		// way, except that its default is 0.
		int district = b.getInt("district", -1);
		if (district > 0) {
			query += "&district=" + Uri.encode(getResources().getStringArray(R.array.prop_district_list)[district]);
		}
		int lstype = b.getInt("lstype", 0);
		if (lstype > 0) {
			query += "&lstype=" + Uri.encode(getResources().getStringArray(R.array.prop_lstype_list)[lstype]);
		}
		String building = b.getString("building", "");
		if (building.length() != 0) {
			query += "&building=" + Uri.encode(building);
		}
		// Example: area 5 and price 6, with the other bands at 0, append
		// &area_min=1000&area_max=1500&price_min=1500.
		return query + band(b, "area", AREA_BANDS) + band(b, "saleable", AREA_BANDS)
				+ band(b, "price", PRICE_BANDS) + band(b, "rent", RENT_BANDS);
	}

	/**
	 * Band n, counted from 1, covers bands[n-1] up to bands[n]. The last band sends only a
	 * minimum. 0, the default, or any value outside 1..bands.length adds nothing. For example,
	 * rent 5 gives &rent_min=30000&rent_max=50000.
	 */
	static String band(Bundle b, String key, int[] bands) {
		int band = b.getInt(key, 0);
		if (band < 1 || band > bands.length) {
			return "";
		}
		String query = "&" + key + "_min=" + bands[band - 1];
		if (band < bands.length) {
			query += "&" + key + "_max=" + bands[band];
		}
		return query;
	}

	public void openDetail(int position) {
		Intent intent = new Intent(this, TranDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString("ref", dRef[position]);
		bundle.putString("year", dYear[position]);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	protected class InitTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			try {
				// query() reads the intent's extras here, on the background thread.
				NodeList nList = Utils.feedItems("https://app.property.hk/" + getResources().getString(R.string.app_agent_dir) + "/rss/prop_list.php?" + query());
				int count = nList.getLength();
				dRef = new String[count];
				dYear = new String[count];
				dRow = new String[count];
				String sqft = Language.MyLocalizedString(activity, R.string.sq_ft);

				for (int i = 0; i < count; i++) {
					// These are reset for each item, so a missing tag leaves that part empty
					// instead of carrying over the previous item's value. An item with both price
					// and rent shows whichever of the two tags comes later.
					String building = "", amount = "", gross = "";
					NodeList children = nList.item(i).getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node n = children.item(j);
						switch (n.getNodeName()) {
						case "ref":
							dRef[i] = Utils.value(n);
							break;
						case "year":
							dYear[i] = Utils.value(n);
							break;
						case "building":
							building = Utils.value(n);
							break;
						case "price":
							amount = Utils.value(n) + " 萬";
							break;
						case "rent":
							amount = "$" + Utils.value(n);
							break;
						case "gross":
							gross = Utils.value(n) + " " + sqft;
							break;
						}
					}
					// Example: building 沙田翠峰, price 1680 and gross 1250 give "沙田翠峰\n1680 萬    1250
					// sq. ft." when sq_ft is "sq. ft.".
					dRow[i] = building + "\n" + amount + "    " + gross;
				}
				return "COMPLETE";
			} catch (Exception e) {
				System.out.println("XML Pasing Excpetion = " + e);
				return "XMLERROR";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After a failure the arrays may be null, so the dialog is shown and the list is left
			// without an adapter.
			if (result.equals("XMLERROR")) {
				Dialog.connectionFailed(activity);
				return;
			}
			// An empty feed shows textNoRecord above an empty list; any rows hide it.
			findViewById(R.id.textNoRecord).setVisibility(dRow.length == 0 ? View.VISIBLE : View.GONE);
			listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.drop_down_item, dRow));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openDetail(position);
				}
			});
		}
	}
}
