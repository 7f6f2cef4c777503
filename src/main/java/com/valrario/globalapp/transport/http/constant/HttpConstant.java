/*
 * Holds the endpoint URLs the app's HTTP layer calls, grouped into nested holder classes by
 * feature, plus one helper that retargets them. Nearly every endpoint is HOST_STR plus a path, so
 * each carries the /bike segment that toBackend looks for. toBackend replaces everything up to
 * that segment with the base read from the backend.url system property. The strings are
 * compile-time constants, so code that reads them has the values inlined when it is compiled,
 * while toBackend reads the property on each call.
 */
package com.valrario.globalapp.transport.http.constant;

public final class HttpConstant {

	// server url
	public static final String HOST_STR = "https://api.vendor.example/bike";
	public static final String HOST_STR_TEST = "http://factory.vendor.example";
	/**
	 * These page links are not built on HOST_STR and contain no "/bike/" segment, so toBackend
	 * leaves them as they are.
	 */
	public static final String PROTOCOL_ZH_CN = "http://www.vendor.example/htm/app/protocol.html";
	public static final String PROTOCOL_EN_US = "http://app.vendor.example/globalapp/protocol_en.html";
	public static final String SYNOPSIS = "http://www.vendor.example/htm/app/intro.html";
	public static final String QA_ZH_CH = "http://www.vendor.example/htm/app/faq.html";
	public static final String QA_EN_US = "http://app.vendor.example/globalapp/faq_en.html";
	public final static String ABOUT = "http://www.vendor.example/team";
	
	/**
	 * Like every HOST_STR-based constant, this concatenation is a constant expression, so the full
	 * URL is fixed when the class is compiled.
	 */
	public static final String UPLOAD_EXCEPTION = HOST_STR + "/notify/v1/error/report";
	
	public static final String APP_SETTING_V1_SAVE = HOST_STR + "/app/setting/v1/save";
	public static final String HOME_V1_DATA = HOST_STR + "/home/v1/data";
	public static final String MESSAGE_V1_NOTIFY = HOST_STR + "/message/v1/notify";
	
	/**
	 * Evaluates to 10000; its unit is set by the code that reads it, and it is separate from the
	 * 20000 passed to the request retry policy in HttpEngine.
	 */
	public static final int HTTP_SOCKET_TIMEOUT = 1000 * 10;

	/**
	 * The backend base that every request goes to, from the setting backend.url (a system
	 * property, by default the stand-in on this machine); each URL keeps its path under /bike.
	 */
	public static String toBackend(String url) {
		// Read on every call, so changing the property at run time redirects later requests
		// without rebuilding anything; the default applies only when the property is unset.
		String base = System.getProperty("backend.url", "http://localhost:8090/bike");
		// Finds the first "/bike/" in the URL; a URL without one, such as the third-party login
		// addresses, is returned untouched.
		int path = url.indexOf("/bike/");
		return path < 0 ? url : base + url.substring(path + "/bike".length());
	}

	/**
	 * Holds only constants, like the other holders apart from ThirdLogin, which also nests an
	 * enum.
	 */
	public static class Setting {
		// 版本更新
		public static final String CHECK_VERSION = HttpConstant.HOST_STR
				+ "/app/setting/v1/version/check";
		// 意见反馈
		public static final String ADVICE_HOST = HttpConstant.HOST_STR
				+ "/user/v1/advice";

		// 获取mqtt的host
		public static final String MQTT_HOST = HttpConstant.HOST_STR
				+ "/app/setting/v1/rpc_server/info";

	}

	/**
	 * Mixes absolute third-party OAuth endpoints, which bypass HOST_STR and so are never
	 * retargeted, with app links and the login-type codes.
	 */
	public static class ThirdLogin {
		// 微信登陆
		public static final String WECHAT_HOST = "https://api.weixin.qq.com/sns/oauth2/access_token";
		public static final String WECHAT_USERINFO = "https://api.weixin.qq.com/sns/userinfo";

		// 第三方登录的type
		public enum ThirdLoginType {
			/**
			 * Each constant carries the string code that getType returns, e.g. WX_TYPE gives "2";
			 * the declaration order does not follow the codes, so use getType rather than
			 * ordinal() when a code is needed.
			 */
			WX_TYPE("2"), QQ_TYPE("1"), WB_TYPE("3");
			/**
			 * Set once by the constructor and never changed afterwards.
			 */
			private String type;

			ThirdLoginType(String type) {
				this.type = type;
			}

			public String getType() {
				return this.type;
			}

		}


		public static final String APP_DOWNLOAD_URL_STR = "http://www.vendor.example/app";

		public static final String APP_LOGO_URL_STR = "http://test.vendor.example/m/record/2014/11/13/5697323603Zp.jpg";
	}

