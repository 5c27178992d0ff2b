/*
 * Makes a Path serializable: moveTo and lineTo record each call as an action in a list before
 * drawing it natively, and readObject replays that list in order to rebuild the native path after
 * deserialization. Only those two calls are recorded, so other Path operations are drawn but not
 * restored.
 */
package util.shape;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public final class CurvePath extends Path implements Serializable {
    private static final long serialVersionUID = -5974912367682897467L;
    /**
     * Entries are kept in drawing order, which the replay depends on.
     */
    private ArrayList<PathAction> actions = new ArrayList<>();

    // rebuilds the native path from the recorded actions
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Restores actions before the replay loop reads it.
        stream.defaultReadObject();
        for (PathAction action : actions) {
            if (action.getType().equals(PathAction.ActionType.MOVE_TO)) {
                // Calls super directly so the replay draws without appending to actions again,
                // which would double every entry.
                super.moveTo(action.getX(), action.getY());
            } else if (action.getType().equals(PathAction.ActionType.LINE_TO)) {
                super.lineTo(action.getX(), action.getY());
            }
        }
    }

    @Override
    public void lineTo(float x, float y) {
        actions.add(new LineToSegment(x, y));
        super.lineTo(x, y);
    }

    @Override
    public void moveTo(float x, float y) {
        actions.add(new MoveToSegment(x, y));
        super.moveTo(x, y);
    }

    /**
     * Both segment types store only coordinates; their getType tag tells readObject which Path
     * call to replay.
     */
    public final class LineToSegment implements PathAction, Serializable {
        private static final long serialVersionUID = 8307137961494172589L;
        private float x;
        private float y;

        public LineToSegment(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public ActionType getType() {
            return ActionType.LINE_TO;
        }

        @Override
        public float getX() {
            return this.x;
        }

        @Override
        public float getY() {
            return this.y;
        }
    }

    public final class MoveToSegment implements PathAction, Serializable {
        private static final long serialVersionUID = -7198142191254133295L;
        private float x;
        private float y;

        public MoveToSegment(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public ActionType getType() {
            return ActionType.MOVE_TO;
        }

        @Override
        public float getX() {
            return this.x;
        }

        @Override
        public float getY() {
            return this.y;
        }
    }

    public interface PathAction {
        enum ActionType {
            LINE_TO,
            MOVE_TO
        }

        ActionType getType();

        float getX();

        float getY();
    }
}
