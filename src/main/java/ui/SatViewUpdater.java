/*
 * Redraws a satellite sky plot or rotates it, depending on the kind fixed at construction. With
 * kind 0, a list of SatelliteInfo entries is drawn into the plot container: the container is
 * cleared, then each satellite high enough above the horizon gets an icon placed by azimuth and
 * elevation, and the sun and moon images follow when enabled. Any other kind takes a heading as a
 * Float and, through the shared CompassState fields busy and rotation, launches at most one
 * rotation coroutine per meaningful change. Each call returns Unit so the object can serve as a
 * Kotlin one-argument callback.
 */
package ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import binding.SatViewBinding;

import compass.CompassState;
import compass.SatelliteInfo;
import compass.SatelliteViewRotation;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import ro.priravik.compassandbarometer.R;
import ro.priravik.compassandbarometer.SatView;

public final class SatViewUpdater extends Lambda implements Function1 {
   /**
    * Picks the branch in invoke: 0 treats the argument as a satellite list, and every other value
    * treats it as a Float heading.
    */
   public final int kind;

   public final SatView satView;

   public SatViewUpdater(SatView satView, int kind) {
      // Declares an arity of 1, matching the single argument that invoke takes.
      super(1);
      this.kind = kind;
      this.satView = satView;
   }

