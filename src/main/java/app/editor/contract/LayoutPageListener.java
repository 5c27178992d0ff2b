package app.editor.contract;

/**
 * The free layout page's host, which holds the layout items the page shows.
 */
public interface LayoutPageListener {
}
