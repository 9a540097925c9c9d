/*
 * Holds every server endpoint as a string constant, built when the class initializes by appending
 * a fixed path to a base address read once from system properties. Callers pass these constants
 * straight to the request helper, so the chosen server is fixed for the life of the process:
 * setting ghospital.host after anything first touches Urls changes nothing. Because HOST comes
 * from a runtime call, the derived strings are not compile-time constants and are not inlined into
 * callers, so all of them see the same value.
 */
package com.bm.ghospital.constant;

/**
 * Each path is appended with no leading slash, so HOST must end in "/". With the default, LOGIN is
 * the base address followed directly by "phyy/service/account/login". A property value ending in
 * ":8080" without the slash would give ":8080phyy/service/..." and every request would miss. Some
 * names share one address: SENDCODE and SENDMSG both point at account/sendMobileMsg, and DIANZAN
 * and DIANZANHUIFU both point at comment/praise. LOGSEND is a full literal address that never uses
 * HOST, so redirecting the host does not redirect error reports.
 */
public class Urls {

	// 服务器地址：可用系统属性 ghospital.host 指向另一台服务器（如本机的替身服务器）
	public static final String HOST = System.getProperty("ghospital.host", "http://203.0.113.1:8080/");
	// 百度地点检索与微信接口的地址，同样可用系统属性改指
	public static final String BAIDU_HOST = System.getProperty("ghospital.baidu", "http://api.map.baidu.com/");
	/**
	 * System.getProperty returns the default only when the property is absent, so a launch flag
	 * such as -Dghospital.weixin=... replaces it for that run. No endpoint in this class is built
	 * from BAIDU_HOST or WEIXIN_HOST. Like HOST, they keep whatever value was present when the
	 * class first loaded. Their defaults also end in "/", so any path added to them must likewise
	 * start without a slash.
	 */
	public static final String WEIXIN_HOST = System.getProperty("ghospital.weixin", "https://api.weixin.qq.com/");
	
	
	//登陆请求
	public static final String LOGIN=HOST+"phyy/service/account/login";
	//第三方登录
	public static final String LOGTHIRD = HOST+"phyy/service/account/thirdpartyLogin";
	//第三方绑定
	public static final String LOGBAING = HOST+"phyy/service/account/thirdpartyBind";
	//重置密码请求
	public static final String RESETTINGPASSWORD=HOST+"phyy/service/account/resetPassword";
	//注册请求
	public static final String REGIST=HOST+"phyy/service/account/regist";

	//发送验证码
	public static final String SENDCODE=HOST+"phyy/service/account/sendMobileMsg";

	//发送短信
	public static final String SENDMSG=HOST+"phyy/service/account/sendMobileMsg";

	//获取我的信息
	public static final String MYCENTER=HOST+"phyy/service/users/getMy";

	//获取我的详细信息
	public static final String MYMSG=HOST+"phyy/service/users/getOne";

	//修改我的个人信息
	public static final String CHANGEMYSG=HOST+"phyy/service/users/update";

	//修改我的关注
	public static final String CHANGEMYATTENTION=HOST+"phyy/service/users/updateConcernList";

	//查询我的关注
	public static final String QUERYMYATTENTION=HOST+"phyy/service/users/getConcernList";

	//签到
	public static final String QIANDAO=HOST+"phyy/service/users/signin";

	//签到列表
	public static final String QIANDAOLIST=HOST+"phyy/service/users/signinlist";

	//收藏、取消收藏
	public static final String ADDCOLLECTION=HOST+"phyy/service/users/addOrCancelCollection";

	//收藏列表
	public static final String MYCOLLECTIONLIST=HOST+"phyy/service/users/getCollectionList";

	//添加评论
	public static final String DISSCOUSR=HOST+"phyy/service/comment/addDepartmentComment";

    //添加回复评论Post (/comment/addReply)
	public static final String GET_COMMENT_REPLY_REQUEST =HOST+"phyy/service/comment/addReply";
	//评论回复列表Post(/comment/getReplyList)
	public static final String GET_COMMENT_REPLY_LIST =HOST+"phyy/service/comment/getReplyList";

	//获取评论列表Post(/comment/getList)
	public static final String GET_COMMENT_LIST =HOST+"phyy/service/comment/getList";

	//删除评论 Post(/comment/deleteComment)
	public static final String DEL_COMMENT =HOST+"phyy/service/comment/deleteComment";

    //我的评论Post(/comment/getMyComment)
	public static final String MYCOMMENTLIST =HOST+"phyy/service/comment/getMyComment";

	//添加医院评论
	public static final String DISSHOP=HOST+"phyy/service/comment/addHospitalComment";

