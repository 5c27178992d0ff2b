/*
 * Contract for building filter tasks from parameters, filtering a raw list by a video flag, and
 * exposing edit items.
 */
package app.editor.contract;

import app.brush.RenderOptions;
import app.edit.FilterTask;
import app.editor.EditItem;
import app.filter.FilterParameters;

import java.util.List;

public interface ItemProvider {

    List<FilterTask> createItems(List<FilterParameters> parameters, RenderOptions mImageOptions);

    List filterItems(List dataList, boolean filterVideo);

    List<EditItem> getItems();
}
