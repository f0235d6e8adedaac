/*
 * Declares the app's REST calls as a Retrofit service interface, plus the web, share and
 * map-navigation URLs the app opens outside Retrofit. Each method maps to one server path,
 * resolved against the base URL Retrofit is built with. Form-encoded POSTs send @Field values, GET
 * and DELETE calls put ids in @Path or @Query, uploads send a MultipartBody, and saveCertification
 * sends a JSON RequestBody. Most calls pass the session token in an "accessToken" header, and each
 * returns an RxJava Observable of ServiceResult that starts the request when subscribed. Some
 * paths, such as order/submit, order/recharge and admissionTicket/order, are reached by two
 * methods that differ only in which fields they send.
 */
package com.elbevan.app.config;

import com.elbevan.app.model.ActivityListInfo;
import com.elbevan.app.model.AuthInfo;
import com.elbevan.app.model.BalanceList;
import com.elbevan.app.model.BannerInfo;
import com.elbevan.app.model.BonusInfo;
import com.elbevan.app.model.CertListInfo;
import com.elbevan.app.model.CityInfo;
import com.elbevan.app.model.CoachArrangePriceTimeInfo;
import com.elbevan.app.model.CoachCourseInfo;
import com.elbevan.app.model.CommentInfo;
import com.elbevan.app.model.CommunityNewsCommentInfo;
import com.elbevan.app.model.CommunityNewsDetail;
import com.elbevan.app.model.CommunityNewsInfo;
import com.elbevan.app.model.CompetitionInfo;
import com.elbevan.app.model.ContentDataInfo;
import com.elbevan.app.model.CoursePeriodInfo;
import com.elbevan.app.model.CoursePlanInfo;
import com.elbevan.app.model.DateSportDetailInfo;
import com.elbevan.app.model.DateSportListInfo;
import com.elbevan.app.model.DictionaryCollectionInfo;
import com.elbevan.app.model.DictionaryKnowledgeInfo;
import com.elbevan.app.model.DictionaryNewsCommentInfo;
import com.elbevan.app.model.DictionaryNewsInfo;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.model.EventInfo;
import com.elbevan.app.model.EventSignUpInfo;
import com.elbevan.app.model.ExperienceCardInfo;
import com.elbevan.app.model.FeedbackInfo;
import com.elbevan.app.model.IntegralInfo;
import com.elbevan.app.model.ListData;
import com.elbevan.app.model.LocationInfo;
import com.elbevan.app.model.MPPage;
import com.elbevan.app.model.MemberInfo;
import com.elbevan.app.model.MessageInfo;
import com.elbevan.app.model.MySportListInfo;
import com.elbevan.app.model.NearlyShopInfo;
import com.elbevan.app.model.OrderCardInfo;
import com.elbevan.app.model.OrderInfo;
import com.elbevan.app.model.OtherUserInfo;
import com.elbevan.app.model.PageData;
import com.elbevan.app.model.PayOrderInfo;
import com.elbevan.app.model.PersonalTrainerInfo;
import com.elbevan.app.model.PoundageInfo;
import com.elbevan.app.model.RechargeInfo;
import com.elbevan.app.model.RechargePolicyInfo;
import com.elbevan.app.model.ServiceResult;
import com.elbevan.app.model.SignInRecordInfo;
import com.elbevan.app.model.SimpleTrainerInfo;
import com.elbevan.app.model.SportAgeLimitInfo;
import com.elbevan.app.model.SportDataInfo;
import com.elbevan.app.model.SportJoinMemberInfo;
import com.elbevan.app.model.SportLimitInfo;
import com.elbevan.app.model.SportMessageInfo;
import com.elbevan.app.model.SportPaymentInfo;
import com.elbevan.app.model.SportQrCodeInfo;
import com.elbevan.app.model.SportRecommendUserInfo;
import com.elbevan.app.model.SportSignListInfo;
import com.elbevan.app.model.SportTraceInfo;
import com.elbevan.app.model.StaffCommission;
import com.elbevan.app.model.StaffCommissionDetail;
import com.elbevan.app.model.StoreIncomeInfo;
import com.elbevan.app.model.StoreInfo;
import com.elbevan.app.model.TeamSportDetailInfo;
import com.elbevan.app.model.TeamSportListInfo;
import com.elbevan.app.model.TicketDetailInfo;
import com.elbevan.app.model.TicketInfo;
import com.elbevan.app.model.TrainerCourseInfo;
import com.elbevan.app.model.TrainerIncomeInfo;
import com.elbevan.app.model.TrainerInfo;
import com.elbevan.app.model.TranerCourseInfo;
import com.elbevan.app.model.UnreadMessageInfo;
import com.elbevan.app.model.UploadInfo;
import com.elbevan.app.model.UserFace;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.model.UserIntegralInfo;
import com.elbevan.app.model.UserScoreInfo;
import com.elbevan.app.model.VersionInfo;
import com.elbevan.app.model.WeatherInfo;
import com.elbevan.app.model.WebPageUrlInfo;
import com.elbevan.app.model.WithdrawalInfo;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 网络请求接口
 */
public interface ServiceApi {

    /**
     * Root from which the other URL constants are built with String.replace. Those replacements
     * match literal text in this value: "platform" for URL_BASE, "platform/" for URL_BASE_IMG, and
     * ":8888/platform/" for the mall addresses, which drop the port to reach the server's default
     * port. If this value stops containing those exact pieces, replace returns the string
     * unchanged and the derived URLs keep the old path without any error. Fields in an interface
     * are implicitly public static final, so every constant here is shared and fixed.
     */
    public final static String BASE_HOST = "http://app-host.example:8888/platform/"; // RELEASE

    /**
     * String.replace swaps every literal occurrence of "platform", not just the path segment. With
     * the value above, the trailing "platform/" becomes "elbevan/" while scheme, host and port
     * stay the same. A host name that contains "platform" would be rewritten too. The share and
     * detail pages below add file names and query templates to this prefix, so it must keep its
     * trailing slash.
     */
    public final static String URL_BASE = BASE_HOST.replace("platform", "elbevan");

    /**
     * Removing "platform/" leaves the server root with its port and trailing slash. URL_MALL adds
     * "mall/index.html?" to it, so the slash keeps the path joined correctly. Because replace is a
     * method call, this and URL_BASE are not compile-time constants; they are computed when the
     * interface is first initialized.
     */
    public final static String URL_BASE_IMG = BASE_HOST.replace("platform/", "");

    /**
     * Unlike most of the page URLs below, this one has no %s placeholder, so it is used as it
     * stands. It sits under the same rewritten prefix as the share pages, so a change to BASE_HOST
     * moves it too.
     */
    public final static String PRIVACY_URL = URL_BASE + "privacy.html";

    /**
     * 推荐一下
     */
    String URL_COMMUNITY_SHARE = URL_BASE + "elbevan.html";

    /**
     * 运动商城地址（不带端口）
     */
    String URL_SPORT_MALL = BASE_HOST.replace(":8888/platform/", "/") + "mmall/h5/elbevan/#/index?sign_value=%s";

    /**
     * 加盟页面
     */
    String URL_REGISTER = URL_BASE + "jiameng/jiameng.html?accessToken=%s";

    /**
     * 邀请注册分享页面
     */
    String URL_QR_CODE_SHARE = URL_BASE + "register.html?userId=%s&userName=%s";

    /**
     * 活动分享页面
     */
    String URL_H5_EVENT = BASE_HOST + "marathon/detail/%s";

    /**
     * 赛事详情页面
     */
    String URL_DICTIONARY_MACH_DETAIL = URL_BASE + "competition.html?competitionId=%s&userId=%s";

    /**
     * 词典新闻分享页面
     */
    String URL_DICTIONARY_NEWS_SHARE = URL_BASE + "article_detail.html?informationId=%s&userId=%s";

    /**
     * 词典视频分享页面
     */
    String URL_DICTIONARY_VIDEO_NEWS_SHARE = URL_BASE + "information.html?informationId=%s&userId=%s";

    /**
     * 商城地址
     */
    String URL_MALL = URL_BASE_IMG + "mall/index.html?";

    /**
     * 商品详情地址分享（不带端口）
     */
    String URL_MALL_GOOD_DETAIL = BASE_HOST.replace(":8888/platform/", "/") + "mmall/h5/elbevan/index.html#/sharegoods?goods_id=%s";

    /**
     * 寓动邀请分享
     */
    String URL_QR_DATE_SPORT_SHARE = URL_BASE + "guide.html?path=elbevan://dateSport?id=%s";

    /**
     * 拼队邀请分享
     */
    String URL_QR_TEAM_SPORT_SHARE = URL_BASE + "guide.html?path=elbevan://teamSport?id=%s";

    /**
     * 门票分享
     */
    String URL_TICKET_DETAIL_SHARE = URL_BASE + "guide.html?path=elbevan://carddetail?id=%s&date=%s&userId=%s";


    /**
     * 百度地图导航
     */
    String URL_BDMAP_NEVIGATION="baidumap://map/direction?destination=name:%s|latlng:%s,%s&coord_type=gcj02&mode=driving&src=com.elbevan.app";