	/**
	 * Blacklist, report and ticket endpoints; BE_BLACKED_LIST and BLACK_LIST share a comment but
	 * point at different paths, blacked/list and black/list.
	 */
	public static class Chat {
		// 黑名单列表
		public static final String BE_BLACKED_LIST = HttpConstant.HOST_STR
				+ "/user/v1/blacked/list";
		// 添加黑名单
		public static final String ADD_BLACK = HttpConstant.HOST_STR
				+ "/user/v1/black/add";
		// 黑名单列表
		public static final String BLACK_LIST = HttpConstant.HOST_STR
				+ "/user/v1/black/list";
		// 删除黑名单
		public static final String REMOVE_BLACK = HttpConstant.HOST_STR
				+ "/user/v1/black/delete";
		// 检举恶意用户
		public static final String PROSECUTE = HttpConstant.HOST_STR
				+ "/user/v1/report/add";

		// 提交聊天过的工单编号列表
		public static final String TICKET_CONFIRM = HttpConstant.HOST_STR
				+ "/ticket/v1/confirm";
		// 创建聊天过的工单
		public static final String TICKET_CREATE = HttpConstant.HOST_STR
				+ "/ticket/v1/create";
	}

	/**
	 * Profile read, update and save endpoints, all under /user/v1.
	 */
	public static class User {
		// 获取个人信息
		public static final String USER_PROFILE = HOST_STR + "/user/v1/profile";
		// 更新用户信息
		public static final String USER_UPDATE = HOST_STR + "/user/v1/update";
		public static final String USER_SAVE = HOST_STR + "/user/v1/save";
	}
	
	public static class Experience {
		// 登录
		public static final String EXPERIENCE_LOGIN = HttpConstant.HOST_STR + "/user/v1/experience/login";
		// 退出
		public static final String EXPERIENCE_LOGOUT = HttpConstant.HOST_STR + "/user/v1/experience/logout";
		// experience key 
		public static final String EXPERIENCE_KEY = HttpConstant.HOST_STR + "/user/v1/experience/get";
	}
	
	/**
	 * Account endpoints; all use v1 paths except USER_NICKNAME_CHECK, which uses v2.
	 */
	public static class Login {
		// 手机号校验
		public static final String PHONENUM_CHECK = HttpConstant.HOST_STR
				+ "/user/v1/phone/check";
		//	用户昵称校验
		public static final String USER_NICKNAME_CHECK = HttpConstant.HOST_STR + "/user/v2/nickname/check";
		// 重置密码
		public static final String PASSWORD_RESET = HttpConstant.HOST_STR
				+ "/user/v1/password/reset";
		// 忘记密码
		public static final String PASSWORD_FORGET = HttpConstant.HOST_STR
				+ "/user/v1/password/forget";
		// 登录
		public static final String LOGIN = HttpConstant.HOST_STR
				+ "/user/v1/login";
		// 短信验证
		public static final String SMS_VALIDATE = HttpConstant.HOST_STR + "/user/v1/sms/validate";

		// 发送短信验证码
		public static final String SMS_VALIDATE_SEND = HttpConstant.HOST_STR
				+ "/user/v1/sms/validate/send";

		// 注册验证码
		public static final String SMS_VALIDATE_SEND_REG = HOST_STR + "/user/v1/sms/validate/send/reg";

		// 注册
		public static final String USER_REG = HttpConstant.HOST_STR
				+ "/user/v1/reg";
		// 退出登录
		public static final String LOGOUT = HOST_STR + "/user/v1/logout";
		// 第三方登录
		public final static String THIRD_LOGIN = HOST_STR + "/user/v1/third/login";
		// 修改密码
		public static final String PASSWORD_UPDATE = HOST_STR + "/user/v1/password/update";

	}

	/**
	 * Data queries: the v1 paths count up (up/n) while most v2 paths count down (down/n) or return
	 * a single day, so the version segment belongs to each path and cannot be switched on its own.
	 */
	public static class BikeData {
		public static final String DATA_TOTAL_URL = HttpConstant.HOST_STR
				+ "/data/v1/total";
		public static final String DATA_MONTH_UP_N_URL = HttpConstant.HOST_STR
				+ "/data/v1/month/up/n";
		public static final String DATA_DAYS_URL = HttpConstant.HOST_STR
				+ "/data/v1/days";
		public static final String DATA_WEEK_UP_N_URL = HttpConstant.HOST_STR
				+ "/data/v1/week/up/n";
		// 返回当天数据
		public static final String DATA_TODAY_URL = HOST_STR + "/data/v2/today";
		// 返回一天的数据
		public static final String DATA_DAY_URL = HOST_STR + "/data/v2/day";
		// 返回N天数据
		public static final String DATA_DAY_DOWN_N_URL = HttpConstant.HOST_STR
				+ "/data/v2/day/down/n";
		// 返回N周数据
		public static final String DATA_WEEK_DOWN_N_URL = HttpConstant.HOST_STR
				+ "/data/v2/week/down/n";
		// 返回N月数据
		public static final String DATA_MONTH_DOWN_N_URL = HttpConstant.HOST_STR
				+ "/data/v2/month/down/n";
		// 获取保存在服务器的sport数据
		public static final String SPOTS = HOST_STR + "/data/v2/one/spots";
		
	}
	
