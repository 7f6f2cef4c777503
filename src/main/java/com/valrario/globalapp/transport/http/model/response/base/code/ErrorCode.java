/*
 * Enum pairing error conditions with a numeric code and a description. VOLLEY_ERROR and DATA_ERROR
 * use the no-argument constructor, so they keep code 0 and an empty description. Both setters
 * change the single shared enum constant, so a value set through one reference is seen by every
 * user of that constant.
 */
package com.valrario.globalapp.transport.http.model.response.base.code;

public enum ErrorCode {
	SERVER_CRASH(1004, "请求错误"),
	VOLLEY_ERROR,
	DATA_ERROR,
	SERVER_ERROR(-1, "请求错误"),
	NETWORK_ERROR(-100, ""),
	INTERNAL_ERROR(700, "程序内部异常"),
	UPLOAD_FILE_TOO_LARGE(701, "上传的文件太大，一般限制在5M"),
	COOKIE_INVALID_BIKE(703, "没有Bike登录凭证，登录失败"),
	COOKIE_INVALID_NOBIKE(704, "Bike登录凭证失效"),
	COOKIE_INVALID_NOPASS(705, "没有PASS登录凭证，登录失败"),
	COOKIE_INVALID(706, "登录凭证验证失败"),
	EXPERIENCE_INVALIDATE(708, "体验账号失效"),
	USER_ILLEGAL(710, "非法用户刷新Token"),
	
	UPLOAD_FILE_TYPE_ILLEGAL(713, "非法图片类型上传，或非图片类型的文件上传"),
	UPLOAD_FILE_EMPTY(714, "上传的图片不能为空"),
	UPLOAD_FILE_FAILED(711, "上传图片失败，内部程序异常"),
	SENSITIVE_WORD(715, "内容含有敏感词"),

	
	FORZEN_CANNOT_LOGIN(720, "冻结状态，账号冻结，不允许登陆"),
	FORZEN_CANNOT_PUBLISH_MODIFY_REMOVE(721, "冻结状态，屏蔽发布和修改和删除"),
	FORZEN_CANNOT_CHAT(722, "冻结状态，屏蔽聊天"), 
	FORZEN_CANNOT_COMMENT(723, "冻结状态，冻结状态，禁止评论");

	private int code = 0;
	private String desc = "";
	
	private ErrorCode() {
	}
	
	private ErrorCode(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Returns this so calls can be chained; for example, DATA_ERROR.setCode(500).getCode() yields
	 * 500.
	 */
	public ErrorCode setCode(int code) {
		this.code = code;
		return this;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