    /**
     * 高德地图导航
     */
    String URL_AMAP_NEVIGATION="amapuri://route/plan/?sid=BGVIS1&sname=&slon=&slat=&did=BGVIS2&dname=%s&dlon=%s&dlat=%s&dev=0&t=0";

    /**
     * 谷歌地图导航
     */
    String URL_GOOGLEMAP_NEVIAGTION = "google.navigation:q=%s,%s&mode=d";

    /**
     * 静态图地址
     */
    String URL_STILL_LOCATION_MAP="http://restapi.amap.com/v3/staticmap?location=%s,%s&zoom=16&size=477*300&scale=1&markers=mid,0xFF4F4F,:%s,%s&key=YOUR_AMAP_KEY";

    //-------------------------------登陆注册账号相关-------------------------------

    /**
     * 通过手机验证码登录
     */
    @FormUrlEncoded
    @POST("user/smsLogin")
    Observable<ServiceResult<UserInfo>> smsLogin(@Field("mobile") String mobile, @Field("code") String smsCode);


    /**
     * 发送注册短信验证码
     */
    @FormUrlEncoded
    @POST("common/captcha/sendSms")
    Observable<ServiceResult> getRegisterCheckCode(@Field("mobile") String mobile, @Field("type") String type);

    /**
     * 发送修改密码短信验证码
     */
    @FormUrlEncoded
    @POST("common/captcha/sendResetSms")
    Observable<ServiceResult> getResetCheckCode(@Field("mobile") String mobile, @Field("token") String token);


    /**
     * 登陆
     */
    @FormUrlEncoded
    @POST("user/mobileLogin")
    Observable<ServiceResult<UserInfo>> doLogin(@Field("mobile") String mobile, @Field("password") String pwd);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<ServiceResult<UserInfo>> doRegister(@Field("username") String userName, @Field("mobile") String mobile, @Field("code") String smsCode,
                                                   @Field("password") String pwd, @Field("captchaCode") String captchaCode, @Field("captchaId") String captchaId);


    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("user/resetByMobile")
    Observable<ServiceResult<UserInfo>> doResetPassword(@Field("mobile") String mobile, @Field("code") String smsCode, @Field("password") String pwd, @Field("passStrength") String passStrength);

    /**
     * 上传到服务器
     */
    @POST("upload/fileApp")
    Observable<ServiceResult<UploadInfo>> doUpload(@Header("accessToken") String accessToken, @Body MultipartBody part);

    /**
     * 上传视频到服务器
     */
    @POST("upload/videoCover")
    Observable<ServiceResult<UploadInfo>> doUploadVideo(@Header("accessToken") String accessToken, @Body MultipartBody part);

    //-------------------------------其他共用接口-------------------------------

    /**
     * 根据地区名字选择城市
     */
    @FormUrlEncoded
    @POST("region/findByName")
    Observable<ServiceResult<List<CityInfo>>> getOpenCity(@Header("accessToken") String accessToken, @Field("name") String name);

    /**
     * 查询提现手续费
     */
    @FormUrlEncoded
    @POST("withdrawal/queryPoundage")
    Observable<ServiceResult<PoundageInfo>> queryPoundage(@Header("accessToken") String accessToken, @Field("userId") String userId, @Field("price") String price);


    /**
     * 开门
     */
    @FormUrlEncoded
    @POST("common/door/open")
    Observable<ServiceResult> doOpenDoor(@Header("accessToken") String accessToken, @Field("userId") String userId, @Field("shopId") String shopId, @Field("deviceId") String deviceId);

    /**
     * 获取app版本信息
     */
    @GET("common/app/checkAndroid/{versionCode}")
    Observable<ServiceResult<VersionInfo>> getVersionInfo(@Header("accessToken") String accessToken, @Path("versionCode") String versionCode);

    /**
     * 查询bound的方式
     */
    @GET("userSocial/queryWayBoundWay")
    Observable<ServiceResult<List<String>>> queryWayBoundWay(@Header("accessToken") String accessToken);

    /**
     * 绑定微信
     */
    @FormUrlEncoded
    @POST("userSocial/wechatBound")
    Observable<ServiceResult> doWechatBound(@Header("accessToken") String accessToken, @Field("code") String code);

    /**
     * 绑定支付宝
     */
    @FormUrlEncoded
    @POST("userSocial/aliPayBound")
    Observable<ServiceResult> doAliBound(@Header("accessToken") String accessToken, @Field("code") String code, @Field("openId") String openId);

    /**
     * 绑定手机号
     */

    @FormUrlEncoded
    @POST("user/changeMobile/v143")
    Observable<ServiceResult<UserInfo>> doBindingPhone(@Header("accessToken") String accessToken, @Field("mobile") String mobile, @Field("code") String code);


    /**
     * 支付宝登录
     */

    @FormUrlEncoded
    @POST("social/alipay/appLogin")
    Observable<ServiceResult<UserInfo>> doAliLogin(@Field("code") String code, @Field("userId") String openId);

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("social/wechat/appLogin")
    Observable<ServiceResult<UserInfo>> doWechatLogin(@Field("code") String code);

    /***
     * 检测验证码
     */
    @FormUrlEncoded
    @POST("common/captcha/checkCode")
    Observable<ServiceResult> doCheckCode(@Field("mobile") String phone, @Field("code") String smsCode);

    //-------------------------------校园相关接口-------------------------------

    /**
     * 查询校园中教练与上课时间
     */
    @FormUrlEncoded
    @POST("collegeCoursePlan/getList")
    Observable<ServiceResult<List<CoursePlanInfo>>> getSportCollegeCourseList(@Header("accessToken") String accessToken,
                                                                              @Field("baseId") String baseId, @Field("day") String day,
                                                                              @Field("trainerUserId") String trainerUserId);

    /**
     * 查询校园课程详情
     */
    @GET("collegeCoursePlan/getDetail/{courseId}")
    Observable<ServiceResult<CoursePlanInfo>> getSoprtCollegeCourseDetail(@Header("accessToken") String accessToken, @Path("courseId") String courseId);

    /***
     * 根据cityId查找基地列表
     */
    @GET("baseManage/getByRegionId/{cityId}")
    Observable<ServiceResult<List<StoreInfo>>> getCollegeBaseList(@Header("accessToken") String accessToken, @Path("cityId") String cityId);

    /**
     * 根据省份Id查找基地列表
     */
    @FormUrlEncoded
    @POST("baseManage/findByProvincesId")
    Observable<ServiceResult<List<StoreInfo>>> getBaseShopByProvincesId(@Header("accessToken") String accessToken, @Field("id") String provincesId);

    /**
     * 查询校园课程评论
     */
    @FormUrlEncoded
    @POST("collegeCourseComment/findCourseComment")
    Observable<ServiceResult<List<CommentInfo>>> getCollegeCourseCommentList(@Header("accessToken") String accessToken,
                                                                             @Field("courseId") String courseId, @Field("pageNumber") String pageNumber,
                                                                             @Field("pageSize") String pageSize);
    /**
     * 风尚学校课程评论
     */
    @FormUrlEncoded
    @POST("collegeCourseComment/saveCourseComment")
    Observable<ServiceResult> doCollegeCourseEvaluation(@Header("accessToken") String accessToken,
                                                        @Field("memberUserId") String memberUserId, @Field("courseId") String courseId,
                                                        @Field("content") String content);

    //-------------------------------课程相关接口-------------------------------

    /**
     * 根据tag获取Banner数据
     */
    @FormUrlEncoded
    @POST("ad/getByTag")
    Observable<ServiceResult<List<BannerInfo>>> getBannerList(@Field("userId") String userId, @Field("tag") String tag);


    /**
     * 查询推荐的热门课程
     */
    @GET("coursePlan/getRecommendList")
    Observable<ServiceResult<List<CoursePlanInfo>>> getRecommendCourse();

    /**
     * 查询推荐的场馆
     */
    @GET("shop/getRecommendList/v200")
    Observable<ServiceResult<List<StoreInfo>>> getRecommendShop(@Header("accessToken") String accessToken);

    /**
     * 查询所有一级行政区
     */
    @GET("region/getLevelOneRegion")
    Observable<ServiceResult<List<CityInfo>>> getLevelOneRegion();

    /**
     * 根据一级行政区查询所有二级行政区
     */
    @GET("region/getByParentId/{parentId}")
    Observable<ServiceResult<List<CityInfo>>> getLevelTwoRegion(@Path("parentId") String parentId);

    /**
     * 根据上级行政区查询下级行政区
     */
    @FormUrlEncoded
    @POST("region/getByParentId")
    Observable<ServiceResult<List<LocationInfo>>> getCityList(@Field("parentId") String parentId,
                                                              @Field("containChildren") String containChildren);


    /***
     *  根据经纬度查询天气状态
     */
    @FormUrlEncoded
    @POST("region/currentWeather")
    Observable<ServiceResult<WeatherInfo>> getCurrentWeather(@Header("accessToken") String accessToken,
                                                             @Field("lng") String lng, @Field("lat") String lat);

