/*
 * Callback receiving a selected position together with its AspectRatio.
 */
package app.editor.contract;

import app.edit.AspectRatio;

public interface ItemSelectListener {

    void onItemSelected(int position, AspectRatio ratio);
}
