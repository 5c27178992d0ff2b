/*
 * Click listener that passes a click on its view to the held settings activity's back handling, so
 * it acts like the back action.
 */
package app.camera.callbacks;

import android.view.View;

import com.fenvaro.camera.SettingActivity;

public final class SettingBackClickListener implements View.OnClickListener {

    public final SettingActivity settingActivity;

    public SettingBackClickListener(final SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public final void onClick(final View view) {
        settingActivity.onBackPressed();
    }
}
