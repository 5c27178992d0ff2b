/*
 * Links a line to another line by id, where type 1 means parent and type 2 means neighbor.
 */
package shape;

public final class LineRelation {
    public final int type;
    public final int targetId;

    public LineRelation(int type, int targetId) {
        this.type = type;
        this.targetId = targetId;
    }
}
