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
import stubserver.Data.M;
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

final class Api {
	/** An answer with a status other than "0"; its message goes to msg. */
	static final class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	private final Data d;
	private final String base;
	private final Map<String, String> p;
	private final Map<String, byte[]> files;

	Api(Data d, String base, Map<String, String> p, Map<String, byte[]> files) {
		this.d = d;
		this.base = base;
		this.p = p;
		this.files = files;
	}

	/** The data of the answer to phyy/service/{path}, or null when there is no such call. */
	Object call(String path) {
		switch (path) {
		case "city/getList": return cities();
		case "others/info": return new M().a("others", new M().a("companydescription", d.about).a("weidianUrl", d.weidianUrl)
				.a("weidianPicture", img("shop")).a("twoDimensionCode", img("code")));
		case "account/login": return login();
		case "account/regist": return regist();
		case "account/sendMobileMsg": return sendMsg();
		case "account/resetPassword": return resetPassword();
		case "account/thirdpartyLogin": return thirdLogin();
		case "account/thirdpartyBind": return thirdBind();
		case "users/getMy":
		case "users/getOne": return new M().a("user", user(me()));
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
		case "users/getUnreadReplyNum": return new M().a("unreadReplyNum", String.valueOf(unread(me())));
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
		case "hospital/getOne": return new M().a("hospital", detail(0, hospitalRow(hospital()), String.valueOf(hospital().id)));
		case "hospital/description": return new M().a("description", hospital().description).a("deanmobile", hospital().tel);
		case "department/getDepartmentNameList": return typeTree();
		case "department/getListByType": return typesOf();
		case "department/getListByName": return typesNamed("dname", null);
		case "department/getLevel2List": return typesNamed("name", p.get("cityId"));
		case "department/getListByLevel2Id": return deptsOfType();
		case "department/getList": return deptsOfHospital();
		case "department/getOne": return new M().a("department", deptDetail());
		case "department/description": return new M().a("department", new M().a("id", dept().id).a("name", dept().name)
				.a("description", dept().description));
		case "doctor/getList": return doctors();
		case "doctor/getListByHospital": return doctorsWhere(x -> hospitalOf(x).id == hospital().id);
		case "doctor/getListByDepartment": return doctorsWhere(x -> x.dept.equals(dept().id));
		case "doctor/getOne": return new M().a("doctor", doctorDetail());
		case "doctor/personal": return new M().a("doctor", new M().a("id", doctor().id).a("description", doctor().description)
				.a("deanmobile", hospitalOf(doctor()).tel).a("address", hospitalOf(doctor()).address));
		case "doctor/professional": return new M().a("doctor", new M().a("id", doctor().id).a("skill", doctor().skill)
				.a("jobtime", doctor().jobtime));
		case "physicalcenter/getList": return centres();
		case "physicalcenter/getOne": return new M().a("physicalcenter", detail(3, centreRow(centre()), centre().id)
				.a("address", centre().address));
		case "physicalcenter/info": return new M().a("description", centre().description).a("mobile", centre().tel);
		case "news/getList": return newsList();
		case "news/getOne": return newsOne();
		case "medical/getMedicalTypeList": return new M().a("result", d.medicalTypes);
		case "medical/getList": return medicalList();
		case "medical/getOne": return new M().a("medical", medicalRow(medical()).a("width", "160").a("height", "120"));
		default: return null;
		}
	}

	// ---- requests ----

