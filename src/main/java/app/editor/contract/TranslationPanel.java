package app.editor.contract;

/**
 * The collage layout panel's host, which holds the images the layouts show.
 */
public interface TranslationPanel {
}
