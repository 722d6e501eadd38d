/*
 * Sets up the app's third-party SDKs in two stages: preInit registers the Umeng and Baidu
 * statistics keys with statistics collection unauthorized. initSDK then starts the video,
 * screencast, push and image-loader SDKs and switches collection to authorized with automatic
 * tracing. The push handler stores the device token in preferences and forwards audit-finished
 * messages to React Native as an "Audit_Notifi" event. Both stages read the same Umeng key and
 * secret constants.
 */
package com.milerio.utils;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.milerio.MainApplication;
import com.milerio.PolyvVod.cast.PolyvScreencastManager;
import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pribeno.core.SDCardStoragePath;
import com.pribeno.utils.SDCardUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class SDKInitManager {
    /**
     * Key, IV and config string are passed together to PolyvSDKClient.setConfig in initPolyv.
     */
    final private static String aeskey = "YOUR_POLYV_AES_KEY";
    final private static String iv = "YOUR_POLYV_IV";
    final private static String SDKSTR = "YOUR_POLYV_SDK_CONFIG";

    private final static String UM_KEY = "YOUR_UMENG_APP_KEY";
    private final static String UM_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    private final static String BaiDu_appKey = "YOUR_BAIDU_APP_KEY";
    private final static String BaiDu_appChannel = "YOUR_BAIDU_APP_CHANNEL";

    public static void preInit() {
        UMConfigure.preInit(MainApplication.getAppContext(), UM_KEY, UM_SECRET);
        StatService.init(MainApplication.getAppContext(), BaiDu_appKey, BaiDu_appChannel);
        //在setAuthorizedState(false)状态下，SDK不会收集敏感信息
        StatService.setAuthorizedState(MainApplication.getAppContext(), false);
    }

    public static void initSDK() {
        // Polyv is configured before its screencast manager and the push SDK, and statistics
        // authorization comes last, after every SDK below has been started.
        initPolyv();
        initScreencast();
        initUMeng();
        initImageLoader();

        //授权
        StatService.setAuthorizedState(MainApplication.getAppContext(), true);
        StatService.autoTrace(MainApplication.getAppContext());
    }

    private static void initUMeng() {
        // Full init with channel "Umeng" and phone device type; preInit ran earlier with the same
        // key and secret.
        UMConfigure.init(MainApplication.getAppContext(), UM_KEY, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, UM_SECRET);

        // 小米推送集成代码
        MiPushRegistar.register(MainApplication.getAppContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY", false);
        HuaWeiRegister.register(MainApplication.getAppContext());
        // 魅族推送集成代码
        MeizuRegister.register(MainApplication.getAppContext(), "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");


        PushAgent mPushAgent = PushAgent.getInstance(MainApplication.getAppContext());
        //注册推送服务
        mPushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The token is saved under "apnToken" so other code can read it from preferences;
                // failures are ignored and leave any earlier token in place.
                PreferenceUtils.setPrefString(MainApplication.getAppContext(), "apnToken", deviceToken);
            }

            @Override
            public void onFailure(String faileror, String s1) {
            }
        });
        //消息处理
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                Map<String, String> extra = uMessage.extra;
                if (extra != null) {
                    // parseBoolean gives true only for "true" in any letter case, so a missing
                    // isAudit key or any other value does not trigger the refresh.
                    boolean auditResult = Boolean.parseBoolean(extra.get("isAudit"));
                    //审核完成刷新列表
                    if (auditResult) {
                        sendAuditMessage();
                    }
                }
                // The audit check only adds a side effect; the default notification is still
                // returned from the superclass.
                return super.getNotification(context, uMessage);
            }
        });

        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                // Clicking a notification just opens the app through the default handler.
                super.launchApp(context, uMessage);
            }
        });
    }

    private static void initPolyv() {
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.setConfig(SDKSTR, aeskey, iv);
        //初始化上下文、目录配置相关环境, context是上下文对象
        client.initSetting(MainApplication.getAppContext());
        client.initCrashReport(MainApplication.getAppContext());
        // Downloads go to the app-specific external directory "boluepolyv", and a queue count of 1
        // limits the download manager to one task at a time.
        PolyvSDKClient.getInstance().setDownloadDir(MainApplication.getAppContext().getExternalFilesDir("boluepolyv"));
        PolyvDownloaderManager.setDownloadQueueCount(1);
    }

    private static void initScreencast() {
        //投屏sdk，须先初始化再获取实例
        PolyvScreencastManager.init("YOUR_SCREENCAST_APP_ID", "YOUR_SCREENCAST_APP_SECRET");
        PolyvScreencastManager.getInstance(MainApplication.getAppContext());
    }

    private static void setDownloadDir() {
        // The work runs in the callback, after PolyvDevMountInfo has loaded mount information, so
        // the SD card queries inside use that data.
        PolyvDevMountInfo.getInstance().init(MainApplication.getAppContext(), new PolyvDevMountInfo.OnLoadCallback() {
            /** 要执行的操作 */
            @Override
            public void callback() {
                // 是否有SD卡
                if (!PolyvDevMountInfo.getInstance().isSDCardAvaiable()) {
                    Log.e("initpolyv", "没有sd卡");
                    return;
                }

                // 最小的剩余可用磁盘空间
                long mSmallSize = 100;

                // 没有足够的空间
                if (PolyvDevMountInfo.getInstance().getSDCardAvailSpace() * 1024L < mSmallSize) {
                    Log.e("initpolyv", String.format("磁盘空间不足%d MB", mSmallSize));
                    return;
                }

                // Tries <sdcard>/boluepolyv first; mkdir creates only that last folder, so it
                // fails when the parent is missing or not writable.
                StringBuilder saveDir = new StringBuilder();
                // 保存路径
                saveDir.append(PolyvDevMountInfo.getInstance().getSDCardPath()).append(File.separator).append("boluepolyv");

                File fSaveDir = new File(saveDir.toString());

                if (!fSaveDir.exists())
                    fSaveDir.mkdir();

                if (!fSaveDir.exists()) {
                    // Fallback: reset the builder and try
                    // <sdcard>/Android/data/<package>/boluepolyv, using mkdirs so missing parents
                    // are created too.
                    saveDir.delete(0, saveDir.length());
                    saveDir.append(PolyvDevMountInfo.getInstance().getSDCardPath()).append(File.separator).append("Android").append(File.separator).append("data").append(File.separator).append(MainApplication.getAppContext().getPackageName()).append(File.separator).append("boluepolyv");
                    fSaveDir = new File(saveDir.toString());
                    // getExternalFilesDir creates the app's external files directory as a side
                    // effect, which helps the mkdirs below; its return value is not used.
                    MainApplication.getAppContext().getExternalFilesDir(null);
                    fSaveDir.mkdirs();
                }

                // 确保路径真实可用
                if (!fSaveDir.exists()) {
                    Log.e("initpolyv", "没有SD卡可供保存文件，不能使用下载功能");
                    return;
                }

                Log.d("initpolyv", "saveDir: " + fSaveDir.getAbsolutePath());

                //设置下载目录
                PolyvSDKClient.getInstance().setDownloadDir(fSaveDir);
            }
        });
    }

    private static void sendAuditMessage() {
        // Returns quietly when there is no context or no event emitter, so the event is dropped
        // without error.
        ReactContext homeMessageReceiver = (ReactContext) MainApplication.getAppContext();
        if (homeMessageReceiver == null)
            return;
        DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = homeMessageReceiver.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (jsModule == null)
            return;
        // Emits an empty map; the JS listener only learns that an audit finished, not which item.
        jsModule.emit("Audit_Notifi", Arguments.createMap());
    }

    private static void initImageLoader() {
        try {
            // Failure to create the cache folder is only printed, and the loader is still
            // initialised with a disk cache pointing at that path.
            SDCardUtils.createFolder(SDCardStoragePath.DEFAULT_IMAGE_CACHE_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // NORM_PRIORITY - 2 is 3, so loading threads run below normal priority. The memory cache
        // gets 8 percent of available app memory, LIFO serves the newest requests first, and
        // images kept in memory are decoded at most 480x800.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MainApplication.getAppContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(new File(SDCardStoragePath.DEFAULT_IMAGE_CACHE_PATH)))
                .memoryCacheSizePercentage(8)
                .memoryCacheExtraOptions(480, 800)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(MainApplication.getAppContext())) // default
                .writeDebugLogs()
                .build();

        // ImageLoader throws IllegalStateException if used before init, so this call has to happen
        // before any image loads.
        ImageLoader.getInstance().init(config);
    }
}
