/*
 * Models a four-sided shape whose corners are where neighbouring lines meet: top, right, bottom
 * and left lines are stored under keys 0 to 3. setBounds either places the lines from percentage
 * anchors or maps the existing corners through a matrix. updateCorners then intersects the lines
 * and writes the corners back into them as endpoints, and computeBounds refreshes the box used by
 * the hit test. setScaleY insets the lines, while setScaleX scales the corners about the layout
 * centre. Scale values set before the first setBounds are applied once when it runs; serialize
 * reads the corners, so it needs a prior layout.
 */
package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.JsonWriter;

import java.io.IOException;

import app.shape2.LayoutPageCollection;

public final class QuadrilateralShape implements Shape, LineShape.LineHost {

	public static void computeBounds(PointF[] corners, RectF bounds) {
		// Starts from the extremes, using -MAX_VALUE because Float.MIN_VALUE is positive; an empty
		// array leaves an inverted box.
		float maxX = -Float.MAX_VALUE;
		float minX = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		for (PointF p : corners) {
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxY = Math.max(maxY, p.y);
		}
		bounds.set(minX, minY, maxX, maxY);
	}

	// 线条类型: 1 = 水平线, 2 = 垂直线, 3 = 斜线
	public static float[] crossPoint(LineShape one, LineShape two) { // 计算交点
		float x = 0, y = 0;
		// Kind 1 takes y from an endpoint, kind 2 takes x, kind 3 uses y = slope * x + intercept.
		// Two horizontal or two vertical lines throw, and an unmatched kind leaves (0, 0).
		if (one.kind == 1) {
			y = one.endpoints[1].y;
			if (two.kind == 2) {
				x = two.endpoints[0].x;
			} else if (two.kind == 3) {
				x = (y - two.intercept) / two.slope;
			} else {
				throw new IllegalArgumentException("Parallel lines have no cross point.");
			}
		} else if (one.kind == 3) {
			if (two.kind == 3) {
				// Example: y = 2x + 1 and y = -x + 4 give x = 3 / 3 = 1 and y = (-1 - 8) / (-3) =
				// 3, which lies on both lines.
				x = (two.intercept - one.intercept) / (one.slope - two.slope);
				y = (one.intercept * two.slope - two.intercept * one.slope) / (two.slope - one.slope);
			} else if (two.kind == 1) {
				y = two.endpoints[0].y;
				x = (y - one.intercept) / one.slope;
			} else if (two.kind == 2) {
				x = two.endpoints[0].x;
				y = one.intercept + one.slope * x;
			}
		} else if (one.kind == 2) {
			x = one.endpoints[1].x;
			if (two.kind == 1) {
				y = two.endpoints[0].y;
			} else if (two.kind == 3) {
				y = two.slope * x + two.intercept;
			} else {
				throw new IllegalArgumentException("Parallel lines have no cross point.");
			}
		}
		return new float[]{x, y};
	}

	/**
	 * Allocates a fresh point, used when the corners do not exist yet.
	 */
	public static PointF intersection(LineShape one, LineShape two) { // 计算交点
		float[] pos = crossPoint(one, two);
		PointF pf = new PointF();
		pf.set(pos[0], pos[1]);
		return pf;
	}

	/**
	 * Writes into an existing point, so repeated layouts reuse the corner objects.
	 */
	public static void intersectInto(LineShape one, LineShape two, PointF out) { // 计算交点
		float[] pos = crossPoint(one, two);
		out.set(pos[0], pos[1]);
	}

	// 界定交点所形成的矩形范围
	public RectF bounds = new RectF();

	/**
	 * Layout rectangle from the last setBounds; applyScaleMatrix scales about its centre.
	 */
	public float left;
	public float top;
	public float right;
	public float bottom;
	/**
	 * Top line anchors then bottom line anchors, paired by index with corners in serialize.
	 */
	public final Point2[] controlPoints = new Point2[4];
	// 最终交点
	public final PointF[] corners = new PointF[4];
	/**
	 * Last applied scale values; setters pass the old value so only the difference is applied.
	 */
	public float scaleX, scaleY;
	/**
	 * True once corners exist; chooses between allocating and reusing them, and gates getPath and
	 * scaling.
	 */
	public boolean laidOut = false;
	public final int shapeId;
	public final LayoutPageCollection<LineShape> lines = new LayoutPageCollection<>();
	public Path path;
	public Matrix matrix = new Matrix();
	public ChangeListener<QuadrilateralShape> listener;
	/**
	 * Set after the first setBounds, which also applies any pending scale exactly once.
	 */
	public boolean positioned = false;

