/*
 * Wraps one named, app-private SharedPreferences file with a typed getter and setter for each
 * stored setting: login flags, school and user details, push binding, message sound, system
 * message, credentials and learning-centre choices. Every setter writes through one shared Editor
 * and commits at once, so the value is on disk before the call returns. Getters read straight from
 * storage with a per-key default. The user id is the exception, since it is also cached in a
 * field.
 */
package cn.m1204k.android.hdxxt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreference操作类
 * 
 */
public class SharePreferenceUtil {
	private SharedPreferences sp;

	private String username;
	/**
	 * The cache belongs to this instance only, so once it holds a positive id, an id committed
	 * through another instance on the same file is not seen here.
	 */
	private int userid;

	/**
	 * Created once in the constructor and reused by every setter. Because each setter commits
	 * immediately, no uncommitted edits carry over between calls.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Shared by getMsgSound and setMsgSound; an absent value reads as true, so sound starts
	 * enabled.
	 */
	public static final String MESSAGE_SOUND_KEY = "message_sound";

	public SharePreferenceUtil(Context context, String name) {
		// Instances built with the same name read and write the same preference file.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 设置登录状态
	 * 
	 */
	public void setLogin(boolean islogined) {
		editor.putBoolean("login", islogined);
		// commit() writes synchronously, and every setter below follows the same put-then-commit
		// pattern.
		editor.commit();
	}

	/**
	 * 获取登录状态
	 * 
	 */
	public boolean getLogin() {
		return sp.getBoolean("login", false);
	}

	/**
	 * 设置首次登录状态
	 * 
	 */
	public void setFirst(boolean isFirst) {
		editor.putBoolean("first", isFirst);
		editor.commit();
	}

	/**
	 * 获取首次登录状态
	 * 
	 */
	public boolean getFirst() {
		// Defaults to true, so a fresh install counts as a first login until setFirst(false) is
		// stored.
		return sp.getBoolean("first", true);
	}

	/**
	 * 保存学校帐号
	 */
	public void setCorpaccount(String corpaccount) {
		editor.putString("corpaccount", corpaccount);
		editor.commit();
	}

	/**
	 * 获取学校帐号
	 */
	public String getCorpaccount() {
		// Absent string settings read as the empty string, not null.
		return sp.getString("corpaccount", "");
	}

	/**
	 * 保存学校名称
	 * 
	 */
	public void setCorpname(String corpname) {
		editor.putString("corpname", corpname);
		editor.commit();
	}

	/**
	 * 获取学校名称
	 */
	public String getCorpname() {
		return sp.getString("corpname", "");
	}

	/**
	 * 保存姓名
	 * 
	 */
	public void setRealname(String realname) {
		editor.putString("realname", realname);
		editor.commit();
	}

	/**
	 * 获取姓名
	 */
	public String getRealname() {
		return sp.getString("realname", "");
	}

	/**
	 * 保存用户id
	 * 
	 */
	public void setUserid(int userid) {
		// Updating the field along with storage keeps getUserid from returning an older cached id.
		this.userid = userid;
		editor.putInt("userid", userid);
		editor.commit();
	}

	/**
	 * 获取用户id
	 * 
	 */
	public int getUserid() {
		// Storage is read only while the field is zero or negative; a missing key gives -1 and is
		// read again next call. Once positive, the field is returned; setUserid sets both.
		if (userid <= 0) {
			userid = sp.getInt("userid", -1);
		}
		return userid;
	}

	/**
	 * 保存用户类型
	 * 
	 * @param usertype
	 */
	public void setUsertype(int usertype) {
		editor.putInt("usertype", usertype);
		editor.commit();
	}

	/**
	 * 获取用户类型
	 * 
	 */
	public int getUsertype() {
		// -1 means no user type has been saved; user level uses the same default.
		return sp.getInt("usertype", -1);
	}

	/**
	 * 保存班级id
	 * 
	 * @param classid
	 */
	public void setClassid(String classid) {
		editor.putString("classid", classid);
		editor.commit();
	}

	/**
	 * 获取班级id
	 * 
	 */
	public String getClassid() {
		return sp.getString("classid", "");
	}

	/**
	 * 保存用户等级
	 * 
	 */
	public void setUserlevel(int userlevel) {
		editor.putInt("userlevel", userlevel);
		editor.commit();
	}

	/**
	 * 获取用户等级
	 */
	public int getUserlevel() {
		return sp.getInt("userlevel", -1);
	}

	/**
	 * 保存头像地址
	 */
	public void setHeadImg(String head_image) {
		// Stored under the key "photo", which differs from the method name.
		editor.putString("photo", head_image);
		editor.commit();
	}

	/**
	 * 获取头像地址
	 */
	public String getHeadImg() {
		return sp.getString("photo", "");
	}

	/**
	 * 保存百度帐号Id
	 */
	public void setBaiduUserId(String baiduUserId) {
		editor.putString("baiduUserId", baiduUserId);
		editor.commit();
	}

	/**
	 * 获取百度帐号Id
	 */
	public String getBaiduUserId() {
		return sp.getString("baiduUserId", "");
	}

	/**
	 * 保存百度频道Id
	 */
	public void setBaiduChannelId(String channelId) {
		// Stored under "channelId" and read back by getChannelId, which lacks the Baidu prefix.
		editor.putString("channelId", channelId);
		editor.commit();
	}

	/**
	 * 获取百度频道Id
	 */
	public String getChannelId() {
		return sp.getString("channelId", "");
	}

	/**
	 * 保存是否绑定百度推送状态
	 */
	public void setBaiduPush(boolean isBaiduPush) {
		editor.putBoolean("isBaiduPush", isBaiduPush);
		editor.commit();
	}

	/**
	 * 获取是否绑定百度推送状态
	 */
	public boolean getBaiduPush() {
		return sp.getBoolean("isBaiduPush", false);
	}

	/**
	 * 是否已启用新消息提示音
	 * 
	 */
	public boolean getMsgSound() {
		return sp.getBoolean(MESSAGE_SOUND_KEY, true);
	}

	/**
	 * 设置新消息提示音
	 * 
	 */
	public void setMsgSound(boolean isChecked) {
		editor.putBoolean(MESSAGE_SOUND_KEY, isChecked);
		editor.commit();
	}

	/**
	 * 设置系统消息
	 * @param systemMessage
	 */
	public void setSystemMessage(String systemMessage) {
		editor.putString("SystemMessage", systemMessage);
		editor.commit();
	}
	/**
	 *  获取系统消息
	 */
	public String getSystemMessage() {
		// An absent value returns fixed placeholder text instead of an empty string.
		return sp.getString("SystemMessage", "暂无系统消息");
	}

	/**
	 * 保存登录手机号
	 */
	public void setMobile(String mobile) {
		editor.putString("mobile", mobile);
		editor.commit();
	}

	/**
	 * 获取登录手机号
	 */
	public String getMobile() {
		return sp.getString("mobile", "");
	}

	/**
	 * 保存登录密码
	 */
	public void setPassWord(String passWord) {
		editor.putString("password", passWord);
		editor.commit();
	}

	/**
	 * 获取登录密码
	 */
	public String getPassWord() {
		return sp.getString("password", "");
	}

	/**
	 * 保存学习中心的年级
	 */
	public void setLearnInClass(int learnInClass) {
		editor.putInt("learnInClass", learnInClass);
		editor.commit();
	}

	/**
	 * 获取学习中心的年级
	 */
	public int getLearnInClass() {
		// Learning-centre grade and textbook default to 0, unlike the -1 used for the other
		// integer settings.
		return sp.getInt("learnInClass", 0);
	}

	/**
	 * 保存学习中心的教材
	 */
	public void setLearnjc(int learnjc) {
		editor.putInt("learnjc", learnjc);
		editor.commit();
	}

	/**
	 * 获取学习中心的教材
	 */
	public int getLearnjc() {
		return sp.getInt("learnjc", 0);
	}
}
