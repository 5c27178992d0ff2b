package editor.ui;

public final class DismissCallback implements CancelOperateDialog.OnDiscardListener {
    public final TuneFragment owner;
    public final CancelOperateDialog dialog;

    @Override
    public final void onDiscard() {
        TuneFragment fragment = this.owner;

        int position = TuneFragment.initialPosition;
        // Changes are committed before the dialog is dismissed.
        fragment.commitChanges();
        dialog.dismiss();
    }

    public DismissCallback(TuneFragment fragment, CancelOperateDialog dialog) {
        this.owner = fragment;
        this.dialog = dialog;
    }
}
