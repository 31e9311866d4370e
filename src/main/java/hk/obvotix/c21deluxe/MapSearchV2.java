/*
 * Shows the buildings of the map_list feed as markers on a Google map, and opens PropList with a
 * building when its marker's info window is tapped. onCreate asks for the map. Once onMapReady has
 * stored it, InitTask downloads and parses the feed off the main thread into three parallel
 * arrays. Its onPostExecute then adds one marker per index. Because the task is started from
 * onMapReady, map is always set before any marker is added.
 */
package hk.obvotix.c21deluxe;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Map search on Google Maps v2: a marker for each building of the map_list feed; tapping a
 * marker's info window opens PropList with that building.
 */
public class MapSearchV2 extends SupportMapFragment implements OnMapReadyCallback {

	GoogleMap map;
	String[] dBuilding;
	double[] dLat;
	double[] dLng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent intent = new Intent(getActivity(), PropList.class);
				Bundle bundle = new Bundle();
				// The title is the building name given to the marker in onPostExecute, so PropList
				// receives that name under the "building" key.
				bundle.putString("building", marker.getTitle());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		new InitTask().execute(getActivity());
	}

	private class InitTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			try {
				// params[0] is the activity that onMapReady passes to execute.
				NodeList nList = Utils.feedItems("https://app.property.hk/" + params[0].getString(R.string.app_agent_dir) + "/rss/map_list.php?os=android");
				int count = nList.getLength();
				dBuilding = new String[count];
				dLat = new double[count];
				dLng = new double[count];

				// An item without lat or lng keeps 0.0 there, and one without building gets a null
				// title. A lat or lng that does not parse as a number, including an empty one,
				// throws and fails the whole task as XMLERROR.
				for (int i = 0; i < count; i++) {
					NodeList children = nList.item(i).getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node n = children.item(j);
						switch (n.getNodeName()) {
						case "building":
							dBuilding[i] = Utils.value(n);
							break;
						case "lat":
							dLat[i] = Double.parseDouble(Utils.value(n));
							break;
						case "lng":
							dLng[i] = Double.parseDouble(Utils.value(n));
							break;
						}
					}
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
			// On failure the arrays may be null or partly filled, so no markers are added.
			if (result.equals("XMLERROR")) {
				Dialog.connectionFailed(getActivity());
				return;
			}
			for (int i = 0; i < dBuilding.length; i++) {
				map.addMarker(new MarkerOptions().position(new LatLng(dLat[i], dLng[i])).title(dBuilding[i]));
			}
		}
	}
}
