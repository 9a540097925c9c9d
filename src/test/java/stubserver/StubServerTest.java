package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The rules of the stub server that the app's jobs rest on, through plain HTTP. */
public class StubServerTest {
	private static final String PW = "e10adc3949ba59abbe56e057f20f883e";
	private static StubServer server;

	@BeforeClass
	public static void up() {
		server = StubServer.start(0);
	}

	@AfterClass
	public static void down() {
		server.stop();
	}

	@Before
	public void reset() {
		server.reset();
	}

	private static JsonObject call(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static JsonObject data(String call, String form) throws IOException {
		JsonObject o = call("phyy/service/" + call, form);
		assertEquals(o.toString(), "0", o.get("status").getAsString());
		return o.getAsJsonObject("data");
	}

	private static String fail(String call, String form) throws IOException {
		JsonObject o = call("phyy/service/" + call, form);
		assertEquals("1", o.get("status").getAsString());
		return o.get("msg").getAsString();
	}

	@Test
	public void hospitalsOfTheCityArePagedAndOrdered() throws IOException {
		String q = "cityId=3&orderType=distance&orderValue=near&latitude=39.1256&longitude=117.2010&pageSize=20&pageNum=";
		JsonObject first = data("hospital/getList", q + 1);
		assertEquals("津门第一医院", first.getAsJsonArray("result").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals(2, first.getAsJsonObject("page").get("totalPage").getAsInt());
		JsonArray second = data("hospital/getList", q + 2).getAsJsonArray("result");
		assertEquals(first.getAsJsonObject("page").get("totalNum").getAsInt() - 20, second.size());
		JsonArray low = data("hospital/getList", "cityId=3&orderType=rank&orderValue=low&name=医院").getAsJsonArray("result");
		assertEquals("一级甲等", low.get(0).getAsJsonObject().get("rankName").getAsString());
		assertEquals(0, data("hospital/getList", "cityId=3&name=没有这家").getAsJsonArray("result").size());
	}

	@Test
	public void registerLoginAndPasswords() throws IOException {
		data("account/sendMobileMsg", "mobile=13900000009&msg=246810&actionType=register");
		assertEquals("246810", server.lastSms("13900000009"));
		data("account/regist", "mobile=13900000009&password=" + PW + "&sex=0&cityId=3");
		assertEquals("该手机号已注册", fail("account/regist", "mobile=13900000009&password=" + PW));
		assertEquals("密码错误", fail("account/login", "mobile=13900000009&password=abc"));
		assertEquals("该手机号未注册", fail("account/login", "mobile=13900000008&password=" + PW));
		String id = data("account/login", "mobile=13900000009&password=" + PW.toUpperCase()).getAsJsonObject("user").get("userId").getAsString();
		assertEquals("原密码错误", fail("users/updatePassword", "userId=" + id + "&oldPassword=x&newPassword=y"));
		data("account/resetPassword", "mobile=13900000009&password=new");
		data("account/login", "mobile=13900000009&password=new");
	}

	@Test
	public void aReviewShowsInTheListCountLatestAndGrades() throws IOException {
		data("comment/addHospitalComment", "hospitalId=2&userId=3&gradeSum=6.0&content=新点评"
				+ "&hospitalItem1=2&hospitalItem2=4&hospitalItem3=6&hospitalItem4=8&hospitalItem5=10");
		JsonObject h = data("hospital/getOne", "hospitalId=2&userId=3").getAsJsonObject("hospital");
		assertEquals(2, h.get("commentNum").getAsInt());
		assertEquals("新点评", h.get("commentContent").getAsString());
		assertEquals("7.2", h.get("gradeSum").getAsString());
		assertEquals("6.0", h.get("hospitalItem1").getAsString());
		JsonArray l = data("comment/getList", "objectId=2&objectType=0&keyWord=新").getAsJsonArray("result");
		assertEquals(1, l.size());
		String id = l.get(0).getAsJsonObject().get("id").getAsString();
		data("comment/praise", "commentId=" + id + "&objectType=0&actionType=1&userId=1");
		data("comment/addReply", "commentId=" + id + "&objectType=0&userId=1&content=谢谢");
		JsonObject c = data("comment/getList", "objectId=2&objectType=0&userId=1&keyWord=新").getAsJsonArray("result").get(0).getAsJsonObject();
		assertEquals("1", c.get("praise").getAsString());
		assertEquals(1, c.get("agree").getAsInt());
		assertEquals("1", data("users/getUnreadReplyNum", "userId=3").get("unreadReplyNum").getAsString());
		data("comment/getMyComment", "userId=3");
		assertEquals("0", data("users/getUnreadReplyNum", "userId=3").get("unreadReplyNum").getAsString());
		data("comment/deleteComment", "id=" + id + "&objectType=0");
		assertEquals(1, data("hospital/getOne", "hospitalId=2").getAsJsonObject("hospital").get("commentNum").getAsInt());
	}

	@Test
	public void collectionsSignInAndExchange() throws IOException {
		data("users/addOrCancelCollection", "userId=2&objectId=1&objectType=3&actionType=add");
		assertEquals("Y", data("physicalcenter/getOne", "physicalcenterId=1&userId=2").getAsJsonObject("physicalcenter").get("isCollection").getAsString());
		assertEquals(1, data("users/getCollectionList", "userId=2").getAsJsonArray("physicalcenterlist").size());
		data("users/addOrCancelCollection", "userId=2&objectId=1&objectType=3&actionType=cancel");
		assertEquals(0, data("users/getCollectionList", "userId=2").getAsJsonArray("physicalcenterlist").size());

		assertEquals("35", data("users/signin", "userId=2").getAsJsonObject("user").get("score").getAsString());
		assertEquals("今天已经签到过了", fail("users/signin", "userId=2"));
		assertEquals("积分不足", fail("users/applyScoreservice", "userId=2&scoreserviceId=2&email=a@b.cn"));
		assertEquals("70", data("users/applyScoreservice", "userId=1&scoreserviceId=1&email=a@b.cn").getAsJsonObject("user").get("score").getAsString());
		assertEquals("-50", data("users/getUserscoredetail", "userId=1").getAsJsonArray("result").get(0).getAsJsonObject().get("score").getAsString());
	}

	@Test
	public void placesNearALocationAndWeixinOpenid() throws IOException {
		JsonObject near = call("place/v2/search?query=%E9%93%B6%E8%A1%8C&radius=2000&location=39.1256,117.2010&page_num=0", "");
		assertEquals(2, near.getAsJsonArray("results").size());
		String uid = near.getAsJsonArray("results").get(0).getAsJsonObject().get("uid").getAsString();
		assertEquals("金融;银行", call("place/v2/detail?uid=" + uid, "").getAsJsonObject("result").getAsJsonObject("detail_info").get("tag").getAsString());
		String token = "sns/oauth2/access_token?appid=a&secret=s&grant_type=authorization_code&code=";
		assertEquals(call(token + "c1", "").get("openid"), call(token + "c1", "").get("openid"));
		assertNotNull(call(token, "").get("errcode"));
	}
}
