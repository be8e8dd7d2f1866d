package cn.m1204k.android.hdxxt.util;

public class URLManage {
	private static String HOST = at("http://www.school-platform.example/hdxxt/mobileinf/");

	/**
	 * 服务器设置：系统属性 hdxxt.server（如 http://127.0.0.1:8080）设了时，代替代码中写定的主机
	 */
	public static String at(String url) {
		String server = System.getProperty("hdxxt.server");
		return server == null ? url : url.replaceFirst("^http://[^/]+", server);
	}
	
	
	
	/**
	 * 登录
	 * @return 
	 */
	public static String getLogin()
	{
		return HOST + "login.do";
	}
	
	/**
	 * 忘记密码
	 * @return
	 */
	public static String getFindPwd()
	{
		return HOST + "forgotpwd.do";
	}
	/**
	 * 版本更新
	 * @return
	 */
	public static String getVersion()
	{
		return at("http://www.school-platform.example/hdxxt/MobileAp/getVersion.do");
	}
	
	/**
	 * 首页列表
	 * @return
	 */
	public static String  getfirstimage()
	{
		
		return HOST + "getpropagandapic.do";
	}
	
	/**
	 * 群组
	 * @return
	 */
	public static String getClassList()
	{
		return HOST + "getclasslistofteacher.do";
	}
	
	
	/**
	 * 通信录
	 * @return
	 */
	public static String getPhoneBook()
	{
		return HOST + "getaddressbook.do";
	}
	
	
	/**
	 * 教师发短信
	 * @return
	 */
	public static String sendTeacherSms()
	{
		return HOST + "sendteachersms.do";
	}
	
	/**
	 * 发件箱
	 * @return
	 */
	public static String querySmsInfo()
	{
		return HOST + "querysmsinfo.do";	
	}
	
	/**
	 * 消息详情
	 * @return
	 */
	public static String getSmsViaSender()
	{
		return HOST + "getsmsviasender.do";
	}
	
	/**
	 * 我的留言
	 * @return
	 */
	public static String getStudentList()
	{
		return HOST + "getstudentlist.do";
	}
	
	
	/**
	 * 学生留言回复
	 * @return
	 */
	public static String sendStudentMsg()
	{
		return HOST + "sendstudentmsg.do";
	}
	
	
	/**
	 * 电子留言板 展示接口
	 * @return
	 */
	public static String getEcClassList()
	{
		return HOST + "getecclasslist.do";
	}
	
	
	/**
	 * 教师 发 电子留言板 信息 
	 * @return
	 */
	public static String sendGroupSmsOfTeacher()
	{
		return HOST+ "sendgroupsmsofteacher.do";
	}
	
	
	/**
	 * 学生 发 电子留言板信息
	 * @return
	 */
	public static String sendGroupMsgOfStudent()
	{
		return HOST+"sendgroupmsgofstudent.do";
	}
	
	
	
	
	/**
	 * 班级秀 媒体列表接口
	 * @return
	 */
	public static String getMediaList()
	{
		return HOST+"getmedialistofclass.do";
	}
	
	
	/**
	 * 上传照片 和 视频接口
	 * @return
	 */
	public static String uploadMediaFile()
	{
		return HOST+"uploadmediafile.do";
	}
	/**
	 * 班级秀投票
	 * @return
	 */
	public static String prizeClassMedia()
	{
		return HOST+"prizeclassmedia.do";
	}
	
	/**
	 *  班级秀，删除上传文件
	 * @return
	 */
	public static String delMdeiaFile()
	{
		return HOST+"delmdeiafile.do";
	}
	
	
	/**
	 * 相册列表
	 * @return
	 */
	public static String getClassAlbumList()
	{
		return HOST+"getclassalbumlist.do";
	}
	
	/**
	 * 创建相册
	 * @return
	 */
	public static String createAlbumOfClass()
	{
		return HOST+"createalbumofclass.do";
	}
	
