/*
 * Image view that fetches its picture through an ImageLoadTask once it has both loader jobs and a
 * size. Jobs come from setLoaderJobs and the size comes from measurement, and whichever arrives
 * last starts the single load. The job sizes are taken from the view size, the scale mode and the
 * network settings. onImageLoaded shows the result and runs the source's animation. reset hides
 * the view, clears the image and cancels the task, so the view can be loaded again.
 */
package net.belmelix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import net.belmelix.AuthPrefs;
import net.belmelix.ImageLoadListener;
import net.belmelix.ImageLoadTask;
import net.belmelix.ImageLoader;
import net.belmelix.ImageSource;
import net.belmelix.ImageLoaderJob;
import net.belmelix.MainApp;
import net.belmelix.Styleables;

public class BelmelixURLImageView extends ImageView implements ImageLoadListener {
    /**
     * A non-null value blocks further loads until reset clears it, and it also marks results as
     * still wanted.
     */
    private ImageLoadTask imageLoader = null;
    private ImageLoaderJob[] loaderJobs = null;
    private int scaleMode = 0;
    
    private Animation animation = null;
    
    public BelmelixURLImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      readAttributes(context, attrs);
    }

    public BelmelixURLImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      readAttributes(context, attrs);
    }

    public BelmelixURLImageView(Context context) {
      super(context);
    }

    /**
     * The job objects passed in get their sizes written in place.
     */
    private void startLoader(int width, int height) {
        if ( null == imageLoader && null != loaderJobs ) {
            imageLoader = new ImageLoadTask( this, getContext() );
            MainApp application = (MainApp) getContext().getApplicationContext();
            // Fits a 9:16 box inside the given size. For example, 1080x2400 gives 17280 < 21600,
            // so the height becomes 1920, while 1080x1920 keeps its width and gets 1920*9/16 =
            // 1080.
            if ( 1 == scaleMode ) {
                // Assume 16/9 scale
                if (width * 16 < height * 9) 
                    height = width * 16 / 9;
                else
                    width = height * 9 / 16;
            }
            SharedPreferences settings = application.getSettings();
            float density = ImageLoader.displayMetrics.density;
            // If Using mobile and using lower image resolution -> down-scale
            if(!settings.getBoolean("enable_mobile_hq_pics", false) 
                    && AuthPrefs.getNetworkType(getContext()) == 2) {
                // Compound assignment truncates the float result. At density 3, 1080x1920 becomes
                // 360x640, and only the first job is kept.
                width /= density;
                height /= density;    
                ImageLoaderJob[] old = loaderJobs;
                loaderJobs = new ImageLoaderJob[ 1 ];
                loaderJobs[ 0 ] = old[ 0 ];
            }
            // The last job gets the full size and, when there are several jobs, the first gets it
            // divided by density. For two jobs at density 2, 1080x1920 gives 540x960 for the first
            // job.
            loaderJobs[ loaderJobs.length - 1 ].width = (short) width;
            if ( loaderJobs.length > 1 )
                loaderJobs[ 0 ].width = (short) (width / density);
            loaderJobs[ loaderJobs.length - 1 ].height = (short) height;
            if (loaderJobs.length > 1)
                loaderJobs[ 0 ].height = (short) (height / density);
            ImageLoader.execute( imageLoader, loaderJobs );
        }
    }
    
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.BelmelixURLImageView);
        // Mode 1 loads at screen size fitted to 9:16, mode 2 fixes the height to width*340/1080,
        // and any other value uses the measured size.
        scaleMode = a.getInt(0, 0);
        a.recycle();
    }
    
    /**
     * A running task is cancelled with an interrupt and a pending one without. Clearing
     * imageLoader makes late results be ignored and allows a new load.
     */
    public final void reset() {
        if (null != animation) {
            clearAnimation();
            animation = null;
        }

        setImageDrawable(null);
        setVisibility(View.INVISIBLE);

        if (null != imageLoader) {
            AsyncTask.Status status = imageLoader.getStatus();
            if (AsyncTask.Status.RUNNING == status) {
                imageLoader.cancel(true);
            } else if (AsyncTask.Status.PENDING == status) {
                imageLoader.cancel(false);
            }
            imageLoader = null;
        }
    }

    @Override
    public final void onImageLoaded(ImageSource imageSource, Bitmap bitmap) {
        // A result arriving after reset is dropped. The animation is kept so reset can clear it.
        if ( null != imageLoader ) {
            setImageBitmap( bitmap );
            setVisibility( View.VISIBLE );
            animation = imageSource.getAnimation();
            if ( null != animation )
                startAnimation( animation );
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if ( 1 == scaleMode ) {
            // Uses the full display size, whatever the measure specs say.
            startLoader(ImageLoader.displayMetrics.widthPixels, ImageLoader.displayMetrics.heightPixels);
        } else {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            if ( 2 == scaleMode ) {
                // For example, a width of 1080 gives a height of 340, and 540 gives 170.
                height = (int) ( width * 340d / 1080d );
                setMeasuredDimension(width, height);
            }
    
            // Only positive sizes below 0xffff start a load.
            if (width > 0 && height > 0 && width < 0xffff && height < 0xffff) {
                new StringBuilder("Started loader. Width: ").append(width).append(" height: ").append(height);
                startLoader(width, height);
            }
        }
    }

    public void setLoaderJobs( ImageLoaderJob[] loadJobs ) {
        this.loaderJobs = loadJobs;
        // Before the first layout, the width is 0 and onMeasure starts the load instead.
        if ( this.getWidth() > 0 )
            startLoader( getWidth(), getHeight() );
    }

}
