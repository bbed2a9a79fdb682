/*
 * When the process starts, initializes ARouter, then NetUtil with this application, then
 * AppConfig, before any activity runs.
 */
package download.hprt.com.hprtdownload.ui.app;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

import util.AppConfig;
import util.NetUtil;

/**
 * Application实现类
 *
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ARouter.init(this);
        NetUtil.init(this);
        AppConfig.init();
    }
}