    /**
     * 根据shop的Id查询场馆详情
     */
    @GET("shop/getShop/v200/{storeId}")
    Observable<ServiceResult<StoreInfo>> getStoreDetail(@Header("accessToken") String accessToken, @Path("storeId") String shopId);


    /***
     * 根据cityId查找ShopList
     */
    @GET("shop/getByRegionId/v200")
    Observable<ServiceResult<List<StoreInfo>>> getStoreList(@Query("cityId") String cityId, @Query("regionId") String regionId);

    /***
     * 根据cityId及场馆类型查找ShopList
     */
    @GET("shop/getByRegionId/v200")
    Observable<ServiceResult<List<StoreInfo>>> getStoreList2(@Query("cityId") String cityId, @Query("regionId") String regionId, @Query("typeId") String shopType);

    /***
     * 根据场馆Id查询私教列表
     */
    @GET("shop/personalList/{id}")
    Observable<ServiceResult<List<SimpleTrainerInfo>>> getTrainerPlanList(@Header("accessToken") String accessToken, @Path("id") String shopId);

    /***
     * 根据场馆、日期、教练及类型查询课程列表
     */
    @FormUrlEncoded
    @POST("coursePlan/getList")
    Observable<ServiceResult<List<CoursePlanInfo>>> getCourseList(@Field("shopId") String shopId, @Field("day") String day, @Field("trainerUserId") String trainerUserId, @Field("type") String grouping);

    /**
     * 根据课程Id、场馆Id、教练Id及日期查询价格时间段
     */
    @FormUrlEncoded
    @POST("coursePlan/v2/period")
    Observable<ServiceResult<List<CoursePeriodInfo>>> getCoursePlanPeriod(@Header("accessToken") String accessToken, @Field("shopId") String shopId,
                                                                          @Field("trainerUserId") String userId,
                                                                          @Field("courseId") String courseId, @Field("date") String date);

    /**
     * 根据id获取课程详情
     */
    @GET("coursePlan/getDetail/{courseId}")
    Observable<ServiceResult<CoursePlanInfo>> getCourseDetail(@Path("courseId") String courseId);

    /**
     * 根据id获取所有的课程评论
     */
    @FormUrlEncoded
    @POST("courseComment/findCourseComment")
    Observable<ServiceResult<List<CommentInfo>>> getCourseCommentList(@Header("accessToken") String accessToken,
                                                                      @Field("courseId") String courseId, @Field("pageNumber") String pageNumber,
                                                                      @Field("pageSize") String pageSize);

    /**
     * 风尚课程评论
     */
    @FormUrlEncoded
    @POST("courseComment/saveCourseComment")
    Observable<ServiceResult> doCourseEvaluation(@Header("accessToken") String accessToken,
                                                 @Field("memberUserId") String memberUserId, @Field("courseId") String courseId,
                                                 @Field("content") String content);

    /**
     * 查询所有课程的基本信息
     */
    @GET("course/getAllBasicInfo")
    Observable<ServiceResult<List<CoachCourseInfo>>> getCourseArrangeCourseList(@Header("accessToken") String accessToken);

    /**
     * 获取所有场馆
     */
    @GET("shop/getAll")
    Observable<ServiceResult<List<StoreInfo>>> getCourseArrangeShopList(@Header("accessToken") String accessToken);

    /**
     * 查询当前课程的教授价格时间段
     */
    @FormUrlEncoded
    @POST("coursePlan/queryPersonalPlan")
    Observable<ServiceResult<List<CoachArrangePriceTimeInfo>>> getCourseArrangeTimeList(@Header("accessToken") String accessToken,
                                                                                        @Field("courseId") String courseId,
                                                                                        @Field("shopId") String shopId,
                                                                                        @Field("userId") String userId,
                                                                                        @Field("date") String date);

    /**
     * 教练与课程选择时判断该教练对此课程的个人计划在所选日期内是否有冲突的课程安排
     */
    @FormUrlEncoded
    @POST("coursePlan/judgePersonalPlanByDate")
    Observable<ServiceResult<CoachArrangePriceTimeInfo>> judgeCourseArrangeTime(@Header("accessToken") String accessToken,
                                                                                @Field("courseId") String courseId,
                                                                                @Field("shopId") String shopId,
                                                                                @Field("userId") String userId,
                                                                                @Field("startDate") String date2);

    /**
     * 根据教练Id和场馆对预约的课程添加到课程时间表
     */
    @FormUrlEncoded
    @POST("coursePlan/addPersonalPlan")
    Observable<ServiceResult> addCourseArrangeTime(@Header("accessToken") String accessToken,
                                                   @Field("json") String list);

    /**
     * 编辑修改并保存课程时间表信息
     */
    @FormUrlEncoded
    @POST("coursePlan/updatePersonalPlan")
    Observable<ServiceResult> updatePersonalPlan(@Header("accessToken") String accessToken, @Field("saveList") String saveList,
                                                 @Field("deleteList") String deleteList);


    /**
     * 删除该课程
     */
    @DELETE("coursePlan/deleteCoursePlan/{id}")
    Observable<ServiceResult> deleteCourseArrangeTime(@Header("accessToken") String accessToken, @Path("id") String courseId);

    /**
     * 积分签到
     */
    @GET("integral/appSignUp/{userId}")
    Observable<ServiceResult> appSignUp(@Header("accessToken") String accessToken, @Path("userId") String userId);

    /**
     * 获取教练详情
     */
    @GET("trainer/getDetail/{trainerId}")
    Observable<ServiceResult<TrainerInfo>> getTrainerDetail(@Path("trainerId") String trainerId);

    /**
     * 查询私教教授的课程
     */
    @FormUrlEncoded
    @POST("course/teachingCourse")
    Observable<ServiceResult<TranerCourseInfo>> getTeachingCourse(@Header("accessToken") String accessToken, @Field("shopId") String shopId,
                                                                  @Field("courseId") String courseId);

    //-------------------------------我的相关接口-------------------------------

    /**
     * 获取当前用户的信息
     */
    @GET("user/info")
    Observable<ServiceResult<UserInfo>> getCurrentUserInfo(@Header("accessToken") String accessToken);

    /**
     * 根据用户Id获取会员信息
     */

    @GET("member/getByUserId/{userId}")
    Observable<ServiceResult<MemberInfo>> getUserInfo(@Header("accessToken") String accessToken, @Path("userId") String memberId);

    /**
     * 获取余额明细
     */
    @GET("balance/getBalance/{userId}")
    Observable<ServiceResult<BalanceList>> getExpenseRecordList(@Header("accessToken") String accessToken, @Path("userId") String userId);

    /**
     * 获取体验卡列表信息
     */
    @FormUrlEncoded
    @POST("card/getByLocation")
    Observable<ServiceResult<List<ExperienceCardInfo>>> getExperienceCardList(@Header("accessToken") String accessToken,
                                                                              @Field("userId") String userId, @Field("lng") String lng, @Field("lat") String lat, @Field("distance") String distance);

    /**
     * 获取当前用户的分数信息
     */

    @GET("user/getUserScore")
    Observable<ServiceResult<UserScoreInfo>> getUserScore(@Header("accessToken") String accessToken);

    /**
     * 根据shopId获取所有的教练
     */
    @GET("trainer/getTrainerByShopId/{storeId}")
    Observable<ServiceResult<List<PersonalTrainerInfo>>> getPersonalTrainerList(@Header("accessToken") String accessToken, @Path("storeId") String shopId);

    /**
     * 根据行政区名称查询匹配的省市
     */
    @FormUrlEncoded
    @POST("region/findProvincesByName")
    Observable<ServiceResult<List<LocationInfo>>> getProvincesOrCityList(@Header("accessToken") String accessToken,
                                                                         @Field("name") String name);

    /**
     * 查询用户扫码课程列表
     */
    @FormUrlEncoded
    @POST("coursePlan/qrCodeCoursePlan")
    Observable<ServiceResult<List<CoursePlanInfo>>> getQrCodeCoursePlan(@Header("accessToken") String accessToken, @Field("shopId") String shopId,
                                                                        @Field("day") String day, @Field("trainerUserId") String trainerUserId,
                                                                        @Field("type") String type);

    /**
     * 粉丝列表
     */
    @FormUrlEncoded
    @POST("userFollow/fansList")
    Observable<ServiceResult<List<UserInfo>>> getFansList(@Header("accessToken") String accessToken,
                                                          @Field("userId") String userId,
                                                          @Field("pageNumber") String pageNumber, @Field("pageSize") String pageSize
    );

    /**
     * 关注用户
     */
    @FormUrlEncoded
    @POST("userFollow/follow")
    Observable<ServiceResult> doAttention(@Header("accessToken") String accessToken,
                                          @Field("userId") String userId,
                                          @Field("followId") String followId);

    /**
     * 取消关注用户
     */
    @FormUrlEncoded
    @POST("userFollow/cancelFollow")
    Observable<ServiceResult> doCancelAttention(@Header("accessToken") String accessToken,
                                                @Field("userId") String userId,
                                                @Field("followId") String followId);

