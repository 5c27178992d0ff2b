/*
 * Lists the three media tabs, each holding a string resource id that serves as its title.
 */
package app.media;

import com.fenvaro.common.R;

public enum MediaTab {
    EDIT(R.string.screenshot_edit),
    CAMERA(R.string.fenvaro_photo),
    VIDEO(R.string.fenvaro_camera_video_mode);

    private final int mTitle;
    MediaTab(int title) {
        mTitle = title;
    }

    public int getTitle() {
        return mTitle;
    }
}
