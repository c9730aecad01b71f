/*
 * Request addresses for the app's server calls, all held as compile-time string constants. Most
 * are relative paths beginning with a slash, grouped by prefix: login and registration under
 * /interface/, one member call under /mobile/member/, one payment return under /netpay/, and book,
 * payment and question-and-answer calls under /mobile/bookshop/. These only form a request once a
 * host is put in front. The five entries that begin with http are complete addresses spread over
 * three different hosts, so putting a host in front of them would give a broken address.
 */
package com.obdera.chinaacc.ebook.pad.app.config;

/**
 * 方法链接
 * 
 */
public class IConstants {
	// 登录
	public static final String LOGIN_INTERFACE = "/interface/login.php";
	// 用户注册
	public static final String LOGIN_REGISTER = "/interface/register.php";
	// 自由练习
	public static final String EXAM_INTERFACE = "/mobile/bookshop/getEbookQues.shtm";
	// 章节练习
	public static final String EXAM_CHAPTER_INTERFACE = "/mobile/bookshop/getEbookQuesByChapter.shtm";
	// 目录点文字
	public static final String FILE_CONTENT_INTERFACE = "/mobile/bookshop/getFileContext.shtm";
	// 登录后获取用户信息
	public static final String REGISTER_SUCCESS_INTERFACE = "/mobile/member/loginDisposApi.shtm";
	// 充值签名
	public static final String SINGN_INTERFACE = "/mobile/bookshop/rechargeSign.shtm";
	// 充值卡绑定
	public static final String BOOKVERIFY_INTERFACE = "/mobile/bookshop/rechargeCard.shtm";
	// 书架中选中的书籍入库
	public static final String HASSELECTED_INTERFACE = "/mobile/bookshop/mergerOrderBook.shtm";
	// 书架获得数据
	public static final String BOOKSHELF_INTERFACE = "/mobile/bookshop/getUserOrderBook.shtm";
	// 书架处的目录
	public static final String DIRECTORY_INTERFACE = "/mobile/bookshop/getEbookDirectory.shtm";
	// 现金支付
	public static final String OPEN_CASHPAY_INTERFACE = "/mobile/bookshop/cashPay.shtm";
	// 书的解密秘钥
	public static final String BOOKKEY_INTERFACE = "/mobile/bookshop/getEbookKey.shtm";
	// 下载路径接口
	public static final String DOWNLOAD_PATH = "/mobile/bookshop/getdownEbookURL.shtm";
	// 书本对应的课程信息接口
	public static final String GET_BOOK_LIST_INTERFACE = "/mobile/bookshop/getBookInfoById.shtm";
	// 下载其他应用apk
	public static final String DOWNLOAD_CHINAACC1 = "http://www.vendor.example/android/app.apk";
	/**
	 * Complete addresses like the one above: the three download entries share one host and the
	 * same /android/ directory, and differ only in the package file name at the end.
	 */
	public static final String DOWNLOAD_CHINAACC2 = "http://www.vendor.example/android/app-mobileClass-phone.apk";
	/**
	 * Last of the three package downloads; being absolute, it needs no host prefix, unlike the
	 * relative paths in this class.
	 */
	public static final String DOWNLOAD_CHINAACC3 = "http://www.vendor.example/android/jijiao.apk";

	// 设置设备key
	public static final String COURSE_SET_KEY_INTERFACE = "http://portal.vendor.example/statistics/setMobileKey";
	// 支付宝支付返回
	public static final String PAY_RETURN_API = "/netpay/phonepay/taobaoReturn.shtm";
	// 提交提问的内容到服务器
	public static final String FAQ_UPLOAD_INTERFACE = "/mobile/bookshop/faq/saveEbookFaq.shtm";
	// 刷新问答列表
	public static final String FAQ_GET_LIST_INTERFACE = "/mobile/bookshop/faq/getQueListByUid.shtm";
	// 获取问答数量
	public static final String FAQ_GET_ANSWER_COUNT = "/mobile/bookshop/faq/getFaqCnt.shtm";
	// 删除问答
	public static final String FAQ_DELETE_INTERFACE = "/mobile/bookshop/faq/delFaq.shtm";
	// 问答更新读取状态
	public static final String FAQ_UPDATE_READ_STATE = "/mobile/bookshop/faq/updateReadStaus.shtm";
	// 查询银联支付通知
	public static final String FINDPAYNOTIFY = "/mobile/bookshop/unionpay/findPayNotify.shtm";
	// 更多应用推荐
	public static final String MOREAPP_INTERFACE = "http://manage.mobile.edu-vendor.example/analysisApi/getReccommendList.shtm";
	//获得专业接口
	public static final String MAJOR_TOPIC_INTERFACE =  "/mobile/bookshop/getClassType.shtm"; 
	//获得订单详情接口
	public static final String ORDER_INTERFACE = "/mobile/bookshop/getOrderDetail.shtm";
	//银联接口
	public static final String YINLIAN_INTERFACE = "/mobile/bookshop/unionpay/unionPay.shtm";

}