    /**
     * 订单支付 包括购买物品
     */
    @FormUrlEncoded
    @POST("order/submit")
    Observable<ServiceResult<PayOrderInfo>> doSubmitOrder(@Header("accessToken") String accessToken, @Field("userId") String userId,
                                                          @Field("itemType") String itemType, @Field("itemId") String itemId,
                                                          @Field("itemTitle") String itemTitle, @Field("unitPrice") String unitPrice, @Field("count") String count, @Field("totalPayment") String totalpay,
                                                          @Field("payment") String payment, @Field("paymentType") String paymentType, @Field("userCardId") String userCardId,
                                                          @Field("orderId") String orderId, @Field("activityCardId") String activityCardId,
                                                          @Field("userSign") String userSign, @Field("recommendedUserId") String recommendedUserId
    );

    /**
     * 订单支付 包括购买物品 附带头像avatar
     */
    @FormUrlEncoded
    @POST("order/submit")
    Observable<ServiceResult<PayOrderInfo>> doTrainingSubmitOrder(@Header("accessToken") String accessToken, @Field("userId") String userId,
                                                                  @Field("itemType") String itemType, @Field("itemId") String itemId,
                                                                  @Field("itemTitle") String itemTitle, @Field("unitPrice") String unitPrice, @Field("count") String count, @Field("totalPayment") String totalpay,
                                                                  @Field("payment") String payment, @Field("paymentType") String paymentType, @Field("userCardId") String userCardId,
                                                                  @Field("orderId") String orderId, @Field("activityCardId") String activityCardId,
                                                                  @Field("avatar") String avatar, @Field("userSign") String userSign, @Field("recommendedUserId") String recommendedUserId
    );

    /**
     * 领取体验卡
     */
    @FormUrlEncoded
    @POST("userCard/receive")
    Observable<ServiceResult> doReceiveExperienceCard(@Header("accessToken") String accessToken,
                                                      @Field("memberUserId") String memberUserId,
                                                      @Field("cardId") String cardId
    );

    /**
     * 获取推荐教练列表
     */
    @FormUrlEncoded
    @POST("trainer/v2/newTalentList")
    Observable<ServiceResult<List<SimpleTrainerInfo>>> getRecommendTrainerList(@Header("accessToken") String accessToken,
                                                                               @Field("userId") String currentUserId,
                                                                               @Field("pageNumber") String pageNumber,
                                                                               @Field("pageSize") String pageSize
    );

    /**
     * 获取教练列表
     */
    @FormUrlEncoded
    @POST("trainer/v2/newTalentList")
    Observable<ServiceResult<List<SimpleTrainerInfo>>> getTrainerList(@Header("accessToken") String accessToken,
                                                                      @Field("userId") String userId,
                                                                      @Field("pageNumber") String pageNumber,
                                                                      @Field("pageSize") String pageSize
    );

    /**
     * 赠送课程
     */
    @FormUrlEncoded
    @POST("courseSignup/giveupCourse")
    Observable<ServiceResult> doGiftCourse(@Header("accessToken") String accessToken, @Field("phone") String phone,
                                           @Field("orderId") String orderId
    );

    /**
     * 转赠卡券
     */
    @FormUrlEncoded
    @POST("userCard/giveCard")
    Observable<ServiceResult> doGiftCard(@Header("accessToken") String accessToken, @Field("phone") String phone,
                                         @Field("cardId") String cardId
    );

    /**
     * 获取卡包的体验卡信息
     */
    @GET("userCard/getListByUserId/{userId}")
    Observable<ServiceResult<List<OrderCardInfo>>> getMyCardList(@Header("accessToken") String accessToken, @Path("userId") String userId);

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("user/updateUser")
    Observable<ServiceResult> doUpdateUserInfo(@Header("accessToken") String accessToken, @Field("userId") String userId,
                                               @Field("nickName") String nickName,
                                               @Field("avatar") String avatar,
                                               @Field("sex") String sex,
                                               @Field("birthday") String birthday
    );

    /**
     * 修改用户密码
     */
    @FormUrlEncoded
    @POST("user/modifyPass")
    Observable<ServiceResult> doChangePassword(@Header("accessToken") String accessToken, @Field("password") String oldPwd,
                                               @Field("newPass") String newPwd, @Field("passStrength") String passStrength);

    /**
     * 获取字典首页数据
     */
    @FormUrlEncoded
    @POST("content/getByTag")
    Observable<ServiceResult<ContentDataInfo>> getContentData(@Field("tag") String tag);

    /**
     * 获取所有词典分类数据
     */
    @GET("title/getTitleListByState")
    Observable<ServiceResult<List<DictionaryTypeInfo>>> getDictionaryTypeList();

    /**
     * 获取词典资讯列表数据
     */
    @FormUrlEncoded
    @POST("information/findInformationListByTitle")
    Observable<ServiceResult<List<DictionaryNewsInfo>>> getDictionaryNewsList(@Header("accessToken") String accessToken,
                                                                              @Field("titleId") String typeId, @Field("name") String name, @Field("pageSize") String pageSize,
                                                                              @Field("pageNumber") String pageNumber);

    /**
     * 获取词典资讯详情
     */
    @FormUrlEncoded
    @POST("information/getInformationById")
    Observable<ServiceResult<DictionaryNewsInfo>> getDictionaryNewsDetail(@Header("accessToken") String accessToken,
                                                                          @Field("informationId") String informationId,
                                                                          @Field("userId") String userId);

    /**
     * 随机获取词典资讯列表数据
     */
    @FormUrlEncoded
    @POST("information/randInformationByTitleId")
    Observable<ServiceResult<List<DictionaryNewsInfo>>> randDictionaryNewsList(@Header("accessToken") String accessToken,
                                                                               @Field("titleId") String typeId);

    /**
     * 获取知识列表
     */
    @FormUrlEncoded
    @POST("tutorial/getTutorialList")
    Observable<ServiceResult<List<DictionaryKnowledgeInfo>>> getDictionaryKnowledgeList(@Header("accessToken") String accessToken,
                                                                                        @Field("userId") String userId,
                                                                                        @Field("titleId") String typeId);

    /**
     * 获取教学列表
     */
    @FormUrlEncoded
    @POST("tutorial/getTutorialList")
    Observable<ServiceResult<List<DictionaryKnowledgeInfo>>> getDictionaryKnowledgeListByParentId(@Header("accessToken") String accessToken,
                                                                                                  @Field("userId") String userId,
                                                                                                  @Field("parentId") String parentId,
                                                                                                  @Field("pageNumber") String pageNumber,
                                                                                                  @Field("pageSize") String pageSize);

    /**
     * 获取训练知识详情
     */
    @FormUrlEncoded
    @POST("tutorial/getTutorial")
    Observable<ServiceResult<DictionaryKnowledgeInfo>> getDictionaryKnowledgeDetail(@Header("accessToken") String accessToken,
                                                                                    @Field("tid") String tid, @Field("userId") String userId);

    /**
     * 获取我的运动列表
     */
    @FormUrlEncoded
    @POST("sport/mySport")
    Observable<ServiceResult<MySportListInfo>> getMySportList(@Header("accessToken") String accessToken,
                                                              @Field("city") String city, @Field("sportType") String sportType,
                                                              @Field("searchKey") String searchKey, @Field("pageNumber") int pageNumber, @Field("pageSize") int pageSize);

    /**
     * 搜索寓动列表
     */
    @FormUrlEncoded
    @POST("dateSport/search")
    Observable<ServiceResult<DateSportListInfo>> getDateSportList(@Header("accessToken") String accessToken,
                                                                  @Field("city") String city, @Field("sportType") String sportType,
                                                                  @Field("searchKey") String searchKey, @Field("pageNumber") int pageNumber, @Field("pageSize") int pageSize);

    /**
     * 获取寓动详情
     */
    @GET("dateSport/findById/{sportID}")
    Observable<ServiceResult<DateSportDetailInfo>> getDateSportDetail(@Header("accessToken") String accessToken,
                                                                      @Path("sportID") String sportID);

    /**
     * 获取寓动签到二维码
     */
    @GET("dateSport/getSignQrCode/{id}")
    Observable<ServiceResult<SportQrCodeInfo>> getDateSportSignQrCode(@Header("accessToken") String accessToken,
                                                                      @Path("id") String sportID);

    /**
     * 获取寓动推荐用户
     */
    @GET("dateSport/getRecommendUsers/{id}")
    Observable<ServiceResult<List<SportRecommendUserInfo>>> getDateSportRecommendUsers(@Header("accessToken") String accessToken,
                                                                                       @Path("id") String sportID);

    /**
     * 获取运动签到用户
     */
    @FormUrlEncoded
    @POST("dateSport/getSignInMember")
    Observable<ServiceResult<SportSignListInfo>> getDateSportSignInMember(@Header("accessToken") String accessToken,
                                                                          @Field("id") String sportID, @Field("day") String day);

    /**
     * 报名/加入寓动
     */
    @FormUrlEncoded
    @POST("dateSport/signUp")
    Observable<ServiceResult<SportPaymentInfo>> signUpDateSport(@Header("accessToken") String accessToken,
                                                                @Field("id") String sportID, @Field("paymentType") String paymentType, @Field("day") String day);

