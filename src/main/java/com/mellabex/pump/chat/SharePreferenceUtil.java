/*
 * Stores settings and session values in a private SharedPreferences file named by the caller. Each
 * setter writes through one editor made in the constructor and commits at once, so the value is
 * saved before the setter returns. Each getter reads the file with a fixed default for an absent
 * key. The id value is the exception: it lives only in this object's field.
 */
package com.mellabex.pump.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	private SharedPreferences sp;
	/**
	 * Created once and reused by every setter; each put is followed by its own commit, so no
	 * setter leaves pending edits for a later call to flush.
	 */
	private SharedPreferences.Editor editor;
	
	public static final String MESSAGE_NOTIFY_KEY = "message_notify";
	public static final String MESSAGE_SOUND_KEY = "message_sound";
	public static final String SHOW_HEAD_KEY = "show_head";
	/**
	 * What getFlag gives before setFlag has stored a "flag".
	 */
	private String flag = "0";
	/**
	 * Held only in memory: setId and getId never touch the preferences file, so each new instance
	 * starts with null.
	 */
	private String id;
	
	
	public SharePreferenceUtil(Context context, String file) {
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public String getFlag(){
		return sp.getString("flag", flag);
	}
	
	public void setFlag(String flag){
		editor.putString("flag", flag);
		// commit writes synchronously and returns a success flag, which these setters ignore.
		editor.commit();
	}
	
	public String getPic(){
		return sp.getString("pic", "");
	}
	
	public void setPic(String pic){
		editor.putString("pic", pic);
		editor.commit();
	}
	
	public String getId(){
		return id;
	}
	

	
	public void setId(String id){
		this.id = id;
	}
	
	
	public void setAppId(String appid){
		editor.putString("appid", appid);
		editor.commit();
		
	}
	
	public String getAppId(){
		return sp.getString("appid","");		
	}
	
	public void setTokenId(String tokenId){
		editor.putString("tokenid", tokenId);
		editor.commit();
		
	}
	
	public String getTokenId(){
		return sp.getString("tokenid","");		
	}
	
	
	public void setMobile(String mobile){
		editor.putString("mobile", mobile);
		editor.commit();	
	}
	
	
	public String getMobile(){
		// mobile and nick default to non-empty values, so an empty-string check cannot tell that
		// nothing was stored for them, unlike most other string getters here.
		return sp.getString("mobile","10000000000");	
	}
	
	public void setChannelId(String ChannelId){
		editor.putString("ChannelId", ChannelId);
		editor.commit();
		
	}
	
	public String getChannelId(){
		return sp.getString("ChannelId","");		
	}
	
	public void setNick(String nick){
		editor.putString("nick", nick);
		editor.commit();
		
	}
	
	public String getNick(){
		return sp.getString("nick","SampleUser");		
	}
	
	
	public void setTag(String tag){
		editor.putString("tag", tag);
		editor.commit();
		
	}
	
	public String getTag(){
		return sp.getString("tag","");		
	}
	
	
	
	public void setPushId(String pushId){
		editor.putString("pushid",pushId);
		editor.commit();
		
	}
	
	public String getPushId(){
		return sp.getString("pushid","");		
	}
	
	
	
	
	/**
	 * Both boolean settings read false until a setter has stored them.
	 */
	public boolean getMsgNotify(){
		return sp.getBoolean(MESSAGE_NOTIFY_KEY, false);
	}
	
	public void setMsgNotify(boolean isChecked){
		editor.putBoolean(MESSAGE_NOTIFY_KEY, isChecked);
		editor.commit();
	}
	
	public void setLogin(boolean isLogin){
		editor.putBoolean("isLogin", isLogin);
		editor.commit();
	}
	public boolean getLogin(){
		return sp.getBoolean("isLogin", false);
	}
}
