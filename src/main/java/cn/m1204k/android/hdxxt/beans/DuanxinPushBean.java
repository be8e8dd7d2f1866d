package cn.m1204k.android.hdxxt.beans;

import org.json.JSONObject;

/**
 * 短信类推送（透传消息以 {msgtype:0 开头）：{msgtype:0,type:"21",msg:"内容",time:毫秒}。
 * type：20 系统活动，21 短信，22 作业，23 评语，24 成绩，25 班级相册，26 班级活动，27 班级动态，28 声音，29 视频，30 系统消息
 */
public class DuanxinPushBean {

	private String type;
	private String msg;
	/**
	 * 发送时间（毫秒），推送中没有时为收到的时间
	 */
	private long time;

	public DuanxinPushBean(String message) {
		JSONObject jo;
		try {
			jo = new JSONObject(message);
		} catch (Exception e) {
			jo = new JSONObject();
		}
		type = jo.optString("type");
		msg = jo.optString("msg");
		time = jo.optLong("time", System.currentTimeMillis());
	}

	public String getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	public long getTime() {
		return time;
	}
}