    /**
     * 获取运动加入用户
     */
    @FormUrlEncoded
    @POST("dateSport/findJoinMember")
    Observable<ServiceResult<List<SportJoinMemberInfo>>> findJoinMember(@Header("accessToken") String accessToken,
                                                                        @Field("id") String sportID, @Field("day") String day);

    /**
     * 管理员签到
     */
    @FormUrlEncoded
    @POST("dateSport/signIn")
    Observable<ServiceResult<SportQrCodeInfo>> signInDateSport(@Header("accessToken") String accessToken, @Field("qrCode") String qrCode);

    /**
     * 删除寓动
     */
    @DELETE("dateSport/deleteById/{id}")
    Observable<ServiceResult<Object>> delDateSport(@Header("accessToken") String accessToken, @Path("id") String dateSportId);

    /**
     * 发布寓动
     */
    @FormUrlEncoded
    @POST("dateSport/saveDateSport")
    Observable<ServiceResult<Object>> saveDateSport(@Header("accessToken") String accessToken, @Field("json") String json);

    /**
     * 更新寓动
     */
    @FormUrlEncoded
    @POST("dateSport/updateDateSport")
    Observable<ServiceResult<Object>> updateDateSport(@Header("accessToken") String accessToken, @Field("json") String json);

    /**
     * 邀请寓动用户
     */
    @FormUrlEncoded
    @POST("dateSport/inviteUsers")
    Observable<ServiceResult<Object>> inviteDateSportUsers(@Header("accessToken") String accessToken,
                                                           @Field("id") String id, @Field("userIds") String userIds);

    /**
     * 获取年龄限制列表
     */
    @GET("dateSport/getAgeLimit")
    Observable<ServiceResult<List<SportAgeLimitInfo>>> getAgeLimit(@Header("accessToken") String accessToken);

    /**
     * 搜索拼队列表
     */
    @FormUrlEncoded
    @POST("teamSport/search")
    Observable<ServiceResult<TeamSportListInfo>> getTeamSportList(@Header("accessToken") String accessToken,
                                                                  @Field("city") String city, @Field("sportType") String sportType,
                                                                  @Field("searchKey") String searchKey, @Field("pageNumber") int pageNumber, @Field("pageSize") int pageSize);

    /**
     * 获取拼队详情
     */
    @GET("teamSport/findById/{sportID}")
    Observable<ServiceResult<TeamSportDetailInfo>> getTeamSportDetail(@Header("accessToken") String accessToken,
                                                                      @Path("sportID") String sportID);

    /**
     * 获取拼队签到二维码
     */
    @GET("teamSport/getSignQrCode/{id}")
    Observable<ServiceResult<SportQrCodeInfo>> getTeamSportSignQrCode(@Header("accessToken") String accessToken,
                                                                      @Path("id") String sportID);

    /**
     * 获取拼队推荐用户
     */
    @GET("teamSport/getRecommendUsers/{id}")
    Observable<ServiceResult<List<SportRecommendUserInfo>>> getTeamSportRecommendUsers(@Header("accessToken") String accessToken,
                                                                                       @Path("id") String sportID);

    /**
     * 获取拼队签到用户
     */
    @GET("teamSport/getSignInMember/{sportID}")
    Observable<ServiceResult<SportSignListInfo>> getTeamSportSignInMember(@Header("accessToken") String accessToken,
                                                                          @Path("sportID") String sportID);


    /**
     * 获取里程限制列表
     */
    @GET("dateSport/getKmLimit")
    Observable<ServiceResult<List<SportAgeLimitInfo>>> getKmLimit(@Header("accessToken") String accessToken);

    /**
     * 活动详情页面的报名人员名单
     */
    @GET("teamSport/findJoinMember/{sportID}")
    Observable<ServiceResult<List<SportJoinMemberInfo>>> getJoinMember(@Header("accessToken") String accessToken, @Path("sportID") String sportID);


    /**
     * 管理员签到
     */
    @FormUrlEncoded
    @POST("teamSport/signIn")
    Observable<ServiceResult<SportQrCodeInfo>> signInTeamSport(@Header("accessToken") String accessToken, @Field("qrCode") String qrCode);

    /**
     * 报名/加入拼队
     */
    @FormUrlEncoded
    @POST("teamSport/signUp")
    Observable<ServiceResult<SportPaymentInfo>> signUpTeamSport(@Header("accessToken") String accessToken,
                                                                @Field("id") String sportID, @Field("paymentType") String paymentType);

    /**
     * 发布拼队
     */
    @FormUrlEncoded
    @POST("teamSport/saveTeamSport")
    Observable<ServiceResult<Object>> saveTeamSport(@Header("accessToken") String accessToken,
                                                    @Field("banner") String banner,
                                                    @Field("title") String title,
                                                    @Field("activityStartTime") String activityStartTime,
                                                    @Field("activityEndTime") String activityEndTime,

                                                    @Field("jointStartEndTime") String jointStartEndTime,
                                                    @Field("sportType") String sportType,
                                                    @Field("maxNum") String maxNum,

                                                    @Field("city") String city,
                                                    @Field("startAddress") String startAddress,
                                                    @Field("totalKm") String totalKm,

                                                    @Field("price") String price,
                                                    @Field("freeBack") String freeBack,
                                                    @Field("activityPlanPicture") String activityPlanPicture,

                                                    @Field("description") String description,
                                                    @Field("attentionDescription") String attentionDescription
    );

    /**
     * 删除拼队
     */
    @GET("teamSport/deleteById/{id}")
    Observable<ServiceResult<Object>> delTeamSport(@Header("accessToken") String accessToken, @Path("id") String teamSportId);

    /**
     * 更新拼队
     */
    @FormUrlEncoded
    @POST("teamSport/updateTeamSport")
    Observable<ServiceResult<Object>> updateTeamSport(@Header("accessToken") String accessToken,
                                                      @Field("id") String id,
                                                      @Field("banner") String banner,
                                                      @Field("title") String title,
                                                      @Field("activityStartTime") String activityStartTime,
                                                      @Field("activityEndTime") String activityEndTime,

                                                      @Field("jointStartEndTime") String jointStartEndTime,
                                                      @Field("sportType") String sportType,
                                                      @Field("maxNum") String maxNum,

                                                      @Field("city") String city,
                                                      @Field("startAddress") String startAddress,
                                                      @Field("totalKm") String totalKm,

                                                      @Field("price") String price,
                                                      @Field("freeBack") String freeBack,
                                                      @Field("activityPlanPicture") String activityPlanPicture,

                                                      @Field("description") String description,
                                                      @Field("attentionDescription") String attentionDescription,
                                                      @Field("originatorId") String originatorId
    );

    /**
     * 邀请拼队用户
     */
    @FormUrlEncoded
    @POST("teamSport/inviteUsers")
    Observable<ServiceResult<Object>> inviteTeamSportUsers(@Header("accessToken") String accessToken,
                                                           @Field("id") String id,
                                                           @Field("userIds") String userIds
    );

    /**
     * 获取拼队范围限制
     */
    @GET("teamSport/getLimit")
    Observable<ServiceResult<SportLimitInfo>> getLimit(@Header("accessToken") String accessToken);

    /**
     * 获取卡券使用和转赠规则
     */
    @GET("userCardRules/getRulesByType/{id}")
    Observable<ServiceResult<String>> getCardRules(@Header("accessToken") String accessToken, @Path("id") String id);

    /**
     * 查询用户签到记录
     */
    @FormUrlEncoded
    @POST("coursePlan/signInRecords")
    Observable<ServiceResult<List<SignInRecordInfo>>> getSignInRecordList(@Header("accessToken") String accessToken,
                                                                          @Field("shopId") String shopId,
                                                                          @Field("courseId") String courseId,
                                                                          @Field("date") String date);

    /**
     * 获取用户个人主页信息
     */
    @FormUrlEncoded
    @POST("mineConduct/getMineMessage")
    Observable<ServiceResult<OtherUserInfo>> getUserOtherInfo(@Header("accessToken") String accessToken,
                                                              @Field("userId") String userId);

    /**
     * 查询指定用户关注列表
     */
    @FormUrlEncoded
    @POST("userFollow/followList")
    Observable<ServiceResult<List<UserInfo>>> getAttentionList(@Header("accessToken") String accessToken,
                                                               @Field("userId") String currentUserId,
                                                               @Field("pageNumber") String pageNumber,
                                                               @Field("pageSize") String pageSize
    );

    /**
     * 根据运动类型获取教程列表
     */
    @FormUrlEncoded
    @POST("tutorial/findBySportType")
    Observable<ServiceResult<List<DictionaryKnowledgeInfo>>> getSportVideoList(@Header("accessToken") String accessToken, @Field("type") String typeId);

    /**
     * 获取启动页广告
     */
    @GET("ad/startAd")
    Observable<ServiceResult<List<BannerInfo>>> getStartAd(@Header("accessToken") String accessToken);