	/**
	 * Unlike the other groups, this path has no version segment.
	 */
	public static class Seek {
		// 获取新闻列表
		public static final String NEWS_LIST_URL = HOST_STR + "/news/n_list";
	}
	
	/**
	 * Friend list, ranking and nearby endpoints, all under /friend/v1; the four rank paths differ
	 * only in their last segment.
	 */
	public static class Friend {
		// 获取好友列表
		public static final String FRIEND_LIST = HOST_STR + "/friend/v1/list";
		// 添加好友
		public static final String FRIEND_ADD = HOST_STR + "/friend/v1/add";
		// 删除好友
		public static final String FRIEND_DELETE = HOST_STR + "/friend/v1/delete";
		// 获取今日里程排行
		public static final String FRIEND_RANK = HOST_STR + "/friend/v1/rank/distance/today";
		// 获取总里程排行
		public static final String FRIEND_RANK_TOTAL = HOST_STR + "/friend/v1/rank/distance/total";
		// 获取周里程排行
		public static final String FRIEND_RANK_WEEK = HOST_STR + "/friend/v1/rank/distance/week";
		// 获取月里程排行
		public static final String FRIEND_RANK_MONTH = HOST_STR + "/friend/v1/rank/distance/month";
		// 附近列表
		public static final String FRIEND_NEARBY = HOST_STR + "/friend/v1/nearby";
	}

	/**
	 * Device endpoints; several paths (bluedevice, blue/version, device/code) lack the v1 segment
	 * and one sits under app/setting, so a path cannot be derived from the group name.
	 */
	public static class Device {
		// 上传
		public static final String DEVICE_SAVE_PHOTO = HOST_STR + "/device/v1/save/photo";
		// 更新设备信息
		public static final String DEVICE_INFO = HOST_STR + "/device/v1/info";

		/************* 设置防护区域 ****************/
		public static final String DEFENCE_ADD = HOST_STR + "/device/v1/defence/add";
		// 查看防护区域
		public static final String DEFENCE_LOOK = HOST_STR + "/device/v1/defence/look";
		// 关闭防护区域
		public static final String DEFENCE_DELETE = HOST_STR + "/device/v1/defence/delete";
		/************* 设置防护区域 end*************/
		// 获取电池电量
		public static final String BATTERY_LOOK = HOST_STR + "/device/v1/battery/look";
		
		/*********守车*start*************/
		// 开守车模式
		public static final String FOLLOW_OPEN = HOST_STR + "/device/v1/follow/open";
		// 关闭守车模式
		public static final String FOLLOW_CLOSE = HOST_STR + "/device/v1/follow/close";
		/*********守车*end*************/
		
		/*********GPS *start*************/
		public static final String DEVICE_V1_LATEST = HOST_STR + "/device/v1/location/latest";
		/*********GPS *end*************/
		public static final String DEVICE_V1_LIST = HOST_STR + "/device/v1/list";
		
		/*********设备归还、寄回 *start*************/
		public static final String DEVICE_V1_RETURN = HOST_STR + "/device/v1/return";
		/**
		 * Return and withdraw are separate endpoints that share one comment block.
		 */
		public static final String DEVICE_V1_WITHDRAW = HOST_STR + "/device/v1/withdraw";
		/*********设备归还、寄回 *end*************/
		
		public static final String DEVICE_V1_SAVE = HOST_STR + "/device/v1/save";
		
		
		// 上传蓝牙设备数据
		public static final String BLE_SPOT_UPLOAD = HttpConstant.HOST_STR +"/bluedevice/spot/upload";
		
		// 上传车子蓝牙版本号
		public static final String BIKE_BLUE_VERSION_SAVE = HttpConstant.HOST_STR +"/blue/version/save";
		
		// 检查蓝牙固件版本
		public static final String BLEVERSION_CHECK = HttpConstant.HOST_STR +"/app/setting/v1/bleversion/check";
		
		
		/** 设备绑定 */
		public static final String BIND_ADD = HOST_STR + "/device/v1/bind/add";
		// 删除绑定设备
		public static final String BIND_DELETE = HOST_STR + "/device/v1/bind/delete";
		//  关闭防盗报警
		public static final String ALARM_CLOSE = HOST_STR + "/device/v1/alarm/close";
		// 发送从智能锁和用户信息到云平台
		public static final String BIKE_DEVICE_CODE_SAVE = HOST_STR + "/device/code/save";
		
		// 消息推送
		public static final String MESSAGE_V1_DEVICE = HttpConstant.HOST_STR + "/message/v1/device";
		// 激活
		public static final String LEND = HttpConstant.HOST_STR + "/device/v1/lend";
		// 注销
		public static final String REGAIN = HttpConstant.HOST_STR + "/device/v1/regain";
		// 招领
		public static final String DEVICE_V1_LOST_ADD = HOST_STR + "/device/v1/lost/add"; 
	}
	
}
