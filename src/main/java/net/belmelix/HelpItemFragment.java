/*
 * Shows one help image, chosen by the "item" argument as an index into seven drawables. Decoding
 * falls back to smaller bitmaps when memory runs out.
 */
package net.belmelix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class HelpItemFragment extends Fragment
{
    /**
     * Indexed by the "item" argument, which HelpPagerAdapter sets to the page position 0 to 6; any
     * value outside that range throws ArrayIndexOutOfBoundsException.
     */
    private int[] imageResIds = new int[] { R.drawable.help_01, R.drawable.help_02,
      R.drawable.help_03, R.drawable.help_04, R.drawable.help_05, R.drawable.help_06, R.drawable.help_07 };

  // Decodes the resource, doubling the sample size on each out-of-memory failure up to 16
  private Bitmap loadBitmap(int resId)
  {
    // Trace: sizes 1, 2, 4, 8 and 16 are tried in turn. After a failure at 16 the size becomes 32
    // and null is returned, which leaves the ImageView without an image.
    int currentSize = 1;
    while (true)
    {
      Bitmap bitmap = null;
      try
      {
        // Size 1 uses the plain decode. Larger sizes need Options with inSampleSize, which shrinks
        // each side by that factor, so 4 yields one sixteenth of the pixels.
        if (currentSize > 1)
        {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inSampleSize = currentSize;
          options.inJustDecodeBounds = false;
          bitmap = BitmapFactory.decodeResource(this.u.getResources(), resId, options);
        }
        else
        {
          bitmap = BitmapFactory.decodeResource(this.u.getResources(), resId);
        }

        return bitmap;
      }
      catch (OutOfMemoryError error)
      {
        currentSize *= 2;
        if (currentSize > 16)
          return null;
      }
    }
  }

  public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.frag_help_item, container, false);
  }

  public final void a(View view, Bundle savedInstanceState)
  {
    super.a(view, savedInstanceState);
    ((ImageView)view.findViewById(R.id.image)).setImageBitmap(loadBitmap(this.imageResIds[this.i.getInt("item")]));
  }
}
