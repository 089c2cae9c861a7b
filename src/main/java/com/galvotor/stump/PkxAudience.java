/*
 * Sets up an advertising and reporting SDK from a JSON config of ad placement ids, and keeps one
 * instance for the whole process. init loads the config into ConfigManager and creates the
 * singleton, whose constructor starts stats, schedules a delayed priority message and registers a
 * package receiver. init then sets up the third-party ad, tracking and IPL libraries, preloading,
 * file paths and activity tracking in a fixed order. Static setters hold test-ad flags and a
 * referrer source that the whole process shares. Package add and remove broadcasts reach
 * onPackageAddReceived, which reports the event and flushes the stored install records for that
 * package.
 */
package com.galvotor.stump;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.grade.Grade;
import com.ipl.iplclient.basic.IPLLib;
import com.galvotor.buis.TTAdManagerHolder;
import com.galvotor.proguard.GameFileManager;
import com.galvotor.proguard.InitTask;
import com.galvotor.proguard.DelayedTaskHandler;
import com.galvotor.proguard.ReportEntry;
import com.galvotor.proguard.ReportSender;
import com.galvotor.proguard.PrefsStore;
import com.galvotor.proguard.TimeStrategy;
import com.galvotor.proguard.InstallRecordStore;
import com.galvotor.proguard.ConfigManager;
import com.galvotor.proguard.TaskExecutor;
import com.galvotor.proguard.CommonUtils;
import com.galvotor.proguard.ServiceStarter;
import com.galvotor.proguard.EnvironmentHelper;
import com.galvotor.proguard.AdPreloadManager;
import com.galvotor.proguard.AdPreloadTask;
import com.galvotor.proguard.HybridConfigManager;
import com.galvotor.proguard.ProtectConfigLoader;
import com.galvotor.proguard.ConfigDecoder;
import com.galvotor.proguard.UaCallback;
import com.galvotor.stats.PkxCacheProvider;
import com.galvotor.stats.ToolStatsCore;
import com.elterio.carp.ActivityTracker;
import com.elterio.carp.video.PkxVideoSDK;
import com.qq.e.comm.managers.GDTADManager;
import com.reyun.tracking.sdk.Tracking;

