/*
 * Controls a page backed by a Fragment that can report whether it is visible and can be shown or
 * hidden.
 */
package app.ui.host;

import androidx.fragment.app.Fragment;

public interface PageController {
    Fragment getFragment();
    boolean isVisible();
    void show();
    void hide();
}
