/*
 * Configures libraries and schedules background downloads when the application process starts.
 * createModules builds a single AdsModule whose item array holds a processor group, an ad provider
 * group, a handler group and a loader group. onCreate runs an ordered setup: it creates or
 * refreshes the ThemeManager singleton and switches to light mode when the stored theme is not
 * already 0, registers the filter library and initialises TuSdk, enqueues WorkManager jobs that
 * download and parse config files, starts the strings cache tasks, and for the CN, HK, MO and TW
 * countries fetches a country-specific strings file on a new thread.
 */
package com.fenvaro.camera.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fenvaro.cameraapp.R;
import com.fenvaro.lib.photos.download.remote.DownloadPaths;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.stickershop.prepare.CutoutBackgroundConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.CutoutStencilConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.FreeCollageConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.MosaicConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.PosterCollageConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.SplicingCollageConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.StickerConfigFileParserWork;
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork;
import com.fenvaro.tucamera.views.props.model.DownLoadConfigFileWorker;
import com.lorvinia.pulse.Engine;
import com.lorvinia.pulse.filter.LorviNiaFilter;

import config.ConfigCacheTask;
import config.ConfigInitTask;
import config.ConfigLoadTask;
import config.ConfigSyncTask;

import app.camera.Features;
import app.camera.SizeObserver;

import group.AdProviderGroup;
import group.HandlerGroup;
import group.LoaderGroup;
import group.ProcessorGroup;
import resource.Releasable;

import handler.AppOpenHandler;
import handler.BannerHandler;
import handler.DefaultHandlerGroup;
import handler.InterstitialHandler;
import handler.LargeNativeHandler;
import handler.NativeHandler;
import handler.RewardedHandler;
import handler.SmallNativeHandler;
import handler.SplashHandler;

import imaging.ResourceLoader;
import imaging.ResourceLoaderConfig;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import loader.DefaultLoader;
import loader.DefaultLoaderGroup;

import ads5.AdsModule;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import org.lasque.tusdkpulse.core.TuSdk;
import org.lasque.tusdkpulse.core.TuSdkContext;

import processing.ColorProcessor;
import processing.DefaultProcessorGroup;
import processing.FilterProcessor;
import processing.StyleProcessor;
import processing.TextureProcessor;
import processing.ToneProcessor;

import processor.Processor;

import ads2.AppOpenAdProvider;
import ads2.BannerAdProvider;
import ads2.InterstitialAdProvider;
import provider.DefaultAdProviderGroup;
import provider.NativeAdProvider;
import ads2.RewardedAdProvider;

import app.pool.ModuleRegistry;
import app.util.ArrayUtils;
import picker.PickerLauncher;

import app.util3.ResourceIds;

import startup.StartupTasks;

import sticker.StickerLoader;
import sticker.StickerSources;

import app.security.SecurePreferences;

import app.strings.StringDownloadTask;
import app.strings.StringsCache;

import app.util.ThemeManager;

/**
 * As a Configuration.Provider, this class supplies the settings WorkManager uses when it is
 * initialised on demand, in place of its defaults.
 */
public class CApplication extends AbstractApplication implements Configuration.Provider {

    /**
     * Empty overrides of base-class hooks: nothing extra runs at these points.
     */
    @Override
    public final void onPromotionReady() {

    }

    @Override
    public final void onBeforeInit() {

    }

    @Override
    public final void onAfterInit() {

    }

    @Override
    public final Configuration getWorkManagerConfiguration() {
        // Only the minimum logging level is changed; all other WorkManager settings keep their
        // defaults.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(6)
                .build();
    }

    @Override
    public final List<ModuleRegistry> createModules() {
        List<ModuleRegistry> modules = new ArrayList<>();
        AdsModule adsModule = new AdsModule();
        // Each group is put into the array returned by adsModule.getItems, under keys 0 to 3 in
        // the order processors, ad providers, handlers, loader.
        SparseArray<Releasable> groups = adsModule.getItems();

        ProcessorGroup processorGroup = new DefaultProcessorGroup();
        SparseArray<Processor> processors = processorGroup.items;
        // SparseArray.put replaces any earlier value with the same key, so each key must stay
        // unique within its group.
        processors.put(200, new ColorProcessor());
        processors.put(201, new FilterProcessor());
        processors.put(202, new StyleProcessor());
        processors.put(203, new TextureProcessor());
        processors.put(204, new ToneProcessor());
        groups.put(0, processorGroup);

        AdProviderGroup providerGroup = new DefaultAdProviderGroup();
        providerGroup.items.put(100, new BannerAdProvider());
        providerGroup.items.put(101, new InterstitialAdProvider());
        providerGroup.items.put(102, new NativeAdProvider());
        providerGroup.items.put(103, new RewardedAdProvider());
        providerGroup.items.put(104, new AppOpenAdProvider());
        groups.put(1, providerGroup);

        HandlerGroup handlerGroup = new DefaultHandlerGroup();
        handlerGroup.items.put(301, new BannerHandler());
        handlerGroup.items.put(302, new InterstitialHandler());
        handlerGroup.items.put(303, new NativeHandler());
        // Insertion order does not matter here: SparseArray keeps keys sorted, so 300 is still at
        // index 0 when iterated by index.
        handlerGroup.items.put(300, new SplashHandler());
        handlerGroup.items.put(304, new RewardedHandler());
        handlerGroup.items.put(308, new LargeNativeHandler());
        handlerGroup.items.put(305, new AppOpenHandler());
        handlerGroup.items.put(306, new SmallNativeHandler());
        groups.put(2, handlerGroup);

        LoaderGroup loaderGroup = new DefaultLoaderGroup();
        loaderGroup.items.put(400, new DefaultLoader());
        groups.put(3, loaderGroup);

        // The returned list holds only the ads module.
        modules.add(adsModule);
        return modules;
    }

