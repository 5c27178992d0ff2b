// Stand-in for the TuSDK camera SDK's StickerLocalPackage (the SDK is not served here): the
// sticker groups on this device. A group is there once TuSDKOnlineStickerDownloader has saved it
// under <files>/lorvinia/stickers/<groupId>; the smart groups are those on the device (named from
// the SDK's small list of known groups). Removing one tells every downloader's delegate
// (StatusRemoved), as the SDK does.
package org.lasque.tusdkpulse.modules.view.widget.sticker;

import android.content.Context;

import org.lasque.tusdkpulse.core.TuSdk;
import org.lasque.tusdkpulse.core.secret.TuSDKOnlineStickerDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StickerLocalPackage {
    private static final StickerLocalPackage SHARED = new StickerLocalPackage();

    private final List<StickerGroup> knownGroups = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
            new StickerGroup(1001L, "Smile", "sticker_1001"),
            new StickerGroup(1002L, "Hearts", "sticker_1002"),
            new StickerGroup(1003L, "Glasses", "sticker_1003"))));

    private StickerLocalPackage() {
    }

    public static StickerLocalPackage shared() {
        return SHARED;
    }

    /** The groups on this device, by id. */
    public List<StickerGroup> getSmartStickerGroups() {
        List<StickerGroup> groups = new ArrayList<>();
        File any = groupFile(0L);
        String[] names = any == null ? null : any.getParentFile().list();
        if (names == null) {
            return groups;
        }
        for (String name : names) {
            if (!name.matches("[0-9]+")) {
                continue;
            }
            long groupId = Long.parseLong(name);
            StickerGroup group = new StickerGroup(groupId, name, "sticker_" + name);
            for (StickerGroup known : knownGroups) {
                if (known.groupId == groupId) {
                    group = known;
                }
            }
            groups.add(group);
        }
        groups.sort((a, b) -> Long.compare(a.groupId, b.groupId));
        return groups;
    }

    /** Whether the group has been downloaded to this device. */
    public boolean containsGroupId(long groupId) {
        File file = groupFile(groupId);
        return file != null && file.exists();
    }

    /** Deletes a downloaded group and tells the downloaders; false when it was not there. */
    public boolean removeDownloadWithIdt(long groupId) {
        File file = groupFile(groupId);
        boolean removed = file != null && file.delete();
        if (removed) {
            TuSDKOnlineStickerDownloader.reportRemoved(groupId);
        }
        return removed;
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
