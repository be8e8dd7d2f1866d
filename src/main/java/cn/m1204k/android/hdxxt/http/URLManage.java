/*
 * Builds the full address of each server endpoint the app calls by appending a fixed path under
 * /hdxxt/MobileAp/ to one shared host string. Every method is static and returns a new
 * concatenation of HOST and its path. Callers such as CheckPushId pass the result to HttpUtil
 * together with their own RequestParams, so no address here carries query parameters.
 */
package cn.m1204k.android.hdxxt.http;

/**
 * Holds no instance state; only its static members are used.
 */
public class URLManage {
	/**
	 * HOST is computed once, when the class loads, by passing a base address to the at method of
	 * the util package's URLManage. That class shares this one's simple name, so it must be
	 * written with its fully qualified name here.
	 */
	public static final String HOST = cn.m1204k.android.hdxxt.util.URLManage.at("http://www.school-portal.example");

	public static String getLogin() {
		// Each path ends in .do, and the part before it is the server action name, here login.
		return HOST + "/hdxxt/MobileAp/login.do";
	}
	public static String getLogout() {
		return HOST + "/hdxxt/MobileAp/logout.do";
	}

	/**
	 * 获取学生的辅导员或导师或老师
	 * 
	 * @return
	 */
	public static String getTeacher() {
		return HOST + "/hdxxt/MobileAp/getTeacher.do";
	}

	/**
	 * 获取学生的班级
	 * 
	 * @return
	 */
	public static String getEcClassList() {
		return HOST + "/hdxxt/MobileAp/getEcClassList.do";
	}

	/**
	 * 根据班级id获取老师
	 * 
	 * @return
	 */
	public static String getTecherClassList() {
		// The method and the path share the spelling Techer; the path must match the server's
		// action name exactly, whatever the method is called.
		return HOST + "/hdxxt/MobileAp/getTecherClassList.do";
	}

	/**
	 * 根据班级id获取学生
	 * 
	 * @return
	 */
	public static String getStudentList() {
		return HOST + "/hdxxt/MobileAp/getStudentList.do";
	}

	/**
	 * 通过userid与usertype查询老师或学生具体信息
	 * 
	 * @return
	 */
	public static String getUserInfo() {
		// CheckPushId calls this with userid and usertype parameters to fetch the profile whose
		// push ids it compares with the device's.
		return HOST + "/hdxxt/MobileAp/getUserInfo.do";
	}

	/**
	 * 给单个老师发送短信
	 * 
	 * @return
	 */
	public static String sendTeacherSms() {
		// Sending to one teacher and sending to several use separate actions, sendTeacherSms and
		// sendTeacherGroupSms, and the student message endpoints are split the same way.
		return HOST + "/hdxxt/MobileAp/sendTeacherSms.do";
	}

	/**
	 * 给单个学生发送消息
	 * 
	 * @return
	 */
	public static String sendStudentMsg() {
		return HOST + "/hdxxt/MobileAp/sendStudentMsg.do";
	}

	/**
	 * 给多个学生发送消息
	 * 
	 * @return
	 */
	public static String sendStudentGroupMsg() {
		return HOST + "/hdxxt/MobileAp/sendStudentGroupMsg.do";
	}

	/**
	 * 按混合条件搜索学生
	 * 
	 * @return
	 */
	public static String searchInfo() {
		return HOST + "/hdxxt/MobileAp/searchInfo.do";
	}

	/**
	 * 给多个老师发送短信
	 * 
	 * @return
	 */
	public static String sendTeacherGroupSms() {
		return HOST + "/hdxxt/MobileAp/sendTeacherGroupSms.do";
	}

	/**
	 * 获取校历信息 普通班务群的活动
	 * 
	 * @return
	 */
	public static String getActList() {
		return HOST + "/hdxxt/MobileAp/getActList.do";
	}

	/**
	 * 获取班务群微空间列表
	 * 
	 * @return
	 */
	public static String getClassSpaceList() {
		return HOST + "/hdxxt/MobileAp/getClassSpaceList.do";
	}