   @Override
   public final Object invoke(Object arg) {
      switch (this.kind) {
         case 0: {
            List satellites = (List)arg;
            // A null list leaves the plot untouched and still returns Unit.
            if (satellites != null) {
               SatView satView = this.satView;
               SatViewBinding binding = satView.satViewLayout;
               if (binding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("satViewLayout");
                  throw null;
               }
               ((ConstraintLayout)binding.e_3).removeAllViews();
               binding = satView.satViewLayout;
               if (binding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("satViewLayout");
                  throw null;
               }
               int size = ((ConstraintLayout)binding.e_3).getWidth();
               binding = satView.satViewLayout;
               if (binding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("satViewLayout");
                  throw null;
               }
               // The smaller side is used so that the circular plot fits the container. Before
               // layout, both sides are 0, so the radius is 0 and every icon lands on the same
               // point.
               size = Math.min(size, ((ConstraintLayout)binding.e_3).getHeight());
               int count = satellites.size();

               for(int index = 0; index < count; ++index) {
                  float elevation = ((SatelliteInfo)satellites.get(index)).elevation;
                  // Only satellites strictly above 15 degrees are drawn. An entry at exactly 15.0
                  // is skipped.
                  if (elevation > 15.0F) {
                     float azimuth = ((SatelliteInfo)satellites.get(index)).azimuth;
                     int svid = ((SatelliteInfo)satellites.get(index)).svid;
                     int constellation = ((SatelliteInfo)satellites.get(index)).constellationType;
                     float cn0 = ((SatelliteInfo)satellites.get(index)).cn0;
                     LayoutInflater inflater = satView.inflater;
                     // With no inflater, the satellite is skipped without any error.
                     if (inflater != null) {
                        View item = inflater.inflate(R.layout.sat_view_item, null);
                        Intrinsics.checkNotNull(item);
                        // MeasureSpec value 0 means UNSPECIFIED with size 0, so the view measures
                        // to its natural size. getMeasuredWidth is then usable for centring before
                        // any layout pass.
                        item.measure(0, 0);
                        item.setScaleX(0.7F);
                        item.setScaleY(0.7F);
                        ImageView icon = (ImageView)item.findViewById(R.id.sat_icon);
                        Intrinsics.checkNotNull(icon);
                        // The constellation code only selects the icon drawable. Codes outside 1
                        // to 7 fall back to the generic icon.
                        switch (constellation) {
                           case 1:
                              icon.setImageDrawable(ContextCompat.getDrawable(satView, R.drawable.sat_gps));
                              break;
                           case 2:
                              icon.setImageDrawable(ContextCompat.getDrawable(satView, R.drawable.sat_sbas));
                              break;
                           case 3:
                              icon.setImageDrawable(ContextCompat.getDrawable(satView, R.drawable.sat_glonass));
                              break;
                           case 4:
                              icon.setImageDrawable(ContextCompat.getDrawable(satView, R.drawable.sat_qzss));
                              break;
                           case 5:
                              icon.setImageDrawable(ContextCompat.getDrawable(satView, R.drawable.sat_beidou));
                              break;
                           case 6:
                              icon.setImageDrawable(ContextCompat.getDrawable(satView, R.drawable.sat_galileo));
                              break;
                           case 7:
                              icon.setImageDrawable(ContextCompat.getDrawable(satView, R.drawable.sat_irnss));
                              break;
                           default:
                              icon.setImageDrawable(ContextCompat.getDrawable(satView, R.drawable.sat_o));
                        }

                        // signal strength 0..50 maps from red to green
                        int red = Math.max(0, Math.min(255, 255 - ((int)cn0 * 255 / 50)));
                        // Worked example: cn0 25 gives 25*255/50 = 127, so red = 128 and green =
                        // 127. A cn0 of 50 or more clamps red to 0, giving pure green, and a
                        // negative cn0 clamps red to 255. MULTIPLY tints the icon's own colours
                        // rather than replacing them.
                        icon.setColorFilter(Color.argb(255, red, 255 - red, 0), PorterDuff.Mode.MULTIPLY);
                        View label = item.findViewById(R.id.sat_id);
                        Intrinsics.checkNotNullExpressionValue(label, "findViewById(...)");
                        TextView idText = (TextView)label;
                        // The English locale keeps the digits ASCII whatever the device locale is.
                        String text = String.format(Locale.ENGLISH, "%d", Arrays.copyOf(new Object[]{Integer.valueOf(svid)}, 1));
                        Intrinsics.checkNotNullExpressionValue(text, "format(locale, format, *args)");
                        idText.setText(text);
                        binding = satView.satViewLayout;
                        if (binding == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("satViewLayout");
                           throw null;
                        }
                        ((ConstraintLayout)binding.e_3).addView(item);
                        item.setRotation(0.0F);
                        // polar plot: the horizon lies on the edge, the zenith in the centre
                        double radius = (double)size / 2.0D;
                        // Worked example: size 400 gives radius 200. Elevation 45 gives distance
                        // 0.5*200 = 100 from the centre, elevation 90 sits at the centre, and
                        // elevation 0 would reach the edge.
                        double distance = (double)(1.0F - elevation / 90.0F) * radius;
                        double angle = (double)((float)Math.toRadians((double)azimuth));
                        // Subtracting half the measured width makes the icon's centre, not its
                        // top-left corner, land on the computed point.
                        double offset = radius - (double)item.getMeasuredWidth() / 2.0D;
                        item.setX((float)(offset + Math.sin(angle) * distance));
                        // Y subtracts because screen y grows downward, so azimuth 0 points up and
                        // azimuth 90 points right. For example, azimuth 90 and distance 100 give x
                        // = offset + 100 and y = offset.
                        item.setY((float)(offset - distance * Math.cos(angle)));
                     }
                  }
               }

               // Both conditions are required. With no location, only satellites are drawn.
               if (satView.showSunMoon && satView.location != null) {
                  // The sunImage and moonImage fields are read only after this call.
                  satView.showSunMoonImages();
                  View sunImage = satView.sunImage;
                  if (sunImage != null) {
                     binding = satView.satViewLayout;
                     if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("satViewLayout");
                        throw null;
                     }
                     ((ConstraintLayout)binding.e_3).addView(sunImage);
                     // Alpha is changed only when the body is above the horizon. Otherwise the
                     // image keeps whatever alpha it already had.
                     if (satView.sunAboveHorizon) {
                        sunImage.setAlpha(0.9F);
                     }

                     double radius = (double)size / 2.0D;
                     // Same polar mapping as the satellites, with sunLatitude on the radius and
                     // sunLongitude on the angle. A negative value puts the image beyond the edge:
                     // -9 gives distance 1.1 times the radius.
                     double distance = (double)(1.0F - satView.sunLatitude / 90.0F) * radius;
                     double angle = (double)((float)Math.toRadians((double)satView.sunLongitude));
                     double offset = radius - (double)sunImage.getMeasuredWidth() / 2.0D;
                     sunImage.setX((float)(offset + Math.sin(angle) * distance));
                     sunImage.setY((float)(offset - distance * Math.cos(angle)));
                  }

                  View moonImage = satView.moonImage;
                  if (moonImage != null) {
                     binding = satView.satViewLayout;
                     if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("satViewLayout");
                        throw null;
                     }
                     ((ConstraintLayout)binding.e_3).addView(moonImage);
                     if (satView.moonAboveHorizon) {
                        moonImage.setAlpha(0.9F);
                     }

                     double radius = (double)size / 2.0D;
                     // Same placement as the sun, using the moon's fields.
                     double distance = (double)(1.0F - satView.moonLatitude / 90.0F) * radius;
                     double angle = (double)((float)Math.toRadians((double)satView.moonLongitude));
                     double offset = radius - (double)moonImage.getMeasuredWidth() / 2.0D;
                     moonImage.setX((float)(offset + Math.sin(angle) * distance));
                     moonImage.setY((float)(offset - distance * Math.cos(angle)));
                  }
               }
            }

            return Unit.INSTANCE;
         }
         default: {
            // The argument is negated before use. A non-Float argument fails with a
            // ClassCastException here.
            float rotation = -(Float)arg;
            SatViewBinding binding = this.satView.satViewLayout;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("satViewLayout");
               throw null;
            }
            // The rotated view is binding.j, which is separate from binding.e_3, the container the
            // icons are drawn into.
            ConstraintLayout satelliteView = (ConstraintLayout)binding.j;
            Intrinsics.checkNotNullExpressionValue(satelliteView, "satelliteView");
            // No rotation starts while CompassState.busy is set. Changes of 0.1 or less are
            // ignored: moving from 10.0 to 10.05 does nothing, while 10.0 to 10.2 launches.
            if (!CompassState.busy && Math.abs(CompassState.rotation - rotation) > 0.1F) {
               // The target is stored before launching, so later calls compare against it even if
               // the coroutine has not finished.
               CompassState.rotation = rotation;
               // Each accepted change creates a new scope on the main dispatcher, because the view
               // can only be touched there.
               BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SatelliteViewRotation(satelliteView));
            }

            return Unit.INSTANCE;
         }
      }
   }
}
