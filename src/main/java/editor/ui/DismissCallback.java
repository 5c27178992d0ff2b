package editor.ui;

public final class DismissCallback implements CancelOperateDialog.OnDiscardListener {
    public final TuneFragment owner;
    public final CancelOperateDialog dialog;

    @Override
    public final void onDiscard() {
        TuneFragment fragment = this.owner;

        int position = TuneFragment.initialPosition;
        // The panel closes on the kept items (commitChanges saves no step), so its changes are
        // dropped, before the dialog is dismissed.
        fragment.commitChanges();
        dialog.dismiss();
    }

    public DismissCallback(TuneFragment fragment, CancelOperateDialog dialog) {
        this.owner = fragment;
        this.dialog = dialog;
    }
}