    /**
     * 根据场馆获取广告
     */
    @FormUrlEncoded
    @POST("ad/getByShop")
    Observable<ServiceResult<List<BannerInfo>>> getShopAd(@Header("accessToken") String accessToken, @Field("shopId") String shopId);


    /**
     * 获取场馆人脸签到设备数量
     */
    @GET("shop/faceDeviceCount/{id}")
    Observable<ServiceResult<Integer>> getShopFaceDeviceCount(@Header("accessToken") String accessToken, @Path("id") String shopId);

    /**
     * 根据场馆、课程及日期查询私教时间段
     */
    @FormUrlEncoded
    @POST("coursePlan/v2/personalPeriod")
    Observable<ServiceResult<List<CoursePeriodInfo>>> getPersonalPeriod(@Header("accessToken") String accessToken,
                                                                        @Field("shopId") String shopId,
                                                                        @Field("courseId") String courseId,
                                                                        @Field("date") String date);


    /**
     * 添加人脸头像
     */
    @FormUrlEncoded
    @POST("face/save")
    Observable<ServiceResult> addFace(@Header("accessToken") String accessToken,
                                      @Field("username") String username, @Field("mobile") String mobile,
                                      @Field("face") String face);


    /**
     * 更新人脸头像
     */
    @FormUrlEncoded
    @POST("face/updateFace")
    Observable<ServiceResult> updateFace(@Header("accessToken") String accessToken,
                                         @Field("id") String id, @Field("face") String face);

    /**
     * 删除人脸头像
     */
    @DELETE("face/delByIds/{id}")
    Observable<ServiceResult> deleteFace(@Header("accessToken") String accessToken,
                                         @Path("id") String faceId);

    /**
     * 更换卡券绑定的人脸头像
     */
    @FormUrlEncoded
    @POST("userCard/changeUserFace")
    Observable<ServiceResult<UserFace>> changeUserCardFace(@Header("accessToken") String accessToken,
                                                           @Field("userCardType") int cardType,
                                                           @Field("relateId") String relateId,
                                                           @Field("userFaceId") String faceId);

    /**
     * 查询我的人脸头像列表
     */
    @POST("face/list")
    Observable<ServiceResult<List<UserFace>>> listMyFace(@Header("accessToken") String accessToken);

    /**
     * 获取首页消息列表
     */
    @FormUrlEncoded
    @POST("homeMessage/getMessageList")
    Observable<ServiceResult<List<SportMessageInfo>>> getMessageList(@Header("accessToken") String accessToken, @Field("userId") String currentUserId,
                                                                     @Field("pageNumber") String pageNumber,
                                                                     @Field("pageSize") String pageSize
    );

    /**
     * 按类型获取用户消息列表
     */
    @FormUrlEncoded
    @POST("sportMessage/getMessageList")
    Observable<ServiceResult<ListData<MessageInfo>>> getMessageList(@Header("accessToken") String accessToken, @Field("userId") String userId,
                                                                    @Field("type") String type,
                                                                    @Field("pageNumber") String pageNumber,
                                                                    @Field("pageSize") String pageSize
    );

    /**
     * 获取用户积分
     */
    @GET("userIntegral/getUserIntegral/{userId}")
    Observable<ServiceResult<UserIntegralInfo>> getUserIntegral(@Header("accessToken") String accessToken,
                                                                @Path("userId") String userId);

    /**
     * 获取积分记录
     */
    @FormUrlEncoded
    @POST("integral/queryDataByPage")
    Observable<ServiceResult<ListData<IntegralInfo>>> getIntegralList(@Header("accessToken") String accessToken, @Field("userId") String currentUserId,
                                                                      @Field("pageNumber") String pageNumber,
                                                                      @Field("pageSize") String pageSize
    );

    /**
     * 获取运动奖励记录
     */
    @FormUrlEncoded
    @POST("sportReward/queryDataByPage")
    Observable<ServiceResult<ListData<BonusInfo>>> getBonusList(@Header("accessToken") String accessToken, @Field("userId") String userId,
                                                                @Field("pageNumber") String pageNumber,
                                                                @Field("pageSize") String pageSize
    );


    /**
     * 清空某类消息
     */
    @GET("sportMessage/recycleAll/{userId}/{msgType}")
    Observable<ServiceResult<StoreInfo>> clearMessage(@Header("accessToken") String accessToken, @Path("userId") String userId, @Path("msgType") String msgType);

    /**
     * 删除用户消息
     */
    @GET("sportMessage/recycle/{sendIds}")
    Observable<ServiceResult<StoreInfo>> deleteMessage(@Header("accessToken") String accessToken, @Path("sendIds") String id);

    /**
     * 获取运动轨迹信息
     */
    @FormUrlEncoded
    @POST("sport/trace/get")
    Observable<ServiceResult<SportTraceInfo>> sportTraceGet(@Header("accessToken") String accessToken,
                                                            @Field("sportType") String sportType);

    /**
     * 获取用户的场馆列表
     */
    @FormUrlEncoded
    @POST("shop/getUserShopList/v200")
    Observable<ServiceResult<List<StoreInfo>>> getMyStoreList(@Header("accessToken") String accessToken, @Field("userId") String userId);

    /**
     * 获取所有未读消息的个数
     */
    @FormUrlEncoded
    @POST("sportMessage/getMessageCount")
    Observable<ServiceResult<UnreadMessageInfo>> getUnreadMessage(@Header("accessToken") String accessToken, @Field("userId") String userId, @Field("type") String type);


    /**
     * 申请提现
     */
    @FormUrlEncoded
    @POST("withdrawal/saveApply")
    Observable<ServiceResult> doWithdraw(@Header("accessToken") String accessToken, @Field("price") String price,
                                         @Field("account") String account, @Field("extractName") String extractName,
                                         @Field("extractType") String extractType, @Field("bankName") String bankName);

    /**
     * 获取教练课表
     */
    @FormUrlEncoded
    @POST("trainer/teachingList")
    Observable<ServiceResult<List<TrainerCourseInfo>>> teachingList(@Header("accessToken") String accessToken, @Field("shopId") String shopId, @Field("trainerUserId") String trainerUserId);

    /**
     * 获取最近的场馆
     */
    @FormUrlEncoded
    @POST("shop/recentlyShop")
    Observable<ServiceResult<NearlyShopInfo>> getNearlyShop(@Header("accessToken") String accessToken, @Field("lng") String lng, @Field("lat") String lat
    );

    /**
     * 收藏
     */
    @FormUrlEncoded
    @POST("collect/saveCollection")
    Observable<ServiceResult> doCollect(@Header("accessToken") String accessToken, @Field("userId") String userId,
                                        @Field("resourceId") String resourceId,
                                        @Field("titleId") String titleId);

    /**
     * 取消收藏
     */
    @FormUrlEncoded
    @POST("collect/cancelCollection")
    Observable<ServiceResult> doCancelCollect(@Header("accessToken") String accessToken, @Field("id") String collectId);

    /**
     * 获取指定用户收藏信息
     */
    @GET("collect/getCollectListByUserId/{userId}")
    Observable<ServiceResult<List<DictionaryCollectionInfo>>> getCollectionList(@Header("accessToken") String accessToken, @Path("userId") String userId);

    /**
     * 提交反馈信息
     */
    @FormUrlEncoded
    @POST("feedback/save")
    Observable<ServiceResult> doFeedback(@Header("accessToken") String accessToken, @Field("userId") String userId,
                                         @Field("type") String type,
                                         @Field("shopId") String shopId,
                                         @Field("content") String content,
                                         @Field("image") String image
    );


    /**
     * 获取反馈列表
     */
    @FormUrlEncoded
    @POST("feedback/queryDataByPage")
    Observable<ServiceResult<ListData<FeedbackInfo>>> getStoreFeedbackList(@Header("accessToken") String accessToken,
                                                                           @Field("ownerUserId") String ownerUserId,
                                                                           @Field("shopId") String shopId,
                                                                           @Field("status") String status,
                                                                           @Field("pageNumber") String pageNumber,
                                                                           @Field("pageSize") String pageSize
    );

    /**
     * 获取场馆收益列表
     */
    @FormUrlEncoded
    @POST("shop/getShopIncome")
    Observable<ServiceResult<ListData<StoreIncomeInfo>>> getStoreIncomeList(@Header("accessToken") String accessToken,
                                                                            @Field("shopId") String shopId,
                                                                            @Field("startDate") String startDate,
                                                                            @Field("endDate") String endDate
    );

    /**
     * 获取教练收益列表
     */
    @FormUrlEncoded
    @POST("trainer/getTrainerIncome")
    Observable<ServiceResult<ListData<TrainerIncomeInfo>>> getTrainerIncomeList(@Header("accessToken") String accessToken,
                                                                                @Field("trainerUserId") String trainerUserId,
                                                                                @Field("startDate") String startDate,
                                                                                @Field("endDate") String endDate
    );

