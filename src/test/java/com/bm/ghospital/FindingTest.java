/*
 * Robolectric tests of the finding journeys from the home tab (city choice, hospital, doctor and
 * centre lists, department search, weekly rankings, health news), run against the stub server,
 * then tests of paging, ordering, search and failure rules. home() opens MainActivity and waits
 * until the saved city list, the location and the title city are all in; tap() presses a view,
 * checks which screen it started and builds that screen with the same intent. rows() waits for an
 * exact row count and cell() reads a row's text from a fresh adapter view. pull() drags a
 * PullToRefreshView by hand to load the next page or page one again. The GHApplication city and
 * department statics are reset before each test because they persist between tests.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.ghospital.activity.ChooseCityActivity;
import com.bm.ghospital.activity.ChooseDepartmentActivity;
import com.bm.ghospital.activity.CourseDetailActivity;
import com.bm.ghospital.activity.DoctorDetailActivity;
import com.bm.ghospital.activity.ExamActivity;
import com.bm.ghospital.activity.ExamFragment;
import com.bm.ghospital.activity.FindDoctorFragment;
import com.bm.ghospital.activity.HosNewsActivity;
import com.bm.ghospital.activity.HospitalFragment;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.activity.HotDocAcitvity;
import com.bm.ghospital.activity.HotHosAcitvity;
import com.bm.ghospital.activity.MainActivity;
import com.bm.ghospital.activity.NewsDetailsActivity;
import com.bm.ghospital.activity.SeachAcitivity;
import com.bm.ghospital.activity.SearchDepaActivity;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.RequestManager;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.SortModel;
import com.bm.ghospital.view.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The finding jobs J2-J8, from the home tab as the app opens them, against the stub server; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class FindingTest {
	/**
	 * The controller is kept so tests can pause and resume the launcher, which makes it read a
	 * city picked on another screen.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void setUp() {
		TestServer.start();
		GHApplication.user = null;
		// These fields are static, so a city or department picked in one test would otherwise
		// carry into the next.
		GHApplication.CCity = GHApplication.DCity = "天津";
		GHApplication.Departmen = "全部";
		GHApplication.DepartmenId = "";
	}

	@After
	public void tearDown() {
		// j2 sets this property to choose the located city; clearing it restores the default for
		// later tests.
		System.clearProperty("ghospital.city");
		GHApplication.user = null;
	}

	/** The launcher with the city list saved and the device located, as at start. */
	private void home() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		// All three are awaited, because the lists read the saved cities and the location, and the
		// title is filled last.
		TestServer.await(() -> CommentUtils.readCitySave(main) != null && GHApplication.latitude != 0
				&& text(main, R.id.tv_title_city).length() > 0);
	}

	/** Taps id on from and opens the screen it starts, with that intent. */
	private static <T extends Activity> ActivityController<T> tap(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// setup() runs the new screen through create, start and resume, so its first page request
		// is already on its way.
		return Robolectric.buildActivity(screen, started).setup();
	}

	private static void started(Activity from, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Setting the text is enough to run the screen's filter: j2 checks the new count right after
	 * this call.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void enter(Activity a, int id) {
		// Both key down and key up are sent, as a real key press sends them;
		// enterAsksForPageOneOnceOnEachList checks that this yields one request.
		a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		a.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Waits for the list to hold n rows. */
	private static ListView rows(Activity a, int id, int n) {
		ListView list = (ListView) a.findViewById(id);
		// The adapter may be null before the first answer; the wait is on the exact count, so a
		// partial page does not end it.
		TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		// Idling runs layout work posted after the data change, so views built from the list
		// reflect the new rows.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** The text a list row shows in view id, as its adapter binds it. */
	private static String cell(ListView list, int position, int id) {
		// A null convertView makes the adapter bind a new row, so the text is that of the current
		// data, not of a recycled view.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<Float> numbers(ListView list, int id) {
		List<Float> l = new ArrayList<Float>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Everything but digits and dots is stripped before parsing, so a distance shown as
			// "3.5km" becomes 3.5.
			l.add(Float.parseFloat(cell(list, i, id).replaceAll("[^0-9.]", "")));
		}
		return l;
	}

	private static void descending(List<Float> l) {
		for (int i = 1; i < l.size(); i++) {
			// Equal neighbours pass; the message shows the whole list and the failing index.
			assertTrue(l + " at " + i, l.get(i - 1) >= l.get(i));
		}
	}

	/** Opens the order popup under button and picks item in it. */
	private static void order(Activity a, int button, int item) {
		a.findViewById(button).performClick();
		// The popup is not part of the activity's view tree, so it is found as the latest popup
		// window of the application.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(item).performClick();
	}

	/** Drags the list of a refresh view from its first row down (down) or from its last row up, as a finger does. */
	private static void pull(Activity a, int listId, boolean down) {
		ListView list = (ListView) a.findViewById(listId);
		// The drag must start at the edge that PullToRefreshView checks: the first row for a pull
		// down, the last row for a pull up.
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// A pull down starts 10 px from the top and ends at 1200; a pull up starts 10 px above the
		// bottom and ends at -800, so on a list 800 px high the points are 790, 740, -800, -800.
		int from = down ? 10 : list.getHeight() - 10, to = down ? 1200 : -800;
		int[] y = { from, from + (down ? 50 : -50), to, to };
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < y.length; i++) {
			((View) list.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, action[i], 50, y[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void j2LocatedCityInTheTitleAndAPickedCityUsedByTheLists() {
		// The located city is given as "北京市" and the title is expected to show "北京", without the
		// trailing character.
		System.setProperty("ghospital.city", "北京市");
		home();
		assertEquals("北京", text(main, R.id.tv_title_city));

		ChooseCityActivity choose = tap(main, R.id.ll_choosecity, ChooseCityActivity.class).get();
		// The header view counts as one row, so 13 rows hold the 12 city names read from the
		// wrapped adapter below.
		ListView list = rows(choose, R.id.lv_city_choose, 13);
		assertEquals("北京", text(choose, R.id.title));
		// hot cities first as saved, then every city by pinyin
		ListAdapter cities = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < cities.getCount(); i++) {
			names.add(((SortModel) cities.getItem(i)).getName());
		}
		assertEquals(Arrays.asList("天津", "北京", "上海", "广州", "北京", "重庆", "广州", "上海", "沈阳", "石家庄", "天津",
				"武汉"), names);

		// the SideBar shows the letter it is on
		View bar = choose.findViewById(R.id.slideBar);
		// The touch lands in the middle of the 20th of 27 equal bands of the bar's height, and the
		// float letter must show "S" and become visible.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 19.5f / 27, 0));
		assertEquals("S", text(choose, R.id.float_letter));
		assertEquals(View.VISIBLE, choose.findViewById(R.id.float_letter).getVisibility());

		// a shorter query widens the list again
		type(choose, R.id.search_edit, "sha");
		// "sha" leaves one city; the shorter "sh" must give three, so the filter runs on the full
		// list, not on the last result.
		assertEquals(1, cities.getCount());
		type(choose, R.id.search_edit, "sh");
		assertEquals(3, cities.getCount());
		assertEquals("上海", ((SortModel) cities.getItem(0)).getName());
		// Position 0 is the header, so position 1 is the first filtered city; picking it returns
		// result code 200 and sets GHApplication.CCity.
		list.performItemClick(null, 1, 0);
		assertEquals(200, shadowOf(choose).getResultCode());
		assertEquals("上海", GHApplication.CCity);

		// Pausing and resuming the launcher makes it show the new city in its title.
		mainController.pause().resume();
		assertEquals("上海", text(main, R.id.tv_title_city));
		HospitalFragment hospitals = tap(main, R.id.rl_home_hos, HospitalFragment.class).get();
		// The hospital list now asks for the picked city, which has a single hospital.
		assertEquals("浦江医院（三级甲等）", cell(rows(hospitals, R.id.lv_hospital, 1), 0, R.id.iv_hospital_name));
	}

	@Test
	public void j3HospitalsOfTheCityInTheChosenOrderPageByPageAndARowOpensTheHospital() {
		home();
		HospitalFragment a = tap(main, R.id.rl_home_hos, HospitalFragment.class).get();
		assertEquals("天津", text(a, R.id.tv_title_city));
		ListView list = rows(a, R.id.lv_hospital, 20);
		List<Float> near = numbers(list, R.id.tv_hospital_distance);
		// The default order is nearest first, so the first distance is at most the twentieth.
		assertTrue(near.get(0) <= near.get(19));

		order(a, R.id.ll_hospital_distance, R.id.tv_popu_yuanjin);
		assertEquals("由远到近", text(a, R.id.tv_hospital_distance));
		// The reorder is done once the first row is farther than the farthest row of the old first
		// page.
		TestServer.await(() -> numbers(list, R.id.tv_hospital_distance).get(0) > near.get(19));
		// Page two adds the last 4 of the city's 24 hospitals, in the order chosen before the
		// pull.
		pull(a, R.id.lv_hospital, false);
		// the last 4 of the city's 24 come after the first 20, still farthest first
		descending(numbers(rows(a, R.id.lv_hospital, 24), R.id.tv_hospital_distance));
		// a search pages in that order too: each of the 23 matches once, farthest first
		type(a, R.id.et_query, "医院");
		a.findViewById(R.id.iv_title_search).performClick();
		// A new search starts again with a full page of 20 before its second page is pulled.
		rows(a, R.id.lv_hospital, 20);
		pull(a, R.id.lv_hospital, false);
		descending(numbers(rows(a, R.id.lv_hospital, 23), R.id.tv_hospital_distance));
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 23; i++) {
			names.add(cell(list, i, R.id.iv_hospital_name));
		}
		// The set removes duplicates, so 23 names mean no hospital came twice across the two
		// pages.
		assertEquals(23, names.size());

		list.getAdapter().getView(3, null, list).performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(HospitalMessageActivity.class.getName(), opened.getComponent().getClassName());
		// Row names carry a level suffix such as "（三级甲等）", so the row must start with the item's
		// name rather than equal it.
		assertTrue(cell(list, 3, R.id.iv_hospital_name).startsWith(((HospitalList) opened.getSerializableExtra("item")).name));
	}

	@Test
	public void j4DoctorsOfAChosenDepartmentFromPinyinGroupsHotListOrSearch() {
		home();
		ActivityController<FindDoctorFragment> doctors = tap(main, R.id.rl_home_doctor, FindDoctorFragment.class);
		FindDoctorFragment a = doctors.get();
		assertEquals("科室", text(a, R.id.tv_title_course));
		rows(a, R.id.lv_hospital, 20);

		ChooseDepartmentActivity choose = tap(a, R.id.ll_title_course, ChooseDepartmentActivity.class).get();
		ExpandableListView groups = (ExpandableListView) choose.findViewById(R.id.lv_city_choose);
		ExpandableListAdapter tree = groups.getExpandableListAdapter();
		// Ten groups: the hot departments, then the level-1 departments under their pinyin
		// letters.
		TestServer.await(() -> tree.getGroupCount() == 10);
		// the hot departments under one label, then the level-1 departments by pinyin letter
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < tree.getGroupCount(); i++) {
			View g = tree.getGroupView(i, true, null, groups);
			TextView letter = (TextView) g.findViewById(R.id.catalog);
			// A group's letter is shown only where a new letter begins; other groups add just
			// their title, as the expected list shows.
			shown.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
					+ ((TextView) g.findViewById(R.id.title)).getText());
		}
		assertEquals(Arrays.asList("热门科室:心血管内科", "骨科", "妇产科", "儿科", "眼科", "F:妇儿科", "N:内科", "W:外科", "五官科",
				"Z:中医科"), shown);

		type(choose, R.id.search_edit, "眼");
		enter(choose, R.id.search_edit);
		ListView found = rows(choose, R.id.lv_city_serach, 1);
		// Searching hides the grouped list and shows the result list.
		assertEquals(View.GONE, groups.getVisibility());
		assertEquals("眼科", cell(found, 0, R.id.catalog));

		// the hot departments stand once, in the "#" groups: the header's list stays empty
		assertEquals(0, ((ListView) choose.findViewById(R.id.lv_hot_dep)).getCount());
		// The flat position just after the header views is the second group, 骨科, which the doctor
		// list then shows as chosen.
		groups.performItemClick(null, groups.getHeaderViewsCount() + 1, 0);
		assertTrue(choose.isFinishing());

		// Resuming the doctor list makes it reload with the department picked, which has three
		// doctors.
		doctors.pause().resume();
		assertEquals("骨科", text(a, R.id.tv_title_course));
		ListView list = rows(a, R.id.lv_hospital, 3);
		assertEquals("骨科", cell(list, 0, R.id.tv_depart_name));
		list.getAdapter().getView(0, null, list).performClick();
		started(a, DoctorDetailActivity.class);
	}

	@Test
	public void j5CentresOrderedByAScoreSearchedByTheIconAndARowOpensTheCentre() {
		home();
		ExamFragment a = tap(main, R.id.iv_home_test_center, ExamFragment.class).get();
		ListView list = rows(a, R.id.lv_hospital, 4);

		// Centres come in the server's order at first, and a chosen order must put the higher
		// personalised-design score first.
		assertEquals(Arrays.asList(6f, 8f, 0f, 0f), numbers(list, R.id.tv_exam_gexinghua));
		order(a, R.id.ll_hospital_grade, R.id.tv_popu_pinglun);
		assertEquals("个性化设计", text(a, R.id.tv_hospital_grade));
		TestServer.await(() -> numbers(list, R.id.tv_exam_gexinghua).equals(Arrays.asList(8f, 6f, 0f, 0f)));

		type(a, R.id.et_query, "南开");
		a.findViewById(R.id.iv_title_search).performClick();
		assertTrue(cell(rows(a, R.id.lv_hospital, 1), 0, R.id.iv_hospital_name).startsWith("南开体检中心"));
		// list is the same ListView returned by rows(), now holding the single search result.
		list.getAdapter().getView(0, null, list).performClick();
		started(a, ExamActivity.class);
	}

	@Test
	public void j6DepartmentSearchListsTheTypesThenTheirDepartmentsInTheCity() {
		home();
		SeachAcitivity search = tap(main, R.id.et_query, SeachAcitivity.class).get();
		type(search, R.id.et_query, "骨");
		enter(search, R.id.et_query);
		ListView types = rows(search, R.id.lv_serch_dep, 1);
		// A department type is shown with the number of its departments in brackets, and
		// SearchDepaActivity then lists those three.
		assertEquals("骨科(3)", cell(types, 0, R.id.name));

		types.getAdapter().getView(0, null, types).performClick();
		Intent intent = shadowOf(search).getNextStartedActivity();
		SearchDepaActivity depts = Robolectric.buildActivity(SearchDepaActivity.class, intent).setup().get();
		ListView list = rows(depts, R.id.lv_serch_dep, 3);
		assertEquals("科室列表", text(depts, R.id.search));
		list.getAdapter().getView(2, null, list).performClick();
		started(depts, CourseDetailActivity.class);
	}

	@Test
	public void j7WeeklyRankingsListTheBestGradedFirst() {
		home();
		HotHosAcitvity hospitals = tap(main, R.id.hot_hos, HotHosAcitvity.class).get();
		assertEquals("本周医院排行", text(hospitals, R.id.iv_title_name));
		// Both weekly rankings must be ordered by grade, highest first, over a full page of 20.
		descending(numbers(rows(hospitals, R.id.list, 20), R.id.tv_hospital_grade));

		HotDocAcitvity doctors = tap(main, R.id.hot_doc, HotDocAcitvity.class).get();
		assertEquals("本周医生排行", text(doctors, R.id.iv_title_name));
		descending(numbers(rows(doctors, R.id.list, 20), R.id.tv_coures_grade));
	}

	@Test
	public void j8HealthNewsByTypeOpenedAndCollected() {
		home();
		HosNewsActivity news = tap(main, R.id.iv_home_news, HosNewsActivity.class).get();
		assertEquals("看医讯", text(news, R.id.search));
		ListView list = rows(news, R.id.lv_home_news, 2);
		assertEquals("糖尿病饮食要点", cell(list, 0, R.id.tv_news_title));
		GridView types = (GridView) news.findViewById(R.id.gv_news_type);
		assertEquals(6, types.getAdapter().getCount());
		// Tapping the third type reloads the list with that type's news, whose first title is
		// awaited.
		types.getAdapter().getView(2, null, types).performClick();
		TestServer.await(() -> cell(list, 0, R.id.tv_news_title).equals("儿童医院新楼启用"));

		list.getAdapter().getView(0, null, list).performClick();
		Intent item = shadowOf(news).getNextStartedActivity();
		ActivityController<NewsDetailsActivity> opened = Robolectric.buildActivity(NewsDetailsActivity.class, item).setup();
		NewsDetailsActivity details = opened.get();
		TestServer.await(() -> text(details, R.id.tv_news_title).equals("儿童医院新楼启用"));
		details.findViewById(R.id.iv_title_collect).performClick();
		// Collecting while logged out shows a dialog instead of sending a request.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// back from logging in, the item is read again for this user
		TestUser.login("13800000001");
		// After the login, pausing and resuming the news screen must read the item again for this
		// user; isCollect turning false shows that it did.
		opened.pause().resume();
		TestServer.await(() -> !(Boolean) ReflectionHelpers.getField(details, "isCollect"));
		details.findViewById(R.id.iv_title_collect).performClick();
		TestServer.await(() -> "收藏成功".equals(toast()));
		NewsDetailsActivity again = Robolectric.buildActivity(NewsDetailsActivity.class, item).setup().get();
		ImageView collect = (ImageView) again.findViewById(R.id.iv_title_collect);
		// A new news screen opened from the same intent shows love, so the collect was stored on
		// the server.
		TestServer.await(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.love);
	}

	@Test
	public void hospitalLevelsHighToLowListTheTopLevelFirstAndLowToHighTheLowest() {
		home();
		HospitalFragment a = tap(main, R.id.rl_home_hos, HospitalFragment.class).get();
		ListView list = rows(a, R.id.lv_hospital, 20);
		order(a, R.id.ll_hospital_level, R.id.tv_popu_gaodi);
		assertEquals("由高到低", text(a, R.id.tv_hospital_level));
		// The count must also be back at 20, so the check runs on the reordered first page, not on
		// the old rows.
		TestServer.await(() -> list.getAdapter().getCount() == 20
				&& cell(list, 0, R.id.iv_hospital_name).endsWith("（三级甲等）"));
		order(a, R.id.ll_hospital_level, R.id.tv_popu_digao);
		TestServer.await(() -> list.getAdapter().getCount() == 20
				&& cell(list, 0, R.id.iv_hospital_name).endsWith("（一级甲等）"));
	}

	@Test
	public void aKeywordSearchAfterPagingStartsAtPageOneAndReplacesTheRows() {
		home();
		HospitalFragment hospitals = tap(main, R.id.rl_home_hos, HospitalFragment.class).get();
		rows(hospitals, R.id.lv_hospital, 20);
		pull(hospitals, R.id.lv_hospital, false);
		rows(hospitals, R.id.lv_hospital, 24);
		type(hospitals, R.id.et_query, "津城");
		enter(hospitals, R.id.et_query);
		// After paging to 24, a keyword search must ask for page one and replace the rows: six
		// matches, not rows appended to the old 24.
		assertTrue(cell(rows(hospitals, R.id.lv_hospital, 6), 5, R.id.iv_hospital_name).startsWith("津城"));

		FindDoctorFragment doctors = tap(main, R.id.rl_home_doctor, FindDoctorFragment.class).get();
		rows(doctors, R.id.lv_hospital, 20);
		pull(doctors, R.id.lv_hospital, false);
		rows(doctors, R.id.lv_hospital, 22);
		type(doctors, R.id.et_query, "王");
		doctors.findViewById(R.id.iv_title_search).performClick();
		// The doctor list behaves the same: 22 rows after paging, then a single match for the
		// keyword.
		assertTrue(cell(rows(doctors, R.id.lv_hospital, 1), 0, R.id.tv_coures_name).startsWith("王建国"));
	}

	@Test
	public void enterAsksForPageOneOnceOnEachList() {
		home();
		// Each entry holds the home view to tap, the screen it opens, that screen's list URL and
		// its first-page row count.
		Object[][] screens = { { R.id.rl_home_hos, HospitalFragment.class, Urls.HOSPITAILLIST, 20 },
				{ R.id.rl_home_doctor, FindDoctorFragment.class, Urls.DOCTORLIST, 20 },
				{ R.id.iv_home_test_center, ExamFragment.class, Urls.EXAMLIST, 4 } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = tap(main, (Integer) s[0], (Class<? extends Activity>) s[1]).get();
			rows(a, R.id.lv_hospital, (Integer) s[3]);
			type(a, R.id.et_query, "医");
			enter(a, R.id.et_query);
			// Enter's key down and up: one search, so that no late second answer lands as the next page
			assertEquals(s[1] + "", 1, asking((String) s[2]));
		}
	}

	/** The requests to url that the app has sent and that are not answered yet. */
	private static int asking(String url) {
		int[] n = { 0 };
		// The filter always returns false, so nothing is cancelled; it only visits the queued
		// requests and counts those for url.
		RequestManager.getRequestQueue().cancelAll(r -> {
			n[0] += r.getUrl().equals(url) ? 1 : 0;
			return false;
		});
		return n[0];
	}

	@Test
	public void aFailedLoadClosesTheSpinnersAndThePageIsAskedForAgain() {
		home();
		HospitalFragment hospitals = tap(main, R.id.rl_home_hos, HospitalFragment.class).get();
		FindDoctorFragment doctors = tap(main, R.id.rl_home_doctor, FindDoctorFragment.class).get();
		ExamFragment exams = tap(main, R.id.iv_home_test_center, ExamFragment.class).get();
		rows(hospitals, R.id.lv_hospital, 20);
		rows(doctors, R.id.lv_hospital, 20);
		rows(exams, R.id.lv_hospital, 4);
		// With the server down, the next pull on each list fails.
		TestServer.down();
		for (Activity a : new Activity[] { hospitals, doctors, exams }) {
			// The toast count is taken first, so the wait below ends only on the toast from this
			// failure.
			int toasts = ShadowToast.shownToastCount();
			// The centre list is pulled down and checked on its top spinner, the other two are
			// pulled up and checked on their bottom spinners.
			pull(a, R.id.lv_hospital, a == exams);
			TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals(View.GONE, a.findViewById(a == exams ? R.id.head_progressBar : R.id.bottom_progressBar).getVisibility());
		}
		// With the server back, pulling up must again ask for page two: 24 hospitals and 22
		// doctors.
		TestServer.start();
		pull(hospitals, R.id.lv_hospital, false);
		rows(hospitals, R.id.lv_hospital, 24);
		pull(doctors, R.id.lv_hospital, false);
		rows(doctors, R.id.lv_hospital, 22);
	}

	@Test
	public void aShortPageEndsPagingUntilAPullDownLoadsPageOneAgain() {
		home();
		HospitalFragment a = tap(main, R.id.rl_home_hos, HospitalFragment.class).get();
		PullToRefreshView refresh = (PullToRefreshView) a.findViewById(R.id.refresh_view);
		TextView footer = (TextView) refresh.findViewById(R.id.bottom_tipsTextView);
		rows(a, R.id.lv_hospital, 20);
		pull(a, R.id.lv_hospital, false);
		rows(a, R.id.lv_hospital, 24);
		// The second page held only 4 rows, fewer than 20, so the footer changes to say there is
		// no more.
		assertEquals(a.getString(R.string.refresh_bottom_text), footer.getText().toString());
		pull(a, R.id.lv_hospital, false);
		// A further pull up sends no request, so currPageNum stays at 2.
		assertEquals(2, (int) ReflectionHelpers.getField(a, "currPageNum"));

		// A pull down reloads page one, restores the footer label and lets the next pull up load
		// page two again.
		pull(a, R.id.lv_hospital, true);
		rows(a, R.id.lv_hospital, 20);
		assertEquals(a.getString(R.string.pull_to_refresh_footer_pull_label), footer.getText().toString());
		pull(a, R.id.lv_hospital, false);
		rows(a, R.id.lv_hospital, 24);
	}

	@Test
	public void anEmptyResultOrAnEmptyKeywordSaysSo() {
		home();
		HospitalFragment hospitals = tap(main, R.id.rl_home_hos, HospitalFragment.class).get();
		rows(hospitals, R.id.lv_hospital, 20);
		hospitals.findViewById(R.id.iv_title_search).performClick();
		// An empty keyword is stopped on the device with a toast, before any request is sent.
		assertEquals("关键字不能为空!", toast());
		type(hospitals, R.id.et_query, "无此医院");
		enter(hospitals, R.id.et_query);
		// A search with no match empties the list and then shows its toast.
		rows(hospitals, R.id.lv_hospital, 0);
		assertEquals("更多医院即将上线……", toast());

		SeachAcitivity search = tap(main, R.id.et_query, SeachAcitivity.class).get();
		type(search, R.id.et_query, "无此科");
		search.findViewById(R.id.iv_title_search).performClick();
		// The department search asks the server first, so its toast is awaited rather than read at
		// once.
		TestServer.await(() -> "没有找到对应的科室，请换个字试试，或在其他城市中查找".equals(toast()));
	}
}

