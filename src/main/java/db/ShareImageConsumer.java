/*
 * Consumer that shares a saved image file through the system chooser. It turns the file into a
 * shareable Uri and sends it as a SEND intent typed as an image. The intent may be pinned to one
 * app package chosen by ShareTarget.def, and the chooser starts only when some activity can handle
 * the intent.
 */
package db;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.record.RecordView;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;

import app.util3.ShareTarget;

public final class ShareImageConsumer implements Consumer {
    public final RecordView view;

    public ShareImageConsumer(RecordView view) {
        this.view = view;
    }

    @Override
    public final void accept(final Object item) {
        RecordView view_ref = view;
        File file = ((File) item);
        Context context = view_ref.activity;
        // The target is fixed, so every share goes through the same branch of the switch below.
        ShareTarget target = ShareTarget.def;
        String string = view_ref.getResources().getString(R.string.fenvaro_share_with);
        Intent intent = new Intent("android.intent.action.SEND");
        Uri uri;
        // From API 24 on, the file is exposed through the app's FileProvider as a content Uri with
        // read access granted; older versions use a plain file Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            StringBuilder builder = new StringBuilder();
            String packageName;
            try {
                packageName = context.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
                // If the package name cannot be read, the authority becomes ".fileProvider" with
                // nothing before it.
                packageName = "";
            }
            // The authority is the package name followed by ".fileProvider", so for a package p it
            // is p plus that suffix.
            uri = FileProvider.getUriForFile(context, builder.append(packageName).append(".fileProvider").toString(), file);
            // FLAG_GRANT_READ_URI_PERMISSION
            intent.addFlags(1);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.setType("image/*");
        ComponentName name = null;
        // Each listed target maps to a fixed package and activity; any other target leaves name
        // null, so the chooser offers every app that accepts the intent.
        switch (target) {
            case instagram:
                name = new ComponentName("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
                break;
            case facebook:
                name = new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
                break;
            case youtube:
                name = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UploadIntentHandlingActivity");
                break;
            case whatsapp:
                name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                break;
            case line:
                name = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
                break;
            case messenger:
                name = new ComponentName("com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler");
                break;
            default:
                break;
        }
        if (name != null) {
            // Only the package is applied, not the full component, so any activity of that app
            // that accepts the intent can take it.
            intent.setPackage(name.getPackageName());
        }
        Intent chooser = Intent.createChooser(intent, string);
        // The check runs on the inner intent. When no activity matches, for example when the
        // pinned package is not installed, nothing is started and no message is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

}
