/*
 * Stands in for the app's server (stub server): the answers to the form POSTs under phyy/service/,
 * worked out from the state in Data and the request, in the shape the app's beans read.
 */
package stubserver;

import stubserver.Data.Centre;
import stubserver.Data.City;
import stubserver.Data.Dept;
import stubserver.Data.Doctor;
import stubserver.Data.Hospital;
import stubserver.Data.Level;
import stubserver.Data.JsonObject;
import stubserver.Data.Medical;
import stubserver.Data.Named;
import stubserver.Data.News;
import stubserver.Data.Reply;
import stubserver.Data.Review;
import stubserver.Data.ScoreLine;
import stubserver.Data.Service;
import stubserver.Data.Type;
import stubserver.Data.User;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Each instance serves one request. It holds the shared Data, the base URL that image and avatar
 * links are built on, the form fields and the uploaded file parts. call picks a handler by path.
 * Handlers read fields through need, num and dbl, look objects up through the helpers that throw
 * Fail, change Data in place and return a JsonObject. A check that fails throws Fail and leaves
 * the rest of the handler unrun.
 */
final class Api {
	/** An answer with a status other than "0"; its message goes to msg. */
	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	private final Data d;
	/**
	 * Prefix for every link this class builds; "img/<kind>.png" and "head/<name>" are appended to
	 * it as is.
	 */
	private final String base;
	/**
	 * Request fields by name; a field that was not sent reads as null.
	 */
	private final Map<String, String> p;
	/**
	 * Uploaded parts by name; of these, only "head" is read, by update.
	 */
	private final Map<String, byte[]> files;

	Api(Data d, String base, Map<String, String> p, Map<String, byte[]> files) {
		this.d = d;
		this.base = base;
		this.p = p;
		this.files = files;
	}

	/** The data of the answer to phyy/service/{path}, or null when there is no such call. */
	Object call(String path) {
		// Several cases call a lookup helper more than once, such as hospital() on
		// hospital/getOne; each call reads and checks the field again.
		switch (path) {
		case "city/getList": return cities();
		// The about text and shop link come from Data; the two pictures are the fixed "shop" and
		// "code" images.
		case "others/info": return new JsonObject().with("others", new JsonObject().with("companydescription", d.about).with("weidianUrl", d.weidianUrl)
				.with("weidianPicture", img("shop")).with("twoDimensionCode", img("code")));
		case "account/login": return login();
		case "account/regist": return regist();
		case "account/sendMobileMsg": return sendMsg();
		case "account/resetPassword": return resetPassword();
		case "account/thirdpartyLogin": return thirdLogin();
		case "account/thirdpartyBind": return thirdBind();
		// Both paths answer with the user named by userId; there is no separate field for another
		// user.
		case "users/getMy":
		case "users/getOne": return new JsonObject().with("user", user(me()));
		case "users/update": return update();
		case "users/updatePassword": return changePassword();
		case "users/getConcernList": return concerns();
		case "users/updateConcernList": return saveConcerns();
		case "users/signin": return signin();
		case "users/signinlist": return signins();
		case "users/addOrCancelCollection": return collect();
		case "users/getCollectionList": return collections();
		case "users/getScoreserviceList": return services();
		case "users/applyScoreservice": return apply();
		case "users/getUserscoredetail": return scores();
		case "users/getUnreadReplyNum": return new JsonObject().with("unreadReplyNum", String.valueOf(unread(me())));
		case "users/addFeedback": return feedback();
		case "comment/getGradeitem": return gradeItems();
		case "comment/addHospitalComment": return addReview(0, "hospitalId");
		case "comment/addDepartmentComment": return addReview(1, "departmentId");
		case "comment/addDoctorComment": return addReview(2, "doctorId");
		case "comment/addPhysicalcenterComment": return addReview(3, "physicalcenterId");
		case "comment/getList": return reviewList();
		case "comment/praise": return praise();
		case "comment/addReply": return addReply();
		case "comment/getReplyList": return replies();
		case "comment/deleteComment": return deleteReview();
		case "comment/getMyComment": return myReviews();
		case "hospital/getList": return hospitals();
		case "hospital/getOne": return new JsonObject().with("hospital", detail(0, hospitalRow(hospital()), String.valueOf(hospital().id)));
		case "hospital/description": return new JsonObject().with("description", hospital().description).with("deanmobile", hospital().tel);
		case "department/getDepartmentNameList": return typeTree();
		case "department/getListByType": return typesOf();
		// getListByName matches on the field "dname" and counts departments in every city, while
		// getLevel2List matches on "name" and counts only those in cityId.
		case "department/getListByName": return typesNamed("dname", null);
		case "department/getLevel2List": return typesNamed("name", p.get("cityId"));
		case "department/getListByLevel2Id": return deptsOfType();
		case "department/getList": return deptsOfHospital();
		case "department/getOne": return new JsonObject().with("department", deptDetail());
		case "department/description": return new JsonObject().with("department", new JsonObject().with("id", dept().id).with("name", dept().name)
				.with("description", dept().description));
		case "doctor/getList": return doctors();
		// A doctor has no hospital field of its own; hospitalOf reaches it through the doctor's
		// department.
		case "doctor/getListByHospital": return doctorsWhere(x -> hospitalOf(x).id == hospital().id);
		case "doctor/getListByDepartment": return doctorsWhere(x -> x.dept.equals(dept().id));
		case "doctor/getOne": return new JsonObject().with("doctor", doctorDetail());
		case "doctor/personal": return new JsonObject().with("doctor", new JsonObject().with("id", doctor().id).with("description", doctor().description)
				.with("deanmobile", hospitalOf(doctor()).tel).with("address", hospitalOf(doctor()).address));
		case "doctor/professional": return new JsonObject().with("doctor", new JsonObject().with("id", doctor().id).with("skill", doctor().skill)
				.with("jobtime", doctor().jobtime));
		case "physicalcenter/getList": return centres();
		case "physicalcenter/getOne": return new JsonObject().with("physicalcenter", detail(3, centreRow(centre()), centre().id)
				.with("address", centre().address));
		case "physicalcenter/info": return new JsonObject().with("description", centre().description).with("mobile", centre().tel);
		case "news/getList": return newsList();
		case "news/getOne": return newsOne();
		case "medical/getMedicalTypeList": return new JsonObject().with("result", d.medicalTypes);
		case "medical/getList": return medicalList();
		// The detail is the list row plus a fixed width and height.
		case "medical/getOne": return new JsonObject().with("medical", medicalRow(medical()).with("width", "160").with("height", "120"));
		default: return null;
		}
	}