    /**
     * The sticker groups' config, then the stickers' config: both parsers write the groups' rows,
     * so the second runs once the first has ended (run at once, they overwrote each other's rows).
     * The chain's unique name is the stickers' config address.
     */
    public static void enqueueStickerSync(Context context, String baseUrl) {
        // For a baseUrl B the chain's unique name is B + "/photolib/sticker/sticker.json"; with
        // KEEP, a call made while a chain of that name is unfinished is ignored.
        String stickerConfigUrl = baseUrl + "/photolib/sticker/sticker.json";
        String stickerGroupConfigUrl = baseUrl + "/photolib/sticker/sticker_group.json";
        // then makes the sticker request wait until the group request succeeds; if the group
        // request fails or is cancelled, the sticker request does not run.
        WorkManager.getInstance(context)
                .beginUniqueWork(stickerConfigUrl, ExistingWorkPolicy.KEEP, com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker
                        .configRequest(stickerGroupConfigUrl, stickerGroupConfigUrl, "sticker_group", StickerGroupConfigFileParserWork.class))
                .then(com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker
                        .configRequest(stickerConfigUrl, stickerConfigUrl, "sticker", StickerConfigFileParserWork.class))
                .enqueue();
    }

    @Override
    public final void onCreate() {
        // Create the theme manager singleton or refresh its context
        ThemeManager themeManager = ThemeManager.instance;
        if (themeManager == null) {
            ThemeManager newThemeManager = new ThemeManager();
            newThemeManager.preferences = SecurePreferences.getInstance(this);
            // getInt returns -1 when key_theme was never written, which is not 0, so on a first
            // launch the light-theme block below runs and stores 0.
            newThemeManager.themeMode = newThemeManager.preferences.getDefaultPrefs().getInt("key_theme", -1);
            // Held weakly so the singleton alone does not keep the Application reachable.
            newThemeManager.contextRef = new WeakReference<>(this);
            ThemeManager.instance = newThemeManager;
        } else {
            themeManager.contextRef = new WeakReference<>(this);
        }
        ThemeManager currentThemeManager = ThemeManager.instance;
        Reference contextRef = currentThemeManager.contextRef;
        if (contextRef != null) {
            Context context = (Context) contextRef.get();
            if (context != null) {
                int uiMode = context.getResources().getConfiguration().uiMode;
            }
        }
        // Force the light theme and persist it
        if (currentThemeManager.themeMode != 0) {
            // Once 0 is stored, later launches read 0 and skip this whole block.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            currentThemeManager.themeMode = 0;
            SecurePreferences preferences = currentThemeManager.preferences;
            // With no preferences, the new mode is kept only in memory for this process.
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.getDefaultPrefs().edit();
                editor.putInt("key_theme", 0);
                editor.apply();
            }
        }
        PhotoEditorLauncher.defaultStyle = "default";
        // Nothing in this class removes this SizeObserver or the StickerLoader registered below,
        // so both stay attached after onCreate returns.
        Features.supportSizeFlow.observeForever(new SizeObserver());

        // LorviNia registration and resource setup happen before TuSdk.init.
        LorviNiaFilter.register();
        TuSdk.setResourcePackageClazz(R.class);
        TuSdkContext.setNeedIgnoreCase(true);
        ResourceLoader.getInstance().init(new ResourceLoaderConfig.Builder(this)
                .build());
        TuSdk.enableDebugLog(false);
        Engine.getInstance().setLogLevel(1);
        TuSdk.init(this, "YOUR_LORVINIA_APP_KEY");


        String[] paths = new String[]{
                DownloadPaths.baseUrl + "/VideoEditorTutu/sticker/",
                DownloadPaths.baseUrl + "/VideoEditorTutu/sticker/"
        };

        String[] TYPES = new String[]{
                "camerastickercategories",
                "mvstickercategories",
        };

