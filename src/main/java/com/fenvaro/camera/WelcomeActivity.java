/*
 * Splash screen on top of PromotionSplashActivity: StartupTasks.init runs before the base onCreate
 * and StartupTasks.release before the base onDestroy, setupContent opens PrivacyActivity, and
 * goToNextActivity starts MainActivity with the launch intent's extras and data.
 */
package com.fenvaro.camera;

import android.content.Intent;
import android.os.Bundle;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import promotion.splash.PromotionSplashActivity;

import startup.StartupTasks;

public class WelcomeActivity extends PromotionSplashActivity {


    @Override
    public final void setupContent() {
        PrivacyActivity.start(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        StartupTasks.init();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        StartupTasks.release();
        super.onDestroy();
    }

    @Override
    public final void onBeforeAds() {
    }

    @Override
    public final void onSetupViews() {

    }

    @Override
    public final void goToNextActivity() {
        Intent intent=new Intent(this,MainActivity.class);
        Intent intent1=getIntent();
        // If there is no launch intent, MainActivity starts without extras or data.
        if(intent1!=null){
            intent.putExtras(intent1);
            intent.setData(intent1.getData());
            intent1.getAction();
        }
        startActivity(intent);
        // Both animations are set to 0, so MainActivity appears with no transition.
        overridePendingTransition(0,0);


    }

    @Override
    public final Class getNextActivityClass() {
        return MainActivity.class;
    }


}
