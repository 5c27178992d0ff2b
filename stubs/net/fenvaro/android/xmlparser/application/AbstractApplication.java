// Stand-in for the maker's promotion SDK (not served): the application base class that runs the
// app's modules and answers the ad code.
package net.fenvaro.android.xmlparser.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import adcore.AdStateProvider;

import app.pool.ModuleRegistry;

import java.util.Collections;
import java.util.List;

import startup.DeferredInitializer;

/**
 * onCreate builds the subclass's modules, attaches each to the application and initialises it.
 * initialize() runs once and then hands over to onPromotionReady.
 */
public abstract class AbstractApplication extends Application implements AdStateProvider, DeferredInitializer {
    /**
     * Null until onCreate runs.
     */
    public static volatile AbstractApplication sApplication;

    private List<ModuleRegistry> modules = Collections.emptyList();
    private boolean initialized;

    public static AbstractApplication getApplication() {
        return sApplication;
    }

    /**
     * Runs at the end of the first initialize().
     */
    public void onPromotionReady() {
    }

    /**
     * Runs in onCreate before the modules are created.
     */
    public void onBeforeInit() {
    }

    /**
     * Runs in onCreate after every module has been initialised.
     */
    public abstract void onAfterInit();

    public abstract List<ModuleRegistry> createModules();

    /**
     * The modules that createModules returned; empty before onCreate.
     */
    public List<ModuleRegistry> getModules() {
        return modules;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        onBeforeInit();
        modules = createModules();
        for (ModuleRegistry module : modules) {
            module.attachContext(this);
            module.init();
        }
        onAfterInit();
    }

    @Override
    public boolean shouldShowAds() {
        return true;
    }

    /**
     * For example, channel 1 and id 100 give "stand-in/1/100".
     */
    @Override
    public String getAdsKey(int channel, int id) {
        return "stand-in/" + channel + "/" + id;
    }

    /**
     * Later calls do nothing.
     */
    @Override
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        onPromotionReady();
    }

    @Override
    public boolean isDebugMode() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
