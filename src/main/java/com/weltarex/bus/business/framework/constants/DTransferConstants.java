/*
 * Holds the HTTP endpoint addresses the app calls, each built by string concatenation from one of
 * three base hosts. Each host comes from a JVM system property, with a fixed default when the
 * property is absent. Every derived URL is computed once, at class initialization, from the values
 * at that moment. Most endpoints sit under BASE_URL plus PATH, some under the manager host, and
 * static pages and banner images under the pages host or the manager host.
 */
package com.weltarex.bus.business.framework.constants;

public class DTransferConstants {
  //服务头
  public static String BASE_URL = System.getProperty("bus.base.url", "https://m.shuttle.example");
  /**
   * Like BASE_URL, this host is read from its system property when the class loads, and the
   * default applies only if the property is unset.
   */
  public static String BASE_URL_MANAGER = System.getProperty("bus.manager.url", "https://manager.shuttle.example");
  public static String BASE_URL_PAGES = System.getProperty("bus.pages.url", "https://pages.shuttle.example");
  /**
   * Appended to BASE_URL to form MAIN_URL, which every main service endpoint below extends.
   */
  public static String PATH = "/restapi/soa2/15843/json";
  /**
   * Appended to the manager host to form MAIN_URL_MANAGER, the base of the line and QR-code
   * endpoints.
   */
  public static String PATH_MANAGER = "/admin/special";

  /**
   * The fields are not final, but later reassigning BASE_URL or PATH leaves MAIN_URL and every
   * endpoint built from it unchanged, because those strings were already concatenated.
   */
  public static String MAIN_URL =BASE_URL + PATH;
  public static String MAIN_URL_MANAGER =BASE_URL_MANAGER + PATH_MANAGER;

  //登录连接
  public static String LOGIN_URL = MAIN_URL + "/driverLogin";
  //短信验证
  public static String SEND_CODE = MAIN_URL + "/findPwdSendSms";

  //提交忘记密码
  public static String COMMIT_FORGET_PWD = MAIN_URL + "/changePwd";

  //获取调度单
  public static String GET_TASK_LIST = MAIN_URL + "/scheduleList";

  //获取调度单详情
  public static String GET_TASK_DETAIL = MAIN_URL + "/scheduleDetail";

  /**
   * 改变调度单状态
   * */
  public static String CHANGE_TASK_STATUS = MAIN_URL + "/scheduleProcessChange";

  /*
  * 获取调度单日期
  * */
  public static String GET_ORDER_TASK = MAIN_URL + "/scheduleDates";

  //获取当前正在执行的订单
  public static String GET_EXECUTE_TSAK = MAIN_URL + "/currentSchedule";

  //上传位置信息
  public static String UPLOAD_LOCATION = MAIN_URL + "/uploadLocation";

  //校验司机信息
  public static String CHECK_DRIVER = MAIN_URL + "/driverCheck";

  //上传设备号
  public static String UPLOAD_DEVICE_ID = MAIN_URL + "/setDeviceId";

  public static String UPLOAD_TOKEN = MAIN_URL + "/setToken";

  //注销登录
  public static String USER_LOGIN_OUT = MAIN_URL + "/driverLoginOut";

  //验票
  public static String CHECK_TICKET = MAIN_URL + "/checkTicket";

  //获取更新版本号
  public static String CHECK_VERSION_CODE = MAIN_URL + "/checkVersion";

  //获取乘车人
  public static String GET_PASSAGER_LIST = MAIN_URL + "/passengerList";

  //获取联系方式
  public static String GET_CONSTACT = MAIN_URL+"/companyConfig";

  //获取上下车乘车人
  public static String GET_PASSAGER_UPDOWN_LIST = MAIN_URL+"/passagerListUpDown";

  //修改站点状态
  public static String CHANGE_STATION_STEP=MAIN_URL+"/scheduleStationArriveChange";

  //查询运营中线路
  public static String GET_UNDER_SALE_SCHEDULE=MAIN_URL+"/underSaleSchedule";

  //修改车次余票
  public static String CHANGE_LEFT_COUNT=MAIN_URL+"/updateScheduleLiveCount";

  //查询车次剩票数
  public static String GET_LEFT_COUNT_BY_LOOP=MAIN_URL+"/scheduleLiveCount";

  //查询售票记录
  public static String GET_SALE_RECORD=MAIN_URL+"/orderList";

  //查询首页数据
  public static String GET_MAIN_PAGE_MENU=MAIN_URL+"/homePageDetail";

  //------------------------------------------------------到此为主地址，下面是辅助地址--------------------------------------------
  //获取所有线路
  public static String GET_LINE=MAIN_URL_MANAGER+"/list";

  //下载图片
  public static String DOWNLOAD_PIC = MAIN_URL_MANAGER+"/qrcode";

  //获取二维码
  public static String GET_CODE = MAIN_URL_MANAGER+"/qrcodeInfo";

  //获取今日统计图
  public static String GET_STATIC_TODAY_PAGE=MAIN_URL+"/chartDetail";



  //公共类静态页面
  //介绍页面
  public static String PAGE_FOR_INTRODUCE = BASE_URL_PAGES + "/bus-images/shuttle/driverApp/introduce.html";

  //下载页面
  public static String PAGE_FOR_WODNLOAD = BASE_URL_MANAGER + "/download.html";

  //广告图片
  public static String PIC_FOR_BANNER_1 = BASE_URL_PAGES + "/bus-images/shuttle/driverApp/bg_banner_1.png";
  /**
   * The banner images share the pages host and one folder, and differ only in the index in the
   * file name.
   */
  public static String PIC_FOR_BANNER_2 = BASE_URL_PAGES + "/bus-images/shuttle/driverApp/bg_banner_2.png";
  public static String PIC_FOR_BANNER_3 = BASE_URL_PAGES + "/bus-images/shuttle/driverApp/bg_banner_3.png";
  public static String PIC_FOR_BANNER_4 = BASE_URL_PAGES + "/bus-images/shuttle/driverApp/bg_banner_4.png";

}
