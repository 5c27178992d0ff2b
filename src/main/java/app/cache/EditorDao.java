package app.cache;

import androidx.lifecycle.LiveData;

import app.brush.Selection;
import background.CollageBackground;
import background.CollageBackgroundHead;

import java.util.List;

/**
 * Access to backgrounds and background groups. Reads return LiveData, and inserts replace rows
 * with matching ids.
 */
public interface EditorDao {

    LiveData<List<CollageBackgroundHead>> getAllBackgroundGroups();

    LiveData<List<CollageBackground>> getBackgroundsByGroup(String group);

    /**
     * Every background, one Selection per group name (label) in the order the groups first come,
     * none of its items selected.
     */
    LiveData<List<Selection>> getBackgrounds();

    void insertBackgrounds(List<CollageBackground> backgrounds);

    void insertBackgroundGroups(List<CollageBackgroundHead> backgroundHeads);
}
