package app.editor.contract;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnSeekBarStateListener {
    void onSeekBarVisibilityChanged(boolean visible);
    void onProgressChanged(int progress);
    void onSeekBarStateChanged(boolean enabled, boolean showHint, boolean locked);
}
