package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import app.request.RequestHandler;

public interface Shape extends RequestHandler<Void> 
{
	public void reset();

    /**
     * Lays the shape out again after its lines moved and tells the listener; path shapes do nothing.
     */
    public void refresh();

    public boolean containsPoint(float x, float y);

    public void release();

    public int getId();

    public void setBounds(float left, float top, float right, float bottom, Matrix mat);

    public Path getPath();

    public RectF getBounds();

    public void setScaleX(float scale);

    public void setScaleY(float scale);
    
    public void setListener(ChangeListener listener);

    /**
     * Called after a laid-out shape's corners or bounds change, so holders of its path or bounds
     * can refresh.
     */
    public interface ChangeListener<T extends Shape> {

        public void onChanged();
    }
}
