/*
 * Single-method contract for showing or hiding an implementer by a boolean.
 */
package app.editor.contract;

public interface VisibilityToggle {

    void setVisible(boolean visible);
}
