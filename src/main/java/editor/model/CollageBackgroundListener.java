package editor.model;

import background.CollageBackground;

/**
 * Hears the background panel's choices: a background from the list, or an own photo added as one.
 */
public interface CollageBackgroundListener {
    void onBackgroundSelected(CollageBackground background);

    void onBackgroundAdded(CollageBackground background);
}
