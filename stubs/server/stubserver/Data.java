/*
 * Stands in for the app's server (stub server): the in-memory state that StubServer answers from,
 * loaded from stubs/server/seed.json at start and on reset, and changed by the requests.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Data {
	static final long DAY = 24L * 3600 * 1000;

	String about, weidianUrl;
	int signinScore;
	List<City> cities;
	List<String> hospitalRanks, doctorRanks, centreRanks, hotTypes;
	List<Hospital> hospitals;
	List<Type> types;
	List<Dept> departments;
	List<Doctor> doctors;
	List<Centre> centres;
	List<List<List<String>>> gradeItems;
	List<Level> levels;
	List<User> users;
	List<Review> reviews;
	List<News> news;
	List<Named> medicalTypes, topics;
	List<Medical> medical;
	List<Service> services;
	List<Place> places;
	/** Messages sent through sendMobileMsg, as an SMS gateway would keep them: {mobile, msg, actionType}. */
	transient List<String[]> sms = new ArrayList<>();
	/** Feedback: {userId, title, content}; score-service applications: {userId, serviceId, email}. */
	transient List<String[]> feedback = new ArrayList<>(), applications = new ArrayList<>();
	transient Map<String, byte[]> heads = new HashMap<>();
	transient int nextId = 1000;

	static class City { String id, name, code, province; boolean hot; }
	static class Hospital { int id, rank; String name, city, address, tel, description; double lat, lng; }
	static class Type { String id, name; List<Type> sub = new ArrayList<>(); }
	static class Dept { String id, type, name, description; int hospital; }
	static class Doctor { String id, dept, name, title, skill, jobtime, description; int rank; }
	static class Centre { String id, name, city, address, tel, description; int rank; double lat, lng; }
	static class Level { String id, name; int min; }
	static class Named { String id, name; }
	static class Service { String id, name; int score; }
	static class News { String id, title, content; int days; boolean pic; long time; }
	static class Medical { String id, type, title, description; int days; boolean pic; long time; }
	static class Place { String uid, name, cat, tag, address, tel; double lat, lng; List<String> event; }
	static class ScoreLine { String id, description; int score; long time; }
	static class Reply { String user, content; long time; boolean read; }

	static class User {
		String userId, mobile, password, nickname, sex, cityId, head;
		int score;
		List<String> concerns = new ArrayList<>();
		/** thirdpartyType -> thirdpartyId */
		Map<String, String> third = new HashMap<>();
		List<Long> signins = new ArrayList<>();
		List<ScoreLine> scores = new ArrayList<>();
		/** "objectType:objectId", oldest first */
		List<String> collections = new ArrayList<>();
	}

	static class Review {
		String id, obj, user, content;
		int type, days;
		double[] g;
		double sum;
		long time;
		List<List<String>> replies;
		Set<String> praised = new HashSet<>();
		List<Reply> replyList = new ArrayList<>();
	}

	/** Reads the seed: the system property stubserver.seed, else stubs/server/seed.json from the working directory. */
	static Data load() {
		Path p = Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
		try {
			Data d = new Gson().fromJson(new String(Files.readAllBytes(p), StandardCharsets.UTF_8), Data.class);
			d.init();
			return d;
		} catch (IOException e) {
			throw new UncheckedIOException("seed " + p.toAbsolutePath(), e);
		}
	}

	private void init() {
		sms = new ArrayList<>();
		feedback = new ArrayList<>();
		applications = new ArrayList<>();
		heads = new HashMap<>();
		nextId = 1000;
		long now = now();
		for (int i = 0; i < reviews.size(); i++) {
			Review r = reviews.get(i);
			r.id = String.valueOf(i + 1);
			r.time = now - r.days * DAY - i * 60000L;
			r.sum = avg(r.g);
			r.praised = new HashSet<>();
			r.replyList = new ArrayList<>();
			if (r.replies != null) {
				for (List<String> x : r.replies) {
					Reply y = new Reply();
					y.user = x.get(0);
					y.content = x.get(1);
					y.time = r.time + 3600000L;
					r.replyList.add(y);
				}
			}
		}
		for (News n : news) {
			n.time = now - n.days * DAY;
		}
		for (Medical m : medical) {
			m.time = now - m.days * DAY;
		}
		for (Hospital h : hospitals) {
			if (h.description == null) {
				h.description = h.name + "是一所" + hospitalRanks.get(h.rank - 1) + "医院，地址：" + h.address + "。";
			}
		}
		for (Dept d : departments) {
			if (d.description == null) {
				d.description = hospital(d.hospital).name + d.name + "，诊治" + type(d.type).name + "常见病和疑难病。";
			}
		}
		for (Doctor d : doctors) {
			if (d.description == null) {
				d.description = d.name + "，" + d.title + "，擅长" + d.skill + "。";
			}
		}
		for (Centre c : centres) {
			if (c.description == null) {
				c.description = c.name + "提供入职体检、健康体检和个性化体检方案，地址：" + c.address + "。";
			}
		}
	}

	/** Wall-clock time through java.time, which a Robolectric sandbox leaves alone. */
	static long now() {
		return Instant.now().toEpochMilli();
	}

	String id() {
		return String.valueOf(nextId++);
	}

	static double avg(double[] g) {
		double s = 0;
		for (double x : g) {
			s += x;
		}
		return g.length == 0 ? 0 : s / g.length;
	}

	static String oneDecimal(double v) {
		return String.format(Locale.US, "%.1f", v);
	}

	static String twoDecimals(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	City city(String id) {
		for (City c : cities) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	Hospital hospital(int id) {
		for (Hospital h : hospitals) {
			if (h.id == id) {
				return h;
			}
		}
		return null;
	}

	Hospital hospital(String id) {
		try {
			return id == null ? null : hospital(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	Type type(String id) {
		for (Type t : types) {
			if (t.id.equals(id)) {
				return t;
			}
			for (Type s : t.sub) {
				if (s.id.equals(id)) {
					return s;
				}
			}
		}
		return null;
	}

	/** The level-1 type holding the given level-2 type. */
	Type parent(String id) {
		for (Type t : types) {
			for (Type s : t.sub) {
				if (s.id.equals(id)) {
					return t;
				}
			}
		}
		return null;
	}

	Dept dept(String id) {
		for (Dept d : departments) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	Doctor doctor(String id) {
		for (Doctor d : doctors) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	Centre centre(String id) {
		for (Centre c : centres) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	User user(String id) {
		for (User u : users) {
			if (u.userId.equals(id)) {
				return u;
			}
		}
		return null;
	}

	User userByMobile(String mobile) {
		for (User u : users) {
			if (u.mobile != null && u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	Review review(String id) {
		for (Review r : reviews) {
			if (r.id.equals(id)) {
				return r;
			}
		}
		return null;
	}

	Medical medical(String id) {
		for (Medical m : medical) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** Whether an object of a review/collection kind (0 hospital, 1 department, 2 doctor, 3 centre, 4 medical news) exists. */
	boolean exists(int type, String id) {
		switch (type) {
		case 0: return hospital(id) != null;
		case 1: return dept(id) != null;
		case 2: return doctor(id) != null;
		case 3: return centre(id) != null;
		case 4: return medical(id) != null;
		default: return false;
		}
	}

	/** Reviews of one object, newest first. */
	List<Review> reviewsOf(int type, String obj) {
		List<Review> l = new ArrayList<>();
		for (Review r : reviews) {
			if (r.type == type && r.obj.equals(obj)) {
				l.add(0, r); // the later written first where two share a millisecond
			}
		}
		l.sort((a, b) -> Long.compare(b.time, a.time));
		return l;
	}

	/** The object's grades from its reviews: [gradeSum, item1..item5, count]. */
	double[] grades(int type, String obj) {
		List<Review> l = reviewsOf(type, obj);
		double[] g = new double[7];
		for (Review r : l) {
			g[0] += r.sum;
			for (int i = 0; i < 5; i++) {
				g[i + 1] += r.g[i];
			}
		}
		for (int i = 0; i < 6 && !l.isEmpty(); i++) {
			g[i] /= l.size();
		}
		g[6] = l.size();
		return g;
	}

	/** Puts gradeSum, commentNum and the five item fields of the kind (their names from gradeItems) into a row. */
	void putGrades(Map<String, Object> row, int type, String obj) {
		double[] g = grades(type, obj);
		row.put("gradeSum", oneDecimal(g[0]));
		row.put("commentNum", (int) g[6]);
		for (int i = 0; i < 5; i++) {
			row.put(gradeItems.get(type).get(i).get(1), oneDecimal(g[i + 1]));
		}
	}

	Level level(int score) {
		Level best = levels.get(0);
		for (Level l : levels) {
			if (score >= l.min) {
				best = l;
			}
		}
		return best;
	}

	boolean signedToday(User u) {
		String today = java.time.LocalDate.now().toString();
		for (long t : u.signins) {
			if (java.time.Instant.ofEpochMilli(t).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString().equals(today)) {
				return true;
			}
		}
		return false;
	}

	/** The name shown for a user: nickname, else the mobile with its middle hidden. */
	static String shownName(User u) {
		if (u == null) {
			return "";
		}
		if (u.nickname != null && !u.nickname.isEmpty()) {
			return u.nickname;
		}
		String m = u.mobile == null ? "" : u.mobile;
		return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
	}

	/** A JSON object built in order. */
	static final class JsonObject extends LinkedHashMap<String, Object> {
		JsonObject with(String k, Object v) {
			put(k, v);
			return this;
		}
	}
}
