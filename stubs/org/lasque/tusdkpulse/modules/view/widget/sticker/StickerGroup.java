// Stand-in for the TuSDK camera SDK's StickerGroup (the SDK is not served here): a sticker group's
// id, name and preview image name.
package org.lasque.tusdkpulse.modules.view.widget.sticker;

public class StickerGroup {
    public long groupId;
    public String name;
    public String previewName;

    public StickerGroup() {
    }

    public StickerGroup(long groupId, String name, String previewName) {
        this.groupId = groupId;
        this.name = name;
        this.previewName = previewName;
    }
}