	private String need(String k) {
		String v = p.get(k);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail("缺少参数" + k);
		}
		return v.trim();
	}

	private int num(String k, int def) {
		try {
			return Integer.parseInt(p.get(k).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private double dbl(String k) {
		try {
			return Double.parseDouble(p.get(k).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private User me() {
		User u = d.user(need("userId"));
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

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
		return u == null || u.head == null ? null : base + "head/" + u.head;
	}

	private static String date(long t) {
		return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate().toString();
	}

	/**
	 * Distance in km from the latitude/longitude the request sent, to two places, as text or as a number;
	 * none (null, left out of the answer) when the request sent no position.
	 */
	private Object dist(double lat, double lng, boolean text) {
		double fromLat = dbl("latitude"), fromLng = dbl("longitude");
		if (fromLat == 0 && fromLng == 0) {
			return null;
		}
		double km = Data.km(fromLat, fromLng, lat, lng);
		return text ? Data.twoDecimals(km) : Math.round(km * 100) / 100.0;
	}

	/** One page of a list by pageNum/pageSize (all of it when no pageSize is sent), with data.page. */
	private M page(List<?> all) {
		int size = num("pageSize", all.size()), n = Math.max(1, num("pageNum", 1));
		size = Math.max(1, size);
		int from = Math.min(all.size(), (n - 1) * size), to = Math.min(all.size(), from + size);
		return new M().a("result", new ArrayList<>(all.subList(from, to)))
				.a("page", new M().a("currentPage", n).a("totalPage", (all.size() + size - 1) / size).a("totalNum", all.size()));
	}

	private static double val(Object o) {
		try {
			return Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Orders rows as the screens ask: rank ("high": the highest level first, rank 1 being the top level;
	 * "low": the other way), distance near/far, or grade by the named field, best first.
	 */
	private void order(List<M> rows) {
		String t = String.valueOf(p.get("orderType")), v = p.get("orderValue");
		Comparator<M> c;
		if (t.equals("rank")) {
			c = Comparator.comparingDouble(r -> val(r.get("rankId")));
			c = "low".equals(v) ? c.reversed() : c;
		} else if (t.equals("distance")) {
			c = Comparator.comparingDouble(r -> val(r.get("distance")));
			c = "far".equals(v) ? c.reversed() : c;
		} else if (t.equals("grade")) {
			String f = v == null || v.isEmpty() ? "gradeSum" : v;
			c = Comparator.<M>comparingDouble(r -> val(r.get(f))).reversed();
		} else {
			return;
		}
		rows.sort(c);
	}

	private static boolean has(String text, String word) {
		return word == null || word.trim().isEmpty() || (text != null && text.contains(word.trim()));
	}

	private boolean inCity(String cityId) {
		String c = p.get("cityId");
		return c == null || c.isEmpty() || c.equals(cityId);
	}

	private M detail(int type, M row, String id) {
		List<Review> l = d.reviewsOf(type, id);
		if (!l.isEmpty()) {
			Review r = l.get(0);
			User u = d.user(r.user);
			row.a("commentId", r.id).a("commentContent", r.content).a("commentGradeSum", Data.oneDecimal(r.sum))
					.a("commentUserNickname", Data.shownName(u)).a("commentUserHead", head(u));
		}
		User v = viewer();
		return row.a("isCollection", v != null && v.collections.contains(type + ":" + id) ? "Y" : "N");
	}

	private Hospital hospitalOf(Doctor x) {
		return d.hospital(d.dept(x.dept).hospital);
	}

	// ---- rows ----

	private M hospitalRow(Hospital h) {
		int depts = 0, docs = 0;
		for (Dept x : d.departments) {
			depts += x.hospital == h.id ? 1 : 0;
		}
		for (Doctor x : d.doctors) {
			docs += hospitalOf(x).id == h.id ? 1 : 0;
		}
		M r = new M().a("id", h.id).a("name", h.name).a("rankId", String.valueOf(h.rank))
				.a("rankName", d.hospitalRanks.get(h.rank - 1)).a("picture", img("hospital")).a("address", h.address)
				.a("longitude", String.valueOf(h.lng)).a("latitude", String.valueOf(h.lat)).a("description", h.description)
				.a("cityId", h.city).a("provinceId", d.city(h.city).province).a("departmentNum", depts).a("doctorNum", docs)
				.a("distance", dist(h.lat, h.lng, true));
		d.putGrades(r, 0, String.valueOf(h.id));
		return r;
	}

	private M deptRow(Dept x, boolean named) {
		Hospital h = d.hospital(x.hospital);
		int docs = 0;
		for (Doctor y : d.doctors) {
			docs += y.dept.equals(x.id) ? 1 : 0;
		}
		M r = new M().a("id", x.id).a("name", named ? x.name : null).a("departmentName", x.name).a("typeId", x.type)
				.a("picture", img("department")).a("hospitalName", h.name).a("distance", dist(h.lat, h.lng, true))
				.a("doctorNum", String.valueOf(docs));
		d.putGrades(r, 1, x.id);
		return r;
	}

	private M doctorRow(Doctor x) {
		Dept dep = d.dept(x.dept);
		Hospital h = d.hospital(dep.hospital);
		M r = new M().a("id", x.id).a("name", x.name).a("picture", img("doctor")).a("rankId", String.valueOf(x.rank))
				.a("doctorrankName", d.doctorRanks.get(x.rank - 1)).a("hospitalName", h.name).a("departmentName", dep.name)
				.a("distance", dist(h.lat, h.lng, false));
		d.putGrades(r, 2, x.id);
		return r;
	}

	private M centreRow(Centre c) {
		M r = new M().a("id", c.id).a("name", c.name).a("cityId", Integer.valueOf(c.city))
				.a("provinceId", Integer.valueOf(d.city(c.city).province)).a("rankId", String.valueOf(c.rank))
				.a("rankName", d.centreRanks.get(c.rank - 1)).a("rankLevel", String.valueOf(c.rank)).a("picture", img("physicalcenter"))
				.a("mobile", c.tel).a("latitude", String.valueOf(c.lat)).a("longitude", String.valueOf(c.lng))
				.a("distance", dist(c.lat, c.lng, false));
		d.putGrades(r, 3, c.id);
		return r;
	}

	private M medicalRow(Medical m) {
		User v = viewer();
		return new M().a("id", m.id).a("title", m.title).a("description", m.description).a("picture", m.pic ? img("medical") : null)
				.a("updateTime", String.valueOf(m.time))
				.a("isCollection", v == null ? null : v.collections.contains("4:" + m.id) ? "Y" : "N");
	}

	/** The row of any collectable object, as the collection lists and "my reviews" show it. */
	private M objectRow(int type, String id) {
		switch (type) {
		case 0: return hospitalRow(d.hospital(id));
		case 1: return deptRow(d.dept(id), true);
		case 2: return doctorRow(d.doctor(id));
		case 3: return centreRow(d.centre(id));
		default: return medicalRow(d.medical(id));
		}
	}

	private M user(User u) {
		Level l = d.level(u.score);
		City c = d.city(u.cityId);
		return new M().a("userId", u.userId).a("mobile", u.mobile).a("nickname", u.nickname).a("sex", u.sex)
				.a("address", c == null ? null : c.name).a("head", head(u)).a("score", String.valueOf(u.score))
				.a("levelId", l.id).a("levelName", l.name).a("levelPicture", img("level"))
				.a("signinScore", String.valueOf(d.signinScore)).a("signinstatus", d.signedToday(u) ? "1" : "0")
				.a("siginNum", String.valueOf(u.signins.size())).a("collectionNum", String.valueOf(u.collections.size()))
				.a("concernNum", String.valueOf(u.concerns.size()));
	}

	// ---- start, account ----

	private M cities() {
		List<City> hot = new ArrayList<>();
		for (City c : d.cities) {
			if (c.hot) {
				hot.add(c);
			}
		}
		return new M().a("city", names(d.cities)).a("hotCity", names(hot));
	}

	private static List<M> names(List<City> l) {
		List<M> r = new ArrayList<>();
		for (City c : l) {
			r.add(new M().a("id", c.id).a("name", c.name).a("code", c.code));
		}
		return r;
	}

	private M login() {
		User u = d.userByMobile(need("mobile"));
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		if (!need("password").equalsIgnoreCase(u.password)) {
			throw new Fail("密码错误");
		}
		return new M().a("user", user(u));
	}

	private M regist() {
		String mobile = need("mobile");
		if (d.userByMobile(mobile) != null) {
			throw new Fail("该手机号已注册");
		}
		User u = new User();
		u.userId = d.id();
		u.mobile = mobile;
		u.password = need("password");
		u.sex = p.get("sex");
		u.cityId = p.get("cityId");
		d.users.add(u);
		return new M().a("user", user(u));
	}

	private M sendMsg() {
		d.sms.add(new String[] {need("mobile"), need("msg"), p.get("actionType")});
		return new M();
	}

	private M resetPassword() {
		User u = d.userByMobile(need("mobile"));
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		u.password = need("password");
		return new M();
	}

	private M changePassword() {
		User u = me();
		if (!need("oldPassword").equalsIgnoreCase(u.password)) {
			throw new Fail("原密码错误");
		}
		u.password = need("newPassword");
		return new M();
	}

	private User byThird(String type, String id) {
		for (User u : d.users) {
			if (id.equals(u.third.get(type))) {
				return u;
			}
		}
		return null;
	}

	/** A third-party account signs in as the user it is bound to; an unknown one gets a new user of its own. */
	private M thirdLogin() {
		String type = need("thirdpartyType"), id = need("thirdpartyId");
		User u = byThird(type, id);
		if (u == null) {
			u = new User();
			u.userId = d.id();
			u.third.put(type, id);
			d.users.add(u);
		}
		return new M().a("user", user(u));
	}

	private M thirdBind() {
		User u = me();
		String type = need("thirdpartyType"), id = need("thirdpartyId");
		User other = byThird(type, id);
		if (other != null && other != u) {
			throw new Fail("该账号已绑定其他用户");
		}
		u.third.put(type, id);
		return new M().a("user", user(u));
	}

	/** Profile update, by form or multipart (the avatar comes as the file part "head"). */
	private M update() {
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
			u.cityId = p.get("address");
		}
		byte[] pic = files.get("head");
		if (pic != null && pic.length > 0) {
			u.head = u.userId + "-" + d.id();
			d.heads.put(u.head, pic);
		}
		return new M().a("user", user(u));
	}

	// ---- personal centre ----

	private M concerns() {
		User u = me();
		List<M> l = new ArrayList<>();
		for (Named t : d.topics) {
			l.add(new M().a("id", t.id).a("name", t.name).a("isConcern", u.concerns.contains(t.id) ? "Y" : "N"));
		}
		return new M().a("result", l);
	}

	private M saveConcerns() {
		User u = me();
		List<String> ids = new ArrayList<>();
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
		return new M().a("user", user(u));
	}

	private void score(User u, int n, String why) {
		ScoreLine s = new ScoreLine();
		s.id = d.id();
		s.score = n;
		s.description = why;
		s.time = Data.now();
		u.score += n;
		u.scores.add(s);
	}

	private M signin() {
		User u = me();
		if (d.signedToday(u)) {
			throw new Fail("今天已经签到过了");
		}
		u.signins.add(Data.now());
		score(u, d.signinScore, "签到");
		return new M().a("user", user(u));
	}

	private M signins() {
		User u = me();
		List<M> l = new ArrayList<>();
		for (int i = u.signins.size() - 1; i >= 0; i--) {
			l.add(new M().a("createTime", String.valueOf(u.signins.get(i))));
		}
		return page(l);
	}

	private M scores() {
		User u = me();
		List<M> l = new ArrayList<>();
		for (int i = u.scores.size() - 1; i >= 0; i--) {
			ScoreLine s = u.scores.get(i);
			l.add(new M().a("id", s.id).a("userId", u.userId).a("score", String.valueOf(s.score)).a("description", s.description)
					.a("createTime", String.valueOf(s.time)));
		}
		return page(l);
	}

	private M services() {
		List<M> l = new ArrayList<>();
		for (Service s : d.services) {
			l.add(new M().a("id", s.id).a("name", s.name).a("picture", img("service")).a("score", String.valueOf(s.score)));
		}
		return page(l);
	}

	private M apply() {
		User u = me();
		Service s = null;
		for (Service x : d.services) {
			s = x.id.equals(need("scoreserviceId")) ? x : s;
		}
		if (s == null) {
			throw new Fail("积分服务不存在");
		}
		if (u.score < s.score) {
			throw new Fail("积分不足");
		}
		score(u, -s.score, "兑换" + s.name);
		d.applications.add(new String[] {u.userId, s.id, p.get("email")});
		return new M().a("user", user(u));
	}

	private M feedback() {
		d.feedback.add(new String[] {p.get("userId"), p.get("title"), need("content")});
		return new M();
	}

	private M collect() {
		User u = me();
		int type = kind("objectType");
		String key = type + ":" + need("objectId");
		if (!d.exists(type, need("objectId"))) {
			throw new Fail("收藏的对象不存在");
		}
		u.collections.remove(key);
		if ("add".equals(p.get("actionType"))) {
			u.collections.add(key);
		}
		return new M().a("user", user(u));
	}

	private M collections() {
		User u = me();
		List<List<M>> lists = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			lists.add(new ArrayList<>());
		}
		for (int i = u.collections.size() - 1; i >= 0; i--) {
			String[] k = u.collections.get(i).split(":");
			int type = Integer.parseInt(k[0]);
			lists.get(type).add(objectRow(type, k[1]).a("objectId", k[1]));
		}
		return new M().a("hospitallist", lists.get(0)).a("departmentlist", lists.get(1)).a("doctorlist", lists.get(2))
				.a("physicalcenterlist", lists.get(3)).a("medicallist", lists.get(4));
	}

	// ---- reviews ----

	private M gradeItems() {
		List<M> l = new ArrayList<>();
		int t = num("type", -1);
		for (int i = 0; t >= 0 && t < d.gradeItems.size() && i < 5; i++) {
			List<String> g = d.gradeItems.get(t).get(i);
			l.add(new M().a("id", t * 10 + i + 1).a("name", g.get(0)).a("fieldName", g.get(1)));
		}
		return new M().a("result", l);
	}

	private M addReview(int type, String idKey) {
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
			r.g[i] = val(need(d.gradeItems.get(type).get(i).get(1)));
			if (r.g[i] <= 0 || r.g[i] > 10) {
				throw new Fail("评分不正确");
			}
		}
		r.sum = p.get("gradeSum") == null ? Data.avg(r.g) : val(p.get("gradeSum"));
		d.reviews.add(r);
		return new M().a("commentListBean", reviewRow(r, u));
	}

	private M reviewRow(Review r, User viewer) {
		User u = d.user(r.user);
		M m = new M().a("id", r.id).a("userId", r.user).a("userNickname", Data.shownName(u)).a("head", head(u))
				.a("gradeNum", Data.oneDecimal(r.sum)).a("content", r.content).a("createTime", String.valueOf(r.time))
				.a("praise", String.valueOf(r.praised.size())).a("replyNum", r.replyList.size())
				.a("agree", viewer != null && r.praised.contains(viewer.userId) ? 1 : 0);
		for (int i = 0; i < 5; i++) {
			m.a("objectItem" + (i + 1), Data.oneDecimal(r.g[i]));
		}
		return m;
	}

	private M reviewList() {
		User v = viewer();
		String word = p.get("keyWord");
		List<M> l = new ArrayList<>();
		for (Review r : d.reviewsOf(kind("objectType"), need("objectId"))) {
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

	private M praise() {
		Review r = review("commentId");
		User u = me();
		if ("0".equals(p.get("actionType"))) {
			r.praised.remove(u.userId);
		} else {
			r.praised.add(u.userId);
		}
		return new M().a("commentListBean", reviewRow(r, u));
	}

	private M addReply() {
		Review r = review("commentId");
		User u = me();
		Reply y = new Reply();
		y.user = u.userId;
		y.content = need("content");
		y.time = Data.now();
		y.read = u.userId.equals(r.user);
		r.replyList.add(y);
		return new M().a("commentListBean", reviewRow(r, u));
	}

	private M replies() {
		List<M> l = new ArrayList<>();
		for (Reply y : review("commentId").replyList) {
			User u = d.user(y.user);
			l.add(new M().a("userId", y.user).a("userNickname", Data.shownName(u)).a("head", head(u)).a("content", y.content)
					.a("createTime", String.valueOf(y.time)));
		}
		return page(l);
	}

	private M deleteReview() {
		d.reviews.remove(review("id"));
		return new M();
	}

	private int unread(User u) {
		int n = 0;
		for (Review r : d.reviews) {
			for (Reply y : r.replyList) {
				n += r.user.equals(u.userId) && !y.read ? 1 : 0;
			}
		}
		return n;
	}

	/** The user's reviews, newest first, with the reviewed object's row; reading them marks their replies read. */
	private M myReviews() {
		User u = me();
		List<M> l = new ArrayList<>();
		List<Review> mine = new ArrayList<>();
		for (Review r : d.reviews) {
			if (r.user.equals(u.userId)) {
				mine.add(0, r); // the later written first where two share a millisecond
			}
		}
		mine.sort((a, b) -> Long.compare(b.time, a.time));
		for (Review r : mine) {
			M o = objectRow(r.type, r.obj);
			M m = new M().a("id", r.id).a("objectType", r.type).a("objectId", r.obj).a("gradeSum", Math.round(r.sum * 10) / 10.0)
					.a("content", r.content).a("createTime", String.valueOf(r.time)).a("replyNum", r.replyList.size())
					.a("commentNum", o.get("commentNum")).a("picture", o.get("picture")).a("distance", String.valueOf(o.getOrDefault("distance", "0")))
					.a("hospitalName", o.get("hospitalName")).a("departmentNum", o.get("departmentNum")).a("doctorNum", o.get("doctorNum"));
			for (int i = 0; i < 5; i++) {
				m.a("objectItem" + (i + 1), Data.oneDecimal(r.g[i]));
			}
			String name = String.valueOf(o.get("name"));
			m.a("objectName", name);
			if (r.type == 0) {
				m.a("hospitalName", name);
			} else if (r.type == 1) {
				m.a("departmentName", name);
			} else if (r.type == 2) {
				m.a("doctorName", name).a("departmentName", o.get("departmentName"));
			} else {
				m.a("physicalcenterName", name);
			}
			l.add(m);
			for (Reply y : r.replyList) {
				y.read = true;
			}
		}
		return page(l);
	}

	// ---- finding ----

	private M hospitals() {
		List<M> l = new ArrayList<>();
		for (Hospital h : d.hospitals) {
			if (inCity(h.city) && has(h.name, p.get("name"))) {
				l.add(hospitalRow(h));
			}
		}
		order(l);
		return page(l);
	}

	private M doctors() {
		String type = p.get("departmenttypeid");
		return doctorsWhere(x -> {
			Dept dep = d.dept(x.dept);
			Type parent = d.parent(dep.type);
			return inCity(hospitalOf(x).city) && has(x.name, p.get("name")) && (type == null || type.isEmpty()
					|| type.equals(dep.type) || parent != null && type.equals(parent.id));
		});
	}

	private M doctorsWhere(Predicate<Doctor> keep) {
		List<M> l = new ArrayList<>();
		for (Doctor x : d.doctors) {
			if (keep.test(x)) {
				l.add(doctorRow(x));
			}
		}
		if (p.get("orderType") == null) {
			l.sort(Comparator.comparingDouble(r -> val(r.get("rankId"))));
		}
		order(l);
		return page(l);
	}

	private M doctorDetail() {
		Doctor x = doctor();
		Hospital h = hospitalOf(x);
		return detail(2, doctorRow(x), x.id).a("title", x.title).a("skill", x.skill).a("jobtime", x.jobtime)
				.a("description", x.description).a("deanmobile", h.tel).a("address", h.address)
				.a("longitude", String.valueOf(h.lng)).a("latitude", String.valueOf(h.lat));
	}

	private M centres() {
		List<M> l = new ArrayList<>();
		for (Centre c : d.centres) {
			if (inCity(c.city) && has(c.name, p.get("name"))) {
				l.add(centreRow(c));
			}
		}
		order(l);
		return page(l);
	}

	private M deptDetail() {
		Dept x = dept();
		Hospital h = d.hospital(x.hospital);
		return detail(1, deptRow(x, true), x.id).a("description", x.description).a("longitude", String.valueOf(h.lng))
				.a("latitude", String.valueOf(h.lat));
	}

	private M deptsOfHospital() {
		Hospital h = hospital();
		List<M> l = new ArrayList<>();
		for (Dept x : d.departments) {
			if (x.hospital == h.id) {
				l.add(deptRow(x, true));
			}
		}
		return page(l);
	}

	/** The departments of one level-2 type in the city, nearest first, each with its hospital's name. */
	private M deptsOfType() {
		String type = need("Level2Id");
		List<M> l = new ArrayList<>();
		for (Dept x : d.departments) {
			if (x.type.equals(type) && inCity(d.hospital(x.hospital).city)) {
				l.add(deptRow(x, false));
			}
		}
		l.sort(Comparator.comparingDouble(r -> val(r.get("distance"))));
		return page(l);
	}

	/** A level-2 type with the number of departments of that type (in the city, when one is given). */
	private M typeRow(Type t, String cityId) {
		int n = 0;
		for (Dept x : d.departments) {
			n += x.type.equals(t.id) && (cityId == null || cityId.isEmpty() || cityId.equals(d.hospital(x.hospital).city)) ? 1 : 0;
		}
		return new M().a("id", t.id).a("name", t.name).a("departmentNum", String.valueOf(n));
	}

	private M typeTree() {
		List<M> tree = new ArrayList<>(), hot = new ArrayList<>();
		for (Type t : d.types) {
			List<M> sub = new ArrayList<>();
			for (Type s : t.sub) {
				sub.add(typeRow(s, null));
			}
			tree.add(new M().a("id", t.id).a("name", t.name).a("level2Departmenttype", sub));
		}
		for (String id : d.hotTypes) {
			hot.add(new M().a("id", id).a("name", d.type(id).name));
		}
		return new M().a("hotDepartment", hot).a("level1Departmenttype", tree);
	}

	private M typesOf() {
		Type t = d.type(need("typeId"));
		List<M> l = new ArrayList<>();
		for (Type s : t == null ? new ArrayList<Type>() : t.sub) {
			l.add(typeRow(s, null));
		}
		return new M().a("result", l);
	}

	/** Level-2 types whose name holds the word, or whose pinyin initials start with it. */
	private M typesNamed(String key, String cityId) {
		String w = need(key);
		List<M> l = new ArrayList<>();
		for (Type t : d.types) {
			for (Type s : t.sub) {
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
			b.append(py != null && py.length > 0 ? py[0].charAt(0) : Character.toLowerCase(c));
		}
		return b.toString();
	}

	// ---- news ----

	private M newsList() {
		List<News> l = new ArrayList<>(d.news);
		l.sort((a, b) -> Long.compare(b.time, a.time));
		List<M> r = new ArrayList<>();
		for (News n : l) {
			r.add(new M().a("id", n.id).a("title", n.title).a("updateTime", date(n.time)));
		}
		return page(r);
	}

	private M newsOne() {
		for (News n : d.news) {
			if (n.id.equals(need("id"))) {
				return new M().a("news", new M().a("id", n.id).a("title", n.title).a("content", n.content)
						.a("picture", n.pic ? img("news") : null).a("width", "160").a("height", "120").a("updateTime", date(n.time)));
			}
		}
		throw new Fail("新闻不存在");
	}

	private M medicalList() {
		String type = p.get("medicaltypeId");
		List<Medical> l = new ArrayList<>();
		for (Medical m : d.medical) {
			if (type == null || type.isEmpty() || type.equals(m.type)) {
				l.add(m);
			}
		}
		l.sort((a, b) -> Long.compare(b.time, a.time));
		List<M> r = new ArrayList<>();
		for (Medical m : l) {
			r.add(medicalRow(m));
		}
		return page(r);
	}
}
