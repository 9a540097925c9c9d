/*
 * Drives the around-a-place screens: a hospital's map, its transit route, the nearby lists by
 * category, a place's detail and that place on its own map. openMapOf seeds the point and name
 * that the map reads from shared preferences, next follows each started intent into the screen it
 * names, and row waits for the search reply before building a list row. In these tests the map's
 * location follows the ghospital.location system property, which the locate test sets and clears
 * itself. GHApplication.CCity is static, so it is set to 天津 before and after each test, because
 * one test changes it.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.bm.ghospital.activity.AroundDetailActivity;
import com.bm.ghospital.activity.AroundMapActivity;
import com.bm.ghospital.activity.MapActivity;
import com.bm.ghospital.activity.MapDetailActivity;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** J17: around a place, from the map of a hospital to a nearby place on the map. */
@RunWith(RobolectricTestRunner.class)
public class AroundTest {

	@Before
	public void setUp() {
		// The returned server is not kept, because these tests only need it running.
		TestServer.start();
		GHApplication.CCity = "天津";
	}

	@After
	public void tearDown() {
		// Restores the city that the other-city test changes, so later tests start in 天津.
		GHApplication.CCity = "天津";
	}

	/** As a detail screen's "周边" row does: the place's point and name, then the map. */
	private MapActivity openMapOf(String lat, String lng, String name) {
		// The map screen is started without extras; the point and name it centres on are the three
		// entries saved here.
		SharedPreferencesUtils share = new SharedPreferencesUtils();
		share.saveInfo("Around_lat", lat);
		share.saveInfo("Around_lng", lng);
		share.saveInfo("Around_address", name);
		return Robolectric.buildActivity(MapActivity.class).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The started intent is passed on, so the next screen gets the extras it was started with.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static List<Marker> markers(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap().getMarkers();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The nearby list's row, once the place search has answered. */
	private static View row(MapDetailActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.lv_map_zhoubian);
		// Rows arrive after an asynchronous search, so this waits until the adapter has position +
		// 1 rows; for example, row(a, 1) needs two.
		TestServer.await(() -> list.getAdapter().getCount() > position);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void routeFromHereThenANearbyPlaceItsDetailAndItOnTheMap() {
		MapActivity map = openMapOf("39.1256", "117.201", "津门第一医院");
		assertEquals("津门第一医院", text(map.getWindow().getDecorView(), R.id.iv_title_name));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The map is centred on the saved latitude, with one marker for the place.
		assertEquals(39.1256, baiduMap.getMapStatus().target.latitude, 1e-4);
		assertEquals(1, markers(map).size());
		// The located position starts at 39.1364 in 天津, the same city as the hospital, which is
		// what allows a route.
		assertEquals(39.1364, baiduMap.getLocationData().latitude, 1e-9);

		// transit route from my location (the location stand-in in 天津) to the hospital
		map.findViewById(R.id.tv_transit_road).performClick();
		ListView buslines = (ListView) map.findViewById(R.id.lv_busline);
		assertEquals(View.VISIBLE, buslines.getVisibility());
		// Runs the posted route result before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		View route = buslines.getAdapter().getView(0, null, buslines);
		assertEquals("第1种路线", text(route, R.id.tv_method_name));
		ListAdapter steps = ((ListView) route.findViewById(R.id.lv_traffic)).getAdapter();
		// Step texts carry coordinates with five decimals: the first step holds the start
		// 39.1364,117.2105 as 39.13640,117.21050, and the last step holds the hospital
		// 39.1256,117.201 as 39.12560,117.20100.
		assertTrue(text(steps.getView(0, null, null), R.id.tv_traffic_message).contains("39.13640,117.21050"));
		assertTrue(text(steps.getView(steps.getCount() - 1, null, null), R.id.tv_traffic_message)
				.contains("39.12560,117.20100"));
		route.performClick();
		// Choosing a route hides the list and puts the route on the map.
		assertEquals(View.GONE, buslines.getVisibility());
		List<Marker> drawn = markers(map);
		// The map has one more marker than the route has steps, and the last marker sits at the
		// hospital's longitude, 117.201.
		assertEquals(steps.getCount() + 1, drawn.size());
		assertEquals(117.201, drawn.get(drawn.size() - 1).getPosition().longitude, 1e-4);

		// nearby dining: the place search's rows, the nearest first
		map.findViewById(R.id.tv_canyin).performClick();
		MapDetailActivity nearby = next(map, MapDetailActivity.class);
		assertEquals("餐饮", text(nearby.getWindow().getDecorView(), R.id.iv_title_name));
		View first = row(nearby, 0);
		assertEquals("老街饺子馆", text(first, R.id.tv_shop_name));
		// Distances are shown in metres, so the text ends in 米.
		assertTrue(text(first, R.id.tv_shop_juli).endsWith("米"));

		// its detail from the row's extras; the phone dials
		first.performClick();
		AroundDetailActivity detail = next(nearby, AroundDetailActivity.class);
		assertEquals("和平区南京路102号", text(detail.getWindow().getDecorView(), R.id.tv_detail_dizhi));
		assertEquals("团购价格：58元", text(detail.getWindow().getDecorView(), R.id.tv_detail_price));
		detail.findViewById(R.id.tv_detail_phone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Dialing uses ACTION_DIAL with a tel: URI, so the number is only put in the dialer.
		assertEquals("tel:022-27205001", dial.getDataString());

		// the address opens the place on the map, with a marker titled with its name; back closes it
		detail.findViewById(R.id.ll_detail_dizhi).performClick();
		// Opening the address finishes the detail screen as it starts the place's map.
		assertTrue(detail.isFinishing());
		AroundMapActivity placeMap = next(detail, AroundMapActivity.class);
		assertEquals("老街饺子馆", text(placeMap.getWindow().getDecorView(), R.id.iv_title_name));
		Marker marker = markers(placeMap).get(0);
		assertEquals("老街饺子馆", marker.getTitle());
		// The marker sits at the place's own point, not at the hospital's.
		assertEquals(39.1252, marker.getPosition().latitude, 1e-9);
		assertEquals(117.2018, marker.getPosition().longitude, 1e-9);
		placeMap.findViewById(R.id.iv_title_back).performClick();
		assertTrue(placeMap.isFinishing());
	}

	@Test
	public void theLocateButtonMovesTheRouteStartAndLocatesOnce() {
		MapActivity map = openMapOf("39.1256", "117.201", "津门第一医院");
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		try {
			// The property sets where the location reports, and it is cleared in finally so that
			// later tests get the default.
			System.setProperty("ghospital.location", "39.15,117.23");
			map.findViewById(R.id.btn_mylocation).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// once the button's fix is in, the location stops: a later move no longer reaches the map
			System.setProperty("ghospital.location", "39.16,117.24");
			// Three seconds of main-looper time let any further location update arrive; the map
			// still shows the first fix, so locating stopped after it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(39.15, baiduMap.getLocationData().latitude, 1e-9);

			map.findViewById(R.id.tv_transit_road).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView buslines = (ListView) map.findViewById(R.id.lv_busline);
			View route = buslines.getAdapter().getView(0, null, buslines);
			ListAdapter steps = ((ListView) route.findViewById(R.id.lv_traffic)).getAdapter();
			// The route now starts from the button's fix, 39.15,117.23, shown as
			// 39.15000,117.23000.
			assertTrue(text(steps.getView(0, null, null), R.id.tv_traffic_message).contains("39.15000,117.23000"));
		} finally {
			System.clearProperty("ghospital.location");
		}
	}

	@Test
	public void noRouteWhenLocatedInAnotherCityThanTheChosenOne() {
		// The chosen city is 北京 while the located position stays in 天津, so routing is refused.
		GHApplication.CCity = "北京";
		MapActivity map = openMapOf("39.9141", "116.418", "王府井");

		map.findViewById(R.id.tv_transit_road).performClick();

		assertEquals("不在同一城市无法导航!", ShadowToast.getTextOfLatestToast());
		// No route list is shown, and the category buttons stay visible.
		assertEquals(View.GONE, map.findViewById(R.id.lv_busline).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.tv_canyin).getVisibility());
	}

	@Test
	public void eachCategoryAsksForItsKindOfPlaceAndOpensItsDetailItsWay() {
		MapActivity map = openMapOf("39.1256", "117.201", "津门第一医院");
		int[] buttons = {R.id.tv_tingchechang, R.id.tv_bank, R.id.tv_zhusu, R.id.tv_canyin, R.id.tv_yaodian};
		String[] titles = {"停车场", "银行", "住宿", "餐饮", "药店"};
		String[] nearest = {"南京路停车场", "工商银行南京路支行", "南京路快捷酒店", "老街饺子馆", "仁心大药房"};
		// lodging and dining come from the event search and carry the place in the extras, the others by uid
		int[] flags = {0, 0, 1, 1, 0};
		// Each pass opens one category's list from the same map, checks its nearest row, and
		// checks the flag that a click on the row puts in the detail intent.
		for (int i = 0; i < 5; i++) {
			map.findViewById(buttons[i]).performClick();
			MapDetailActivity nearby = next(map, MapDetailActivity.class);
			assertEquals(titles[i], text(nearby.getWindow().getDecorView(), R.id.iv_title_name));
			View first = row(nearby, 0);
			assertEquals(titles[i], nearest[i], text(first, R.id.tv_shop_name));
			first.performClick();
			Intent open = shadowOf(nearby).getNextStartedActivity();
			assertEquals(titles[i], flags[i], open.getIntExtra("flag", -1));
			// Index 1 is the bank, a uid-flag category, so its detail screen loads the place from
			// the server.
			if (i == 1) {
				// by uid: the place detail call fills name, tag, address and the phone that dials
				AroundDetailActivity detail = Robolectric.buildActivity(AroundDetailActivity.class, open).setup().get();
				TextView address = (TextView) detail.findViewById(R.id.tv_detail_dizhi);
				// The address fills only after the detail reply, so it is awaited.
				TestServer.await(() -> address.getText().length() > 0);
				assertEquals("和平区南京路88号", address.getText().toString());
				assertEquals("金融;银行", text(detail.getWindow().getDecorView(), R.id.tv_detail_address));
				View phone = detail.findViewById(R.id.tv_detail_phone);
				assertEquals(View.VISIBLE, phone.getVisibility());
				assertEquals("022-27202001", ((TextView) phone).getText().toString());
				phone.performClick();
				assertEquals("tel:022-27202001", shadowOf(detail).getNextStartedActivity().getDataString());
			}
		}
	}

	@Test
	public void reloadingANearbyListStartsNoNewRequestThreads() {
		MapActivity map = openMapOf("39.1256", "117.201", "津门第一医院");
		// parking comes from the place search, dining from the event search
		int[] buttons = {R.id.tv_tingchechang, R.id.tv_canyin};
		for (int button : buttons) {
			map.findViewById(button).performClick();
			ActivityController<MapDetailActivity> nearby = Robolectric.buildActivity(MapDetailActivity.class,
					shadowOf(map).getNextStartedActivity()).setup();
			row(nearby.get(), 0);
			// Counts the Volley dispatcher threads once the first list has loaded.
			long before = requestThreads();
			for (int i = 0; i < 3; i++) {
				// Each pause and resume reloads the list, and three reloads must not add
				// dispatcher threads.
				nearby.pause().resume();
			}
			assertTrue(requestThreads() <= before);
			// The list still has a row after the reloads.
			row(nearby.get(), 0);
		}
	}

	private static long requestThreads() {
		// Counts live threads that are Volley NetworkDispatcher instances, the threads a request
		// queue runs its requests on.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void withNoNetworkTheNearbyListAndAPlaceDetailSaySoAndCloseTheDialog() {
		MapActivity map = openMapOf("39.1256", "117.201", "津门第一医院");
		String noNetwork = map.getString(R.string.general_no_internet);
		// The server goes down before any category is opened, so each list's first request fails.
		TestServer.down();
		int[] buttons = {R.id.tv_tingchechang, R.id.tv_canyin};
		for (int button : buttons) {
			// Toasts are reset on each pass, so the wait sees this list's own failure toast.
			ShadowToast.reset();
			map.findViewById(button).performClick();
			next(map, MapDetailActivity.class);
			TestServer.await(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
			assertNull(DialogUtils.mProgressDialog);
		}

		ShadowToast.reset();
		// A detail opened by uid with flag 0 needs the server, so it fails the same way.
		Robolectric.buildActivity(AroundDetailActivity.class,
				new Intent().putExtra("flag", 0).putExtra("uid", "p1").putExtra("name", "南京路停车场")).setup();
		TestServer.await(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(DialogUtils.mProgressDialog);
	}

	@Test
	public void fewerThanAPageIsTheLastPageAndNoneAtAllSaysSo() {
		MapActivity map = openMapOf("39.1256", "117.201", "津门第一医院");
		map.findViewById(R.id.tv_tingchechang).performClick();
		MapDetailActivity nearby = next(map, MapDetailActivity.class);
		// The parking search yields two rows, fewer than a page, so the list ends there.
		row(nearby, 1).performClick();
		assertEquals(2, ((ListView) nearby.findViewById(R.id.lv_map_zhoubian)).getAdapter().getCount());
		// the second lot has no phone: its detail shows no phone row
		AroundDetailActivity noPhone = next(nearby, AroundDetailActivity.class);
		TextView address = (TextView) noPhone.findViewById(R.id.tv_detail_dizhi);
		TestServer.await(() -> address.getText().length() > 0);
		assertEquals(View.GONE, noPhone.findViewById(R.id.tv_detail_phone).getVisibility());
		// The footer shows refresh_bottom_text, the text of a last page.
		assertEquals(nearby.getString(R.string.refresh_bottom_text),
				text(nearby.getWindow().getDecorView(), R.id.bottom_tipsTextView));

		// This point is far from the seeded places, so its bank search returns nothing.
		MapActivity far = openMapOf("31.2304", "121.4737", "外滩");
		far.findViewById(R.id.tv_bank).performClick();
		MapDetailActivity none = next(far, MapDetailActivity.class);
		// An empty reply gives the no-data toast and leaves the list with no rows.
		TestServer.await(() -> "周边暂无相关数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) none.findViewById(R.id.lv_map_zhoubian)).getAdapter().getCount());
		assertEquals(none.getString(R.string.refresh_bottom_text),
				text(none.getWindow().getDecorView(), R.id.bottom_tipsTextView));
	}
}