	//添加医生评论
	public static final String DISSDOCTOR=HOST+"phyy/service/comment/addDoctorComment";
	//添加体检中心评论
	public static final String DISSEXAM=HOST+"phyy/service/comment/addPhysicalcenterComment";
	//获取评论等级
	public static final String GETGRADEITEM=HOST+"phyy/service/comment/getGradeitem";

	//查看积分服务
	public static final String QUERYINTEGRAL=HOST+"phyy/service/users/getScoreserviceList";

	//申请积分服务
	public static final String SRCOEINTEGRAL=HOST+"phyy/service/users/applyScoreservice";

	//查看积分明细
	public static final String SCORE=HOST+"phyy/service/users/getUserscoredetail";

	//检查阅医是否有未读的消息
	public static final String NEWREAD=HOST+"phyy/service/users/getUnreadReplyNum";

	//查找科室列表
	public static final String DEPARTMENTLIST=HOST+"phyy/service/department/getDepartmentNameList";

	//查找二级科室列表
	public static final String TWODEPARTMENTLIST=HOST+"phyy/service/department/getListByType";

	//根据名称查科室
	public static final String SEARCHDEPARTMENT=HOST+"phyy/service/department/getListByName";

	//根据一级id查找二级
	public static final String SEAHCDEIDPARTMENT=HOST+"phyy/service/department/getListByLevel2Id";

	//查找一级列表
	public static final String SEAHCDEPARTMENT=HOST+"phyy/service/department/getLevel2List";

	//查找科室列表
	public static final String COURSEMESSAGE=HOST+"phyy/service/department/getList";

	//科室详情
	public static final String COURSEDETAIL=HOST+"phyy/service/department/getOne";

	//科室简介
	public static final String COURSEINTRODUCE=HOST+"phyy/service/department/description";

	//查找医生列表
	public static final String DOCTORLIST=HOST+"phyy/service/doctor/getList";

	//根据科室获取医生列表
	public static final String DOCTORCOUR=HOST+"phyy/service/doctor/getListByDepartment";

	//根据医院获取医生列表
	public static final String DOCTORHOP=HOST+"phyy/service/doctor/getListByHospital";

	//获取医生信息
	public static final String DOCTORDEATIL=HOST+"phyy/service/doctor/getOne";

	//取医生个人荣誉信息
	public static final String DOCTORGEREN=HOST+"phyy/service/doctor/personal";

	//取专业荣誉信息
	public static final String DOCTORZHUANYE=HOST+"phyy/service/doctor/professional";

	//查找医院
	public static final String HOSPITAILLIST=HOST+"phyy/service/hospital/getList";

	//获取医院简介
	public static final String HOSPITALMESSAGE=HOST+"phyy/service/hospital/description";

	//获取医院详情
	public static final String HOSPITAIDETAIL=HOST+"phyy/service/hospital/getOne";
	//反馈意见
	public static final String FEEDBACK=HOST+"phyy/service/users/addFeedback";

	//找体检
	public static final String EXAMLIST=HOST+"phyy/service/physicalcenter/getList";

	//获取体检中心简介
	public static final String EXAMINTRODUCE=HOST+"phyy/service/physicalcenter/info";

	//获取体检中心详情
	public static final String EXAMDETAIL=HOST+"phyy/service/physicalcenter/getOne";

	//所有新闻
	public static final String ALLNEWS=HOST+"phyy/service/news/getList";

	//点赞
	public static final String DIANZAN=HOST+"phyy/service/comment/praise";

	//点赞回复
	public static final String DIANZANHUIFU=HOST+"phyy/service/comment/praise";

	//下载
	public static final String DOWNLOAD=HOST+"phyy/download";

	//获取阅医新闻
	public static final String HNEWS=HOST + "phyy/service/medical/getMedicalTypeList";

	//获取阅医新闻的列表
	public static final String HNEWS_LIST=HOST + "phyy/service/medical/getList";

	//获取阅医新闻详情
	public static final String HOSNEWSDETAILS=HOST + "phyy/service/medical/getOne";

	//获取首页公司简介
	public static final String HOMENEWS=HOST + "phyy/service/others/info";

	//获取城市信息
	public static final String City_ALL=HOST + "phyy/service/city/getList";

	//获取每条新闻
	public static final String NEWSDETAILS=HOST + "phyy/service/news/getOne";

	//修改密码
	public static final String CHANGEPASSWORD=HOST + "phyy/service/users/updatePassword";

	//上报错误日志
	public static final String LOGSEND="http://203.0.113.2:8083/pumpkin/service/errors/add";


}
