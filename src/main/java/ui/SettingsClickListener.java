/*
 * Handles taps on the settings screen, with one listener class reused for every button and the
 * kind chosen at construction deciding what a tap does. Depending on kind, a tap opens the sensor
 * list, resets stored consent, starts an in-app review or a store-page fallback, opens one of
 * several web pages, starts a background update check, or saves settings. Every branch acts on the
 * Setting activity passed in, using it as the Context.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import review.ReviewFlowListener;

import ro.priravik.compassandbarometer.R;
import ro.priravik.compassandbarometer.SensorsList;
import ro.priravik.compassandbarometer.Setting;

import util.Links;
import util.Messages;

public final class SettingsClickListener implements View.OnClickListener {
   /**
    * Selects the onClick branch. Values 0 to 7 have their own cases, and any other value opens the
    * same page as 5.
    */
   public final int kind;

   public final Setting setting;

   public SettingsClickListener(Setting setting, int kind) {
      this.kind = kind;
      this.setting = setting;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0: {
            int unused = Setting.zeroValue;
            Context setting = this.setting;
            // This throws NullPointerException if the activity reference is null, before any
            // action is attempted.
            Intrinsics.checkNotNullParameter(setting, "this$0");
            setting.startActivity(new Intent(setting, SensorsList.class));
            return;
         }
         case 1: {
            Setting setting = this.setting;
            int unused = Setting.zeroValue;
            Intrinsics.checkNotNullParameter(setting, "this$0");
            // The confirmation text is shown before the consent state is reset.
            String message = setting.getString(R.string.addResetRespond);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            Messages.show(setting, message);
            UserMessagingPlatform.getConsentInformation(setting).reset();

            SharedPreferences.Editor editor = setting.editor;
            // Fails if the activity has not yet assigned its editor, so nothing is written in that
            // case.
            if (editor == null) {
               Intrinsics.throwUninitializedPropertyAccessException("editor");
               throw null;
            }

            // apply writes in the background, and the stored value for userConsentStatus becomes
            // 0.
            editor.putLong("userConsentStatus", 0L).apply();
            return;
         }
         case 2: {
            Setting setting = this.setting;
            int unused = Setting.zeroValue;
            Intrinsics.checkNotNullParameter(setting, "this$0");
            String packageName = setting.getPackageName();
            Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
            // Only a result of 0 requests the in-app review. Any other result hands the package
            // name to Links.openStorePage instead.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(setting, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0) {
               Context applicationContext = setting.getApplicationContext();
               // The application context is preferred, and the activity itself is used only if
               // that is null.
               Context context = applicationContext == null ? setting : applicationContext;
               ReviewManager reviewManager = ReviewManagerFactory.create(context);
               Task task = reviewManager.requestReviewFlow();
               // Completion handling goes to ReviewFlowListener, which receives the manager, the
               // activity and the package name.
               task.addOnCompleteListener(new ReviewFlowListener(reviewManager, setting, packageName));
            } else {
               System.out.println((Object)"No Google Play");
               Links.openStorePage(setting, packageName);
            }
            return;
         }
         case 3: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            Intrinsics.checkNotNullParameter(setting, "this$0");
            // Opens the terms section of the web page.
            Links.openUrl(setting, "https://www.app-vendor.example/android/compass_and_barometer/terms.php#terms");
            return;
         }
         case 4: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            Intrinsics.checkNotNullParameter(setting, "this$0");
            // Opens the privacy policy section of the same page.
            Links.openUrl(setting, "https://www.app-vendor.example/android/compass_and_barometer/terms.php#privacy_policy");
            return;
         }
         case 5: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            Intrinsics.checkNotNullParameter(setting, "this$0");
            // Opens the main web page, which is also the default branch's target.
            Links.openUrl(setting, "https://www.app-vendor.example/android/compass_and_barometer/index.php");
            return;
         }
         case 6: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            Intrinsics.checkNotNullParameter(setting, "this$0");
            // The interval is wrapped in a mutable holder that is passed by reference to the task.
            Ref.LongRef interval = new Ref.LongRef();
            // 31 days in milliseconds
            interval.element = 2678400000L;
            UpdateCheckTask task = new UpdateCheckTask(setting, interval, 0);
            // A new thread is started on each tap, so repeated taps run concurrent checks.
            new Thread(task).start();
            return;
         }
         case 7: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            Intrinsics.checkNotNullParameter(setting, "this$0");
            // Saving is delegated entirely to the activity.
            setting.saveSettings();
            return;
         }
         default: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            Intrinsics.checkNotNullParameter(setting, "this$0");
            // Reached for any kind other than 0 to 7.
            Links.openUrl(setting, "https://www.app-vendor.example/android/compass_and_barometer/index.php");
            return;
         }
      }
   }
}
