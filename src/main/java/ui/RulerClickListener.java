/*
 * Click handler used for two kinds of target, picked by the action code. Action 0 hands drawing of
 * the ruler to RulerRenderer. Action 1 draws a ruler inline: it allocates a bitmap of Main's
 * screenSize, draws tick marks every sixteenth of an inch down its height with labels at whole and
 * half inches, then resizes the ImageView to the bitmap and shows it. Other actions dismiss an ad
 * banner through AdManager. The clicked View parameter is not used; the captured view field is the
 * target.
 */
package ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import ads.AdManager;
import com.google.android.gms.ads.AdView;
import kotlin.jvm.internal.Intrinsics;
import render.RulerRenderer;

import java.util.Arrays;
import java.util.Locale;

import ro.priravik.compassandbarometer.Main;

/**
 * target and view are cast per action. 0 and 1 expect Main with its ruler ImageView; other values
 * expect AdManager with an AdView. A mismatched pair throws ClassCastException.
 */
public final class RulerClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Either a Main or an AdManager, depending on action.
     */
    public final Object target;
    /**
     * The view captured at construction, either the ruler ImageView or the AdView; the click's own
     * view argument is ignored.
     */
    public final View view;

    public RulerClickListener(Object obj, View view, int action) {
        this.action = action;
        this.target = obj;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        View view2 = this.view;
        Object obj = this.target;
        switch (action) {
            case 0: {
                Main activity = (Main) obj;
                ImageView ruler = (ImageView) view2;
                int initialState = Main.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(ruler, "$ruler");
                RulerRenderer.drawRuler(activity, ruler, activity.screenSize);
                return;
            }
            case 1: {
                Main activity2 = (Main) obj;
                ImageView ruler2 = (ImageView) view2;
                int initialState = Main.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                Intrinsics.checkNotNullParameter(ruler2, "$ruler");
                // screenSize supplies both the bitmap size and the height drawn, so it must be
                // non-null and positive for the first allocation to succeed.
                Point rulerPxDim = activity2.screenSize;
                Intrinsics.checkNotNullParameter(rulerPxDim, "rulerPxDim");
                // The old image is cleared before the new bitmap is allocated.
                ruler2.setImageDrawable(null);
                // Unit 4 is inches: the step is one sixteenth of an inch in pixels
                float step = (TypedValue.applyDimension(4, 1.0f, activity2.getResources().getDisplayMetrics()) / ((float) 16));
                // The loop below always runs to this height, even when the fallback bitmap is
                // used.
                int height = rulerPxDim.y;
                Bitmap bitmap;
                try {
                    // If allocation throws, a bitmap 100 pixels wide and as tall as the current
                    // window is made instead.
                    bitmap = Bitmap.createBitmap(rulerPxDim.x, height, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    e.printStackTrace();
                    Point point = new Point(0, 0);
                    if (Build.VERSION.SDK_INT >= 30) {
                        point.x = activity2.getWindow().getWindowManager().getCurrentWindowMetrics().getBounds().width();
                        point.y = activity2.getWindow().getWindowManager().getCurrentWindowMetrics().getBounds().height();
                    } else {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity2.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        point.x = displayMetrics.widthPixels;
                        point.y = displayMetrics.heightPixels;
                    }
                    bitmap = Bitmap.createBitmap(100, point.y, Bitmap.Config.ARGB_8888);
                }
                Intrinsics.checkNotNull(bitmap);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                // -16777216 is 0xFF000000, opaque black.
                paint.setColor(-16777216);
                paint.setTextSize(20.0f);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(2.0f);
                float position = 0.0f;
                int tick = 0;
                // Position grows by a float step, so rounding error accumulates down the ruler.
                // Example with 160 pixels per inch: step is 10, an 800-pixel height gives ticks 0
                // to 80, 81 lines in all, labelled 0 In to 5 In.
                while (position <= ((float) height)) {
                    // The checks run from 16 down to 4 because a multiple of 16 is also a multiple
                    // of 8 and of 4, so the longest mark must be tested first.
                    if (tick % 16 == 0) {
                        canvas.drawLine(0.0f, position, 50.0f, position, paint);
                        Locale locale;
                        if (Build.VERSION.SDK_INT >= 25) {
                            // The label is formatted with the first configured locale.
                            locale = activity2.getResources().getConfiguration().getLocales().get(0);
                        } else {
                            locale = activity2.getResources().getConfiguration().locale;
                        }
                        if (locale == null) {
                            locale = new Locale("en_US");
                        }
                        int inches = tick / 16;
                        String format = String.format(locale, "%d In", Arrays.copyOf(new Object[]{Integer.valueOf(inches)}, 1));
                        Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
                        // The label sits just right of the 50-pixel inch line, and the 5-pixel
                        // offset puts its baseline slightly below the tick.
                        canvas.drawText(format, 55.0f, position + 5, paint);
                    } else if (tick % 8 == 0) {
                        canvas.drawLine(0.0f, position, 30.0f, position, paint);
                        // The smaller size is set only for the half-inch text and restored to 20
                        // right after, so later inch labels keep full size.
                        paint.setTextSize(15.0f);
                        canvas.drawText("1/2", 35.0f, position + 5, paint);
                        paint.setTextSize(20.0f);
                    } else if (tick % 4 == 0) {
                        canvas.drawLine(0.0f, position, 20.0f, position, paint);
                    } else {
                        canvas.drawLine(0.0f, position, 10.0f, position, paint);
                    }
                    position += step;
                    tick++;
                }
                // The width comes from the canvas, so after the fallback the view becomes 100
                // pixels wide, while the height always follows screenSize.
                ruler2.getLayoutParams().width = canvas.getWidth();
                ruler2.getLayoutParams().height = rulerPxDim.y;
                ruler2.setImageBitmap(bitmap);
                return;
            }
            default: {
                AdManager manager = (AdManager) obj;
                AdView ad = (AdView) view2;
                Intrinsics.checkNotNullParameter(manager, "this$0");
                Intrinsics.checkNotNullParameter(ad, "$ad");
                // Any action other than 0 or 1 treats the pair as an AdManager and an AdView.
                AdManager.dismissBanner(manager, ad);
                return;
            }
        }
    }
}