	// ---- requests ----

	private String need(String k) {
		// Returns the trimmed value. A blank value counts as missing, so userId sent as "  " fails
		// with the missing-field message ending in "userId".
		String v = p.get(k);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail("缺少参数" + k);
		}
		return v.trim();
	}

	/**
	 * The catch covers both a missing field (trim on null) and text that is not an integer. For
	 * example, "2.5" or no field at all both give def.
	 */
	private int num(String k, int def) {
		try {
			return Integer.parseInt(p.get(k).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/**
	 * Missing or unparseable gives 0, which dist reads as "no position" when both coordinates are
	 * 0.
	 */
	private double dbl(String k) {
		try {
			return Double.parseDouble(p.get(k).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Requires a userId naming an existing user; used by every handler that acts for the signed-in
	 * user.
	 */
	private User me() {
		User u = d.user(need("userId"));
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	/**
	 * Optional user for per-viewer flags: null when no userId was sent, otherwise whatever d.user
	 * finds.
	 */
	private User viewer() {
		return p.get("userId") == null ? null : d.user(p.get("userId"));
	}

	private Hospital hospital() {
		Hospital h = d.hospital(need("hospitalId"));
		if (h == null) {
			throw new Fail("医院不存在");
		}
		return h;
	}

	private Dept dept() {
		Dept x = d.dept(need("departmentId"));
		if (x == null) {
			throw new Fail("科室不存在");
		}
		return x;
	}

	private Doctor doctor() {
		Doctor x = d.doctor(need("doctorId"));
		if (x == null) {
			throw new Fail("医生不存在");
		}
		return x;
	}

	private Centre centre() {
		Centre x = d.centre(need("physicalcenterId"));
		if (x == null) {
			throw new Fail("体检中心不存在");
		}
		return x;
	}

	private Medical medical() {
		Medical x = d.medical(need("id"));
		if (x == null) {
			throw new Fail("资讯不存在");
		}
		return x;
	}

	/**
	 * Accepts 0 to 4, the collectable types objectRow switches on: hospital, department, doctor,
	 * centre, medical. A missing or non-numeric field becomes -1 and fails.
	 */
	private int kind(String k) {
		int t = num(k, -1);
		if (t < 0 || t > 4) {
			throw new Fail("类型不正确");
		}
		return t;
	}

	// ---- shared pieces ----

	private String img(String kind) {
		return base + "img/" + kind + ".png";
	}

	private String head(User u) {
		// Null when there is no user or the user has no uploaded avatar.
		return u == null || u.head == null ? null : base + "head/" + u.head;
	}

	private static String date(long t) {
		// Turns epoch milliseconds into a yyyy-MM-dd date in the server's default time zone, so
		// the day shown near midnight depends on that zone.
		return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate().toString();
	}

	/**
	 * Distance in km from the latitude/longitude the request sent, to two places, as text or as a number;
	 * none (null, left out of the answer) when the request sent no position.
	 */
	private Object dist(double lat, double lng, boolean text) {
		// A missing or unparseable coordinate reads as 0, so a request with neither coordinate, or
		// with both at exactly 0, counts as sending no position.
		double fromLat = dbl("latitude"), fromLng = dbl("longitude");
		if (fromLat == 0 && fromLng == 0) {
			return null;
		}
		double km = Data.km(fromLat, fromLng, lat, lng);
		// The number form rounds to two decimals: 3.14159 km gives 314.159, then 314, then 3.14.
		// Hospital and department rows use the text form; doctor and centre rows use the number.
		return text ? Data.twoDecimals(km) : Math.round(km * 100) / 100.0;
	}

	/** One page of a list by pageNum/pageSize (all of it when no pageSize is sent), with data.page. */
	private JsonObject page(List<?> all) {
		// With no pageSize the whole list is one page. pageNum below 1 is read as 1.
		int size = num("pageSize", all.size()), n = Math.max(1, num("pageNum", 1));
		// An empty list would give size 0; raising it to 1 keeps the totalPage division defined,
		// and totalPage then comes out 0.
		size = Math.max(1, size);
		// Both bounds are clamped, so a page past the end is empty rather than an error. For
		// example, 23 rows with pageSize 10 and pageNum 3 give rows 20 to 22 and totalPage
		// (23+9)/10 = 3.
		int from = Math.min(all.size(), (n - 1) * size), to = Math.min(all.size(), from + size);
		// The page is copied out of subList, so the answer does not depend on later changes to the
		// full list.
		return new JsonObject().with("result", new ArrayList<>(all.subList(from, to)))
				.with("page", new JsonObject().with("currentPage", n).with("totalPage", (all.size() + size - 1) / size).with("totalNum", all.size()));
	}

	private static double val(Object o) {
		try {
			// String.valueOf turns a missing value into "null", which fails to parse, so absent
			// fields sort as 0.
			return Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Orders rows as the screens ask: rank ("high": the highest level first, rank 1 being the top level;
	 * "low": the other way), distance near/far, or grade by the named field, best first.
	 */
	private void order(List<JsonObject> rows) {
		// String.valueOf turns a missing orderType into "null", which matches no case, so the rows
		// keep their order.
		String t = String.valueOf(p.get("orderType")), v = p.get("orderValue");
		Comparator<JsonObject> c;
		if (t.equals("rank")) {
			// Ascending rankId puts rank 1 first for "high" or any value other than "low".
			c = Comparator.comparingDouble(r -> val(r.get("rankId")));
			c = "low".equals(v) ? c.reversed() : c;
		} else if (t.equals("distance")) {
			// Rows without a distance (no position sent) count as 0 and all tie; List.sort is
			// stable, so ties keep their earlier order.
			c = Comparator.comparingDouble(r -> val(r.get("distance")));
			c = "far".equals(v) ? c.reversed() : c;
		} else if (t.equals("grade")) {
			// Any field of the row can be named; a missing or non-numeric one sorts as 0, behind
			// every graded row.
			String f = v == null || v.isEmpty() ? "gradeSum" : v;
			c = Comparator.<JsonObject>comparingDouble(r -> val(r.get(f))).reversed();
		} else {
			return;
		}
		rows.sort(c);
	}

	private static boolean has(String text, String word) {
		// A missing or blank word matches everything; otherwise the trimmed word must be a
		// substring, and null text never matches it.
		return word == null || word.trim().isEmpty() || (text != null && text.contains(word.trim()));
	}

	private boolean inCity(String cityId) {
		String c = p.get("cityId");
		// No cityId, or an empty one, matches every city.
		return c == null || c.isEmpty() || c.equals(cityId);
	}

	/**
	 * Adds the first review that d.reviewsOf returns, when there is one, then the viewer's
	 * collection flag. That flag uses the same "type:id" key that collect stores, and a request
	 * without a viewer gets "N".
	 */
	private JsonObject detail(int type, JsonObject row, String id) {
		List<Review> l = d.reviewsOf(type, id);
		if (!l.isEmpty()) {
			Review r = l.get(0);
			User u = d.user(r.user);
			row.with("commentId", r.id).with("commentContent", r.content).with("commentGradeSum", Data.oneDecimal(r.sum))
					.with("commentUserNickname", Data.shownName(u)).with("commentUserHead", head(u));
		}
		User v = viewer();
		return row.with("isCollection", v != null && v.collections.contains(type + ":" + id) ? "Y" : "N");
	}

	private Hospital hospitalOf(Doctor x) {
		return d.hospital(d.dept(x.dept).hospital);
	}

	// ---- rows ----

	private JsonObject hospitalRow(Hospital h) {
		// Counts by scanning every department and doctor, so each row costs a pass over both
		// lists.
		int depts = 0, docs = 0;
		for (Dept x : d.departments) {
			depts += x.hospital == h.id ? 1 : 0;
		}
		for (Doctor x : d.doctors) {
			docs += hospitalOf(x).id == h.id ? 1 : 0;
		}
		// Rank names are looked up at rank - 1, so ranks are numbered from 1.
		JsonObject r = new JsonObject().with("id", h.id).with("name", h.name).with("rankId", String.valueOf(h.rank))
				.with("rankName", d.hospitalRanks.get(h.rank - 1)).with("picture", img("hospital")).with("address", h.address)
				.with("longitude", String.valueOf(h.lng)).with("latitude", String.valueOf(h.lat)).with("description", h.description)
				.with("cityId", h.city).with("provinceId", d.city(h.city).province).with("departmentNum", depts).with("doctorNum", docs)
				.with("distance", dist(h.lat, h.lng, true));
		d.putGrades(r, 0, String.valueOf(h.id));
		return r;
	}

	private JsonObject deptRow(Dept x, boolean named) {
		Hospital h = d.hospital(x.hospital);
		int docs = 0;
		for (Doctor y : d.doctors) {
			docs += y.dept.equals(x.id) ? 1 : 0;
		}
		// With named false, "name" stays null while "departmentName" always carries the name;
		// deptsOfType asks for this form.
		JsonObject r = new JsonObject().with("id", x.id).with("name", named ? x.name : null).with("departmentName", x.name).with("typeId", x.type)
				.with("picture", img("department")).with("hospitalName", h.name).with("distance", dist(h.lat, h.lng, true))
				.with("doctorNum", String.valueOf(docs));
		d.putGrades(r, 1, x.id);
		return r;
	}

	private JsonObject doctorRow(Doctor x) {
		Dept dep = d.dept(x.dept);
		Hospital h = d.hospital(dep.hospital);
		JsonObject r = new JsonObject().with("id", x.id).with("name", x.name).with("picture", img("doctor")).with("rankId", String.valueOf(x.rank))
				.with("doctorrankName", d.doctorRanks.get(x.rank - 1)).with("hospitalName", h.name).with("departmentName", dep.name)
				.with("distance", dist(h.lat, h.lng, false));
		d.putGrades(r, 2, x.id);
		return r;
	}

	private JsonObject centreRow(Centre c) {
		// Unlike hospital rows, cityId and provinceId go out as numbers here, and rankLevel
		// repeats rankId.
		JsonObject r = new JsonObject().with("id", c.id).with("name", c.name).with("cityId", Integer.valueOf(c.city))
				.with("provinceId", Integer.valueOf(d.city(c.city).province)).with("rankId", String.valueOf(c.rank))
				.with("rankName", d.centreRanks.get(c.rank - 1)).with("rankLevel", String.valueOf(c.rank)).with("picture", img("physicalcenter"))
				.with("mobile", c.tel).with("latitude", String.valueOf(c.lat)).with("longitude", String.valueOf(c.lng))
				.with("distance", dist(c.lat, c.lng, false));
		d.putGrades(r, 3, c.id);
		return r;
	}

	private JsonObject medicalRow(Medical m) {
		User v = viewer();
		// Unlike detail, a request without a viewer gets a null isCollection rather than "N". The
		// picture is present only when the item has one.
		return new JsonObject().with("id", m.id).with("title", m.title).with("description", m.description).with("picture", m.pic ? img("medical") : null)
				.with("updateTime", String.valueOf(m.time))
				.with("isCollection", v == null ? null : v.collections.contains("4:" + m.id) ? "Y" : "N");
	}

	/** The row of any collectable object, as the collection lists and "my reviews" show it. */
	private JsonObject objectRow(int type, String id) {
		// kind keeps types to 0 to 4, so the default case serves medical items (type 4).
		switch (type) {
		case 0: return hospitalRow(d.hospital(id));
		case 1: return deptRow(d.dept(id), true);
		case 2: return doctorRow(d.doctor(id));
		case 3: return centreRow(d.centre(id));
		default: return medicalRow(d.medical(id));
		}
	}

	private JsonObject user(User u) {
		// The level follows from the score; the city id stored in cityId is shown by name under
		// "address"; signinstatus is "1" once the user has signed in today.
		Level l = d.level(u.score);
		City c = d.city(u.cityId);
		return new JsonObject().with("userId", u.userId).with("mobile", u.mobile).with("nickname", u.nickname).with("sex", u.sex)
				.with("address", c == null ? null : c.name).with("head", head(u)).with("score", String.valueOf(u.score))
				.with("levelId", l.id).with("levelName", l.name).with("levelPicture", img("level"))
				.with("signinScore", String.valueOf(d.signinScore)).with("signinstatus", d.signedToday(u) ? "1" : "0")
				.with("siginNum", String.valueOf(u.signins.size())).with("collectionNum", String.valueOf(u.collections.size()))
				.with("concernNum", String.valueOf(u.concerns.size()));
	}

	// ---- start, account ----

	private JsonObject cities() {
		List<City> hot = new ArrayList<>();
		for (City c : d.cities) {
			if (c.hot) {
				hot.add(c);
			}
		}
		// Hot cities are a subset of the full list and use the same row shape.
		return new JsonObject().with("city", names(d.cities)).with("hotCity", names(hot));
	}

	private static List<JsonObject> names(List<City> l) {
		List<JsonObject> r = new ArrayList<>();
		for (City c : l) {
			r.add(new JsonObject().with("id", c.id).with("name", c.name).with("code", c.code));
		}
		return r;
	}

	private JsonObject login() {
		User u = d.userByMobile(need("mobile"));
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		// The password is compared ignoring case, so "AbC" matches a stored "abc". An unknown
		// mobile and a wrong password fail with different messages.
		if (!need("password").equalsIgnoreCase(u.password)) {
			throw new Fail("密码错误");
		}
		return new JsonObject().with("user", user(u));
	}

	private JsonObject regist() {
		String mobile = need("mobile");
		if (d.userByMobile(mobile) != null) {
			throw new Fail("该手机号已注册");
		}
		User u = new User();
		u.userId = d.id();
		u.mobile = mobile;
		// If password is missing, the Fail comes before users.add, so the half-built user is
		// dropped.
		u.password = need("password");
		u.sex = p.get("sex");
		u.cityId = p.get("cityId");
		d.users.add(u);
		return new JsonObject().with("user", user(u));
	}

	private JsonObject sendMsg() {
		// Stores the mobile, the message and the optional actionType in d.sms.
		d.sms.add(new String[] {need("mobile"), need("msg"), p.get("actionType")});
		return new JsonObject();
	}

	private JsonObject resetPassword() {
		User u = d.userByMobile(need("mobile"));
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		// The account is chosen by mobile alone.
		u.password = need("password");
		return new JsonObject();
	}

	private JsonObject changePassword() {
		User u = me();
		// As in login, the old password is compared ignoring case.
		if (!need("oldPassword").equalsIgnoreCase(u.password)) {
			throw new Fail("原密码错误");
		}
		u.password = need("newPassword");
		return new JsonObject();
	}

	private User byThird(String type, String id) {
		for (User u : d.users) {
			// Returns the first user whose binding for this platform type equals the id.
			if (id.equals(u.third.get(type))) {
				return u;
			}
		}
		return null;
	}

	/** A third-party account signs in as the user it is bound to; an unknown one gets a new user of its own. */
	private JsonObject thirdLogin() {
		String type = need("thirdpartyType"), id = need("thirdpartyId");
		User u = byThird(type, id);
		// A new user made here has only an id and this binding, with no mobile or password.
		if (u == null) {
			u = new User();
			u.userId = d.id();
			u.third.put(type, id);
			d.users.add(u);
		}
		return new JsonObject().with("user", user(u));
	}

	private JsonObject thirdBind() {
		User u = me();
		String type = need("thirdpartyType"), id = need("thirdpartyId");
		User other = byThird(type, id);
		// Binding an id already bound to this same user passes. Binding another id of the same
		// type replaces the user's earlier one.
		if (other != null && other != u) {
			throw new Fail("该账号已绑定其他用户");
		}
		u.third.put(type, id);
		return new JsonObject().with("user", user(u));
	}

	/** Profile update, by form or multipart (the avatar comes as the file part "head"). */
	private JsonObject update() {
		// Each field changes only when its key was sent. A mobile that another user holds is
		// refused before anything changes.
		User u = me();
		if (p.containsKey("mobile")) {
			User other = d.userByMobile(need("mobile"));
			if (other != null && other != u) {
				throw new Fail("该手机号已被使用");
			}
			u.mobile = need("mobile");
		}
		if (p.containsKey("nickname")) {
			u.nickname = p.get("nickname").trim();
		}
		if (p.containsKey("sex")) {
			u.sex = p.get("sex");
		}
		if (p.containsKey("address")) {
			// The profile's "address" field holds a city id; user() turns it back into the city's
			// name.
			u.cityId = p.get("address");
		}
		byte[] pic = files.get("head");
		if (pic != null && pic.length > 0) {
			// Each upload is stored under a fresh name "<userId>-<new id>"; earlier avatar bytes
			// stay in d.heads.
			u.head = u.userId + "-" + d.id();
			d.heads.put(u.head, pic);
		}
		return new JsonObject().with("user", user(u));
	}

	// ---- personal centre ----

	private JsonObject concerns() {
		User u = me();
		List<JsonObject> l = new ArrayList<>();
		for (Named t : d.topics) {
			// Lists every topic, each flagged with whether the user follows it.
			l.add(new JsonObject().with("id", t.id).with("name", t.name).with("isConcern", u.concerns.contains(t.id) ? "Y" : "N"));
		}
		return new JsonObject().with("result", l);
	}

	private JsonObject saveConcerns() {
		User u = me();
		List<String> ids = new ArrayList<>();
		// Replaces the whole list. Ids are trimmed, ids that match no topic are dropped and
		// repeats are kept once, so "3, 5,3" gives [3, 5] when both are topics.
		for (String s : String.valueOf(p.getOrDefault("concernId", "")).split(",")) {
			boolean known = false;
			for (Named t : d.topics) {
				known |= t.id.equals(s.trim());
			}
			if (known && !ids.contains(s.trim())) {
				ids.add(s.trim());
			}
		}
		u.concerns = ids;
		return new JsonObject().with("user", user(u));
	}

	/**
	 * Applies a signed change to the balance and logs it; spending passes a negative n.
	 */
	private void score(User u, int n, String why) {
		ScoreLine s = new ScoreLine();
		s.id = d.id();
		s.score = n;
		s.description = why;
		s.time = Data.now();
		u.score += n;
		u.scores.add(s);
	}

	private JsonObject signin() {
		User u = me();
		// At most one sign-in per day, as judged by d.signedToday; a second attempt fails before
		// any score is added.
		if (d.signedToday(u)) {
			throw new Fail("今天已经签到过了");
		}
		u.signins.add(Data.now());
		score(u, d.signinScore, "签到");
		return new JsonObject().with("user", user(u));
	}

	private JsonObject signins() {
		User u = me();
		List<JsonObject> l = new ArrayList<>();
		// Sign-ins are stored oldest first; walking backwards lists the newest first.
		for (int i = u.signins.size() - 1; i >= 0; i--) {
			l.add(new JsonObject().with("createTime", String.valueOf(u.signins.get(i))));
		}
		return page(l);
	}

	private JsonObject scores() {
		User u = me();
		List<JsonObject> l = new ArrayList<>();
		for (int i = u.scores.size() - 1; i >= 0; i--) {
			ScoreLine s = u.scores.get(i);
			l.add(new JsonObject().with("id", s.id).with("userId", u.userId).with("score", String.valueOf(s.score)).with("description", s.description)
					.with("createTime", String.valueOf(s.time)));
		}
		return page(l);
	}

	private JsonObject services() {
		List<JsonObject> l = new ArrayList<>();
		for (Service s : d.services) {
			l.add(new JsonObject().with("id", s.id).with("name", s.name).with("picture", img("service")).with("score", String.valueOf(s.score)));
		}
		return page(l);
	}

	private JsonObject apply() {
		User u = me();
		Service s = null;
		for (Service x : d.services) {
			// The last service with a matching id wins. With no services at all, need is never
			// reached and the answer is the "no such service" failure.
			s = x.id.equals(need("scoreserviceId")) ? x : s;
		}
		if (s == null) {
			throw new Fail("积分服务不存在");
		}
		// The balance is checked before score deducts, so it cannot go below zero through this
		// path.
		if (u.score < s.score) {
			throw new Fail("积分不足");
		}
		score(u, -s.score, "兑换" + s.name);
		d.applications.add(new String[] {u.userId, s.id, p.get("email")});
		return new JsonObject().with("user", user(u));
	}

	private JsonObject feedback() {
		// userId and title are optional; only content is required.
		d.feedback.add(new String[] {p.get("userId"), p.get("title"), need("content")});
		return new JsonObject();
	}

	private JsonObject collect() {
		User u = me();
		int type = kind("objectType");
		String key = type + ":" + need("objectId");
		if (!d.exists(type, need("objectId"))) {
			throw new Fail("收藏的对象不存在");
		}
		// Removing first keeps at most one entry per object. Re-adding moves it to the end, the
		// newest, and any actionType other than "add" cancels the collection.
		u.collections.remove(key);
		if ("add".equals(p.get("actionType"))) {
			u.collections.add(key);
		}
		return new JsonObject().with("user", user(u));
	}

	private JsonObject collections() {
		User u = me();
		List<List<JsonObject>> lists = new ArrayList<>();
		// One list per collectable type, indexed by the number before the colon in each key.
		for (int i = 0; i < 5; i++) {
			lists.add(new ArrayList<>());
		}
		// Keys are appended as they are collected, so walking backwards lists the newest first
		// within each type.
		for (int i = u.collections.size() - 1; i >= 0; i--) {
			String[] k = u.collections.get(i).split(":");
			int type = Integer.parseInt(k[0]);
			lists.get(type).add(objectRow(type, k[1]).with("objectId", k[1]));
		}
		return new JsonObject().with("hospitallist", lists.get(0)).with("departmentlist", lists.get(1)).with("doctorlist", lists.get(2))
				.with("physicalcenterlist", lists.get(3)).with("medicallist", lists.get(4));
	}

	// ---- reviews ----

	private JsonObject gradeItems() {
		List<JsonObject> l = new ArrayList<>();
		// A type outside gradeItems gives an empty list rather than a failure.
		int t = num("type", -1);
		for (int i = 0; t >= 0 && t < d.gradeItems.size() && i < 5; i++) {
			List<String> g = d.gradeItems.get(t).get(i);
			// Item ids are type * 10 + position + 1; for example, type 2's first item gets id 21.
			l.add(new JsonObject().with("id", t * 10 + i + 1).with("name", g.get(0)).with("fieldName", g.get(1)));
		}
		return new JsonObject().with("result", l);
	}

	private JsonObject addReview(int type, String idKey) {
		User u = me();
		String obj = need(idKey);
		if (!d.exists(type, obj)) {
			throw new Fail("点评的对象不存在");
		}
		Review r = new Review();
		r.id = d.id();
		r.type = type;
		r.obj = obj;
		r.user = u.userId;
		r.content = p.getOrDefault("content", "");
		r.time = Data.now();
		r.g = new double[5];
		for (int i = 0; i < 5; i++) {
			// Each of the five grades is read from the field named in gradeItems and must lie in
			// (0, 10]. Text that is not a number reads as 0 and fails. A failure here comes before
			// reviews.add, so nothing is stored.
			r.g[i] = val(need(d.gradeItems.get(type).get(i).get(1)));
			if (r.g[i] <= 0 || r.g[i] > 10) {
				throw new Fail("评分不正确");
			}
		}
		// A gradeSum that is sent is taken as given; otherwise the score is the average of the
		// five grades.
		r.sum = p.get("gradeSum") == null ? Data.avg(r.g) : val(p.get("gradeSum"));
		d.reviews.add(r);
		return new JsonObject().with("commentListBean", reviewRow(r, u));
	}

	private JsonObject reviewRow(Review r, User viewer) {
		User u = d.user(r.user);
		// "agree" is 1 when the viewer has praised the review. "praise" goes out as text and
		// "replyNum" as a number.
		JsonObject m = new JsonObject().with("id", r.id).with("userId", r.user).with("userNickname", Data.shownName(u)).with("head", head(u))
				.with("gradeNum", Data.oneDecimal(r.sum)).with("content", r.content).with("createTime", String.valueOf(r.time))
				.with("praise", String.valueOf(r.praised.size())).with("replyNum", r.replyList.size())
				.with("agree", viewer != null && r.praised.contains(viewer.userId) ? 1 : 0);
		for (int i = 0; i < 5; i++) {
			m.with("objectItem" + (i + 1), Data.oneDecimal(r.g[i]));
		}
		return m;
	}

	private JsonObject reviewList() {
		User v = viewer();
		String word = p.get("keyWord");
		List<JsonObject> l = new ArrayList<>();
		for (Review r : d.reviewsOf(kind("objectType"), need("objectId"))) {
			// The keyword may match either the review text or its author's shown name.
			if (has(r.content, word) || has(Data.shownName(d.user(r.user)), word)) {
				l.add(reviewRow(r, v));
			}
		}
		return page(l);
	}

	private Review review(String key) {
		Review r = d.review(need(key));
		if (r == null) {
			throw new Fail("点评不存在");
		}
		return r;
	}

	private JsonObject praise() {
		Review r = review("commentId");
		User u = me();
		// actionType "0" withdraws the praise; any other value, or none, adds it.
		if ("0".equals(p.get("actionType"))) {
			r.praised.remove(u.userId);
		} else {
			r.praised.add(u.userId);
		}
		return new JsonObject().with("commentListBean", reviewRow(r, u));
	}

	private JsonObject addReply() {
		Review r = review("commentId");
		User u = me();
		Reply y = new Reply();
		y.user = u.userId;
		y.content = need("content");
		y.time = Data.now();
		// A reply by the review's own author starts as read, so it never counts toward that
		// author's unread number.
		y.read = u.userId.equals(r.user);
		r.replyList.add(y);
		return new JsonObject().with("commentListBean", reviewRow(r, u));
	}

	private JsonObject replies() {
		List<JsonObject> l = new ArrayList<>();
		for (Reply y : review("commentId").replyList) {
			User u = d.user(y.user);
			l.add(new JsonObject().with("userId", y.user).with("userNickname", Data.shownName(u)).with("head", head(u)).with("content", y.content)
					.with("createTime", String.valueOf(y.time)));
		}
		return page(l);
	}

	private JsonObject deleteReview() {
		// The review is named by the field "id" here, not "commentId" as in the other review
		// calls.
		d.reviews.remove(review("id"));
		return new JsonObject();
	}

	private int unread(User u) {
		int n = 0;
		for (Review r : d.reviews) {
			for (Reply y : r.replyList) {
				// Counts unread replies on reviews written by this user; myReviews marks them
				// read.
				n += r.user.equals(u.userId) && !y.read ? 1 : 0;
			}
		}
		return n;
	}

	/** The user's reviews, newest first, with the reviewed object's row; reading them marks their replies read. */
	private JsonObject myReviews() {
		User u = me();
		List<JsonObject> l = new ArrayList<>();
		List<Review> mine = new ArrayList<>();
		for (Review r : d.reviews) {
			if (r.user.equals(u.userId)) {
				mine.add(0, r); // the later written first where two share a millisecond
			}
		}
		mine.sort((a, b) -> Long.compare(b.time, a.time));
		for (Review r : mine) {
			JsonObject o = objectRow(r.type, r.obj);
			// gradeSum is rounded to one decimal as a number; for example, 7.25 gives 72.5, then
			// 73, then 7.3. Fields the object's row lacks come out null, and a missing distance
			// becomes "0".
			JsonObject m = new JsonObject().with("id", r.id).with("objectType", r.type).with("objectId", r.obj).with("gradeSum", Math.round(r.sum * 10) / 10.0)
					.with("content", r.content).with("createTime", String.valueOf(r.time)).with("replyNum", r.replyList.size())
					.with("commentNum", o.get("commentNum")).with("picture", o.get("picture")).with("distance", String.valueOf(o.getOrDefault("distance", "0")))
					.with("hospitalName", o.get("hospitalName")).with("departmentNum", o.get("departmentNum")).with("doctorNum", o.get("doctorNum"));
			for (int i = 0; i < 5; i++) {
				m.with("objectItem" + (i + 1), Data.oneDecimal(r.g[i]));
			}
			String name = String.valueOf(o.get("name"));
			m.with("objectName", name);
			// addReview stores only types 0 to 3, so the last branch serves centres (type 3).
			if (r.type == 0) {
				m.with("hospitalName", name);
			} else if (r.type == 1) {
				m.with("departmentName", name);
			} else if (r.type == 2) {
				m.with("doctorName", name).with("departmentName", o.get("departmentName"));
			} else {
				m.with("physicalcenterName", name);
			}
			l.add(m);
			// Replies are marked read for every review of the user, including those outside the
			// page returned.
			for (Reply y : r.replyList) {
				y.read = true;
			}
		}
		return page(l);
	}

	// ---- finding ----

	private JsonObject hospitals() {
		List<JsonObject> l = new ArrayList<>();
		for (Hospital h : d.hospitals) {
			if (inCity(h.city) && has(h.name, p.get("name"))) {
				l.add(hospitalRow(h));
			}
		}
		order(l);
		return page(l);
	}

	private JsonObject doctors() {
		String type = p.get("departmenttypeid");
		return doctorsWhere(x -> {
			Dept dep = d.dept(x.dept);
			Type parent = d.parent(dep.type);
			// A level-1 type id matches doctors whose department type has it as parent, so one id
			// covers all of its level-2 types.
			return inCity(hospitalOf(x).city) && has(x.name, p.get("name")) && (type == null || type.isEmpty()
					|| type.equals(dep.type) || parent != null && type.equals(parent.id));
		});
	}

	private JsonObject doctorsWhere(Predicate<Doctor> keep) {
		List<JsonObject> l = new ArrayList<>();
		for (Doctor x : d.doctors) {
			if (keep.test(x)) {
				l.add(doctorRow(x));
			}
		}
		// With no orderType, rows go by rank, best first; order then returns without sorting
		// again.
		if (p.get("orderType") == null) {
			l.sort(Comparator.comparingDouble(r -> val(r.get("rankId"))));
		}
		order(l);
		return page(l);
	}

	private JsonObject doctorDetail() {
		Doctor x = doctor();
		Hospital h = hospitalOf(x);
		return detail(2, doctorRow(x), x.id).with("title", x.title).with("skill", x.skill).with("jobtime", x.jobtime)
				.with("description", x.description).with("deanmobile", h.tel).with("address", h.address)
				.with("longitude", String.valueOf(h.lng)).with("latitude", String.valueOf(h.lat));
	}

	private JsonObject centres() {
		List<JsonObject> l = new ArrayList<>();
		for (Centre c : d.centres) {
			if (inCity(c.city) && has(c.name, p.get("name"))) {
				l.add(centreRow(c));
			}
		}
		order(l);
		return page(l);
	}

	private JsonObject deptDetail() {
		Dept x = dept();
		Hospital h = d.hospital(x.hospital);
		// The description and the hospital's coordinates are added on top of the department row
		// and its review summary.
		return detail(1, deptRow(x, true), x.id).with("description", x.description).with("longitude", String.valueOf(h.lng))
				.with("latitude", String.valueOf(h.lat));
	}

	private JsonObject deptsOfHospital() {
		Hospital h = hospital();
		List<JsonObject> l = new ArrayList<>();
		for (Dept x : d.departments) {
			if (x.hospital == h.id) {
				l.add(deptRow(x, true));
			}
		}
		// Departments keep the order of d.departments; no orderType is applied here.
		return page(l);
	}

	/** The departments of one level-2 type in the city, nearest first, each with its hospital's name. */
	private JsonObject deptsOfType() {
		// The field name "Level2Id" is read exactly as written, capital L included.
		String type = need("Level2Id");
		List<JsonObject> l = new ArrayList<>();
		for (Dept x : d.departments) {
			if (x.type.equals(type) && inCity(d.hospital(x.hospital).city)) {
				l.add(deptRow(x, false));
			}
		}
		// With no position sent, every distance reads as 0 and the stable sort keeps the order of
		// d.departments.
		l.sort(Comparator.comparingDouble(r -> val(r.get("distance"))));
		return page(l);
	}

	/** A level-2 type with the number of departments of that type (in the city, when one is given). */
	private JsonObject typeRow(Type t, String cityId) {
		int n = 0;
		for (Dept x : d.departments) {
			// A null or empty cityId counts departments in every city.
			n += x.type.equals(t.id) && (cityId == null || cityId.isEmpty() || cityId.equals(d.hospital(x.hospital).city)) ? 1 : 0;
		}
		return new JsonObject().with("id", t.id).with("name", t.name).with("departmentNum", String.valueOf(n));
	}

	private JsonObject typeTree() {
		List<JsonObject> tree = new ArrayList<>(), hot = new ArrayList<>();
		for (Type t : d.types) {
			List<JsonObject> sub = new ArrayList<>();
			for (Type s : t.sub) {
				sub.add(typeRow(s, null));
			}
			tree.add(new JsonObject().with("id", t.id).with("name", t.name).with("level2Departmenttype", sub));
		}
		for (String id : d.hotTypes) {
			// Hot entries come from the ids in d.hotTypes, named through d.type.
			hot.add(new JsonObject().with("id", id).with("name", d.type(id).name));
		}
		return new JsonObject().with("hotDepartment", hot).with("level1Departmenttype", tree);
	}

	private JsonObject typesOf() {
		Type t = d.type(need("typeId"));
		List<JsonObject> l = new ArrayList<>();
		// An unknown typeId gives an empty result, not a failure.
		for (Type s : t == null ? new ArrayList<Type>() : t.sub) {
			l.add(typeRow(s, null));
		}
		return new JsonObject().with("result", l);
	}

	/** Level-2 types whose name holds the word, or whose pinyin initials start with it. */
	private JsonObject typesNamed(String key, String cityId) {
		String w = need(key);
		List<JsonObject> l = new ArrayList<>();
		for (Type t : d.types) {
			for (Type s : t.sub) {
				// The name test is case-sensitive, while initials are compared with the word
				// lower-cased, so "XK" matches names whose characters' pinyin start with x and k.
				if (s.name.contains(w) || initials(s.name).startsWith(w.toLowerCase())) {
					l.add(typeRow(s, cityId));
				}
			}
		}
		return page(l);
	}

	private static String initials(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			// pinyin4j gives null for characters that are not Chinese, so those are kept and
			// lower-cased. A character with several readings uses the first one.
			b.append(py != null && py.length > 0 ? py[0].charAt(0) : Character.toLowerCase(c));
		}
		return b.toString();
	}

	// ---- news ----

	private JsonObject newsList() {
		List<News> l = new ArrayList<>(d.news);
		// Sorts a copy, newest first, and leaves d.news in its stored order.
		l.sort((a, b) -> Long.compare(b.time, a.time));
		List<JsonObject> r = new ArrayList<>();
		for (News n : l) {
			r.add(new JsonObject().with("id", n.id).with("title", n.title).with("updateTime", date(n.time)));
		}
		return page(r);
	}

	private JsonObject newsOne() {
		for (News n : d.news) {
			if (n.id.equals(need("id"))) {
				return new JsonObject().with("news", new JsonObject().with("id", n.id).with("title", n.title).with("content", n.content)
						.with("picture", n.pic ? img("news") : null).with("width", "160").with("height", "120").with("updateTime", date(n.time)));
			}
		}
		// Reached for an unknown id, and also when there is no news at all, since need is then
		// never called.
		throw new Fail("新闻不存在");
	}

	private JsonObject medicalList() {
		String type = p.get("medicaltypeId");
		List<Medical> l = new ArrayList<>();
		for (Medical m : d.medical) {
			// No medicaltypeId, or an empty one, lists every item; the result is then sorted
			// newest first.
			if (type == null || type.isEmpty() || type.equals(m.type)) {
				l.add(m);
			}
		}
		l.sort((a, b) -> Long.compare(b.time, a.time));
		List<JsonObject> r = new ArrayList<>();
		for (Medical m : l) {
			r.add(medicalRow(m));
		}
		return page(r);
	}
}
