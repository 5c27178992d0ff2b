/*
 * Supplies a crop mode that carries only a title. It reports the free-crop string resource, draws
 * nothing, issues no first request, consumes no gesture and writes nothing when serialized. Its
 * element and result type parameters are BlankItem and Void.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.R;

import app.edit.EditorCallback;
import app.editor.item.BlankItem;
import app.task.Task;

public final class FreeCropLayer extends EditorContext<BlankItem, Void> {

    public FreeCropLayer(Context context, EditorCallback base) {
        super(context, base);
    }

    @Override
    public int getTitleResId() {
        return R.string.imgprocs_cropFree;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public Task getFirstRequest() {
        return null;
    }

    @Override
    public boolean handleGesture(MotionEvent event) {
        return false;
    }

    @Override
    public void handleEvent(MotionEvent event) {
    }

    @Override
    public void serialize(JsonWriter writer) {
    }
}
