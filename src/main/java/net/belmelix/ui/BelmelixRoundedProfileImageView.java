package net.belmelix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BelmelixRoundedProfileImageView extends ImageView {

    private Paint paint = null;
    private Bitmap bitmap;
    
    public BelmelixRoundedProfileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BelmelixRoundedProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelmelixRoundedProfileImageView(Context context) {
        super(context);
    }
    
    /**
     * Circle centred on the canvas with a radius of half the longer side. For 200x100 that is
     * radius 100 at (100,50), so the short side is cut off. Halves use integer division: width 101
     * gives centre 50.
     */
    @Override
    protected void onDraw( Canvas canvas ) {
        // Nothing is drawn before an image is set.
        if (paint == null) return;
        float centerX = canvas.getWidth() / 2;
        float centerY = canvas.getHeight() / 2;
        float radius = Math.max(centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * Without a drawable there is nothing to paint; any drawable must be a BitmapDrawable, or the
     * cast throws. The bitmap is painted at its own pixel size from the top-left, edges clamped.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getDrawable() == null) return;
        bitmap = ( (BitmapDrawable) getDrawable() ).getBitmap();
        BitmapShader shader = new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
        paint = new Paint( Paint.ANTI_ALIAS_FLAG );
        paint.setShader( shader );
    }

}
