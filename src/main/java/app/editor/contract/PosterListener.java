package app.editor.contract;

/**
 * The poster panel's host: the activity's poster callback, which the panel reaches for the
 * template list and the chosen layout.
 */
public interface PosterListener {
}
