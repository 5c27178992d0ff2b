package app.editor.contract;

/**
 * The text panel's host, which applies the text's style, alignment and background.
 */
public interface TextBackgroundCallback {
}
