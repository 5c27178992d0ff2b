// Stand-in for the TuSDK camera SDK's StickerLocalPackage (the SDK is not served here): the
// sticker groups on this device. The SDK's built-in ("smart") groups are a small fixed list;
// a group is there once TuSDKOnlineStickerDownloader has saved it under
// <files>/lorvinia/stickers/<groupId>.
package org.lasque.tusdkpulse.modules.view.widget.sticker;

import android.content.Context;

import org.lasque.tusdkpulse.core.TuSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StickerLocalPackage {
    private static final StickerLocalPackage SHARED = new StickerLocalPackage();

    private final List<StickerGroup> smartStickerGroups = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
            new StickerGroup(1001L, "Smile", "sticker_1001"),
            new StickerGroup(1002L, "Hearts", "sticker_1002"),
            new StickerGroup(1003L, "Glasses", "sticker_1003"))));

    private StickerLocalPackage() {
    }

    public static StickerLocalPackage shared() {
        return SHARED;
    }

    public List<StickerGroup> getSmartStickerGroups() {
        return smartStickerGroups;
    }

    /** Whether the group has been downloaded to this device. */
    public boolean containsGroupId(long groupId) {
        File file = groupFile(groupId);
        return file != null && file.exists();
    }

    /** Deletes a downloaded group; false when it was not there. */
    public boolean removeDownloadWithIdt(long groupId) {
        File file = groupFile(groupId);
        return file != null && file.delete();
    }

    /** Where a downloaded group is kept, or null before TuSdk.init. */
    public File groupFile(long groupId) {
        Context context = TuSdk.appContext();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), "lorvinia/stickers/" + groupId);
    }
}
