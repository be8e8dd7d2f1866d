/*
 * Holds process-wide state: the logged-in user, the device id, the download folders, the
 * preferences helper, lazily opened databases, the notification sound and the face map. onCreate
 * stores the instance, initializes ImageLoader and picks the download root before restoring the
 * last user from preferences. That order matters because setUserid builds userFolder from
 * downFolder. The static strings userid and userFolder are updated by setUserid together with
 * mUserid.
 */
package cn.m1204k.android.hdxxt.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.m1204k.android.hdxxt.db.DataCacheDB;
import cn.m1204k.android.hdxxt.db.MessageDB;
import cn.m1204k.android.hdxxt.db.RecentDB;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.SharePreferenceUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本B的全局状态：登录用户、配置、数据库、通知与提示音
 */
public class XxtApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null until the Application has been created.
	 */
	private static XxtApplication instance;

	public static final String SP_FILE_NAME = "hdxxt_sp";

	/** 本机串号，登录时上报 */
	public static String imei;
	/** 下载文件的根目录 */
	public static String downFolder;
	/** 当前用户id（字符串） */
	public static String userid = "";
	/** 当前用户的下载目录：downFolder + userid + "/" */
	public static String userFolder;

	/** 选择的联系人：id 与姓名 */
	public ArrayList<String> userids = new ArrayList<String>();
	public ArrayList<String> names = new ArrayList<String>();

	private int mUserid;
	private int mUsertype;
	/** 0 不允许参与活动 1 允许参加活动 2 不需要审核，登录直接展示签到码 */
	private int hasPartIn = 1;
	/** 优惠公告是否开放（1 开放） */
	private int actopened;

	private SharePreferenceUtil mSpUtil;
	private DataCacheDB dataCacheDB;
	private MessageDB messageDB;
	private RecentDB recentDB;
	private MediaPlayer mediaPlayer;
	private Map<String, Integer> faceMap = new HashMap<String, Integer>();

	public static XxtApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 各界面用 ImageLoader.getInstance().displayImage 显示图片，须先初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mSpUtil = new SharePreferenceUtil(this, SP_FILE_NAME);
		File root = getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so the public
		// storage root is used instead; either way the path ends with "/hdxxt/".
		downFolder = (root != null ? root : Environment.getExternalStorageDirectory()).getPath() + "/hdxxt/";
		// mkdirs creates any missing parent folders and returns false without error when the
		// folder already exists.
		new File(downFolder).mkdirs();
		// 上次登录的用户（离线进入与自动登录用）
		setUserid(mSpUtil.getUserid());
		setUsertype(mSpUtil.getUsertype());
		// getDeviceId needs the phone-state permission; without it the SecurityException is caught
		// and imei is left empty.
		try {
			imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			imei = "";
		}
	}

	public int getUserid() {
		return mUserid;
	}

	public void setUserid(int userid) {
		// Example: 42 sets userid to "42" and userFolder to downFolder + "42/"; downFolder must
		// already be set when this runs.
		mUserid = userid;
		XxtApplication.userid = String.valueOf(userid);
		userFolder = downFolder + XxtApplication.userid + "/";
	}

	public int getUsertype() {
		return mUsertype;
	}

	public void setUsertype(int usertype) {
		mUsertype = usertype;
	}

	public int getHasPartIn() {
		return hasPartIn;
	}

	public void setHasPartIn(int hasPartIn) {
		this.hasPartIn = hasPartIn;
	}

	public int getActopened() {
		return actopened;
	}

	public void setActopened(int actopened) {
		this.actopened = actopened;
	}

	public SharePreferenceUtil getmSpUtil() {
		return mSpUtil;
	}

	/**
	 * 网页的地址前缀（以 / 结尾），后接 checklogin.do 等
	 */
	public String getIPURL() {
		return URLManage.HOST + "/hdxxt/";
	}

	/**
	 * Created on first use and then reused; synchronized so threads calling at the same moment get
	 * one shared instance, as with the two getters below.
	 */
	public synchronized DataCacheDB getDataCacheDB() {
		if (dataCacheDB == null) {
			dataCacheDB = new DataCacheDB(this);
		}
		return dataCacheDB;
	}

	public synchronized MessageDB getMessageDB() {
		if (messageDB == null) {
			messageDB = new MessageDB(this);
		}
		return messageDB;
	}

	public synchronized RecentDB getRecentDB() {
		if (recentDB == null) {
			recentDB = new RecentDB(this);
		}
		return recentDB;
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 新消息提示音（系统默认通知音）
	 */
	public synchronized MediaPlayer getMediaPlayer() {
		// MediaPlayer.create returns null when the player cannot be prepared; nothing is cached
		// then, and the next call tries again.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI);
		}
		return mediaPlayer;
	}

	/**
	 * 表情：[名称] 对应的图片
	 */
	public Map<String, Integer> getFaceMap() {
		// Returns the map itself, not a copy, so a change made by one caller is seen by all; it
		// starts empty.
		return faceMap;
	}
}
