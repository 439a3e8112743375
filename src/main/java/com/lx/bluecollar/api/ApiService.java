package com.lx.bluecollar.api;

import com.lx.bluecollar.bean.account.BalanceInfo;
import com.lx.bluecollar.bean.account.BankCardInfo;
import com.lx.bluecollar.bean.account.BillInfo;
import com.lx.bluecollar.bean.account.RewardWithdrawBody;
import com.lx.bluecollar.bean.bankcard.BankCardPostInfo;
import com.lx.bluecollar.bean.common.AdConfigInfo;
import com.lx.bluecollar.bean.common.BankInfo;
import com.lx.bluecollar.bean.common.BannerInfo;
import com.lx.bluecollar.bean.common.CityInfo;
import com.lx.bluecollar.bean.common.FloatingMenuConfigInfo;
import com.lx.bluecollar.bean.common.MessageInfo;
import com.lx.bluecollar.bean.common.MsgSummaryData;
import com.lx.bluecollar.bean.common.PlatformConfigInfo;
import com.lx.bluecollar.bean.common.ShareInfo;
import com.lx.bluecollar.bean.common.Token;
import com.lx.bluecollar.bean.common.VersionInfo;
import com.lx.bluecollar.bean.position.JobApplyRetInfo;
import com.lx.bluecollar.bean.position.JobDetailInfo;
import com.lx.bluecollar.bean.position.MyReservationInfo;
import com.lx.bluecollar.bean.position.PositionSearchSummaryRet;
import com.lx.bluecollar.bean.position.ReserveAddrInfo;
import com.lx.bluecollar.bean.user.BaseResponseInfo;
import com.lx.bluecollar.bean.user.EntryRewardRecordInfo;
import com.lx.bluecollar.bean.user.HourWageDetailInfo;
import com.lx.bluecollar.bean.user.InvitationInfo;
import com.lx.bluecollar.bean.user.JobConfigInfo;
import com.lx.bluecollar.bean.user.RealNameIdentityInfo;
import com.lx.bluecollar.bean.user.SupplementBody;
import com.lx.bluecollar.bean.user.UserAgentInfo;
import com.lx.bluecollar.bean.user.UserInfo;
import com.lx.bluecollar.bean.user.WithdrawableInfo;
import com.lx.bluecollar.bean.user.WorkRecordInfo;
import com.lx.bluecollar.bean.weeklysalary.DakaBody;
import com.lx.bluecollar.bean.weeklysalary.DakaRecordInfo;
import com.lx.bluecollar.bean.weeklysalary.WageIndexInfo;
import com.lx.bluecollar.bean.weeklysalary.WageRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * The company's HTTP API. One interface serves the three Retrofit instances: the API host (calls
 * answering a BaseResponseInfo envelope), the H5 host (static config, bare JSON, "static/...")
 * and the static assets host (getAppShareInfo).
 * A "template" header names the path's parameters so that the sign covers them; "isCache: 1"
 * lets the client cache the answer.
 */
public interface ApiService {

    // ---- 登录 / 注册 ----

    @FormUrlEncoded
    @POST("auth/sms-code")
    Observable<BaseResponseInfo<Object>> requestVerifyCode(@Field("mobile") String mobile);

    /**
     * A first login (no profile yet) answers a registerToken and an empty accessToken.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Observable<BaseResponseInfo<Token>> login(@Field("mobile") String mobile, @Field("code") String code);

    @POST("auth/register")
    Observable<BaseResponseInfo<Token>> registerUser(@Body SupplementBody body);

    @POST("auth/logout")
    Observable<BaseResponseInfo<Boolean>> logout();

    // ---- 用户 ----

    @GET("user")
    Observable<BaseResponseInfo<UserInfo>> getUserInfo();

    /**
     * The first reward that can be withdrawn; a failure code when there is none.
     */
    @GET("user/withdrawable")
    Observable<BaseResponseInfo<WithdrawableInfo>> getWithdrawable();

    @POST("user/identity")
    Observable<BaseResponseInfo<Boolean>> submitRealNameIdentity(@Body RealNameIdentityInfo info);

    @GET("user/invitation")
    Observable<BaseResponseInfo<InvitationInfo>> getInvitation();

    @FormUrlEncoded
    @POST("user/invitations")
    Observable<BaseResponseInfo<Boolean>> inviteUser(@Field("name") String name, @Field("mobile") String number);

    @GET("user/rewards")
    Observable<BaseResponseInfo<ArrayList<EntryRewardRecordInfo>>> getRewards(@Query("page") int page, @Query("size") int size);

    @GET("user/hourly-wages")
    Observable<BaseResponseInfo<ArrayList<HourWageDetailInfo>>> getHourlyWages(@Query("page") int page, @Query("size") int size);

