package app.editor.contract;

/**
 * The splicing cell panel's host, which holds the selected splicing cell.
 */
public interface SplicePanel {
}