    /**
     * 获取运动数据
     */
    @FormUrlEncoded
    @POST("coursePlan/getSportIncome")
    Observable<ServiceResult<ListData<SportDataInfo>>> getSportData(@Header("accessToken") String accessToken,
                                                                    @Field("userId") String userId,
                                                                    @Field("startDate") String startDate,
                                                                    @Field("endDate") String endDate
    );

    /**
     * 获取教练信息
     */
    @GET("trainer/getDetailByTrainerUserId/{userId}")
    Observable<ServiceResult<TrainerInfo>> getTrainerInfo(@Header("accessToken") String accessToken,
                                                          @Path("userId") String userId
    );


    /**
     * 获取基地信息
     */
    @GET("baseManage/getBaseManage/{baseId}")
    Observable<ServiceResult<StoreInfo>> getBaseDetail(@Header("accessToken") String accessToken,
                                                       @Path("baseId") String baseId);

    /**
     * 查询电子合同
     */
    @GET("electricContract/getContractById/{id}")
    Observable<ServiceResult<String>> getContractUrlById(@Header("accessToken") String accessToken,
                                                         @Path("id") String contractId);

    /**
     * 根据场馆获取门票列表
     */
    @FormUrlEncoded
    @POST("admissionTicket/search")
    Observable<ServiceResult<List<TicketInfo>>> getTicketList(@Header("accessToken") String accessToken,
                                                              @Field("shopId") String shopId, @Field("date") String date);

    /**
     * 根据门票Id查询门票详情
     */
    @FormUrlEncoded
    @POST("admissionTicket/detail")
    Observable<ServiceResult<TicketDetailInfo>> getTicketDetial(@Header("accessToken") String accessToken,
                                                                @Field("id") String ticketId, @Field("date") String date);


    /**
     * 门票下单
     */
    @FormUrlEncoded
    @POST("admissionTicket/order")
    Observable<ServiceResult<SportPaymentInfo>> orderTicket(@Header("accessToken") String accessToken,
                                                            @Field("id") String ticketId,
                                                            @Field("date") String date, @Field("paymentType") String paymentType,
                                                            @Field("userFaceId") String userFaceId,
                                                            @Field("recommendedUserId") String guideUserId
                                                            , @Field("userSign") String userSign);

    /**
     * 门票按数量下单
     */
    @FormUrlEncoded
    @POST("admissionTicket/order")
    Observable<ServiceResult<SportPaymentInfo>> orderTicketWitCount(@Header("accessToken") String accessToken,
                                                                    @Field("id") String ticketId,
                                                                    @Field("date") String date, @Field("paymentType") String paymentType,
                                                                    @Field("count") int count,
                                                                    @Field("userFaceId") String userFaceId,
                                                                    @Field("recommendedUserId") String guideUserId
                                                                    , @Field("userSign") String userSign);

    /**
     * 核销
     */
    @FormUrlEncoded
    @POST("admissionTicket/writeOff")
    Observable<ServiceResult<Object>> ticketWriteOff(@Header("accessToken") String accessToken,
                                                     @Field("qrCode") String qrCode);

    /**
     * 查询证书
     */
    @FormUrlEncoded
    @POST("collegeCertificate/search")
    Observable<ServiceResult<CertListInfo>> searchCertificate(@Header("accessToken") String accessToken,
                                                              @Field("baseId") String baseId,
                                                              @Field("userId") String userId,
                                                              @Field("userName") String username,
                                                              @Field("idCard") String idCard
    );

    /**
     * 风采活动
     */
    @FormUrlEncoded
    @POST("activity/search")
    Observable<ServiceResult<List<ActivityListInfo>>> getActivityList(@Header("accessToken") String accessToken,
                                                                      @Field("pageNumber") int pageNumber,
                                                                      @Field("pageSize") int pageSize
    );

    /**
     * 获取活动详情
     */
    @GET("activity/getConductDetail/{eventId}")
    Observable<ServiceResult<EventInfo>> getEventInfo(@Path("eventId") String eventId);

    /**
     * 获取活动人员报名情况
     */
    @FormUrlEncoded
    @POST("regisActivities/getUserActivitiesState")
    Observable<ServiceResult<EventSignUpInfo>> getEventSignUpInfo(@Header("accessToken") String accessToken, @Field("userId") String userId,
                                                                  @Field("activitiesId") String activityId);

    /***
     * 获取当前用户的认证信息
     */
    @POST("certification/getCurrentUser")
    Observable<ServiceResult<AuthInfo>> getCurrentUser(@Header("accessToken") String accessToken);


    /***
     * 保存认证信息
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("certification/saveCertification")
    Observable<ServiceResult<Object>> saveCertification(@Header("accessToken") String accessToken,
                                                        @Body RequestBody requestBody);

    /**
     * 活动报名
     */
    @FormUrlEncoded
    @POST("regisActivities/saveActivities")
    Observable<ServiceResult> doEventSignUp(@Header("accessToken") String accessToken,
                                            @Field("activityId") String activityId,
                                            @Field("userId") String userId,
                                            @Field("name") String name,
                                            @Field("mobile") String mobile,
                                            @Field("gender") String gender,
                                            @Field("identification") String identification,
                                            @Field("avatar") String avatar
    );

    /***
     * 根据关联获取卡券规则
     */
    @FormUrlEncoded
    @POST("userCardRules/findByRelate")
    Observable<ServiceResult<String>> getCardRulesByRelate(@Header("accessToken") String accessToken, @Field("type") String type, @Field("relateId") String relateId);

    /**
     * 获取充值配置
     */
    @GET("configuration/getRecharge")
    Observable<ServiceResult<RechargeInfo>> getRechargeInfo(@Header("accessToken") String accessToken);

    /**
     * 获取充值规则
     */
    @GET("configuration/getRechargeRules")
    Observable<ServiceResult<RechargeInfo>> getRechargeRules(@Header("accessToken") String accessToken);

    /**
     * 充值
     */
    @FormUrlEncoded
    @POST("order/recharge")
    Observable<ServiceResult<PayOrderInfo>> doRecharge(@Header("accessToken") String accessToken,
                                                       @Field("userId") String memberId,
                                                       @Field("payment") String price,
                                                       @Field("paymentType") String payType
    );

    /**
     * 场馆充值
     */
    @FormUrlEncoded
    @POST("order/recharge")
    Observable<ServiceResult<PayOrderInfo>> doRechargeNew(@Header("accessToken") String accessToken,
                                                          @Field("userId") String memberId,
                                                          @Field("payment") String price,
                                                          @Field("paymentType") String payType,
                                                          @Field("rechargePolicyId") String rechargePolicyId
    );

    /**
     * 获取充值策略
     */
    @GET("rechargePolicy/getRechargePolicy")
    Observable<ServiceResult<List<RechargePolicyInfo>>> getRechargePolicy(@Header("accessToken") String accessToken
    );

    /**
     * 教练课程签到
     */
    @FormUrlEncoded
    @POST("trainer/course/sign")
    Observable<ServiceResult<Object>> trainerSign(@Header("accessToken") String accessToken, @Field("qrCode") String qrCode);

    /**
     * 签到课程
     */
    @FormUrlEncoded
    @POST("courseSignin/signin")
    Observable<ServiceResult> doScanSignin(@Header("accessToken") String accessToken,
                                           @Field("memberUserId") String memberUserId,
                                           @Field("coursePlanId") String coursePlanId
    );

    /**
     * 取消课程退卡
     */
    @FormUrlEncoded
    @POST("userCard/cardRefund")
    Observable<ServiceResult> doCancelCourse(@Header("accessToken") String accessToken,
                                             @Field("memberUserId") String memberUserId,
                                             @Field("cardId") String cardId,
                                             @Field("orderId") String orderId
    );

    //-------------------------------社区相关接口-------------------------------

    /**
     * 社区获取关注的信息
     */
    @FormUrlEncoded
    @POST("post/getFollowPostList")
    Observable<ServiceResult<ListData<CommunityNewsInfo>>> getCommunityAttentionNewsList(@Header("accessToken") String accessToken,
                                                                                         @Field("userId") String userId,
                                                                                         @Field("pageNumber") String pageNumber,
                                                                                         @Field("pageSize") String pageSize);


    /**
     * 社区查询同城列表
     */
    @FormUrlEncoded
    @POST("post/getHotPostList")
    Observable<ServiceResult<ListData<CommunityNewsInfo>>> getCommunityCityNewsList(@Header("accessToken") String accessToken,
                                                                                    @Field("userId") String userId,
                                                                                    @Field("pageNumber") String pageNumber,
                                                                                    @Field("pageSize") String pageSize,
                                                                                    @Field("lng") String lng,
                                                                                    @Field("lat") String lat);

    /***
     * 社区查询热门列表
     */
    @FormUrlEncoded
    @POST("post/getHotPostList")
    Observable<ServiceResult<ListData<CommunityNewsInfo>>> getCommunityHotNewsList(@Header("accessToken") String accessToken,
                                                                                   @Field("userId") String userId,
                                                                                   @Field("pageNumber") String pageNumber,
                                                                                   @Field("pageSize") String pageSize);

