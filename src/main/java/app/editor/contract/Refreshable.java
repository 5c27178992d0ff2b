/*
 * Single-method contract asking an implementer to refresh itself on demand.
 */
package app.editor.contract;

public interface Refreshable {

    void refresh();
}