	/**
	 * 发送班务群微空间
	 * 
	 * @return
	 */
	public static String sendClassSpaceLog() {
		return HOST + "/hdxxt/MobileAp/sendClassSpaceLog.do";
	}

	/**
	 * 删除班务群微空间
	 * 
	 * @return
	 */
	public static String delClassSpaceLog() {
		return HOST + "/hdxxt/MobileAp/delClassSpaceLog.do";
	}

	/**
	 * 取得班务群相册列表
	 * 
	 * @return
	 */
	public static String getClassAlbumList() {
		return HOST + "/hdxxt/MobileAp/getClassAlbumList.do";
	}

	/**
	 * 创建专辑
	 * 
	 * @return
	 */
	public static String addClassAlbum() {
		return HOST + "/hdxxt/MobileAp/addClassAlbum.do";
	}

	/**
	 * 删除专辑
	 * 
	 * @return
	 */
	public static String delClassAlbum() {
		return HOST + "/hdxxt/MobileAp/delClassAlbum.do";
	}

	/**
	 * 取得专辑照片列表
	 * 
	 * @return
	 */
	public static String getClassAlbumPhotoList() {
		return HOST + "/hdxxt/MobileAp/getClassAlbumPhotoList.do";
	}

	/**
	 * 删除专辑照片
	 * 
	 * @return
	 */
	public static String delClassAlbumPhoto() {
		return HOST + "/hdxxt/MobileAp/delClassAlbumPhoto.do";
	}

	/**
	 * 发布专辑照片
	 * 
	 * @return
	 */
	public static String addClassAlbumPhoto() {
		return HOST + "/hdxxt/MobileAp/addClassAlbumPhoto.do";
	}

	/**
	 * 上传头像
	 * 
	 * @return
	 */
	public static String uploadMyPhoto() {
		return HOST + "/hdxxt/MobileAp/uploadMyPhoto.do";
	}

	/**
	 * 获取版本
	 * 
	 * @return
	 */
	public static String getVersion() {
		return HOST + "/hdxxt/MobileAp/getVersion.do";
	}

	/**
	 * 获取班务群开放大学列表
	 * 
	 * @return
	 */
	public static String getClassAudioList() {
		return HOST + "/hdxxt/MobileAp/getClassAudioList.do";
	}

	/**
	 * 新建班务群开放大学列表
	 * 
	 * @return
	 */
	public static String addClassAudio() {
		return HOST + "/hdxxt/MobileAp/addClassAudio.do";
	}

	/**
	 * 忘记密码（密码以短信发到手机）
	 * 
	 * @return
	 */
	public static String getFindPass() {
		// The method name differs from the server action: getFindPass resolves to findPass.do, and
		// getChangePw below resolves to changePw.do.
		return HOST + "/hdxxt/MobileAp/findPass.do";
	}

	/**
	 * 修改密码
	 * 
	 * @return
	 */
	public static String getChangePw() {
		return HOST + "/hdxxt/MobileAp/changePw.do";
	}

	/**
	 * 学校通讯录：按角色分组的老师
	 * 
	 * @return
	 */
	public static String getCoprDeptTeacher() {
		return HOST + "/hdxxt/MobileAp/getCoprDeptTeacher.do";
	}

	/**
	 * 历史短信（按年月）
	 * 
	 * @return
	 */
	public static String getSearchHistorySms() {
		return HOST + "/hdxxt/MobileAp/getSearchHistorySms.do";
	}

	/**
	 * 学生刷卡记录
	 * 
	 * @return
	 */
	public static String getStudSignInfo() {
		return HOST + "/hdxxt/MobileAp/getStudSignInfo.do";
	}

	/**
	 * 发送聊天消息（服务器把消息推送给对方）
	 * 
	 * @return
	 */
	public static String sendChatMsg() {
		// Like every other method here, this returns the bare address; the message content is sent
		// separately by the caller.
		return HOST + "/hdxxt/MobileAp/sendChatMsg.do";
	}

}
