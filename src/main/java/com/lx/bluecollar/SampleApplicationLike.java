package com.lx.bluecollar;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.channey.utils.SpUtil;
import com.lx.bluecollar.api.ApiManager;
import com.lx.bluecollar.api.ApiService;
import com.lx.bluecollar.bean.common.CityInfo;
import com.lx.bluecollar.bean.common.DeviceInfo;
import com.lx.bluecollar.bean.common.FloatingMenuConfigInfo;
import com.lx.bluecollar.bean.common.PlatformConfigInfo;
import com.lx.bluecollar.bean.user.JobConfigInfo;
import com.lx.bluecollar.util.AppUtils;
import com.lx.bluecollar.util.DeviceUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds app-wide state for the process. onCreate publishes this instance, so
 * getSampleApplicationLike returns null before onCreate has run.
 */
public class SampleApplicationLike extends DefaultApplicationLike {


    /**
     * Default value only. initEnv overwrites it with the stored value, or with 3 when the stored
     * value is not positive.
     */
    public static int environment = 2;
    /**
     * 模拟跳转到的类
     */
    private static final String INTENT_JUMP_PRODUCTDETAIL = "com.huirong.huirongzhixuan.activity.product.ProductDetailActivity";
    public DeviceInfo deviceInfo = new DeviceInfo();
    public String channel = "android";
    public Map<Integer, Long> countMap = new HashMap<>();
    /**
     * 服务器通迅对象
     */
    public ApiService mApiManager;
    /**
     * 服务器通迅对象
     */
    public ApiService mApiManagerStatic;
    public String userNumber;
    public String token = "";
    public String deviceToken = "";
    public List<CityInfo> cities = new ArrayList<>();
    public CityInfo currentCityInfo = null;
    public CityInfo locCityInfo = null;
    public BDLocation bdLocation = null;
    public boolean showRewardNoticeDialog = true;
    public String macAddress;
    public String source;
    public PlatformConfigInfo platformConfigInfo;
    public FloatingMenuConfigInfo floatingMenuConfigInfo;
    public JobConfigInfo jobConfigInfo;
    private Map<String, Map<String, Long>> map;
    private static SampleApplicationLike like;

    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so code reached from the init calls below can already find this
        // instance.
        like = this;
        initEnv();
        source = AppUtils.getChannel(getApplication());
        token = SpUtil.INSTANCE.getString(getApplication(), "token", 0);
        initHttpClient();
        macAddress = DeviceUtil.getMacAddress();
        // source was read from the channel above. Crash reports are tagged with that channel and
        // use the device MAC address as the user id.
        CrashReport.setAppChannel(getApplication(), source);
        CrashReport.setUserId(getApplication(), macAddress);
        Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", true);
        //后台推送
        initPushService();
        SDKInitializer.initialize(getApplication());
    }

    /**
     * Any stored value of zero or below (for example 0) is replaced by 3 and persisted, so later
     * launches read 3.
     */
    private void initEnv() {
        environment = (int) SpUtil.INSTANCE.getLong(getApplication(), "environment");
        if (environment <= 0) {
            environment = 3;
            SpUtil.INSTANCE.saveLong(getApplication(), "environment", environment);
        }
    }

    /**
     * Violations on every thread and VM policy are only logged, never fatal. This does nothing
     * below API 9.
     */
    public void strictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }


    /*****Server***********/
    public void initHttpClient() {
        ApiManager apiManager = ApiManager.getInstance(getApplication());

        mApiManager = apiManager.getApiService();
        mApiManagerStatic = apiManager.getStaticApiService();
    }

    public Map<String, Map<String, Long>> getMap() {
        return map;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed before Tinker, so classes in secondary dex files can be loaded
        // while Tinker is set up.
        MultiDex.install(base);
        Beta.installTinker(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static SampleApplicationLike getSampleApplicationLike() {
        return like;
    }


    /**
     * The common SDK is configured first because PushAgent registration depends on it.
     */
    public void initPushService() {
        //常用SDK集合的初始化
        umengCommonSdkInit();
        PushAgent mPushAgent = PushAgent.getInstance(getApplication());
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // The token arrives asynchronously. deviceToken stays "" until registration
                // succeeds, and a failure leaves it unchanged.
                SampleApplicationLike.this.deviceToken = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    /**
     * Reads the app key and message secret from manifest meta-data. source, set in onCreate before
     * this runs, is passed as the channel. If the package lookup fails, the SDK is not initialized
     * and only a stack trace is logged.
     */
    private void umengCommonSdkInit() {
        //常用sdk集合初始化

        try {
            ApplicationInfo appInfo = getApplication().getPackageManager()
                    .getApplicationInfo(getApplication().getPackageName(),
                            PackageManager.GET_META_DATA);
            String appKey = appInfo.metaData.getString("UMENG_APPKEY");
            String secretKey = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");

            UMConfigure.setLogEnabled(true);
            UMConfigure.init(getApplication(), appKey, source, UMConfigure.DEVICE_TYPE_PHONE,
                    secretKey);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
