package app.cache;

import androidx.lifecycle.LiveData;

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

    void insertBackgrounds(List<CollageBackground> backgrounds);

    void insertBackgroundGroups(List<CollageBackgroundHead> backgroundHeads);
}