    @GET("user/work-records")
    Observable<BaseResponseInfo<ArrayList<WorkRecordInfo>>> workRecords(@Query("page") int page, @Query("size") int size);

    @GET("user/watches")
    Observable<BaseResponseInfo<ArrayList<JobDetailInfo>>> getWatches(@Query("page") int page, @Query("size") int size);

    /**
     * The package names of the apps installed on the device.
     */
    @POST("device/apps")
    Observable<BaseResponseInfo<Boolean>> uploadInstalledApps(@Body ArrayList<String> packageNames);

    // ---- 小职姐 ----

    @GET("user/agent")
    Observable<BaseResponseInfo<UserAgentInfo>> getAgentInfo();

    @FormUrlEncoded
    @PATCH("user/agent")
    Observable<BaseResponseInfo<Boolean>> changeAgent(@Field("reason") String reason);

    /**
     * Days left before the agent can be changed again.
     */
    @GET("user/agent/days")
    Observable<BaseResponseInfo<Integer>> getAgentDays();

    // ---- 银行卡 / 账户 ----

    @GET("user/bankcards")
    Observable<BaseResponseInfo<ArrayList<BankCardInfo>>> getBankCards();

    /**
     * Bare list, on the H5 host.
     */
    @Headers("isCache: 1")
    @GET("static/config/banks.json")
    Observable<ArrayList<BankInfo>> getBanks();

    /**
     * Sends an SMS code to the card's phone; the card is bound once verifyBankCard checks it.
     */
    @POST("user/bankcards")
    Observable<BaseResponseInfo> addBankCard(@Body BankCardPostInfo info);

    @PATCH("user/bankcards")
    Observable<BaseResponseInfo> verifyBankCard(@Body BankCardPostInfo info);

    @Headers("template: user/bankcards/id")
    @DELETE("user/bankcards/{id}")
    Observable<BaseResponseInfo<Boolean>> removeBankCard(@Path("id") String id);

    @GET("user/salary-card")
    Observable<BaseResponseInfo<BankCardInfo>> getSalaryCard();

    @FormUrlEncoded
    @POST("user/salary-card")
    Observable<BaseResponseInfo<Boolean>> setSalaryCard(@Field("bankCardId") String bankCardId);

    @GET("user/balance")
    Observable<BaseResponseInfo<BalanceInfo>> getBalance();

    @GET("user/bills")
    Observable<BaseResponseInfo<ArrayList<BillInfo>>> billsAll(@Query("page") int page, @Query("size") int size);

    @FormUrlEncoded
    @POST("user/withdrawals")
    Observable<BaseResponseInfo<Boolean>> withdraw(@Field("bankCardId") String bankCardId, @Field("amount") String amount);

    @POST("user/withdrawals/reward")
    Observable<BaseResponseInfo<Boolean>> withdrawRewards(@Body RewardWithdrawBody body);

    // ---- 职位 / 搜索 / 预约 ----

    /**
     * type: index (every job of the city), incentive, shipping, nonlocal or zx. cityId 0 means
     * every city.
     */
    @GET("jobs")
    Observable<BaseResponseInfo<ArrayList<JobDetailInfo>>> getPositionList(@Query("page") int page, @Query("size") int size,
                                                                          @Query("cityId") int cityId, @Query("type") String type);

    @Headers("template: jobs/id")
    @GET("jobs/{id}")
    Observable<BaseResponseInfo<JobDetailInfo>> getJobDetail(@Path("id") String id);

    @Headers("template: jobs/serial/number")
    @GET("jobs/serial/{number}")
    Observable<BaseResponseInfo<JobDetailInfo>> getJobDetailBySerialNumber(@Path("number") String serialNumber);

    /**
     * Whether the current user watches the job.
     */
    @Headers("template: jobs/id/favorite")
    @GET("jobs/{id}/favorite")
    Observable<BaseResponseInfo<Boolean>> getFavoriteStatus(@Path("id") String id);

    /**
     * Watches or unwatches the job; answers the new state.
     */
    @Headers("template: jobs/id/favorite")
    @POST("jobs/{id}/favorite")
    Observable<BaseResponseInfo<Boolean>> toggleFavorite(@Path("id") String id);

    /**
     * Code "2" when the user already holds a reservation for the job.
     */
    @Headers("template: jobs/id/apply")
    @POST("jobs/{id}/apply")
    Observable<BaseResponseInfo<JobApplyRetInfo>> applyJob(@Path("id") String id);

    @Headers("template: jobs/id/share")
    @GET("jobs/{id}/share")
    Observable<BaseResponseInfo<ShareInfo>> getJobShareInfo(@Path("id") String id);

    @GET("jobs/hot-searches")
    Observable<BaseResponseInfo<ArrayList<String>>> getHotSearches();

    @GET("jobs/suggestions")
    Observable<BaseResponseInfo<ArrayList<PositionSearchSummaryRet>>> autoComplete(@Query("keyWord") String keyWord);

