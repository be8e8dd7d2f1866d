/*
 * Receives Baidu Frontia push callbacks for the app: binding stores the push user and channel ids
 * in shared preferences, the tag-list callback brings the device's tags in line with the logged-in
 * user, and pass-through messages become notifications. onMessage routes each payload one of two
 * ways: text beginning with "{msgtype:0" becomes a DuanxinPushBean shown by showDuanxinNotify,
 * while a payload with no custom content becomes a chat MsgBean handed to showNotifyMessage and to
 * every handler in the static ehList. showNotifyMessage saves the message, then either updates the
 * recent-chat row or fetches the sender's profile over HTTP to create one, and only after that
 * posts a chat notification through showChatNotify when asked to. The remaining callbacks only
 * log.
 */
package cn.m1204k.android.hdxxt.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.ActListActivity;
import cn.m1204k.android.hdxxt.activity.chat.ChatActivity;
import cn.m1204k.android.hdxxt.activity.chat.RecentActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceAlbumActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceDongtaiActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceHuodongActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceSoundActivity;
import cn.m1204k.android.hdxxt.activity.space.SpaceVideoActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuHomeActivity;
import cn.m1204k.android.hdxxt.activity.stu.StuSearchInfoActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachHomeActivity;
import cn.m1204k.android.hdxxt.activity.teach.TeachSearchInfoActivity;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.DuanxinPushBean;
import cn.m1204k.android.hdxxt.beans.MsgBean;
import cn.m1204k.android.hdxxt.beans.RecentBean;
import cn.m1204k.android.hdxxt.util.HttpUtil;
import cn.m1204k.android.hdxxt.http.URLManage;
import cn.m1204k.android.hdxxt.util.L;
import cn.m1204k.android.hdxxt.util.MUtil;
import cn.m1204k.android.hdxxt.util.SharePreferenceUtil;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaPush;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push消息处理receiver：处理绑定、解绑、tag操作、透传消息及通知点击的回调。
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	public static final int NOTIFY_ID = 0;

	private static final String TAG = "PushMessageReceiver";

	/**
	 * These three fields are written only in onBind, once per bind callback; the two ids are also
	 * persisted to shared preferences there.
	 */
	private Context context;
	private String mChannelId;
	private String mUserId;

	/**
	 * Static, so every receiver instance sees the same list. When it holds any handler, a chat
	 * message is stored without a status-bar notification and then passed to each handler in list
	 * order; when it is empty, a notification is posted instead.
	 */
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();

	/**
	 * Of its five methods, this receiver calls only onMessage, passing the parsed chat MsgBean
	 * after showNotifyMessage has already saved it to the message database.
	 */
	public interface EventHandler {
		public void onMessage(MsgBean message);

		public void onBind(String method, int errorCode, String content);

		public void onNetChange(boolean isNetConnected);

		public void onNotify(String title, String content);

		public void onNewFriend(RecentBean newMsg);
	}

	/**
	 * 绑定请求的结果回调，保存百度推送的user id和channel id。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// Nothing here checks errorCode, so the ids are saved as reported for any bind result.
		mUserId = userId;
		mChannelId = channelId;
		this.context = context;
		// Persisting the ids makes them readable later through SharePreferenceUtil, independent of
		// this receiver instance's fields.
		SharePreferenceUtil spUtil = XxtApplication.getInstance().getmSpUtil();
		spUtil.setBaiduUserId(userId);
		spUtil.setBaiduChannelId(channelId);
		StringBuffer responseString = new StringBuffer();
		responseString.append("绑定成功" + "\n");
		responseString.append("errCode:" + errorCode);
		responseString.append("appid:" + appid + "\n");
		responseString.append("userId:" + userId + "\n");
		responseString.append("channelId:" + channelId + "\n");
		responseString.append("requestId" + requestId + "\n");
		Log.d(TAG, responseString.toString());
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		// A plain prefix match on the raw text: only a payload whose first characters are exactly
		// {msgtype:0, with no quotes or spaces, counts as an SMS-type push; anything else falls
		// through to the chat check.
		if (message.startsWith("{msgtype:0")) {// 发送短信
			// The sound plays only when the user's message-sound setting is on; the chat branch
			// repeats the same check.
			if (XxtApplication.getInstance().getmSpUtil().getMsgSound()) {
				XxtApplication.getInstance().getMediaPlayer().start();// 启动msg笛声
			}
			DuanxinPushBean dxBean = new DuanxinPushBean(message);
			showDuanxinNotify(dxBean);
		} else if (customContentString == null) {// 自定义内容为空，发送消息（聊天）
			MsgBean msgBean = new MsgBean(message);
			if (XxtApplication.getInstance().getmSpUtil().getMsgSound()) {
				XxtApplication.getInstance().getMediaPlayer().start();// 启动msg笛声
			}
			// Both home screens are tested independently, so either, both or neither may get the
			// new-chat flag.
			if (StuHomeActivity.stuActivity != null) {
				StuHomeActivity.stuActivity.setChatNew(true);// 学生首页存在时,点亮聊天记录
			}
			if (TeachHomeActivity.teachActivity != null) {
				TeachHomeActivity.teachActivity.setChatNew(true);// 教师首页存在时,点亮聊天记录
			}
			// With any handler registered, showNotifyMessage runs with false, so the message and
			// recent row are stored without a notification before each handler receives the bean;
			// with none, true makes it post a chat notification.
			if (ehList.size() > 0) {
				showNotifyMessage(msgBean, false);
				for (int i = 0; i < ehList.size(); i++) {
					ehList.get(i).onMessage(msgBean);// 有观察者消息到来通知内容输出接口
				}
			} else { // 没有观察者时发出通知，显示新消息到达
				showNotifyMessage(msgBean, true);
			}
		}

		// Logging runs for every payload, including ones neither branch handled.
		StringBuffer responseString = new StringBuffer();
		responseString.append("收到消息\n");
		responseString.append("内容是:" + customContentString + "\n");
		responseString.append("tags:");
		responseString.append("message:" + message + "\n");
		L.d(TAG, responseString.toString());
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		// Only logs; the notifications built in this class carry their own PendingIntents and do
		// not pass through here.
		StringBuffer responseString = new StringBuffer();
		responseString.append("通知被点击\n");
		responseString.append("title:" + title + "\n");
		responseString.append("description:" + description);
		responseString.append("customContentString:" + customContentString
				+ "\n");
		Log.d(TAG, responseString.toString());
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
		// Only logs the outcome of the setTags request sent from onListTags; errorCode is not
		// acted on.
		StringBuffer responseString = new StringBuffer();
		responseString.append("设置tag成功\n");
		responseString.append("errCode:" + errorCode);
		responseString.append("success tags:");
		// successTags and failTags are iterated without a null check, so both lists must be
		// non-null here.
		for (String tag : successTags) {
			responseString.append(tag + "\n");
		}
		responseString.append("fail tags:");
		for (String tag : failTags) {
			responseString.append(tag + "\n");
		}
		responseString.append("requestId" + requestId + "\n");
		Log.d(TAG, responseString.toString());
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param successTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> successTags, List<String> failTags, String requestId) {
		// Only logs the outcome of the deleteTags request sent from onListTags.
		StringBuffer responseString = new StringBuffer();
		responseString.append("删除tag成功\n");
		responseString.append("errCode:" + errorCode);
		responseString.append("success tags:");
		for (String tag : successTags) {
			responseString.append(tag + "\n");
		}
		responseString.append("fail tags:");
		for (String tag : failTags) {
			responseString.append(tag + "\n");
		}
		responseString.append("requestId" + requestId + "\n");
		Log.d(TAG, responseString.toString());
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		// Brings the device's push tags in line with the logged-in user: one tag each for user,
		// class and user type.
		XxtApplication app = XxtApplication.getInstance();
		FrontiaPush mPush = Frontia.getPush();
		// The user tag joins both values, e.g. usertype 1 and userid 57 give userid_1_57; with
		// classid 4 the other two are classid_4 and usertype_1.
		String userid = "userid_" + app.getUsertype() + "_" + app.getUserid();
		String classid = "classid_" + app.getmSpUtil().getClassid();
		String usertype = "usertype_" + app.getUsertype();
		//根据登录用户信息动态设置tag，缺少或不一致的添加，多余的删除
		String tag_userid = null;
		String tag_classid = null;
		String tag_usertype = null;
		List<String> addTagsStr = new ArrayList<String>();
		List<String> delTagsStr = new ArrayList<String>();
		// A null tag list is treated as empty, so all three tags are then added.
		if(tags != null ){
			// Each tag is sorted by prefix and any tag without one of the three prefixes is queued
			// for deletion; if a prefix occurs more than once, only the last such tag is kept for
			// comparison.
			for(String tag:tags){
				L.d(TAG, "tag = "+tag);
				if(tag.startsWith("userid_")){
					tag_userid = tag;
				}else if(tag.startsWith("classid_")){
					tag_classid = tag;
				}else if(tag.startsWith("usertype_")){
					tag_usertype = tag;
				}else{
					delTagsStr.add(tag);
				}
			}
		}
		// Each prefix is resolved the same way: missing means add, a different value means delete
		// the old one and add the new, equal means no change. Traced: existing userid_1_57,
		// classid_3, foo with class 4 and usertype 1 give delete foo, classid_3 and add classid_4,
		// usertype_1.
		if(tag_userid == null){
			addTagsStr.add(userid);
		}else if(!userid.equals(tag_userid)){
			delTagsStr.add(tag_userid);
			addTagsStr.add(userid);
		}
		
		if (tag_classid == null) {
			addTagsStr.add(classid);
		} else if (!classid.equals(tag_classid)) {
			delTagsStr.add(tag_classid);
			addTagsStr.add(classid);
		}

		if (tag_usertype == null) {
			addTagsStr.add(usertype);
		} else if (!usertype.equals(tag_usertype)) {
			delTagsStr.add(tag_usertype);
			addTagsStr.add(usertype);
		}
		// Each request goes out only when its list is non-empty; the results come back through
		// onSetTags and onDelTags.
		if(addTagsStr.size()>0){
			mPush.setTags(addTagsStr);
		}
		if(delTagsStr.size()>0){
			mPush.deleteTags(delTagsStr);
		}
	}

	/**
	 * 解绑的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// Only logs the unbind result; the stored push ids are left as they are.
		String responseString = "解绑成功\n";
		responseString += "errCode:" + errorCode;
		responseString += "requestId" + requestId + "\n";
		Log.d(TAG, responseString);
	}

	// 聊天消息显示通知栏
	private void showChatNotify(MsgBean message) {
		L.d( message.getName() + " : "+ message.getContent());

		// 实例化Notification，第一个参数图标，第二个参数提示文字，第三个参数系统时间
		XxtApplication application = XxtApplication.getInstance();
		int icon = R.drawable.ic_launcher;
		// Ticker and body share the text MUtil.msgTypeToStr builds from the message type and
		// content.
		CharSequence tickerText = MUtil.msgTypeToStr(message.getType(), message.getContent());
		long when = System.currentTimeMillis();
		// Uses the deprecated Notification constructor and setLatestEventInfo, which was removed
		// from the SDK at API 23.
		Notification notification = new Notification(icon, tickerText, when);
		// These flags are replaced, not combined, by the later assignment, so the posted
		// notification carries only FLAG_AUTO_CANCEL; the vibrate default is ORed into defaults
		// and survives.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.contentView = null;
		// 创建一个Intent
		Intent intent = new Intent(application, ChatActivity.class);
		// Extras do not count when Android compares PendingIntents: each notification takes its
		// own request code (its time), so each keeps its own "fromid".
		intent.putExtra("fromid", message.getFromid());

		// 当点击消息时就会向系统发送一个启动ChatActivity的意图
		PendingIntent contentIntent = PendingIntent.getActivity(application, (int) when,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 用上面的属性初始化Notification，并指定显示在哪个Activity中
		notification.setLatestEventInfo(application,
				message.getName(),
				tickerText, contentIntent);
		// Plain assignment drops FLAG_NO_CLEAR, so a tap or clear-all dismisses the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 发送该消息，该id用来区分通知用户消息，取一个独一无二的值：系统时间
		application.getNotificationManager().notify((int) System.currentTimeMillis(), notification);
	}

	// 短信类推送显示通知栏
	private void showDuanxinNotify(DuanxinPushBean dxBean) {
		XxtApplication application = XxtApplication.getInstance();

		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = dxBean.getMsg();
		String title = null;
		// The type code is a string compared with equals on the literal, so a null type safely
		// reaches the final else and gets the title 消息.
		if ("20".equals(dxBean.getType())) {// 系统活动
			title = "系统活动";
		} else if ("21".equals(dxBean.getType())) {// 短信
			title = "短信";
		} else if ("22".equals(dxBean.getType())) {// 作业
			title = "作业";
		} else if ("23".equals(dxBean.getType())) {// 评语
			title = "评语";
		} else if ("24".equals(dxBean.getType())) {// 成绩
			title = "成绩";
		} else if ("25".equals(dxBean.getType())) {// 班级相册
			title = "班级相册";
		} else if ("26".equals(dxBean.getType())) {// 班级活动
			title = "班级活动";
		} else if ("27".equals(dxBean.getType())) {// 班级动态
			title = "班级动态";
		} else if ("28".equals(dxBean.getType())) {// 声音
			title = "声音";
		} else if ("29".equals(dxBean.getType())) {// 视频
			title = "视频";
		} else if ("30".equals(dxBean.getType())) {// 系统消息
			title = "系统消息";
			// Only type 30 has effects beyond the notification: a MsgBean built from the push text
			// and time, with a current-millis string as its first argument, is saved to the
			// message database, and the text is stored as the system-message hint.
			MsgBean msg = new MsgBean(
					System.currentTimeMillis() + "",
					"0",
					XxtApplication.getInstance().getUserid() + "", 1, dxBean.getMsg(), dxBean.getTime(), 1,
					XxtApplication.getInstance().getUserid() + "", "系统消息",
					1);
			// /保存系统消息
			XxtApplication.getInstance().getMessageDB().saveMessage(msg);
			// /设置系统消息提示
			XxtApplication
					.getInstance()
					.getmSpUtil()
					.setSystemMessage(dxBean.getMsg());
		} else {// 消息
			title = "消息";
		}
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.contentView = null;
		Intent intent = null;
		// Types 21 to 24 share one screen chosen by user type: 0 opens the student search screen,
		// any other value the teacher one.
		if ("21".equals(dxBean.getType()) || "22".equals(dxBean.getType())
				|| "23".equals(dxBean.getType())
				|| "24".equals(dxBean.getType())) {// 短信、作业、评语、成绩
			if (XxtApplication.getInstance().getUsertype() == 0) {// 学生
				intent = new Intent(application, StuSearchInfoActivity.class);
			} else {// 老师
				intent = new Intent(application, TeachSearchInfoActivity.class);
			}
		} else if ("20".equals(dxBean.getType())) {// 系统活动
			intent = new Intent(application, ActListActivity.class);
		} else if ("25".equals(dxBean.getType())) {// 班级相册
			intent = new Intent(application, SpaceAlbumActivity.class);
		} else if ("26".equals(dxBean.getType())) {// 班级活动
			intent = new Intent(application, SpaceHuodongActivity.class);
		} else if ("27".equals(dxBean.getType())) {// 班级动态
			intent = new Intent(application, SpaceDongtaiActivity.class);
		} else if ("28".equals(dxBean.getType())) {// 声音
			intent = new Intent(application, SpaceSoundActivity.class);
		} else if ("29".equals(dxBean.getType())) {// 视频
			intent = new Intent(application, SpaceVideoActivity.class);
		} else if ("30".equals(dxBean.getType())) {// 系统消息
			intent = new Intent(application, RecentActivity.class);
		}
		// For a type outside 20 to 30, including null, no intent is chosen, so nothing is posted
		// even though a title was set; the sound in onMessage has already played.
		if (intent != null) {
			// As with chat, each notification takes its own request code, so that "21" and "22",
			// which open the same search screen, each keep their own "type".
			intent.putExtra("type", dxBean.getType());
			// 当点击消息时就会向系统发送一个启动对应Activity的意图
			PendingIntent contentIntent = PendingIntent.getActivity(
					application, (int) when, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// 用上面的属性初始化Notification，并指定显示在哪个Activity中
			notification.setLatestEventInfo(application, title, tickerText,
					contentIntent);
			// As in showChatNotify, this replaces the earlier flags, leaving auto-cancel only.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 发送该消息，该id用来区分通知用户消息，取一个独一无二的值：系统时间
			application.getNotificationManager().notify((int) System.currentTimeMillis(), notification);
		}
	}

	/**
	 * Stores an incoming chat message and keeps the recent-chat table current; createChatNotify
	 * only decides whether a status-bar notification follows. The notification always comes after
	 * the recent row is written, and on the HTTP path it arrives asynchronously, possibly after
	 * onMessage has returned.
	 */
	void showNotifyMessage(final MsgBean msg, final boolean createChatNotify) {
		// 1. 不在最近聊天列表：存消息，获取用户信息创建最近聊天对象并保存
		// 2. 已在最近聊天列表：存消息，更新最近聊天记录

		// 存消息
		XxtApplication.getInstance().getMessageDB().saveMessage(msg);
		// 测试收到的消息是不是已经在最近聊天列表了
		boolean inRecent = XxtApplication.getInstance().getRecentDB()
				.isExist(msg.getFromid());
		// isExist is keyed by the sender id, so further messages from a known sender skip the
		// network and only refresh that row's time and preview text.
		if (inRecent) {// 存在：更新最近聊天记录
			String str = MUtil.msgTypeToStr(msg.getType(), msg.getContent());
			XxtApplication.getInstance().getRecentDB()
					.upTimeMsg(msg.getFromid(), str);
			if (createChatNotify) {
				showChatNotify(msg);// 发送新消息通知
			}
		} else {
			// 不存在：创建最近聊天对象并保存
			String strURL = URLManage.getUserInfo();
			// The profile lookup is keyed by the sender id together with the sender's usertype.
			RequestParams params = new RequestParams();
			params.put("userid", msg.getFromid());
			params.put("usertype", msg.getUsertype() + "");
			// The response is handled asynchronously; onFailure does nothing, so after a failed
			// request the message stays saved but no recent row is created and no notification is
			// posted.
			HttpUtil.get(strURL, params, new JsonHttpResponseHandler() {
				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(JSONObject json) {
					try {
						int resultCode = json.getInt("resultcode");
						// Only resultcode 0 with a non-empty list creates a row; any other code or
						// an empty list leaves the message without a recent entry or notification.
						if (resultCode == 0) {
							JSONArray stuJSONArray = json.getJSONArray("list");
							if (stuJSONArray == null) {
								return;
							}
							if (stuJSONArray.length() > 0) {
								// 只取第一条
								RecentBean recentBean = null;
								// Only the first list entry is read; any others are ignored.
								JSONObject jo = (JSONObject) stuJSONArray
										.opt(0);
								if (jo != null) {
									recentBean = new RecentBean();
									// Usertype 0 profiles use the studentid and studentname keys,
									// any other usertype uses id and realname; the remaining
									// fields use the same keys in both branches, and the opt
									// getters give an empty string or 0 for a missing key.
									if (msg.getUsertype() == 0) {
										recentBean.setId(jo
												.optString("studentid"));
										recentBean.setName(jo
												.optString("studentname"));
										recentBean.setTime(System
												.currentTimeMillis());
										recentBean.setDevicetype(jo
												.optInt("devicetype"));
										recentBean.setMobile(jo
												.optString("mobile"));
										recentBean
												.setPhoto(jo.optString("photo"));
										recentBean.setMyid(XxtApplication.getInstance().getUserid() + "");
										recentBean.setBaidu_channelid(jo
												.optString("baidu_channelid"));
										recentBean.setBaidu_userid(jo
												.optString("baidu_userid"));
										recentBean.setUsertype(msg
												.getUsertype());
										recentBean.setNewmsg(msg.getContent());
										recentBean.setMyid(XxtApplication.getInstance().getUserid() + "");
									} else {
										recentBean.setId(jo.optString("id"));
										recentBean.setName(jo
												.optString("realname"));
										recentBean.setTime(System
												.currentTimeMillis());
										recentBean.setDevicetype(jo
												.optInt("devicetype"));
										recentBean.setMobile(jo
												.optString("mobile"));
										recentBean
												.setPhoto(jo.optString("photo"));
										recentBean.setMyid(XxtApplication.getInstance().getUserid() + "");
										recentBean.setBaidu_channelid(jo
												.optString("baidu_channelid"));
										recentBean.setBaidu_userid(jo
												.optString("baidu_userid"));
										recentBean.setUsertype(msg
												.getUsertype());
										recentBean.setNewmsg(msg.getContent());
										recentBean.setMyid(XxtApplication.getInstance().getUserid() + "");
									}
								}
								// The preview stored in the new row is the same formatted text the
								// known-sender path writes through upTimeMsg, replacing the raw
								// content set above.
								String str = MUtil.msgTypeToStr(msg.getType(),
										msg.getContent());
								recentBean.setNewmsg(str);
								XxtApplication.getInstance().getRecentDB()
										.saveRecent(recentBean);// 最近聊天数据库中添加记录
								if (createChatNotify) {
									showChatNotify(msg);// 发送新消息通知
								}
							}
						}
					} catch (Exception e) {
						// Any exception, including a missing resultcode or list key, is only
						// logged, so neither the recent row nor the notification is created.
						Log.e("hck", e.toString());
					}
				}

				// A top-level array response is ignored, giving the same outcome as a failed
				// request.
				@Override
				public void onSuccess(JSONArray response) {
				}

				@Override
				public void onFailure(Throwable e) {

				}
			});

		}
	}
}
