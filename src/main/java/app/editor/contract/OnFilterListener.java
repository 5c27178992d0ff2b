package app.editor.contract;

/** The host that a single image's layer tells when its filters have loaded (the activity). */
public interface OnFilterListener {
}