    /***
     * 查询个人帖子列表
     */
    @FormUrlEncoded
    @POST("post/getPersonPostList")
    Observable<ServiceResult<ListData<CommunityNewsInfo>>> getCommunityPersonalPage(@Header("accessToken") String accessToken,
                                                                                    @Field("userId") String userId,
                                                                                    @Field("pageNumber") String pageNumber,
                                                                                    @Field("pageSize") String pageSize,
                                                                                    @Field("readUserId") String readUserId);

    /**
     * 获取帖子详情
     */
    @FormUrlEncoded
    @POST("post/getPostDetail")
    Observable<ServiceResult<CommunityNewsDetail>> getCommunityNewsDetail(@Header("accessToken") String accessToken,
                                                                          @Field("userId") String userId,
                                                                          @Field("postId") String postId);

    /**
     * 获取帖子评论列表
     */
    @FormUrlEncoded
    @POST("post/getPostCommentList")
    Observable<ServiceResult<ListData<CommunityNewsCommentInfo>>> getCommunityNewsCommentList(@Header("accessToken") String accessToken,
                                                                                              @Field("userId") String userId,
                                                                                              @Field("postId") String postId,
                                                                                              @Field("lastCommentId") String lastCommentId,
                                                                                              @Field("commentUserId") String commentUserId,
                                                                                              @Field("pageNumber") String pageNumber,
                                                                                              @Field("pageSize") String pageSize);

    /**
     * 发布帖子
     */
    @FormUrlEncoded
    @POST("post/savePost")
    Observable<ServiceResult> doReleaseCommunityNews(@Header("accessToken") String accessToken,
                                                     @Field("userId") String userId,
                                                     @Field("content") String content,
                                                     @Field("imgUrl") String imgUrl,
                                                     @Field("lng") String lng,
                                                     @Field("lat") String lat,
                                                     @Field("videoUrl") String videoUrl,
                                                     @Field("videoImgUrl") String videoImgUrl);

    /**
     * 删除帖子
     */
    @DELETE("post/delByIds/{id}")
    Observable<ServiceResult> delCommunityNews(@Header("accessToken") String accessToken, @Path("id") String postId);

    /**
     * 评论帖子
     */
    @FormUrlEncoded
    @POST("postComment/savePostComment")
    Observable<ServiceResult> doCommunityNewsComment(@Header("accessToken") String accessToken,
                                                     @Field("userId") String userId,
                                                     @Field("postId") String postId,
                                                     @Field("lastCommentId") String lastCommentId,
                                                     @Field("content") String content);

    /**
     * 举报帖子
     */
    @FormUrlEncoded
    @POST("postReport/savePostReport")
    Observable<ServiceResult> doCommunityNewsReport(@Header("accessToken") String accessToken,
                                                    @Field("postId") String postId,
                                                    @Field("posterId") String posterId,
                                                    @Field("reportId") String reportId,
                                                    @Field("reportType") String reportType);

    /**
     * 不喜欢该帖子
     */
    @FormUrlEncoded
    @POST("postNoLike/save")
    Observable<ServiceResult> doHideCommunityNews(@Header("accessToken") String accessToken,
                                                  @Field("userId") String userId,
                                                  @Field("noLikeId") String noLikeId);

    /**
     * 点赞帖子
     */
    @FormUrlEncoded
    @POST("postGiveLike/giveLike")
    Observable<ServiceResult> doLike(@Header("accessToken") String accessToken,
                                     @Field("userId") String userId,
                                     @Field("postId") String postId);

    /**
     * 获取赛事相关列表
     */
    @FormUrlEncoded
    @POST("competition/search")
    Observable<ServiceResult<PageData<CompetitionInfo>>> getCompetitionList(@Header("accessToken") String accessToken,
                                                                            @Field("pageNumber") String pageNumber,
                                                                            @Field("pageSize") String pageSize);


    /**
     * 保存运动轨迹
     */
    @FormUrlEncoded
    @POST("sport/trace/save")
    Observable<ServiceResult<Object>> sportTraceSave(@Header("accessToken") String accessToken,
                                                     @Field("startTime") String startTime, @Field("endTime") String endTime,
                                                     @Field("km") String km,
                                                     @Field("energy") String energy, @Field("step") String step, @Field("type") String type);


    /***
     * 查询提现信息
     */
    @GET("configuration/getWithdrawalConfig")
    Observable<ServiceResult<WithdrawalInfo>> getWithdrawalInfo(@Header("accessToken") String accessToken);

    /**
     * 查询是否已购买该教程
     */
    @FormUrlEncoded
    @POST("tutorial/isBuyTutorial")
    Observable<ServiceResult<OrderInfo>> doCheckDictionaryKonwledgeIsBuy(@Header("accessToken") String accessToken,
                                                                         @Field("userId") String userId,
                                                                         @Field("tutorialId") String tutorialId);

    /**
     * 点赞资讯
     */
    @FormUrlEncoded
    @POST("informationGiveLike/saveGiveLike")
    Observable<ServiceResult> doDictionaryNewsLike(@Header("accessToken") String accessToken,
                                                   @Field("userId") String userId,
                                                   @Field("informationId") String postId);

    /**
     * 评论资讯
     */
    @FormUrlEncoded
    @POST("informationComment/saveInformationComment")
    Observable<ServiceResult> doDictionaryNewsComment(@Header("accessToken") String accessToken,
                                                      @Field("commentUserId") String commentUserId,
                                                      @Field("informationId") String informationId,
                                                      @Field("lastCommentId") String lastCommentId,
                                                      @Field("content") String content);

    /**
     * 取消点赞资讯
     */
    @FormUrlEncoded
    @POST("informationGiveLike/cancelGiveLike")
    Observable<ServiceResult> doDictionaryNewsCancelLike(@Header("accessToken") String accessToken,
                                                         @Field("userId") String userId,
                                                         @Field("informationId") String postId);

    /**
     * 获取资讯评论列表
     */
    @FormUrlEncoded
    @POST("informationComment/getPostCommentList")
    Observable<ServiceResult<ListData<DictionaryNewsCommentInfo>>> getDictionaryNewsCommentList(@Header("accessToken") String accessToken,
                                                                                                @Field("userId") String userId,
                                                                                                @Field("informationId") String postId,
                                                                                                @Field("lastCommentId") String lastCommentId,
                                                                                                @Field("commentUserId") String commentUserId,
                                                                                                @Field("pageNumber") String pageNumber,
                                                                                                @Field("pageSize") String pageSize);

    /**
     * 风尚资讯删除评论
     */
    @FormUrlEncoded
    @POST("informationComment/deleteComment")
    Observable<ServiceResult<String>> deleteComment(@Header("accessToken") String accessToken,
                                                    @Field("userId") String commentUserId,
                                                    @Field("commentId") String commentId);

    /**
     * 风尚社区删除评论
     */
    @FormUrlEncoded
    @POST("postComment/deleteComment")
    Observable<ServiceResult<String>> deleteCommunityComment(@Header("accessToken") String accessToken,
                                                             @Field("userId") String commentUserId,
                                                             @Field("commentId") String commentId);

    /**
     * 获取评价或加盟页面链接
     */
    @FormUrlEncoded
    @POST("configuration/getReviewOrBuildLink")
    Observable<ServiceResult<WebPageUrlInfo>> getWebPageUrl(@Header("accessToken") String accessToken,
                                                            @Field("id") String userId,
                                                            @Field("type") String type);


    /**
     * 获取教练中心收益汇总
     */
    @GET("staffCommission/mySummaryCommission/{month}")
    Observable<ServiceResult<List<StaffCommission>>> getMyComission(@Header("accessToken") String accessToken,
                                                                    @Path("month") String month
    );

    /**
     * 获取场馆收益汇总
     */
    @FormUrlEncoded
    @POST("staffCommission/shopSummaryCommission")
    Observable<ServiceResult<List<StaffCommission>>> getMyShopComission(@Header("accessToken") String accessToken,
                                                                        @Field("shopId") String shopId,
                                                                        @Field("date") String date);

    /**
     * 获取教练中心收益明细列表
     */
    @FormUrlEncoded
    @POST("staffCommissionDetail/myDetailCommission")
    Observable<ServiceResult<MPPage<StaffCommissionDetail>>> getMyComissionDetail(@Header("accessToken") String accessToken,
                                                                                  @Field("date") String date,
                                                                                  @Field("pageNumber") int pageNumber,
                                                                                  @Field("pageSize") int pageSize
    );

    /**
     * 获取场馆收益明细列表
     */
    @FormUrlEncoded
    @POST("staffCommissionDetail/shopDetailCommission")
    Observable<ServiceResult<MPPage<StaffCommissionDetail>>> getMyShopComissionDetail(@Header("accessToken") String accessToken,
                                                                                      @Field("shopId") String shopId,
                                                                                      @Field("date") String date,
                                                                                      @Field("pageNumber") int pageNumber,
                                                                                      @Field("pageSize") int pageSize);

    /**
     * 获取我推荐的用户
     */
    @POST("trainer/myRecommendUser")
    Observable<ServiceResult<List<UserInfo>>> getMyRecommendUser(@Header("accessToken") String accessToken
    );
}
