/*
 * Process-wide singleton holding the SDK's state and shared services, filled in by init. init
 * checks, in order, the context, the pre-init flag, the app key and the custom domain. On the
 * first failure it marks InitState unsuccessful, passes 103, 101, 102 or 110 to the callback and
 * returns, leaving later fields unset. On success it builds the sender, caches, tracker and
 * helpers, works out whether this is the main process and picks a session id, registers lifecycle
 * callbacks, initializes the database, then runs PostInitTask on its own thread.
 */
package app.tracking;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.reyun.solar.engine.config.RemoteConfig;
import com.reyun.solar.engine.db.SolarEngineContentProvider;
import com.reyun.solar.engine.reporter.ReporterType;

import app.db.DatabaseManager;

import analytics.EventRecord;
import analytics.SdkConfig;
import analytics.TimeSpan;
import analytics.UserIdentity;

import app.log.DefaultLogger;

import app.solar.OsUtil;
import app.solar.SettingsStore;

import app.util.KeyValueStore;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SdkGlobal {

    public app.util.CacheStore cacheStore;

    public app.helper.SdkHelper sdkHelper;

    public RemoteListener remoteListener;

    /**
     * Both flags start true and change only through their setters.
     */
    public boolean enabled = true;

    public boolean debug;

    public boolean reportEnabled = true;

    public String appKey;

    public String cacheDir;

    public String sessionId;

    public boolean multiProcessSupported = false;
    /**
     * True until init works out the real process, so getSessionId and registerLifecycle treat the
     * process as main before then.
     */
    public boolean mainProcess = true;
    public boolean providerAvailable = false;
    public String currentProcessName = "";
    public long initDuration;
    public ReporterType reporterType;
    public DefaultLogger reporter;
    public Context context;
    public UserIdentity userProfile;
    public AppConfig appConfig;
    /**
     * volatile so that a record assigned on one thread is visible to readers on others.
     */
    public volatile EventRecord sdkInfo;
    public TimeSpan timeSpan;
    public DataQueue dataQueue;
    public SdkConfig configLoader;
    public EventTracker eventTracker;
    public app.network.NetworkSender sender;
    public SettingsStore settingStore;
    public ActivityLifecycleTracker lifecycleCallbacks;
    public InitCallback initCallback;

    public Timer timer;

    public static final class InstanceHolder {

        /**
         * The suppression covers the Context held in this static instance; init swaps a
         * non-Application context for the application context.
         */
        @SuppressLint("StaticFieldLeak")
        public static final SdkGlobal INSTANCE = new SdkGlobal();

        public static SdkGlobal getInstance() {
            return INSTANCE;
        }
    }

    public SdkGlobal() {

    }

    /**
     * Obtaining a singleton
     *
     * @return : Sole instance
     */
    public static SdkGlobal getInstance() {
        return InstanceHolder.getInstance();
    }

    public app.network.NetworkTask getNetworkTask() {
        return null;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRemoteListener(RemoteListener remoteListener) {
        this.remoteListener = remoteListener;
    }

    public void setInitDuration(long initDuration) {
        this.initDuration = initDuration;
    }

    /**
     * Writes to the shared key-value store as well as the field, because non-main processes read
     * the id from the store in getSessionId.
     */
    public void setSessionId(String sessionId) {
        KeyValueStore.getInstance().putString("session_id", sessionId);
        this.sessionId = sessionId;
    }

    /**
     * A null callback is skipped, so a failure is then only logged.
     */
    public final void notifyCallback(InitCallback initCallback, int code) {
        if (app.util.ObjectUtils.isNotNull(initCallback)) {
            initCallback.onInitResult(code);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * A custom domain that is enabled needs its receiver domain.
     */
    public Boolean checkDomain(app.network.NetworkTask receiverDomain) {
        if (app.util.ObjectUtils.isNull(receiverDomain) || !receiverDomain.enabled) {
            return Boolean.TRUE;
        }
        return app.util.ObjectUtils.isNotEmpty(receiverDomain.receiverDomain);
    }

    public boolean isDebug() {
        return debug;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * True only when a resolver exists and the package manager resolves the provider authority;
     * any exception counts as unavailable.
     */
    public final boolean checkProviderAvailable() {
        try {
            ContentResolver resolver = getContext().getContentResolver();
            if (resolver == null) {
                return false;
            }
            ProviderInfo info = getContext()
                    .getPackageManager()
                    .resolveContentProvider(SolarEngineContentProvider.AUTHORITY, 0);
            return info != null;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isInternalTest() {
        if (!app.util.ObjectUtils.isNull(null)) {
            throw new NullPointerException();
        }
        return false;
    }

    public UserIdentity getUserProfile() {
        if (app.util.ObjectUtils.isNull(userProfile)) {
            userProfile = new UserIdentity();
        }
        return userProfile;
    }

    public UserInfo getUserInfo() {
        return null;
    }

    /**
     * The main process returns its in-memory id. Other processes read the store on each call and
     * get "" when nothing has been stored.
     */
    public String getSessionId() {
        if (mainProcess) {
            return sessionId;
        } else {
            return KeyValueStore.getInstance().getString("session_id", "");
        }
    }

    public DataQueue getDataQueue() {
        return dataQueue;
    }

    public TimeSpan getTimeSpan() {
        if (app.util.ObjectUtils.isNull(timeSpan)) {
            timeSpan = new TimeSpan();
        }
        return timeSpan;
    }

    public RemoteListener getRemoteListener() {
        return remoteListener;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public ReporterType getReporterType() {
        return reporterType;
    }

    public Timer getTimer() {
        return timer;
    }

    public Context getContext() {
        return context;
    }

    public int getProcessFlag() {
        return mainProcess ? 1 : 0;
    }

    public EventRecord getSdkInfo() {
        if (app.util.ObjectUtils.isNull(sdkInfo)) {
            sdkInfo = new EventRecord();
        }
        return sdkInfo;
    }

    public ActivityLifecycleTracker getLifecycleTracker() {
        // When nothing is registered, a fresh tracker is returned but not stored, so each such
        // call gets a different, unregistered object.
        return app.util.ObjectUtils.isNotNull(lifecycleCallbacks)
                ? lifecycleCallbacks : new ActivityLifecycleTracker();
    }

    public EventHelper getEventHelper() {
        return null;
    }

    public SdkConfig getConfigLoader() {
        if (app.util.ObjectUtils.isNull(configLoader)) {
            configLoader = new SdkConfig();
        }
        return configLoader;
    }

    /**
     * With lifecycle mode on, only the main process registers. Otherwise every process registers.
     * Both paths need a non-null application.
     */
    public final void registerLifecycle(Context context) {
        if (context == null) {
            return;
        }
        Application application = (Application) context.getApplicationContext();
        if (isLifecycleEnabled()) {
            if (!app.util.ObjectUtils.isNotNull(application) || !mainProcess) {
                return;
            }

            lifecycleCallbacks = new ActivityLifecycleTracker();
        } else {
            if (!app.util.ObjectUtils.isNotNull(application)) {
                return;
            }
            lifecycleCallbacks = new ActivityLifecycleTracker();
        }
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public boolean isLifecycleEnabled() {
        return multiProcessSupported && providerAvailable;
    }

    public void init(Context context, String appKey, String sessionId, AppConfig appConfig, InitCallback initCallback) {
        // elapsedRealtime is used so that wall-clock changes don't distort the recorded init
        // duration.
        long beginTime = SystemClock.elapsedRealtime();
        // Kept only when non-null, so a later init with a null callback leaves the earlier one in
        // place.
        if (app.util.ObjectUtils.isNotNull(initCallback)) {
            this.initCallback = initCallback;
        }
        // Read before the context check, so appConfig must be non-null even on the failure paths.
        multiProcessSupported = appConfig.isSupportMultiProcess();
        if (app.util.ObjectUtils.isNull(context)) {
            Log.e("SolarEngineSDK.Global", "context can not be null");
            InitState.getInstance().initSuccess = false;
            notifyCallback(initCallback, 103);
            return;
        }
        this.context = context;
        String packageName = OsUtil.getPackageName(getContext());
        // The provider is initialized at most once per process, guarded by its initialized flag. A
        // failure is logged and init continues; checkProviderAvailable then decides availability.
        if (multiProcessSupported
                && !SolarEngineContentProvider.initialized) {
            try {
                SolarEngineContentProvider.init(packageName);
            } catch (Exception e) {
                Log.e("SolarEngineSDK.Global", String.valueOf(e.getMessage()));
            }
        }
        if (multiProcessSupported) {
            providerAvailable = checkProviderAvailable();
        }

        if (app.util.ObjectUtils.isNull(settingStore)) {
            settingStore = SettingsStore.getInstance(context);
        }
        // A missing pre-init flag counts as false and fails init with 101.
        if (!SettingsStore.getBooleanOrDefault("is_pre_init", false)) {
            Log.e("SolarEngineSDK.Global", "please preInit first !");
            InitState.getInstance().initSuccess = false;
            notifyCallback(initCallback, 101);
            return;
        }
        if (app.util.ObjectUtils.isEmpty(appKey)) {
            Log.e("SolarEngineSDK.Global", "advertiserID appID userId or token can not be empty");
            InitState.getInstance().initSuccess = false;
            notifyCallback(initCallback, 102);
            return;
        }
        this.appKey = appKey;
        this.appConfig = appConfig;
        this.debug = appConfig.isDebug();

        // Replaces any logger that getDataReporter created earlier, so logging now uses the
        // configured debug flag.
        reporter = new DefaultLogger(debug);

        if (!checkDomain(appConfig.getCustomDomain())) {
            Log.e("SolarEngineSDK.Global", "Customdoamin with receiverDomain not found");
            InitState.getInstance().initSuccess = false;
            notifyCallback(initCallback, 110);
            return;
        }
        // Runs only after the domain check passes.
        appConfig.prepare();
        sdkHelper = new app.helper.SdkHelper();

        // Keeps an application-scoped context, so the singleton doesn't hold on to a shorter-lived
        // one.
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }

        // cacheDir is set only when the files directory exists; otherwise it stays null. The path
        // is only composed here, and no directory is created.
        File file = context.getFilesDir();
        if (app.util.ObjectUtils.isNotNull(file)) {
            if (file.exists()) {
                cacheDir = context.getFilesDir().getAbsolutePath() + "/solar_engine_cache";
            }
        }

        app.startup.StartupInitializer.initialize();

        //create sender
        sender = new app.network.NetworkSender(appConfig.getNetworkConfig());

        cacheStore = new app.util.CacheStore();
        //从AppConfig中获取ReporterType
        reporterType = appConfig.getReporterType();

        // Always replaced with a fresh record, unless the objects below, which are kept if a
        // getter already created them.
        sdkInfo = new EventRecord();

        if (app.util.ObjectUtils.isNull(userProfile)) {
            userProfile = new UserIdentity();
        }

        if (app.util.ObjectUtils.isNull(timeSpan)) {
            timeSpan = new TimeSpan();
        }

        if (app.util.ObjectUtils.isNull(dataQueue)) {
            dataQueue = new DataQueue();
        }

        if (app.util.ObjectUtils.isNull(configLoader)) {
            configLoader = new SdkConfig();
        }
        // Must come after reporterType is assigned, because TrackHandler reads the reporter type
        // in its constructor; each init starts another handler thread.
        eventTracker = new EventTracker();

        final List<ActivityManager.RunningAppProcessInfo> processes = OsUtil
                .getRunningAppProcesses(context);
        // Computed before registerLifecycle and the session-id choice, since both depend on
        // mainProcess.
        mainProcess = OsUtil.isMainProcess(processes, android.os.Process.myPid(), packageName);
        currentProcessName = OsUtil.getCurrentProcessName(processes, android.os.Process.myPid());

        // The main process generates a new id and publishes it. Other processes reuse the stored
        // id, or generate their own when none is stored yet.
        if (mainProcess) {
            this.sessionId = OsUtil.generateUuid();
            KeyValueStore.getInstance()
                    .putString("session_id", this.sessionId);
        } else {
            this.sessionId = KeyValueStore.getInstance()
                    .getString("session_id", "");
            if (TextUtils.isEmpty(this.sessionId)) {
                this.sessionId = OsUtil.generateUuid();
            }
        }
        registerLifecycle(context);
        DatabaseManager.getInstance().init(context);

        // Set before the post-init task is submitted, so the recorded duration excludes that task.
        InitState.getInstance().initSuccess = true;

        setInitDuration(SystemClock.elapsedRealtime() - beginTime);

        // PostInitTask runs on its own thread, so init returns without waiting; shutdown still
        // lets the submitted task finish.
        ExecutorService postInitExecutor = Executors.newSingleThreadExecutor();
        postInitExecutor.submit(new Runnable() {
            @Override
            public void run() {
                PostInitTask.getInstance().execute();
            }
        });
        postInitExecutor.shutdown();

        SdkGlobal.getInstance().getDataReporter().logInfo("SolarEngineSDK.Global",
                "SolarEngineSDK init success by appKey: " + appKey
                        + " sessionId: " + this.sessionId
                        + " package: " + packageName
                        + " isMainProcess: " + mainProcess
                        + " isSupportMultiProcess: " + multiProcessSupported
                        + " isDebug: " + debug
                        + " isContentProviderAvailable: " + providerAvailable);
    }

    public String getCurrentProcessName() {
        return currentProcessName;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public app.helper.SdkHelper getHelper() {
        return sdkHelper;
    }

    public RemoteConfig getRemoteConfig() {
        return null;
    }

    public long getInitDuration() {
        return initDuration;
    }

    /**
     * Lazily creates a logger with the current debug flag, so logging works even before init.
     */
    public DefaultLogger getDataReporter() {
        if (app.util.ObjectUtils.isNull(reporter)) {
            reporter = new DefaultLogger(debug);
        }
        return reporter;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public app.util.CacheStore getCacheStore() {
        return cacheStore;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }

}
