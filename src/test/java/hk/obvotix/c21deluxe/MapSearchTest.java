/*
 * Checks the map screen by handing its fragment a GoogleMap whose delegate is a dynamic proxy:
 * each addMarker call records the marker's title in titles, and the info-window click listener is
 * kept along with its declared type. The test waits for ten markers, compares their titles in
 * order, then clicks marker 6 through the kept listener and expects PropList to start with that
 * marker's title as the building extra.
 */
package hk.obvotix.c21deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MapSearchTest extends FeedTest {

	/**
	 * Both proxies share this list: addMarker appends to it, and each marker proxy reads its own
	 * title back by index, so a marker's index is its insertion position.
	 */
	final List<String> titles = new ArrayList<>();
	Object infoWindowListener;
	Class<?> infoWindowListenerType;

	/**
	 * The map view is drawn by Google Play services, which Robolectric lacks: this stands in for it,
	 * keeping each marker's title and the info-window listener that the app hands to the map.
	 */
	GoogleMap renderer() throws Exception {
		// The marker type is read off addMarker's return type rather than named, so the proxies
		// match whatever type the delegate declares.
		Class<?> markerType = IGoogleMapDelegate.class.getMethod("addMarker", MarkerOptions.class).getReturnType();
		return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IGoogleMapDelegate.class }, (proxy, method, args) -> {
					if (method.getName().equals("addMarker")) {
						titles.add(((MarkerOptions) args[0]).getTitle());
						// The new marker's index is its position in titles; for example, the first
						// marker added gets 0.
						return marker(markerType, titles.size() - 1);
					} else if (method.getName().equals("setOnInfoWindowClickListener")) {
						infoWindowListener = args[0];
						infoWindowListenerType = method.getParameterTypes()[0];
					}
					return null;
				}));
	}

	Object marker(Class<?> markerType, int index) {
		// Only getTitle is answered, from titles at the given index; every other method returns
		// null.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { markerType },
				(proxy, method, args) -> method.getName().equals("getTitle") ? titles.get(index) : null);
	}

	@Test
	public void marksEachBuildingAndOpensPropListFromAMarker() throws Exception {
		MapSearchActivity activity = start(MapSearchActivity.class, null);
		MapSearchV2 map = (MapSearchV2) activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
		map.onMapReady(renderer());
		waitFor(() -> titles.size() == 10);
		assertArrayEquals(new String[] { "沙田翠峰", "城門河畔", "大埔海濤", "林村雅苑", "白石角海岸", "科進軒", "九肚山莊",
				"山頂花園", "上水御園", "河上鄉別墅" }, titles.toArray());

		Class<?> markerType = IGoogleMapDelegate.class.getMethod("addMarker", MarkerOptions.class).getReturnType();
		// The click method is found by reflection: each public method taking exactly one
		// marker-typed argument is invoked with marker 6, whose title is 九肚山莊.
		for (Method click : infoWindowListenerType.getMethods()) {
			if (click.getParameterCount() == 1 && click.getParameterTypes()[0] == markerType) {
				click.invoke(infoWindowListener, marker(markerType, 6));
			}
		}
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PropList.class.getName(), intent.getComponent().getClassName());
		assertEquals("九肚山莊", intent.getStringExtra("building"));
	}
}
