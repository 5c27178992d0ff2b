/*
 * Shows the result screen after an image is saved: a progress ring with a percentage label started
 * at 0 of 100, a preview of the saved image, a banner ad, and buttons to go home, share, return to
 * editing or start another edit. When the host activity implements EditorView2, it supplies the
 * background style, the home action and the sticker panel callback. That callback is cast to
 * PhotoEditorActivity.SaveHandler to reach the editor activity. savedUri must be set before
 * loadSavedImage, the click handlers or showSaveFailed use it. The next button opens a picker, and
 * onActivityResult turns the picked URIs into a fresh editor launch, then finishes the current
 * activity.
 */
package editor.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.SaveHandler;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.widget.CircleProgressBar;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import app.editor.contract.EditorHelper;
import app.editor.contract.EditorSaveCallback;
import app.editor.contract.EditorView2;

import app.shape2.DensityUtils;
import app.util.ArrayUtils;
import app.editor.layer.EditorHost;
import picker.PickerLauncher;
import app.service.ServiceHandle;
import app.service.ServiceProvider;
import java.io.File;
import java.util.ArrayList;
import com.fenvaro.lib.photos.editor.widget.WordButtons;

public class EditorSaveFragment extends Fragment implements EditorHelper, View.OnClickListener {
    /**
     * URI scheme for the app-details settings page that showSaveFailed opens when neither storage
     * permission is granted.
     */
    private static final String SCHEME = "package";
    /**
     * Content URI of the saved image, used by the preview, home, zoom, share and deletion paths;
     * sharing skips a null value, the other paths expect it to be set.
     */
    public Uri savedUri;
    /**
     * Taken from the host's sticker panel; the edit and next buttons cast it to
     * PhotoEditorActivity.SaveHandler, so they rely on that implementation.
     */
    public EditorSaveCallback editorCallback;
    /**
     * Null when the activity does not implement EditorView2; every use is guarded, so the
     * host-driven actions then do nothing.
     */
    public EditorView2 hostCallback;
    public FrameLayout bannerContainer;

    public TextView progressText;
    public CircleProgressBar progressBar;
    public AppCompatImageView savedImage;
    public TextView shareButton, homeButton, homeImageButton;
    public LinearLayout contentLayout, loadingLayout;
    public AppCompatRadioButton editButton, nextButton;
    /**
     * Stays DEFAULT unless the host reports another style in onViewCreated; DEFAULT leaves the
     * layout's own colors untouched.
     */
    public EditorView2.BackgroundStyle styleType = EditorView2.BackgroundStyle.DEFAULT;
    /**
     * Only the WHITE style replaces these two from resources; any other non-default style tints
     * with these black and white defaults.
     */
    public int tintColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public ActivityOptions activityOptions;
    /**
     * Set by showSaveFailed; once true, tapping the preview no longer opens the zoom screen.
     */
    public boolean saveFailed = false;
    /**
     * Stays -1 when the argument is absent; passed on as categoryFunctionType when the next editor
     * is launched.
     */
    public int functionType = -1;
    /**
     * Chooses the next button's label and the picker arguments; null is treated as neither
     * "single" nor "poster".
     */
    public String editorType;

