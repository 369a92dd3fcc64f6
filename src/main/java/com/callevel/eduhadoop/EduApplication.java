/*
 * Sets up process-wide services when the application starts. It stores itself in a static field
 * for global access, starts the X5 web core, initialises the Tonki library, turns on console
 * logging, configures the shared OkGo HTTP client and starts JPush. The HTTP client gets one
 * logging interceptor, fixed timeouts, one retry and a common token header read from
 * SharedPreferences.
 */
package com.callevel.eduhadoop;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.Tonki;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.tencent.smtt.sdk.QbSdk;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class EduApplication extends MultiDexApplication {
    /**
     * Set in onCreate, so it is null until the framework has created the application object.
     */
    private static EduApplication instance;

    public static EduApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // x5内核初始化接口
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.e("print", "加载内核是否成功:" + arg0);
            }

            @Override
            public void onCoreInitFinished() {}
        });


        Tonki.Companion.init(this);
        LogUtils.getConfig().setConsoleSwitch(true);//发布后置false，不能打印日志
        initOkgo();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    private void initOkgo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor("OkGo");
        // headers (the user token) and bodies are logged only in a debug build
        httpLoggingInterceptor.setPrintLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        httpLoggingInterceptor.setColorLevel(Level.SEVERE);
        builder.addInterceptor(httpLoggingInterceptor);
        // Read and write time out after 1000 × 60 = 60 000 ms, i.e. 60 s; the connect timeout is
        // 30 × 500 = 15 000 ms, i.e. 15 s.
        builder.readTimeout(1000 * 60, TimeUnit.MILLISECONDS);
        builder.writeTimeout(1000 * 60, TimeUnit.MILLISECONDS);
        builder.connectTimeout(30 * 500, TimeUnit.MILLISECONDS);

        HttpHeaders headers = new HttpHeaders();//设置header
        // The token is read once here, so this common header carries the value stored at startup;
        // requests that need the current token set the header themselves, as the contact list
        // does.
        headers.put("API-User-Token", SPUtils.getInstance().getString("token"));


        // 必须调用初始化
        OkGo.getInstance().init(this)
                .setOkHttpClient(builder.build())
                .setRetryCount(1)//设置请求失败后的自动重连的次数
                .addCommonHeaders(headers);
    }
}
