/*
 * Image view that draws its loaded bitmap clipped to a rounded rectangle filling the view. Each
 * new bitmap builds a shader paint. The shader's matrix fits the bitmap into the view bounds and
 * is recomputed whenever the bitmap or the size changes, because either may arrive first. Drawing
 * happens only while a paint exists, and clearing the image drops it.
 */
package net.belmelix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import net.belmelix.ImageLoader;

public class BelmelixRoundedURLImageView extends BelmelixURLImageView {

    private RectF bounds;
    private Paint paint;
    private int bitmapWidth;
    private int bitmapHeight;
    
    public BelmelixRoundedURLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BelmelixRoundedURLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelmelixRoundedURLImageView(Context context) {
        super(context);
    }
    
    /**
     * Keeps the bitmap size so a later size change can rebuild the matrix without the bitmap. The
     * clamp modes repeat edge pixels over any part of the bounds the bitmap does not cover.
     */
    private void updateShader(Bitmap bitmap) {
        if ( null == bitmap ) return;
        
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        
        updateMatrix();
    }
    
    private void updateMatrix() {
        // Each input may be missing when this runs. Whichever of updateShader or onSizeChanged
        // supplies the last one completes the matrix.
        if(null == paint || bitmapWidth == 0 || bounds == null) return;
        RectF drawableRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centres the bitmap. For example, a 200x100 bitmap in a
        // 100x100 view scales by 0.5 to 100x50 and is offset 25 px down.
        matrix.setRectToRect(drawableRect, bounds, Matrix.ScaleToFit.CENTER);        
        paint.getShader().setLocalMatrix(matrix);
    }
    
    @Override
    protected void onDraw( Canvas canvas ) {
        // Super is not called, so only this rounded shape is drawn. At density 3 the corners get a
        // 30 px radius.
        if ( null != paint ) {
            // Corner radius scales with display density
            canvas.drawRoundRect(bounds, 10 * ImageLoader.displayMetrics.density, 10 * ImageLoader.displayMetrics.density, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width leaves the earlier bounds in place.
        if (w > 0) {
            bounds = new RectF(0, 0, w, h);
            updateMatrix();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if ( null != bm )
            updateShader(bm);
        else
            paint = null;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any non-null drawable must be a BitmapDrawable, or the cast throws.
        if(null != drawable)
            updateShader( ( (BitmapDrawable)drawable ).getBitmap() );
        else
            paint = null;
        super.setImageDrawable(drawable);
    }
}
