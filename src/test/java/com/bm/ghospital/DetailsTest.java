/*
 * Robolectric tests of the hospital, department, doctor and centre detail screens and the screens
 * they open, against the stub server. A detail is opened with a list row fetched through
 * DetailsBase, and the test waits for a text that only the server's answer fills. Each tap is
 * followed by next(), which checks the class of the started screen and opens it with the same
 * intent. HospitalHomeActivity is reached from several entries and is checked by its current tab
 * tag. Two tests change the server's seed data through TestUser and restore it in a finally block,
 * so later tests see the usual data even when an assertion fails.
 */
package com.bm.ghospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.bm.ghospital.activity.CourseDetailActivity;
import com.bm.ghospital.activity.CourseMessActivity;
import com.bm.ghospital.activity.DocZhuanyeActivity;
import com.bm.ghospital.activity.DoctorDetailActivity;
import com.bm.ghospital.activity.ExamActivity;
import com.bm.ghospital.activity.HospitalHomeActivity;
import com.bm.ghospital.activity.HospitalMessageActivity;
import com.bm.ghospital.activity.MapActivity;
import com.bm.ghospital.bean.Doctor;
import com.bm.ghospital.bean.ExamList;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.bean.courseMessage;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.view.PullToRefreshView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J9-J12 and J16: the detail screens reached from a list row, and what they open. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends DetailsBase {

	private static TabHost tabs(HospitalHomeActivity home) {
		// The tab host uses the platform id android.R.id.tabhost, not an id from the app's
		// resources.
		return (TabHost) home.findViewById(android.R.id.tabhost);
	}

	/** The list of the tab shown, once the server's rows are in. */
	private static ListView loaded(HospitalHomeActivity home) {
		// The list view may not exist until the tab's content is built, hence the null check; the
		// wait ends at the first row, not at a full page.
		TestServer.await(() -> {
			ListView l = (ListView) home.findViewById(R.id.lv_hop_doctor);
			return l != null && l.getAdapter().getCount() > 0;
		});
		// Looked up again, since the lambda's local is out of scope here.
		return (ListView) home.findViewById(R.id.lv_hop_doctor);
	}

	@Test
	public void hospitalDetailOpensItsIntroductionDepartmentsAndDoctors() {
		// The latitude and longitude make the hospital rows carry a distance, which the doctor
		// detail is later checked against.
		HospitalList h = rows(Urls.HOSPITAILLIST, params("cityId", "3", "latitude", "39.1364", "longitude", "117.2105"),
				HospitalList.class).get(0);
		HospitalMessageActivity detail = open(HospitalMessageActivity.class, new Intent().putExtra("item", h));
		// The comment label is empty until the detail answer arrives, so a non-empty text marks
		// the load as done.
		TestServer.await(() -> text(detail, R.id.tv_hosipital_diss).length() > 0);
		// Both labels are built from counts on the list row, so the detail answer must agree with
		// the list answer.
		assertEquals("网友点评（" + h.commentNum + "）", text(detail, R.id.tv_hosipital_diss));
		assertEquals("科室建设（" + h.departmentNum + "）", text(detail, R.id.tv_hospital_course));

		click(detail, R.id.ll_hospital_message);
		HospitalHomeActivity home = next(detail, HospitalHomeActivity.class);
		// Each entry opens HospitalHomeActivity on its own tab: "my" for the introduction, "home"
		// for departments, "about" for doctors.
		assertEquals("my", tabs(home).getCurrentTabTag());
		TestServer.await(() -> text(home, R.id.tv_hop_introduce).length() > 0);
		assertEquals(h.description, text(home, R.id.tv_hop_introduce));
		assertEquals(h.address, text(home, R.id.tv_hop_address_content));

		// The same detail screen is reused; each click records one more started intent, which
		// next() takes in order.
		click(detail, R.id.ll_hospital_course);
		HospitalHomeActivity departments = next(detail, HospitalHomeActivity.class);
		assertEquals("home", tabs(departments).getCurrentTabTag());
		// Every department of this hospital must be on the first page for the count to equal
		// departmentNum.
		assertEquals(h.departmentNum, loaded(departments).getAdapter().getCount());
		row(loaded(departments), 0).performClick();
		next(departments, CourseDetailActivity.class);

		click(detail, R.id.ll_hospital_doctor);
		HospitalHomeActivity doctors = next(detail, HospitalHomeActivity.class);
		assertEquals("about", tabs(doctors).getCurrentTabTag());
		// Doctors come 10 to a page, so 9 doctors give 9 rows and 19 give 10.
		assertEquals(Math.min(h.doctorNum, 10), loaded(doctors).getAdapter().getCount());
		// the tabs' requests carry no position: a doctor there is as far as the hospital was
		row(loaded(doctors), 0).performClick();
		// The doctor screen shows the hospital's distance with "km"; the comment above gives the
		// reason.
		assertEquals(h.distance + "km", text(next(doctors, DoctorDetailActivity.class), R.id.tv_doctor_distance));
	}

	@Test
	public void aHospitalWithoutAPhoneShowsItsIntroduction() throws Exception {
		// Removing "tel" from the first seeded hospital makes the server answer without a phone
		// field.
		TestUser.seed(seed -> seed.getAsJsonArray("hospitals").get(0).getAsJsonObject().remove("tel"));
		try {
			HospitalHomeActivity home = open(HospitalHomeActivity.class, new Intent().putExtra("hospitalId", 1));
			TestServer.await(() -> text(home, R.id.tv_hop_introduce).length() > 0);
			// The introduction still loads and the phone view is left empty.
			assertEquals("", text(home, R.id.tv_hop_phone));
		} finally {
			TestUser.clearSeed();
		}
	}

	@Test
	public void aNextPageOfDepartmentsOrDoctorsThatFailedIsAskedForAgain() throws Exception {
		// hospital 1 with 15 departments and 19 doctors: two pages each
		TestUser.seed(seed -> {
			// Ten departments and ten doctors are added, ids "100" to "109", all in hospital 1 and
			// department "1", so both lists need a second page.
			for (int n = 0; n < 10; n++) {
				JsonObject d = new JsonObject();
				d.addProperty("id", "10" + n);
				d.addProperty("hospital", 1);
				d.addProperty("type", "11");
				d.addProperty("name", "新科室" + n);
				seed.getAsJsonArray("departments").add(d);
				JsonObject doc = new JsonObject();
				doc.addProperty("id", "10" + n);
				doc.addProperty("dept", "1");
				doc.addProperty("name", "新医生" + n);
				doc.addProperty("title", "医师");
				doc.addProperty("rank", 3);
				seed.getAsJsonArray("doctors").add(doc);
			}
		});
		try {
			// flags[i] is the tab the screen opens on and all[i] is the full row count expected
			// for it: 15 departments, then 19 doctors.
			int[] flags = { 1, 2 };
			int[] all = { 15, 19 };
			for (int i = 0; i < 2; i++) {
				HospitalHomeActivity home = open(HospitalHomeActivity.class,
						new Intent().putExtra("hospitalId", 1).putExtra("flag", flags[i]));
				ListView list = loaded(home);
				PullToRefreshView pull = (PullToRefreshView) home.findViewById(R.id.refresh_view);
				// The reset makes the wait below match only the toast from the failed page
				// request.
				ShadowToast.reset();
				// With the server down, the pull-up's request for page two fails.
				TestServer.down();
				TestUser.pullUp(pull, list);
				TestServer.await(() -> home.getString(R.string.general_no_internet).equals(ShadowToast.getTextOfLatestToast()));
				// The bottom spinner must be hidden after the failure, or the list would look
				// stuck loading.
				assertEquals(View.GONE, home.findViewById(R.id.bottom_progressBar).getVisibility());
				// Once the server is back, a second pull must ask for page two again: 10 + 5 = 15
				// departments, or 10 + 9 = 19 doctors.
				TestServer.start();
				TestUser.pullUp(pull, list);
				// The count is copied into a local the lambda can capture; all[i] with a changing
				// i cannot be used inside it.
				int count = all[i];
				TestServer.await(() -> list.getAdapter().getCount() == count);
			}
		} finally {
			TestUser.clearSeed();
		}
	}

	@Test
	public void departmentDetailOpensItsDoctorsAndIntroduction() {
		courseMessage c = rows(Urls.COURSEMESSAGE, params("hospitalId", "1"), courseMessage.class).get(0);
		CourseDetailActivity detail = open(CourseDetailActivity.class, new Intent().putExtra("item", c));
		TestServer.await(() -> text(detail, R.id.tv_course_diss).length() > 0);
		assertEquals(c.name, text(detail, R.id.tv_coures_name));
		assertEquals("网友点评（" + c.commentNum + "）", text(detail, R.id.tv_course_diss));

		click(detail, R.id.ll_course_mingyi);
		HospitalHomeActivity doctors = next(detail, HospitalHomeActivity.class);
		assertEquals("about", tabs(doctors).getCurrentTabTag());
		ListView list = loaded(doctors);
		// Every doctor listed must belong to this department, matched by name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertEquals(c.name, ((Doctor) list.getAdapter().getItem(i)).departmentName);
		}

		click(detail, R.id.ll_course_keshi);
		HospitalHomeActivity intro = next(detail, HospitalHomeActivity.class);
		assertEquals("my", tabs(intro).getCurrentTabTag());
		TestServer.await(() -> text(intro, R.id.tv_hop_introduce).length() > 0);
		// Opened from a department, the introduction tab hides its phone row.
		assertEquals(View.GONE, intro.findViewById(R.id.ll_hop_tel).getVisibility());

		// its map is titled with its own hospital, from the department's reply
		click(detail, R.id.ll_course_around);
		// The map's title is read from the department's reply, not from the list row.
		assertEquals("津门第一医院", text(next(detail, MapActivity.class), R.id.iv_title_name));
	}

	@Test
	public void doctorDetailOpensPersonalAndProfessionalInformation() {
		// The loop keeps the row whose id is "1", whatever its place in the list; the phone
		// numbers checked below belong to that doctor.
		Doctor doc = null;
		for (Doctor d : rows(Urls.DOCTORHOP, params("hospitalId", "1"), Doctor.class)) {
			doc = "1".equals(d.id) ? d : doc;
		}
		DoctorDetailActivity detail = open(DoctorDetailActivity.class,
				new Intent().putExtra("item", doc).putExtra("Flag", 1));
		TestServer.await(() -> text(detail, R.id.tv_doctor_diss).length() > 0);
		assertEquals("网友点评（" + doc.commentNum + "）", text(detail, R.id.tv_doctor_diss));

		click(detail, R.id.ll_doctor_geren);
		CourseMessActivity personal = next(detail, CourseMessActivity.class);
		TestServer.await(() -> text(personal, R.id.tv_content).length() > 0);
		assertEquals("个人信息", text(personal, R.id.iv_title_name));
		// The doctor's two phone numbers are shown joined by ",\n".
		assertEquals("022-27001001,\n022-27001002", text(personal, R.id.tv_hop_phone));

		click(detail, R.id.ll_doctor_zhuanye);
		DocZhuanyeActivity professional = next(detail, DocZhuanyeActivity.class);
		TestServer.await(() -> text(professional, R.id.tv_doctor_time).length() > 0);
		assertEquals("冠心病、高血压的诊治", text(professional, R.id.tv_doctor_zhuanchang));
		assertEquals("周一上午，周三全天", text(professional, R.id.tv_doctor_time));
	}

	@Test
	public void centreDetailOpensItsIntroduction() {
		ExamList e = null;
		// The centre with id "1" is picked the same way, for its seeded phones and address.
		for (ExamList x : rows(Urls.EXAMLIST, params("cityId", "3"), ExamList.class)) {
			e = "1".equals(x.id) ? x : e;
		}
		ExamActivity detail = open(ExamActivity.class, new Intent().putExtra("item", e));
		TestServer.await(() -> text(detail, R.id.tv_exam_diss).length() > 0);
		assertEquals("网友点评（" + e.commentNum + "）", text(detail, R.id.tv_exam_diss));

		click(detail, R.id.ll_exam_message);
		CourseMessActivity intro = next(detail, CourseMessActivity.class);
		TestServer.await(() -> text(intro, R.id.tv_content).length() > 0);
		assertEquals(e.name, text(intro, R.id.iv_title_name));
		assertEquals("022-27101101,\n022-27101102", text(intro, R.id.tv_hop_phone));
		assertEquals("和平区南京路120号", text(intro, R.id.tv_hop_address_content));
	}

	@Test
	public void shareFromADetailSharesTheAppText() {
		ExamList e = rows(Urls.EXAMLIST, params("cityId", "3"), ExamList.class).get(0);
		ExamActivity detail = open(ExamActivity.class, new Intent().putExtra("item", e));
		click(detail, R.id.iv_title_share);
		TestServer.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The shared text is read from the static controller in CommentUtils and must equal the
		// app's share_content string.
		assertEquals(detail.getString(R.string.share_content), CommentUtils.mController.getShareContent());
		// The share icon stays shown after a share.
		assertTrue(detail.findViewById(R.id.iv_title_share).isShown());
	}
}
