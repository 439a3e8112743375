package com.lx.bluecollar;

import com.channey.utils.SpUtil;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Tinker application shell. The constructor names the ApplicationLike class and the loader that
 * run the real startup logic.
 */
public class App extends TinkerApplication {

    private Map<String, Map<String, Long>> map;

    public App() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.lx.bluecollar.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        map = new HashMap<>();
        // Reset on every process start, so the update dialog can show again on each launch.
        SpUtil.INSTANCE.saveBoolean(this, "show_update_dialog", true, 0);
        // 内存泄露检查服务
        if (LeakCanary.isInAnalyzerProcess(this)) {

        }
    }


    public Map<String, Map<String, Long>> getMap() {
        return map;
    }
}