    @GET("jobs/search")
    Observable<BaseResponseInfo<ArrayList<JobDetailInfo>>> searchJobs(@Query("keyWord") String keyWord, @Query("page") int page);

    @GET("jobs/recommended")
    Observable<BaseResponseInfo<ArrayList<JobDetailInfo>>> getRecommendJobs();

    @Headers("template: jobs/id/places")
    @GET("jobs/{id}/places")
    Observable<BaseResponseInfo<List<ReserveAddrInfo>>> getReservePlaces(@Path("id") String positionId);

    @Headers("template: jobs/id/times")
    @GET("jobs/{id}/times")
    Observable<BaseResponseInfo<List<Long>>> getReservationTimes(@Path("id") String positionId, @Query("placeName") String placeName);

    @FormUrlEncoded
    @POST("reservations")
    Observable<BaseResponseInfo<Boolean>> reserveJob(@Field("positionId") String positionId, @Field("placeName") String placeName,
                                                     @Field("time") long timeStamp);

    @GET("reservations")
    Observable<BaseResponseInfo<ArrayList<MyReservationInfo>>> getReservations(@Query("page") int page, @Query("size") int size);

    @Headers("template: reservations/id")
    @DELETE("reservations/{id}")
    Observable<BaseResponseInfo<Object>> cancelReservation(@Path("id") String id);

    // ---- 周薪 / 打卡 ----

    /**
     * Code "2" when that kind of clock-in is already done today (forceClockIn redoes it); code "1"
     * for an off-work clock-in before the day's on-work one.
     */
    @POST("clock-ins")
    Observable<BaseResponseInfo<Boolean>> clockIn(@Body DakaBody body);

    @POST("clock-ins/force")
    Observable<BaseResponseInfo<Boolean>> forceClockIn(@Body DakaBody body);

    /**
     * month "yyyy-MM"; the map's keys are "yyyy-MM-dd".
     */
    @GET("clock-ins")
    Observable<BaseResponseInfo<Map<String, DakaRecordInfo>>> getClockHistory(@Query("month") String month);

    @GET("wages/index")
    Observable<BaseResponseInfo<WageIndexInfo>> getWageIndex();

    @GET("wages/payments")
    Observable<BaseResponseInfo<ArrayList<WageRecordInfo>>> paymentHistory(@Query("page") int page, @Query("size") int size);

    /**
     * Signs the weekly-wage agreement.
     */
    @POST("wages/agreement")
    Observable<BaseResponseInfo<Boolean>> signIn();

    // ---- 消息 ----

    /**
     * type 0 system, 1 apply, 2 wallet.
     */
    @GET("messages")
    Observable<BaseResponseInfo<ArrayList<MessageInfo>>> getMessages(@Query("page") int page, @Query("size") int size, @Query("type") int type);

    @FormUrlEncoded
    @PATCH("messages/read")
    Observable<BaseResponseInfo<Boolean>> markMessageRead(@Field("type") int type);

    @GET("messages/overview")
    Observable<BaseResponseInfo<MsgSummaryData>> getMessageOverview();

    // ---- 分享 ----

    @GET("share")
    Observable<BaseResponseInfo<ShareInfo>> getShareInfo(@Query("type") String type);

    /**
     * Bare JSON, on the static assets host.
     */
    @Headers("isCache: 1")
    @GET("share/app.json")
    Observable<ShareInfo> getAppShareInfo();

    // ---- 静态配置 (H5 host, bare JSON; ts only defeats stale caches) ----

    @Headers("isCache: 1")
    @GET("static/config/cities.json")
    Observable<ArrayList<CityInfo>> getCities();

    @Headers("isCache: 1")
    @GET("static/config/platform.json")
    Observable<PlatformConfigInfo> getPlatformConfig();

    @Headers("isCache: 1")
    @GET("static/config/ad.json")
    Observable<AdConfigInfo> getAdConfig(@Query("ts") long ts);

    @Headers("isCache: 1")
    @GET("static/config/banners.json")
    Observable<ArrayList<BannerInfo>> getBanners(@Query("ts") long ts);

    @Headers("isCache: 1")
    @GET("static/config/job.json")
    Observable<JobConfigInfo> getJobConfig();

    @Headers("isCache: 1")
    @GET("static/config/floating-menu.json")
    Observable<FloatingMenuConfigInfo> getFloatingMenuConfig(@Query("ts") long ts);

    @Headers("isCache: 1")
    @GET("static/config/version.json")
    Observable<VersionInfo> getVersionInfo(@Query("ts") long ts);

    // ---- 统计 ----

    /**
     * Analytics tick: url is ApiManager.BASE_URL + "tick".
     */
    @GET
    Observable<BaseResponseInfo> fetchUrl(@Url String url, @QueryMap HashMap<String, String> params);
}
