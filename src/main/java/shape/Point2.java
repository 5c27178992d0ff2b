package shape;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A 2D point.
 * [x] [y] field indicates the point's location, while [id] field helps to refer as a part,
 * not unlike primary key in a relational database.
 */
public final class Point2 {
    /**
     * "X", "Y" and "Id" are the JSON keys; id lets lines refer to points registered in a layout.
     */
    @JSONField(name = "X")
    public final float x;

    @JSONField(name = "Y")
    public final float y;

    @JSONField(name = "Id")
    public final int id;

    public Point2(int id, float x, float y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }
}
