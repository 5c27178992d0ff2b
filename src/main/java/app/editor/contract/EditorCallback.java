package app.editor.contract;

/**
 * The host of the splicing cover and collage settings panels.
 */
public interface EditorCallback {
}
