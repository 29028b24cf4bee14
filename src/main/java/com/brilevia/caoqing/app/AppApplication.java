/*
 * Starts process-wide services when the app process is created, and keeps static handles to the
 * application and to a list of open activities. onCreate first stores the instance. It then starts
 * crash reporting, the Facebook SDK and event logging, the image loader, and the chat setup, in
 * that order. The activity list is read as a stack whose last element is on top.
 */
package com.brilevia.caoqing.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brilevia.caoqing.helpers.API;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppApplication extends Application {


    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static AppApplication _context;
    public static List<Activity> aliveActivitys = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
        _context = this;
        //bugly
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", true);
        //facebook
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        //universalimageloader
        initImageLoader();
        // 融云
        RongIM.init(this);
        SealAppContext.init(this);
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void initImageLoader() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache");
        // Images kept in memory are capped at 480x800, and only one decoded size per URI is kept.
        // Ten threads run at NORM_PRIORITY - 2, which is 3. LIFO loads the newest request first. 4
        // * 1024 * 1024 bytes is 4 MB of memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(10)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))
                // 内存缓存的最大值
                .memoryCacheSize(4 * 1024 * 1024)
                .discCacheSize(100 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                // 将保存的时候的URI名称用MD5
                // 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                // 缓存的文件数量
                .discCache(new UnlimitedDiscCache(cacheDir))
                // 自定义缓存路径
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(
                        new BaseImageDownloader(this, 5 * 1000, 30 * 1000) {
                            // With the endpoint setting, a file on an image host is fetched from the backend by its name.
                            @Override
                            protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                                // A null endpoint keeps the original URI. Otherwise the regex
                                // removes an http or https scheme and the host up to the first
                                // slash, so a URI ending host/a/b.png is fetched as endpoint plus
                                // a/b.png. The timeouts are 5000 ms to connect and 30000 ms to
                                // read.
                                String endpoint = API.endpoint(null);
                                return super.getStreamFromNetwork(endpoint == null ? imageUri
                                        : endpoint + imageUri.replaceFirst("^https?://[^/]+/", ""), extra);
                            }
                        }) // connectTimeout
                // (5 s),
                .writeDebugLogs()
                .build();// 开始构建

        ImageLoader.getInstance().init(config);
    }

    public static void finishAllActivity() {
        // Skips null entries and removes nothing from the list.
        for (int i = 0; i < aliveActivitys.size(); i++) {
            if (aliveActivitys.get(i) != null) {
                aliveActivitys.get(i).finish();
            }
        }
    }

    public static Activity getTopActivity() {
        return aliveActivitys.get(aliveActivitys.size() - 1);
    }

    public static Activity getTopReduceActivity() {
        // Returns the entry just below the top. With fewer than two entries, size - 2 is out of
        // range and get throws IndexOutOfBoundsException, as getTopActivity does on an empty list.
        return aliveActivitys.get(aliveActivitys.size() - 2);
    }

    public static AppApplication getInstance() {
        return _context;
    }

}