        // Download the sticker config files once a network is available
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // The worker reads these arrays under the keys DOWNLOAD_PATH and TYPES, so these names
        // must match what that class expects.
        Data inputData = new Data.Builder()
                .putStringArray("DOWNLOAD_PATH", paths)
                .putStringArray("TYPES", TYPES)
                .build();
        // This is the imported props-model DownLoadConfigFileWorker, not the fully qualified
        // photo-library worker used further down.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownLoadConfigFileWorker.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .build();
        // Under a fixed name with KEEP, a launch while this request is unfinished adds no second
        // one; the CONNECTED constraint holds it until a network is available.
        WorkManager.getInstance(getApplicationContext())
                .enqueueUniqueWork("DownLoadConfigFileWorker", ExistingWorkPolicy.KEEP, request);
        StickerSources.stickers.observeForever(new StickerLoader());
        StartupTasks.init();
        // StartupTasks stays initialised for about 1000 ms after this point, when release runs on
        // the main thread; WelcomeActivity calls the same pair around its own lifetime.
        new Handler(Looper.getMainLooper()).postDelayed(StartupTasks::release, 1000);
        // AbstractApplication.onCreate is called only after the setup above, so those steps cannot
        // rely on anything it prepares; the lines below can.
        super.onCreate();
        ResourceIds.rPackageName = R.class.getName();
        PhotoEditorLauncher.appContext = this;
        // The shop and the editor open the media picker through the host's services.
        ArrayUtils.serviceProvider = PickerLauncher.Companion;

        // All four tasks share this one StringsCache and are started in the order init, load,
        // sync, cache.
        StringsCache configManage = StringsCache.get(getApplicationContext(), Boolean.FALSE);
        new ConfigInitTask(configManage).execute();
        new ConfigLoadTask(configManage).execute();
        new ConfigSyncTask(configManage).execute();
        new ConfigCacheTask(configManage).execute();

        String baseUrl = DownloadPaths.baseUrl;

        //背景编辑下载配置
        String backgroundConfig1Url = baseUrl + "/photolib/background_cutout/cutout_background_1.json";
        String backgroundConfig2Url = baseUrl + "/photolib/background_cutout/cutout_background_1.json";
        // Each call passes two addresses, a type tag and the parser worker class for the
        // downloaded file; the tags differ per config.
        com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker.enqueueDownLoadConfigFile(StringsCache.appContext, backgroundConfig1Url, backgroundConfig2Url, "cutout_background", CutoutBackgroundConfigParserWorker.class);

        //贴纸编辑下载配置
        String stencilConfig1Url = baseUrl + "/photolib/cutout_stencil/cutout_stencil_1.json";
        String stencilConfig2Url = baseUrl + "/photolib/cutout_stencil/cutout_stencil_1.json";
        com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker.enqueueDownLoadConfigFile(StringsCache.appContext, stencilConfig1Url, stencilConfig2Url, "cutout_stencil", CutoutStencilConfigParserWorker.class);

        //马赛克滤镜下载配置
        String mosaicConfig1Url = baseUrl + "/photolib/mosaic/mosaic.json";
        String mosaicConfig2Url = baseUrl + "/photolib/mosaic/mosaic.json";
        com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker.enqueueDownLoadConfigFile(StringsCache.appContext, mosaicConfig1Url, mosaicConfig2Url, "mosaic", MosaicConfigParserWorker.class);

        //贴纸、海报、拼接与自由背景下载配置
        enqueueStickerSync(StringsCache.appContext, baseUrl);
        String posterConfigUrl = baseUrl + "/photolib/poster/poster.json";
        com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker.enqueueDownLoadConfigFile(StringsCache.appContext, posterConfigUrl, posterConfigUrl, "poster", PosterCollageConfigParserWorker.class);
        String splicingConfigUrl = baseUrl + "/photolib/splicing/splicing.json";
        com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker.enqueueDownLoadConfigFile(StringsCache.appContext, splicingConfigUrl, splicingConfigUrl, "splicing", SplicingCollageConfigParserWorker.class);
        String freeConfigUrl = baseUrl + "/photolib/free/free.json";
        com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker.enqueueDownLoadConfigFile(StringsCache.appContext, freeConfigUrl, freeConfigUrl, "free_background", FreeCollageConfigParserWorker.class);


        Locale locale = Locale.getDefault();
        String countryCode = locale.getCountry();
        // Only the locale's country counts: zh with country SG does not match, while en with
        // country TW does.
        boolean isChinese = TextUtils.equals(countryCode, "CN")
                || TextUtils.equals(countryCode, "HK")
                || TextUtils.equals(countryCode, "MO")
                || TextUtils.equals(countryCode, "TW");
        if (isChinese) {
            String baseUrl1 = baseUrl + "/photolib/string/";
            // For country TW this yields baseUrl + "/photolib/string/TW/strings.xml".
            String stringUrl = baseUrl1 + countryCode + "/strings.xml";
            StringDownloadTask task = new StringDownloadTask(StringsCache.appContext, stringUrl, countryCode);
            // Started on a plain Thread rather than through WorkManager, so it runs on each launch
            // in these countries with no network constraint or unique-name check.
            new Thread(task).start();
        }
    }
}