	/**
	 * Keys 0 to 3 are relied on by every method that looks lines up with get(key, null).
	 */
	public QuadrilateralShape(int shapeId, LineShape topLine, LineShape rightLine, LineShape bottomLine, LineShape leftLine) {

		this.shapeId = shapeId;
		lines.put(0, topLine);
		lines.put(1, rightLine);
		lines.put(2, bottomLine);
		lines.put(3, leftLine);

		controlPoints[0] = topLine.anchors[0];
		controlPoints[1] = topLine.anchors[1];
		controlPoints[2] = bottomLine.anchors[0];
		controlPoints[3] = bottomLine.anchors[1];

		// Each line points back here as its host.
		topLine.owner = this;
		rightLine.owner = this;
		bottomLine.owner = this;
		leftLine.owner = this;
	}

	@Override
	public boolean containsPoint(float x, float y) {
		// Cheap rejection before the ray test; bounds must be current, so every corner change
		// calls computeBounds.
		if (!bounds.contains(x, y)) {
			return false;
		}
		int sides = 0;
		int size = corners.length;
		// 采用射线法判断点是否在多边形内 , 取最后一个点
		float x1, x2, y1, y2;
		float px, py;
		px = x;
		py = y;
		int i, j;
		// Casts a ray toward +x and counts crossed edges; j trails i so the first edge runs from
		// corner 3 to corner 0. Horizontal edges are skipped.
		for (i = 0, j = size - 1; i < size; j = i, i++) {
			x1 = corners[i].x;
			y1 = corners[i].y;
			x2 = corners[j].x;
			y2 = corners[j].y;
			// 判断交点
			if (y1 != y2) {
				float minX;
				// Edges lying wholly left of the point cannot be crossed by the ray.
				if (x1 < x2) {
					if (px >= x2) {
						continue;
					}
					minX = x1;
				} else {
					if (px >= x1) {
						continue;
					}
					minX = x2;
				}
				double dx;
				float dy;
				// Half-open span in y, so a vertex shared by two edges is counted once.
				if (y1 < y2) {
					if (py < y1) {
						continue;
					}
					if (py >= y2) {
						continue;
					}
					// Point left of the whole edge: the ray certainly crosses it.
					if (px < minX) {
						sides++;
						continue;
					}
					dx = px - x1;
					dy = py - y1;
				} else {
					if (py < y2) {
						continue;
					}
					if (py >= y1) {
						continue;
					}
					if (px < minX) {
						sides++;
						continue;
					}
					dx = px - x2;
					dy = py - y2;
				}
				// Compares the point with the edge's x at the same height. Example: square
				// (0,0)-(10,10), point (5,5): only the right edge counts, giving 1, so inside.
				if (dx < (double) dy / (y2 - y1) * (x2 - x1)) {
					sides++;
				}
			}
		}
		// Odd crossing count means inside.
		return (sides & 1) != 0;
	}

	@Override
	public void setScaleX(float scaleX) {
		// Before layout the value is only stored and applied later by setBounds.
		if (laidOut) {
			applyScaleMatrix(scaleX, this.scaleX);
			if (listener != null) {
				listener.onChanged();
			}
		}
		// Stored after applying, because the old value was needed for the ratio.
		this.scaleX = scaleX;
	}

	@Override
	public void setScaleY(float scaleY) {
		if (laidOut) {
			// Moves the lines rather than scaling corners, so lines with no relation stay put.
			applyScale(scaleY, this.scaleY);
			if (listener != null) {
				listener.onChanged();
			}
		}
		this.scaleY = scaleY;
	}

	public void updateCorners(LineShape leftLine, LineShape topLine, LineShape rightLine, LineShape bottomLine) {
		if (!laidOut) { // 如果第一次生成
			corners[0] = intersection(leftLine, topLine); // 交点为矩形端点
			corners[1] = intersection(topLine, rightLine);
			corners[2] = intersection(rightLine, bottomLine);
			corners[3] = intersection(bottomLine, leftLine);
			laidOut = true;
		} else { // 多次之后的话
			intersectInto(leftLine, topLine, corners[0]); // 放入缓存中
			intersectInto(topLine, rightLine, corners[1]);
			intersectInto(rightLine, bottomLine, corners[2]);
			intersectInto(bottomLine, leftLine, corners[3]);
		}
		// Corner order: 0 left/top, 1 top/right, 2 right/bottom, 3 bottom/left.
		topLine.setEndpoints(corners[0], corners[1]); // 重新设置新的端点
		rightLine.setEndpoints(corners[1], corners[2]);
		bottomLine.setEndpoints(corners[2], corners[3]);
		leftLine.setEndpoints(corners[3], corners[0]);
	}

