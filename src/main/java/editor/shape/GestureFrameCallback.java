/*
 * Keeps an EditorGestureFrameLayout's stateMatrix and inverseMatrix in step with a
 * TransformController. Both the restore event and the change event rebuild the matrices from the
 * new TransformState and then redraw.
 */
package editor.shape;

import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;

import gesture.TransformController;
import gesture.TransformState;

public final class GestureFrameCallback implements TransformController.OnTransformListener {
    public final EditorGestureFrameLayout frameLayout;

    public GestureFrameCallback(EditorGestureFrameLayout editorGestureFrameLayout) {
        this.frameLayout = editorGestureFrameLayout;
    }

    @Override
    public final void onStateRestored(TransformState state) {
        EditorGestureFrameLayout editorGestureFrameLayout = this.frameLayout;
        // Writes the state into stateMatrix first, because the inverse is derived from it.
        state.toMatrix(editorGestureFrameLayout.stateMatrix);
        // Matrix.invert returns false and leaves inverseMatrix unchanged when stateMatrix cannot
        // be inverted, for example at zero scale.
        editorGestureFrameLayout.stateMatrix.invert(editorGestureFrameLayout.inverseMatrix);
        // Requests a redraw so the new transform is shown.
        editorGestureFrameLayout.invalidate();
    }

    @Override
    public final void onStateChanged(TransformState state) {
        EditorGestureFrameLayout editorGestureFrameLayout = this.frameLayout;
        state.toMatrix(editorGestureFrameLayout.stateMatrix);
        editorGestureFrameLayout.stateMatrix.invert(editorGestureFrameLayout.inverseMatrix);
        editorGestureFrameLayout.invalidate();
    }
}
