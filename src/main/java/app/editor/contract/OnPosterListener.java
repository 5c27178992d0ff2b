package app.editor.contract;

/** The host that a poster's text elements report taps to (the activity). */
public interface OnPosterListener {
}