	public void applyScale(float scaleY, float originalY) { // 移动四条线
		// Example: 0 to 5 moves top down 5, bottom up 5, right left 5 and left right 5 in screen
		// coordinates.
		float dy = scaleY - originalY;
		for (int i = 0; i < lines.size(); i++) { // 每条线分别移动
			LineShape l = lines.valueAt(i);
			// Lines without a relation are not shifted but still take part in the new
			// intersections.
			if (l.relation != null) {
				int id = lines.keyAt(i);
				switch (id) {
					case 0:
						l.moveY(dy, false);
						break;
					case 1:
						l.moveX(-dy, false);
						break;
					case 2:
						l.moveY(-dy, false);
						break;
					case 3:
						l.moveX(dy, false);
						break;
				}
			}
		}
		// 计算新交点
		updateCorners(lines.get(3, null), lines.get(0, null),
				lines.get(1, null), lines.get(2, null));
		// Corners changed, so the hit-test box must follow.
		computeBounds(corners, bounds);
	}

	@Override
	public Path getPath() {
		// One Path is reused across calls and reset each time; before layout it is returned empty.
		if (path == null) {
			path = new Path();
		}
		path.reset();
		if (laidOut) {
			// 移动到起始点
			path.moveTo(corners[0].x, corners[0].y);
			// 生成路径
			path.lineTo(corners[1].x, corners[1].y);
			path.lineTo(corners[2].x, corners[2].y);
			path.lineTo(corners[3].x, corners[3].y);
			path.lineTo(corners[0].x, corners[0].y);
			path.close();
		}
		return path;
	}

	public void applyScaleMatrix(float newDy, float oldDy) {
		// Example: width 100, old 0, new 10 gives factor 0.9 about the centre, so the width
		// shrinks by 10; height uses the same inset.
		float width = right - left;
		float height = bottom - top;
		// 计算新的映射矩阵
		matrix.setScale((width - newDy) / (width - oldDy),
				(height - newDy) / (height - oldDy),
				(right + left) / 2, (bottom + top) / 2);
		// 创建点数组
		float[] pointss = new float[8];
		// 复制当前的点集合
		pointss[0] = corners[0].x;
		pointss[1] = corners[0].y;
		pointss[2] = corners[1].x;
		pointss[3] = corners[1].y;
		pointss[4] = corners[2].x;
		pointss[5] = corners[2].y;
		pointss[6] = corners[3].x;
		pointss[7] = corners[3].y;
		// 复制新的点集合
		float[] points = new float[8];
		// 映射
		matrix.mapPoints(points, pointss);
		// 赋值回去
		corners[0].x = points[0];
		corners[0].y = points[1];
		corners[1].x = points[2];
		corners[1].y = points[3];
		corners[2].x = points[4];
		corners[2].y = points[5];
		corners[3].x = points[6];
		corners[3].y = points[7];
		LineShape topLine = lines.get(0, null);
		LineShape rightLine = lines.get(1, null);
		LineShape bottomLine = lines.get(2, null);
		LineShape leftLine = lines.get(3, null);
		// 更新位置
		topLine.updateEndpoints(corners[0], corners[1]);
		rightLine.updateEndpoints(corners[1], corners[2]);
		bottomLine.updateEndpoints(corners[2], corners[3]);
		leftLine.updateEndpoints(corners[3], corners[0]);
		// Corners are scaled in place and copied into the lines without intersecting again.
		computeBounds(corners, bounds);
	}

	public void refresh() {
		// Recomputes corners from the lines' current positions, e.g. after one moved.
		updateCorners(lines.get(3, null), lines.get(0, null),
				lines.get(1, null), lines.get(2, null));
		computeBounds(corners, bounds);
		if (listener != null) {
			listener.onChanged();
		}
	}

