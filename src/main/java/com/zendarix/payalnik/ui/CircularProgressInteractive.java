/*
 * Draws a circular progress indicator: a thin background ring, an accent arc whose sweep is the
 * progress percentage measured clockwise from the top, and, when the view is wider than 49dp, a
 * close icon scaled inside the ring. setProgress stores the value and invalidates the view, so the
 * next onDraw picks it up. The icon is decoded once through getIcon and cached in a field, while
 * the Paint and the arc and icon rectangles are reused across frames. A failed decode leaves
 * onDraw as the original IOException, thrown unchecked through sneakyThrow.
 */
package com.zendarix.payalnik.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belorusskyi.gambit.R;

import java.io.IOException;

public final class CircularProgressInteractive extends View {
   public final Paint paint = new Paint();
   public final RectF arcBounds = new RectF();
   /**
    * Percentage with no clamping, so values outside 0..100 go straight into the sweep angle.
    */
   public int progress;
   public Rect iconBounds;
   public Bitmap icon;

   public final void setProgress(int progress) {
      this.progress = progress;
      this.invalidate();
   }

   public final int getProgress() {
      return this.progress;
   }

   @Override
   public void onDraw(Canvas canvas) {
      try {
         float density = this.getContext().getResources().getDisplayMetrics().density;
         // Geometry uses only the width, so the circle sits at (w/2, w/2); with a width of 100px
         // and density 2 the stroke is 5px and the radius 40px.
         int center = this.getWidth() / 2;
         int strokeWidth = (int)(2.5D * (double)density);
         int radius = center - strokeWidth * 2;
         this.paint.setAntiAlias(true);
         // The close icon is only drawn when the view is wide enough
         if ((float)this.getWidth() / density > (float)49) {
            // A 6dp inset on each side, 12px at density 2.
            int inset = (int)(6.0F * density);
            // Bounds follow the current size, so a resized view keeps the icon inside its inset.
            if (this.iconBounds == null) {
               this.iconBounds = new Rect();
            }
            this.iconBounds.set(inset, inset, this.getWidth() - inset, this.getHeight() - inset);

            // Both branches scale the whole bitmap into iconBounds; newer API levels go through a
            // BitmapDrawable.
            if (Build.VERSION.SDK_INT > 20) {
               // The close icon is decoded once and kept (getIcon).
               Bitmap icon = this.getIcon();
               Resources resources = this.getResources();
               BitmapDrawable drawable = new BitmapDrawable(resources, icon);
               Rect bounds = this.iconBounds;
               if (bounds == null) {
                  throw new NullPointerException();
               }

               drawable.setBounds(bounds);
               drawable.draw(canvas);
            } else {
               Bitmap icon = this.getIcon();
               Rect bounds = this.iconBounds;
               if (bounds == null) {
                  throw new NullPointerException();
               }

               canvas.drawBitmap(icon, (Rect)null, bounds, (Paint)null);
            }
         }

         // Background ring
         this.paint.setColor(ContextCompat.getColor(this.getContext(), R.color.color_tint));
         this.paint.setStrokeWidth((float)strokeWidth);
         this.paint.setStyle(Paint.Style.STROKE);
         canvas.drawCircle((float)center, (float)center, (float)radius, this.paint);
         // Progress arc, starting at the top
         this.paint.setColor(ContextCompat.getColor(this.getContext(), R.color.colorAccent));
         this.paint.setStrokeWidth((float)strokeWidth);
         this.paint.setStyle(Paint.Style.FILL);
         this.paint.setStyle(Paint.Style.STROKE);
         // Insetting by two stroke widths on each side gives the arc the ring's radius: 10..90 in
         // the 100px example, radius 40.
         this.arcBounds.set((float)strokeWidth * 2.0F, (float)strokeWidth * 2.0F, (float)(this.getWidth() - strokeWidth * 2), (float)(this.getWidth() - strokeWidth * 2));
         // Integer division truncates the sweep, so progress 33 gives 11880/100 = 118 degrees;
         // useCenter false draws an open arc rather than a wedge.
         canvas.drawArc(this.arcBounds, 270.0F, (float)(360 * this.progress / 100), false, this.paint);
      } catch (IOException e) {
         // An icon that cannot be decoded is passed on unchecked
         throw sneakyThrow(e);
      }
   }

   /**
    * Decodes the close icon from the app's resources once. Picasso's blocking get() is refused on
    * the main thread, where onDraw runs, and would also reload the bitmap on every frame.
    */
   public final Bitmap getIcon() throws IOException {
      if (this.icon == null) {
         this.icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_close_white);
         if (this.icon == null) {
            throw new IOException("Failed to decode ic_close_white");
         }
      }
      return this.icon;
   }

   public CircularProgressInteractive(Context context) {
      super(context);
   }

   /**
    * Constructor used when the view is inflated from layout XML.
    */
   public CircularProgressInteractive(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public CircularProgressInteractive(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
