/*
 * Passes horizontal stretch values from a TextProgressView to the CropFragment it was built with.
 * Each change stores the value in xStretch and shows it. When the host has a mosaic panel, it also
 * writes the value into the crop parameters' percentX, hands them to the panel's updateTransform,
 * and enables the reset button only for a non-zero stretch.
 */
package editor.ui;

import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;

import app.editor.contract.CropStateListener;
import app.editor.contract.EditorView2;
import crop.ImageTransformer;

public final class TextProgressListener implements TextProgressView.OnProgressChangeListener
{
    public final editor.ui.CropFragment fragment;

    @Override
    public final void onStartTrackingTouch()
    {
    }

    public TextProgressListener(CropFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onStopTrackingTouch()
    {
    }

    @Override
    public final void onProgressChanged(TextProgressView view, int progress)
    {
        CropFragment cropFragment = this.fragment;
        cropFragment.xStretch = progress;
        cropFragment.xStretchValue.setText(cropFragment.xStretch + "");
        EditorView2 host = cropFragment.host;
        if (host != null)
        {
            CropStateListener panel = host.getMosaicPanel();
            if (panel != null)
            {
                ImageTransformer params = cropFragment.cropParams;
                int stretch = cropFragment.xStretch;
                params.percentX = stretch;
                // The host's mosaic panel has to be a CropControllerView for this cast to succeed.
                CropControllerView controllerView = (CropControllerView)panel;
                controllerView.updateTransform(params);
                // A stretch of 0 disables the reset button, and any other value enables it.
                cropFragment.xStretchResetButton.setEnabled(stretch != 0);
                cropFragment.xStretchValue.setText(cropFragment.xStretch + "");
            }
        }

    }
}