	/**
	 * 删除相册
	 * @return
	 */
	public static String delAlbumOfClass()
	{
		return HOST+"delalbumofclass.do";
	}
	
	
	/**
	 * 图片列表
	 * @return
	 */
	public static String getPhotoList()
	{
		return HOST+"getphotolistofalbum.do";
	}
	
	/**
	 * 上传图片
	 * 
	 * @return
	 */
	public static String uploadAlbumPhoto()
	{
		return HOST+"uploadalbumphoto.do";
	}
	
	
	/**
	 * 投票
	 * @return
	 */
	public static String prizeClassAlbum()
	{
		return HOST+"prizeclassalbum.do";
	}
	
	/**
	 * 删除图片
	 * @return
	 */
	public static String delAlbumPhoto()
	{
		return HOST+"delalbumphoto.do";
	}
	
	
	/**
	 * 应用列表
	 * @return
	 */
	public static String getAppList()
	{
		return HOST + "getapplist.do";
	}
	
	
	
	/**
	 * EFD 接入调用的token;
	 * @return
	 */
	public static String getEFDAppToken()
	{
		return at("http://www.school-platform.example/hdxxt/efd_api/getAppToken.do");
	}
	
	
	
	/**
	 * 自定义海报
	 * @return
	 */
	public static String getActivityPoster()
	{
		return HOST + "getactivityposter.do";
	}
	
	
	/**
	 * 活动接口
	 * @return
	 */
	public static String getActivityList()
	{	return HOST + "getactivitylist.do";	
	}
	
	
	
	/**
	 * 美化班级调用的接口
	 * @return
	 */
	public static String getCircleByClass(){
		return HOST + "circlebyclass.do";	
	}
	
	/**
	 * 上传背景 页面 调用的接口
	 * @return
	 */
	public static String circleForUpload()
	{
		return HOST + "circleforupload.do";
	}
	
	
	
	/**
	 * 一对一美化 背景 调用 的接口
	 * @return
	 */
	public static String circleByPeople()
	{
		return HOST +"circlebypeople.do";
	}
	
	
	/**
	 *  最佳奶爸 报名首页
	 * @return
	 */
	public static String signUpMain()
	{
		return HOST +"signupmain.do";
	
	}
	
	
	/**
	 * 最佳奶爸 报名 详情
	 * @return
	 */
	public static String greatAvatar()
	{
		return HOST+"greatavatar.do";
	}
	
	
	/**
	 * 最佳奶爸 上传的文件
	 * @return
	 */
	public static String greatFile()
	{
		return HOST+"greatfile.do";
	}
	
	
	/**
	 * 最佳奶爸 报名提交信息
	 * @return
	 */
	public static String greatSignUp()
	{
		return HOST+"greatsignup.do";
	}
	
	
	/**
	 * 删除 最佳奶爸上传的文件信息
	 * @return
	 */
	public static String delataTtachment()
	{
		return HOST+"delatattachment.do";
	}
	
	
	/**
	 * 搜索 投票 页面 接口
	 * @return
	 */
	
	public static String voteMain()
	{
		return HOST+"votemain.do";
	}
	
	
	/**
	 * 热门页面 的按照名称查询的接口 
	 * @return
	 */
	public static String searchByName()
	{
		return HOST+"searchbyname.do";
	}
	
	
	/**
	 * 热门页面  按照 城市进行搜索
	 * @return
	 */
	public static String searchByCity()
	{
		return HOST  +"searchbycity.do"; 
	}
	
	
	public static String userVote()
	{
		return HOST  +"uservote.do";
	}
	
	
	/**
	 * 最佳奶爸活动结果
	 * @return
	 */
	public static String  resultForGreat()
	{
		return HOST  +"result4great.do";
	}
	
	
	/**
	 * 上传头像
	 * @return
	 */
	public static String uploadAvatar()
	{
		return HOST  +"uploadmyavatar.do";
	}
	
	/**
	 * 修改密码
	 * @return
	 */
	public static String changePwd()
	{
		return HOST  +"changepwd.do";
	}
	
	
	/**
	 * 退出
	 * @return
	 */
	public static String getLogout()
	{
		return HOST  +"logout.do";
	}
}