import dgb.DgbConfig;
import dgb.DgbCore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PkxAudience {

    static final String TAG = "PkxAudience";
    public static SparseArray<String[]> gameIds = new SparseArray<>(1);
    /**
     * Created once, inside a block locked on the class in init; getInstance throws while it is
     * still null.
     */
    private static PkxAudience instance;
    private static ReferrerGetter referrerGetter;
    /**
     * Defaults to OVERSEA, so isOversea returns true until setRegion changes it.
     */
    private static Region region = Region.OVERSEA;
    private static String admobTestDeviceId;
    /**
     * This is a boxed Boolean that starts false; the setter stores whatever it is given, including
     * null, and the getter returns it as stored.
     */
    private static Boolean admobTestUnitId = false;
    private Context context;

    /**
     * Only init calls this, passing the application context so that the singleton does not hold an
     * Activity.
     */
    private PkxAudience(Context context) {
        this.context = context;

        //调用统计sdk
        ToolStatsCore.init(context);

        DelayedTaskHandler handler = new DelayedTaskHandler(context);
        if (CommonUtils.isEnabled(handler.context)) {
            SharedPreferences preferences = PrefsStore.get(handler.context).getPreferences();
            long delay = 0L;
            long lastTime = preferences.getLong("ls_priotity_client", 0L);
            long interval = PrefsStore.get(handler.context).getPriorityInterval();
            long elapsed = System.currentTimeMillis() - lastTime;
            // 时间倒退时重置记录，否则在间隔剩余时间后发送消息
            if (elapsed < 0L) {
                delay = -1L;
            } else if (elapsed <= interval) {
                // Example: with an interval of 3600000 ms and a last send 1000000 ms ago, the
                // message waits 2600000 ms.
                delay = interval - elapsed;
            }
            if (delay == -1L) {
                PrefsStore.get(handler.context).resetPriorityTime();
            } else {
                handler.sendEmptyMessageDelayed(5, delay);
            }
        }

        // InitTask is handed to TaskExecutor instead of being run inline in the constructor.
        TaskExecutor.getInstance().execute(new InitTask(context));

        // Apps targeting Android O or later no longer get implicit package broadcasts through
        // manifest receivers, so the receiver is registered at runtime only when both the device
        // and the target SDK are O or higher; a failure is swallowed so construction still
        // finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ApplicationInfo info = context.getApplicationInfo();
                if (info != null && info.targetSdkVersion >= Build.VERSION_CODES.O) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                    // Package broadcasts carry a package: data URI, so without this scheme the
                    // filter would match nothing.
                    filter.addDataScheme("package");
                    // The receiver is registered on the application context and is never
                    // unregistered, so it lives as long as the process.
                    context.registerReceiver(new InstallBroadReceiver(), filter);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Until a getter is set, getReferrer and getLc both return null.
     */
    public static void setReferrerGet(ReferrerGetter referrerGet) {
        referrerGetter = referrerGet;
    }

    public static String getReferrer() {
        if (referrerGetter != null) {
            return referrerGetter.getReferrer();
        }
        return null;
    }

    public static String getLc() {
        if (referrerGetter != null) {
            return referrerGetter.getLc();
        }
        return null;
    }

    public static String getAdmobTestDeviceId() {
        return admobTestDeviceId;
    }

    /**
     * The value goes to PkxVideoSDK only when that class is present, so the optional video module
     * can be left out of the build.
     */
    public static void setAdmobTestDeviceId(String testDeviceId) {
        admobTestDeviceId = testDeviceId;
        if (CommonUtils.classExists("com.elterio.carp.video.PkxVideoSDK")) {
            PkxVideoSDK.setBoomTestDeviceId(testDeviceId);
        }
    }

    public static Boolean getIsAdmobTestUnitId() {
        return admobTestUnitId;
    }

    /**
     * Unlike the device-id setter, this one wraps the forwarding in try/catch and only prints
     * failures.
     */
    public static void setAdmobTestUnitId(Boolean isTest) {
        admobTestUnitId = isTest;
        try {
            if (CommonUtils.classExists("com.elterio.carp.video.PkxVideoSDK")) {
                PkxVideoSDK.setBoomTestUnitId(isTest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * testAdId replaces the stored value only when it is non-empty; the load holds the PkxAudience
     * class monitor, and a JSON error is printed and ignored.
     */
    private static void applyConfig(Context context, JSONObject pidsJson, String testAdId) {
        ConfigManager configManager = ConfigManager.getInstance(context);
        if (!TextUtils.isEmpty(testAdId)) {
            configManager.testAdId = testAdId;
        }
        try {
            synchronized (PkxAudience.class) {
                configManager.loadConfig(pidsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load ad configs, support runtime config update.
     *
     * @param context   Activity / Application context;
     * @param pidsJson  Configs in Json formatted strings.
     */
    public static void loadConfigs(Context context, String pidsJson) {
        // Unlike init, this throws IllegalArgumentException on empty or unparsable input and skips
        // ConfigDecoder, so it expects plain JSON; it holds configManager.lock.
        ConfigManager configManager = ConfigManager.getInstance(context);
        synchronized (configManager.lock) {
            try {
                if (TextUtils.isEmpty(pidsJson)) {
                    throw new IllegalArgumentException("pidsJson cannot be null");
                }
                configManager.loadConfig(new JSONObject(pidsJson));
            } catch (JSONException e) {
                throw new IllegalArgumentException("pidsJson is not a valid config", e);
            }
        }
    }

    /**
     * Pkx Audience SDK initialization method,
     * @param context Activity / Application context;
     * @param pidsJson  Configs in Json formatted strings.
     */
    public static void init(Context context, String pidsJson) {
        // Only this overload forces the Dgb flags to production values; the three-argument init
        // leaves them as they are.
        DgbConfig.logEnabled = false;
        DgbConfig.debug = false;
        DgbConfig.env = "prod";
        init(context, pidsJson, null);
    }

    /**
     * Reads the whole asset in 4096-byte chunks and decodes it with the platform default charset;
     * it returns null on any failure, including a missing asset, and always closes the stream in
     * finally.
     */
    private static String readAssetText(Context context, String assetName) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(context.getAssets().open(assetName));
            byte[] buffer = new byte[4096];
            while (true) {
                int readLen = bufferedInputStream.read(buffer);
                // read returns -1 at end of stream; 0 is also treated as the end here.
                if (readLen <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, readLen);
            }
        } catch (Exception e) {
            return null;
        } finally {
            CommonUtils.closeQuietly(bufferedInputStream);
        }
        return outputStream.toString();
    }

    /**
     * init pid config from json in assets
     */
    public static void initWithJsonInAssets(Application context) {
        // A missing or unreadable pkx_game_ids.json skips init entirely, without an error.
        String json = readAssetText(context, "pkx_game_ids.json");
        if (json == null) return;

        PkxAudience.init(context, json, null);
    }

    /**
     * Audience SDK initialization method.
     *
     * @param context   Activity / Application context;
     * @param pidsJson  Configs in Json formatted strings.
     * @param testAdId  ad ID for test;
     */
    public static void init(Context context, String pidsJson, String testAdId) {
        if (context != null) {
            CommonUtils.init(context.getApplicationContext());
        }
        Application application = toApplication(context);

        try {
            // The decoded text replaces pidsJson, so PkxVideoSDK later receives the decoded form;
            // on a JSONException the error is only printed, and init goes on with whatever config
            // was already loaded.
            pidsJson = ConfigDecoder.decode(pidsJson);
            JSONObject configObject = new JSONObject(pidsJson);

            applyConfig(context, configObject, testAdId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        synchronized (PkxAudience.class) {
            // Only the first call builds the instance; later calls still reapply the config and
            // repeat all of the remaining setup.
            if (instance == null) {
                instance = new PkxAudience(context.getApplicationContext());
            }
        }

        DgbCore.init(false);
        /**
         * init TT / GDT SDK
         */
        TTAdManagerHolder.init(application);

        // gdtAppId and trackingKey come from ConfigManager, so these calls must follow applyConfig
        // to see the new config.
        GDTADManager.getInstance()
                    .initWith(context, ConfigManager.getInstance(context).gdtAppId);

        Tracking.initWithKeyAndChannelId(application, ConfigManager.getInstance(application.getApplicationContext()).trackingKey, "_default_");

        if (CommonUtils.classExists("com.elterio.carp.video.PkxVideoSDK")) {
            PkxVideoSDK.init(context, pidsJson);
            PkxVideoSDK.setCallback(new PkxVideoSDK.Callback() {
                @Override
                public void onStartShow() {
                    // called when user start watching a video.
                }

                @Override
                public void onClick(int whichAd, String reportClickUrl) {
                    // called when user has clicked the video.
                }
            });
        }

        // 记录首次启动时间，之后记录最近启动时间
        PrefsStore prefsStore = PrefsStore.get(context);
        // The first start time is written once and never overwritten; later calls only update
        // key_start_time.
        if (prefsStore.getLong("key_first_start_time") == 0L) {
            prefsStore.putLong("key_first_start_time", System.currentTimeMillis());
        } else {
            prefsStore.putLong("key_start_time", System.currentTimeMillis());
        }

        // 只在首次调用时启动预加载
        AdPreloadManager preloadManager = AdPreloadManager.getInstance();
        // The started flag makes preloading begin only once; TimeStrategy.preferences is assigned
        // before AdPreloadTask is posted, so the task can read it. loadCache still runs on every
        // call.
        if (!preloadManager.started) {
            preloadManager.started = true;
            preloadManager.stopped = false;
            preloadManager.context = context.getApplicationContext();
            TimeStrategy.preferences = preloadManager.context.getApplicationContext().getSharedPreferences("time_strategy", Context.MODE_PRIVATE);
            preloadManager.handler.post(new AdPreloadTask(preloadManager));
        }
        AdPreloadManager.loadCache();

        /**
         * 图片 视频下载路径为fi_games 目录
         */
        GameFileManager fileManager = GameFileManager.getInstance();
        // Example: a files dir of /data/x/files gives a gamesDir of /data/x/files/fi_games/ and an
        // imageDir of /data/x/files/fi_games/img_download/; the static paths are reassigned on
        // each call.
        GameFileManager.gamesDir = context.getFilesDir() + "/fi_games/";
        GameFileManager.imageDir = GameFileManager.gamesDir + "img_download/";
        fileManager.downloadDir = GameFileManager.imageDir;

        IPLLib.Config config = new IPLLib.Config(context);


        // 设置IPL环境
        config.env = "prod";
        config.debug = false;
        config.logEnabled = false;
        config.channel = "r1";
        config.gameId = "123";
        // 首次初始化时间
        PrefsStore iplPrefs = PrefsStore.get(context);
        // A 0 means no time has been stored yet, so the first value is saved and reused as
        // firstInitTime on every later init.
        long initTime = iplPrefs.getLong("ipl_sdk_init_time");
        if (initTime == 0L) {
            initTime = System.currentTimeMillis();
            iplPrefs.putLong("ipl_sdk_init_time", initTime);
        }
        config.firstInitTime = initTime;
        config.reportFirstInstall = true;

        // Each UA string the IPL library delivers is reported through ToolStatsCore as an ipl_ua
        // event with value 0.
        IPLLib.init(config, new UaCallback() {
            @Override
            public void onUaReceived(String ua) {
                ToolStatsCore.getInstance(context).reportEvent("ipl_ua", ua, 0);
            }
        });

        IPLLib.applicationStarted();
        Grade.init(context);

        ServiceStarter.start(context);

        HybridConfigManager.init(context);
        HybridConfigManager hybridManager = HybridConfigManager.getInstance();
        // Because hybridManager.context starts out null, the first-active time and
        // ProtectConfigLoader run only on the first init with a non-null context;
        // first_active_time is written only when it is absent or not positive.
        if (context != null && hybridManager.context == null) {
            hybridManager.context = context;
            // 记录首次激活时间
            if (context.getSharedPreferences("unware_sfs_limit_config", Context.MODE_PRIVATE).getLong("first_active_time", 0L) <= 0L) {
                SharedPreferences.Editor editor = context.getSharedPreferences("unware_sfs_limit_config", Context.MODE_PRIVATE).edit();
                editor.putLong("first_active_time", System.currentTimeMillis());
                SharedPreferencesCompat.apply(editor);
            }
            ProtectConfigLoader.load(context);
        }

        // Native全屏广告项
        HybridConfigManager.setFullScreenId(PrefsStore.get(context).getId("full_screen_id"));

        // 混合模式 和 保护SFS文件的配置
        String configJson = PrefsStore.get(context).getString("hybrid_config");
        HybridConfigManager.getInstance().setHybridConfig(configJson);

        String protectConfigJson = PrefsStore.get(context).getString("protect_config");
        HybridConfigManager.getInstance().setProtectConfig(protectConfigJson);

        // Registers the tracker's lifecycle callbacks on the Application and then marks
        // ActivityTracker as initialized; any failure is only printed.
        Context appContext = toApplication(context);
        if (appContext != null) {
            ActivityTracker tracker = ActivityTracker.getInstance();
            Application trackedApplication = null;
            try {
                if (appContext instanceof Application) {
                    trackedApplication = (Application) appContext;
                } else {
                    Context applicationContext = appContext.getApplicationContext();
                    if (applicationContext instanceof Application) {
                        trackedApplication = (Application) applicationContext;
                    }
                }
                if (trackedApplication != null) {
                    trackedApplication.registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
                    ActivityTracker.initialized = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the context itself when it is an Application, otherwise its application context when
     * that is one, and otherwise null; a null context gives null.
     */
    private static Application toApplication(Context context) {
        if (context == null) return null;
        Application application = null;
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                application = (Application) appContext;
            }
        }
        return application;
    }

    /**
     * Use this method to get {@link PkxAudience} instance.
     *
     * @return Pkx Audience instance;
     */
    public static PkxAudience getInstance() {
        // Any caller that comes before init gets this exception instead of a null.
        if (instance == null) {
            throw new IllegalStateException("Please call init first.");
        }
        return instance;
    }

    /**
     * Five components are notified in a fixed order, and only ToolStatsCore receives the new
     * value.
     */
    public static void setEnvironment(String value) {
        InstallRecordStore.onEnvironmentChanged();
        ToolStatsCore.setEnvironment(value);
        DelayedTaskHandler.onEnvironmentChanged();
        HybridConfigManager.onEnvironmentChanged();
        EnvironmentHelper.onEnvironmentChanged();
    }


    /**
     * 获取当前服务地域的值
     */
    @Deprecated
    public static Region getRegion() {
        return region;
    }

    /**
     * 设置当前服务地域
     */
    @Deprecated
    public static void setRegion(Region region) {
        PkxAudience.region = region;
    }

    /**
     * 判断是否是在海外
     */
    @Deprecated
    public static boolean isOversea() {
        return region == Region.OVERSEA;
    }

    public void onDestroy() {
    }

    /**
     * Bundle entries are copied into a JSON object, which is then stored as a string under
     * eventType; for example, "click" with {id=5} becomes {"click":"{\"id\":5}"}, and a null
     * bundle gives "{}".
     */
    public static void reportEvent(String eventType, Bundle eventParams) {
        try {
            JSONObject jsonMain = new JSONObject();
            JSONObject jsonData = new JSONObject();
            if (eventParams != null) {
                for (String key : eventParams.keySet()) {
                    jsonData.put(key, eventParams.get(key));
                }
            }
            jsonMain.put(eventType, jsonData.toString());
            IPLLib.reportJson(jsonMain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The data string has the form package:<name>, and getSchemeSpecificPart keeps the name. The
     * reported codes are 1 for an update, 0 for a fresh install and 5 for a removal.
     */
    public static void onPackageAddReceived(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        String data = intent.getDataString();
        String pkgName = URI.create(data).getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            boolean isInstallUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            ReportSender.reportPackageEvent(context, pkgName, isInstallUpdate ? 1 : 0);
            // Only fresh installs flush the records: each stored entry is reported, then the rows
            // for this package are deleted from provider table 2, and a delete failure is
            // swallowed.
            if (!isInstallUpdate) {
                InstallRecordStore installRecordStore = InstallRecordStore.getInstance(context);
                List<ReportEntry> entries = installRecordStore.getRecords(pkgName);
                if (entries != null && entries.size() != 0) {
                    for (ReportEntry reportEntry : entries) {
                        ReportSender.reportInstalled(context, reportEntry);
                        if (!TextUtils.isEmpty(pkgName)) {
                            String[] selectionArgs = {pkgName};
                            try {
                                installRecordStore.context.getContentResolver().delete(
                                        PkxCacheProvider.getContentUri(installRecordStore.context, 2), "pkgName=?", selectionArgs);
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            ReportSender.reportPackageEvent(context, pkgName, 5);
        }

    }

    public static void reportForUnity(Context context, String reportType, String countryCode) {
        ReportSender.reportForUnity(context, reportType, countryCode);
    }

    /**
     * Supplied by the host app through setReferrerGet.
     */
    public interface ReferrerGetter {
        String getReferrer();

        String getLc();
    }

    public enum Region {
        CHINA,
        OVERSEA
    }

    /**
     * Public and static so the system can create it; it only delegates to onPackageAddReceived.
     */
    public static class InstallBroadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onPackageAddReceived(context, intent);
        }
    }

}
