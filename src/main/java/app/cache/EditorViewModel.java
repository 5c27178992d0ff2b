/*
 * Gives UI code the editor DAO, creating the shared EditorDatabaseProvider from the Application on
 * the first call and reusing it afterwards, so all callers share one database.
 */
package app.cache;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public final class EditorViewModel extends AndroidViewModel {

    public EditorViewModel(Application application) {
        super(application);
    }

    public EditorDao getEditorRepository() {
        Application application = getApplication();
        if (EditorDatabaseProvider.instance == null) {
            EditorDatabaseProvider.instance = new EditorDatabaseProvider(application);
        }
        return EditorDatabaseProvider.instance.getEditorDao();
    }
}
