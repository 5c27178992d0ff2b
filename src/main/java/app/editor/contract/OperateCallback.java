package app.editor.contract;

/**
 * The splicing cell panel's host, which holds the selected splicing item.
 */
public interface OperateCallback {
}
