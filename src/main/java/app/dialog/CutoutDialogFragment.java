package app.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * The dialog that cuts a sticker out of a picked image (imagePath) and saves it under the
 * arguments' "SaveType" and "SaveName" (the picture folder). It holds the image and its listener;
 * the cutting is the editor's cutout screen's work, which is not in this build.
 */
public class CutoutDialogFragment extends DialogFragment {

    public String imagePath;
    public CutoutDialogListener listener;

    /**
     * Its caller implements no method of it.
     */
    public interface CutoutDialogListener {
    }
}
