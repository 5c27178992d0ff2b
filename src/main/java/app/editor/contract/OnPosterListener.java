package app.editor.contract;

/** The host a text element reports to: the editor activity, which its text layer reaches through it. */
public interface OnPosterListener {
}