	@Override
	public void setBounds(float left, float top, float right, float bottom, Matrix mat) {
		LineShape topLine = lines.get(0, null);
		LineShape rightLine = lines.get(1, null);
		LineShape bottomLine = lines.get(2, null);
		LineShape leftLine = lines.get(3, null);
		// Later placements with a matrix move the existing corners; otherwise lines are built from
		// anchors.
		if (positioned && mat != null) {
			float[] pointss = new float[8];
			// 复制当前的点集合
			pointss[0] = corners[0].x;
			pointss[1] = corners[0].y;
			pointss[2] = corners[1].x;
			pointss[3] = corners[1].y;
			pointss[4] = corners[2].x;
			pointss[5] = corners[2].y;
			pointss[6] = corners[3].x;
			pointss[7] = corners[3].y;
			// 复制新的点集合
			float[] points = new float[8];
			mat.mapPoints(points, pointss);
			// 赋值回去
			corners[0].x = points[0];
			corners[0].y = points[1];
			corners[1].x = points[2];
			corners[1].y = points[3];
			corners[2].x = points[4];
			corners[2].y = points[5];
			corners[3].x = points[6];
			corners[3].y = points[7];
			topLine.updateEndpoints(corners[0], corners[1]);
			rightLine.updateEndpoints(corners[1], corners[2]);
			bottomLine.updateEndpoints(corners[2], corners[3]);
			leftLine.updateEndpoints(corners[3], corners[0]);
			// 生成界定矩形
			computeBounds(corners, bounds);
			laidOut = true;
		} else {
			int size = lines.size();
			for (int index = 0; index < size; index++) {
				LineShape stub = lines.get(lines.keyAt(index), null);
				float width = right - left;
				float height = bottom - top;
				// Anchors are percentages of the rectangle. Example: anchor (50, 0) in a 200 by
				// 100 rectangle at (10, 20) gives (110, 20).
				float x1 = stub.anchors[0].x * width / 100.0f;
				float y1 = stub.anchors[0].y * height / 100.0f;
				float x2 = stub.anchors[1].x * width / 100.0f;
				float y2 = stub.anchors[1].y * height / 100.0f;
				// Only lines cleared by reset or never placed are rebuilt; placed lines keep their
				// endpoints.
				if (stub.endpoints[0] == null || stub.endpoints[1] == null) {
					stub.endpoints[0] = new PointF(x1, y1);
					stub.endpoints[1] = new PointF(x2, y2);
					stub.endpoints[0].offset(left, top);
					stub.endpoints[1].offset(left, top);
					stub.updateEndpoints(stub.endpoints[0], stub.endpoints[1]);
				}
			}
			// 更新交点 , 四条线
			updateCorners(leftLine, topLine, rightLine, bottomLine);
			// 重新生成最大范围矩形
			computeBounds(corners, bounds);
		}
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// Pending scale is applied against 0 since none has been applied yet.
		if (positioned == false) {
			if (scaleX > 0) {
				applyScaleMatrix(scaleX, 0);
			}
			if (scaleY > 0) {
				applyScale(scaleY, 0);
			}
			positioned = true;
		}
	}

	@Override
	public void reset() {
		// Clears layout state so the next setBounds rebuilds from anchors and applies scale again.
		scaleY = scaleX = 0;
		left = top = right = bottom = 0;
		matrix.reset();
		laidOut = false;
		positioned = false;
		if (path != null) {
			path.reset();
		}
		// Null endpoints force the anchor branch of setBounds on the next layout.
		for (LineShape line : lines) {
			if (line != null) {
				line.endpoints[0] = null;
				line.endpoints[1] = null;
			}
		}
	}

	/**
	 * Holds nothing that needs freeing.
	 */
	@Override
	public void release() {
	}


	@Override
	public void serialize(JsonWriter jsw) throws IOException {
		jsw.beginObject();
		jsw.name("Id");
		jsw.value(shapeId);
		jsw.name("Point");
		jsw.beginArray();
		// Pairs each control point with the corner of the same index.
		for (int it = 0; it < 4; ++it) {
			Point2 point = controlPoints[it];
			jsw.beginObject();
			jsw.name("Id");
			jsw.value(point.id);
			jsw.name("X");
			jsw.value(point.x);
			jsw.name("Y");
			jsw.value(point.y);
			jsw.name("PointX");
			// JsonWriter rejects NaN unless lenient, so a NaN x is written as 0.
			if (Float.isNaN(corners[it].x)) {
				jsw.value(0L);
			} else {
				jsw.value(corners[it].x);
			}
			jsw.name("PointY");
			jsw.value(corners[it].y);
			jsw.endObject();
		}
		jsw.endArray();
		jsw.name("Line");
		jsw.beginArray();
		// Lines are written in the collection's index order by their own serializer.
		int size = lines.size();
		for (int index = 0; index < size; index++) {
			LineShape linkedLine = lines.get(lines.keyAt(index), null);
			linkedLine.serialize(jsw);
		}
		jsw.endArray();
		jsw.endObject();
	}

	@Override
	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public int getId() {
		return shapeId;
	}

	@Override
	public RectF getBounds() {
		// Returns a copy so callers cannot change the hit-test box.
		return new RectF(bounds);
	}
}
