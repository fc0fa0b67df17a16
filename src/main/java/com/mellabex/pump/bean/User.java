/*
 * A single mutable bean serves as friend record, search result, phone contact, chat line and
 * recent-message entry. Each use fills only the fields it needs. The static lists are process-wide
 * caches shared by the screens. Their owners clear and refill them; SeekFm, for instance, clears a
 * list before filling it from a reply.
 */
package com.mellabex.pump.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One person or one message row: friends, phone contacts, chat messages and recent-message
 * entries all use this bean. String fields start as "" (callers test them with equals("")).
 */
public class User {
	/**
	 * These lists are not synchronized; they are filled and read from UI-thread callbacks.
	 */
	public static List<User> shop_list = new ArrayList<User>();// 商友
	public static List<User> own_list = new ArrayList<User>();// 自己的资料（0或1条）
	public static List<User> contacts = new ArrayList<User>();// 手机通讯录
	public static List<User> contacts_list = new ArrayList<User>();// 通讯录中的商友
	public static List<User> msg_list = new ArrayList<User>();// 最近消息
	public static List<User> name_list = new ArrayList<User>();// 姓名查找结果
	public static List<User> job_list = new ArrayList<User>();// 职位查找结果
	public static List<User> mate_list = new ArrayList<User>();// 同事
	public static List<User> school_list = new ArrayList<User>();// 校友

	private String name = "";
	private String mobile = "";
	private String userId = "";
	private String pic = "";
	private String time = "";
	private String content = "";
	private boolean comMeg;// true 收到的消息
	private int msg_type;// 0文本 1图片 2语音
	private String msgType = "";// 最近消息类型 "1"加好友 "2"聊天 "3"查看联系方式 "4"已同意
	private String flag = "";
	private String rencent_msg_type = "";// 最近消息显示的文字
	private int seekType;// -1非法 0自己 1已是好友 2未是好友
	private String jobType = "";// 公司
	private String school = "";
	private String sortKey = "";

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Named with get rather than is; true marks a line received from the peer, false one sent by
	 * this user.
	 */
	public boolean getComMeg() {
		return comMeg;
	}
	public void setComMeg(boolean comMeg) {
		this.comMeg = comMeg;
	}
	public int getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}
	/**
	 * Not msg_type: this is the push kind string set by PushMessageReceiver, while chat lines
	 * leave it "".
	 */
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getFlag() {
		return flag;
	}
	/**
	 * On a recent entry this is the chat push's flag: "1" picture, "2" voice, anything else text.
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getRencent_msg_type() {
		return rencent_msg_type;
	}
	public void setRencent_msg_type(String rencent_msg_type) {
		this.rencent_msg_type = rencent_msg_type;
	}
	public int getSeekType() {
		return seekType;
	}
	/**
	 * Values follow the field's comment, -1 through 2; nothing here checks the range.
	 */
	public void setSeekType(int seekType) {
		this.seekType = seekType;
	}
	public void setJobType(String jobType) {
		this.jobType = jobType;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