    public LinearLayoutCompat adCard, saveLayout;
    public ConstraintLayout topLayout;
    public AppCompatImageView defaultImage;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        // The activity is used as the host only when it implements EditorView2; the sticker panel
        // is then fetched from it.
        if (context instanceof EditorView2) {
            hostCallback = (EditorView2) context;
        }
        if (hostCallback != null) {
            editorCallback = hostCallback.getStickerPanel();
        }
        Bundle bundle = getArguments();
        // Only editorType and functionType are kept from the arguments; without a bundle they keep
        // null and -1.
        if (bundle != null) {
            int saveType = bundle.getInt("save_type", 0);
            boolean isDomestic = bundle.getBoolean("key_is_domestic");

            editorType = bundle.getString("key_editor_type");
            functionType = bundle.getInt("keyCategoryFunctionType", -1);
        }
        context.getString(R.string.saving_image);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment_save, container, false);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressText = view.findViewById(R.id.editor_save_text);
        progressBar = view.findViewById(R.id.editor_sava_progress);
        savedImage = view.findViewById(R.id.editor_saved_img);

        // Label and bar share a 0 to 100 scale, so a progress value maps directly to a percentage.
        progressText.setText("0%");
        progressBar.setMax(100);

        homeButton = view.findViewById(R.id.editor_saved_home);
        homeButton.setOnClickListener(this);

        bannerContainer = view.findViewById(R.id.editor_bannerAd);

        savedImage.setOnClickListener(this);
        contentLayout = view.findViewById(R.id.ll_save_fragment);
        editButton = view.findViewById(R.id.editor_save_edit);
        editButton.setOnClickListener(this);
        shareButton = view.findViewById(R.id.iv_save_share);
        shareButton.setOnClickListener(this);
        loadingLayout = view.findViewById(R.id.editor_save_loading);
        homeImageButton = view.findViewById(R.id.editor_save_home);
        homeImageButton.setOnClickListener(this);

        adCard = view.findViewById(R.id.editor_ad_card);
        topLayout = view.findViewById(R.id.editor_top_layout);
        saveLayout = view.findViewById(R.id.ll_save_layout);
        defaultImage = view.findViewById(R.id.editor_save_default_img);
        nextButton = view.findViewById(R.id.editor_save_next);
        nextButton.setOnClickListener(this);

        if (hostCallback != null) {
            styleType = hostCallback.getBackgroundStyle();
        }
        // Only WHITE loads its own tint and background colors from resources.
        if (styleType == EditorView2.BackgroundStyle.WHITE) {
            tintColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }

        // TextUtils.equals returns false for a null editorType, so only "single" keeps the
        // layout's default label.
        if (!TextUtils.equals("single", editorType)) {
            nextButton.setText(R.string.editor_save_next_more);
        }

        // Any non-default style recolors the text buttons, the content background and the progress
        // ring; the edit button gets a dark shape, background-colored text and a white arrow icon.
        if (styleType != EditorView2.BackgroundStyle.DEFAULT) {
            WordButtons.tint(homeButton, tintColor);
            WordButtons.tint(shareButton, tintColor);
            WordButtons.tint(homeImageButton, tintColor);
            contentLayout.setBackgroundColor(backgroundColor);
            progressBar.setPaintColor(getResources().getColor(R.color.editor_theme_color));
            progressBar.setDefaultColor(tintColor);
            editButton.setBackgroundResource(R.drawable.editor_save_next_black_shape);
            editButton.setTextColor(backgroundColor);
            Drawable drawableAll = requireContext().getResources().getDrawable(R.drawable.editor_ic_re_next_white);
            // setCompoundDrawables draws a drawable only with bounds, so it is sized to its
            // intrinsic minimum first.
            drawableAll.setBounds(0, 0, drawableAll.getMinimumWidth(), drawableAll.getMinimumHeight());
            editButton.setCompoundDrawables(drawableAll, null, null, null);
        }

        if (getActivity() != null) {
            // 340 dp converted to pixels for this display, for example 1020 px at a density of 3;
            // the callback receives it together with this fragment.
            int bannerHeight = DensityUtils.dpToPx(getActivity(), 340.0F);
            AdsHelper adsHelper = AdsHelper.getInstance(requireActivity().getApplication());
            FragmentActivity activity = requireActivity();
            FrameLayout container = bannerContainer;
            SaveAdHeightCallback callback = new SaveAdHeightCallback(this, bannerHeight);
            // No banner is requested when the helper has no ad sources, which leaves the container
            // empty.
            if (!adsHelper.getAdSources().isEmpty()) {
                adsHelper.loadBanner(activity, adsHelper.getAdSources().listIterator(), container, 302, "", 1, 0, callback);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // destroyBannerAd is given the container, so it must run before the field is cleared and
        // nulled below.
        if (getActivity() != null) {
            AdsHelper.getInstance(getActivity().getApplication()).destroyBannerAd(bannerContainer);
        }
        // A repeated call finds the field null and skips the cleanup.
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer = null;
        }
    }

    /**
     * Marks the save as failed and shows the failure image at size by size pixels. With a file, it
     * either opens the app's settings page when neither storage permission is granted, or deletes
     * the file and its media store entry at savedUri, shows the failure toast and rescans the
     * path. A null file only changes the preview.
     */
    public final void showSaveFailed(int size, File file) {
        saveFailed = true;
        Glide.with(getActivity())
                .load(R.drawable.ic_photo_save_failed).override(size, size)
                .centerCrop().into(savedImage);
        if (file != null) {
            boolean hasPermission = true;
            int permission = ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
            int permission2 = ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE");
            // Both permissions must be missing to take this branch; having either one is enough to
            // attempt the deletion.
            if (permission != PackageManager.PERMISSION_GRANTED
                    && permission2 != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts(SCHEME, getActivity().getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

            if (hasPermission) {
                try {
                    // The media store entry at savedUri is deleted next, whatever this call
                    // returned.
                    file.delete();
                    if (requireContext().getContentResolver() != null) {
                        getActivity().getContentResolver().delete(savedUri, null, null);
                    }
                } catch (SecurityException e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                Toast.makeText(getActivity(), getResources().getString(R.string.fenvaro_save_video_failed_dlg_title), Toast.LENGTH_SHORT).show();
                // Asks the media scanner to rescan the path; SaveScanListener ignores the result.
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, new SaveScanListener());
            }
        }
    }

    /**
     * Loads savedUri into the preview at size by size pixels, center-cropped. The placeholder
     * shape shows while loading, and the failure image shows if loading fails.
     */
    public final void loadSavedImage(int size) {
        Glide.with(getActivity())
                .load(savedUri)
                .error(R.drawable.ic_photo_save_failed)
                .placeholder(R.drawable.editor_save_image_default_shape)
                .override(size, size)
                .centerCrop()
                .into(savedImage);
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        // Both home buttons hand the saved URI back to the host's loadImage.
        if (viewId == R.id.editor_saved_home || viewId == R.id.editor_save_home) {
            if (hostCallback != null) {
                hostCallback.loadImage(savedUri);
            }
        } else if (viewId == R.id.editor_saved_img) {
            // After a failed save the preview holds the failure image, so the zoom screen is
            // skipped.
            if (!saveFailed) {
                // The shared element name "zoomImage" ties the preview to the zoom activity's
                // transition; the style travels as its enum name.
                activityOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), savedImage, "zoomImage");
                Intent intent = new Intent(getActivity(), ZoomImageActivity.class);
                intent.putExtra("savePath", savedUri.toString());
                intent.putExtra("key_style_type", styleType.toString());
                startActivityForResult(intent, 1, activityOptions.toBundle());
            }
        } else if (viewId == R.id.iv_save_share) {
            Context context = getContext();
            if (context != null && savedUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
                String mime = context.getContentResolver().getType(savedUri);
                // If the content resolver gives no MIME type, no chooser is shown and the tap does
                // nothing.
                if (mime != null) {
                    shareIntent.setType(mime);
                    startActivity(Intent.createChooser(shareIntent, context.getString(R.string.fenvaro_whichShare)));
                }
            }
        } else if (viewId == R.id.editor_save_edit) {
            if (editorCallback != null) {
                // Removes the save fragment that the activity tracks and nulls that field; nothing
                // happens if the activity holds none or has no fragment manager.
                PhotoEditorActivity.SaveHandler saveHandler = (PhotoEditorActivity.SaveHandler) editorCallback;
                PhotoEditorActivity activity = saveHandler.activity;
                if (activity.saveFragment != null) {
                    FragmentManager fragmentManager = activity.fragmentManager;
                    if (fragmentManager != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(saveHandler.activity.saveFragment);
                        transaction.commit();
                        saveHandler.activity.saveFragment = null;
                    }
                }
            }
        } else if (viewId == R.id.editor_save_next) {
            if (editorCallback != null) {
                // The filter controller is reset before the picker checks run, so it is reset even
                // when no picker opens.
                EditorHost filterController = ((PhotoEditorActivity.SaveHandler) editorCallback).activity.filterController;
                if (filterController != null) {
                    filterController.reset();
                }
            }

            // The picker opens only when a service provider with a handle exists and the fragment
            // still has its activity.
            ServiceProvider serviceProvider = ArrayUtils.getServiceProvider();
            if (serviceProvider != null) {
                ServiceHandle serviceHandle = serviceProvider.getHandle();
                if (serviceHandle != null) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        String editorType = this.editorType == null ? "" : this.editorType;
                        // A null editorType is treated as an empty string and takes the default
                        // branch. "single" and "poster" get their own picker arguments; every other
                        // type shares the default ones.
                        switch (editorType) {
                            case "single":
                                PickerLauncher.startPicker(EditorSaveFragment.this, 1, 1, 1);
                                break;
                            case "poster":
                                PickerLauncher.startPicker(EditorSaveFragment.this, 1, 1, 9);
                                break;
                            default:
                                PickerLauncher.startPicker(EditorSaveFragment.this, 1, 2, 9);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying data is handled, and only for request code 1.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    ServiceProvider serviceProvider = ArrayUtils.getServiceProvider();
                    if (serviceProvider != null) {
                        ServiceHandle serviceHandle = serviceProvider.getHandle();
                        if (serviceHandle != null) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                ArrayList<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                                // A missing or empty selection leaves the current screen open.
                                if (uris != null && !uris.isEmpty()) {
                                    // The new editor reuses this screen's editorType and
                                    // functionType and starts at position 1, with style choice,
                                    // the cutout library and the beauty step turned off.
                                    PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
                                    builder.imageUris = uris;
                                    builder.editorType = editorType;
                                    builder.editorStyle = PhotoEditorLauncher.defaultStyle;
                                    builder.showStyle = false;
                                    builder.useCutoutLib = false;
                                    builder.isNewMultiple = true;
                                    builder.selectPosition = 1;
                                    builder.categoryFunctionType = functionType;
                                    builder.goBeauty = false;
                                    builder.build().start();
                                    // The current activity closes right after the new editor
                                    // starts, unless it is already finishing or destroyed.
                                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                                        activity.finish();
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Completion callback for the rescan in showSaveFailed; the path and URI it receives are
     * ignored.
     */
    public static final class SaveScanListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public final void onScanCompleted(String path, Uri uri) {

        }
    }
}
