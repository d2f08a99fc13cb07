package ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.a71;

import j3.g0_2;

import j4.t0_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import m6.e0_2;
import m6.i0_2;

import review.ReviewFlowListener;

import ro.priravik.compassandbarometer.R;
import ro.priravik.compassandbarometer.SensorsList;
import ro.priravik.compassandbarometer.Setting;

import util.Messages;

import w3.f0_2;

/**
 * One listener shared by several settings controls; kind selects the action.
 */
public final class SettingsClickListener implements View.OnClickListener {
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
            i0_2.m(setting, "this$0");
            setting.startActivity(new Intent(setting, SensorsList.class));
            return;
         }
         case 1: {
            Setting setting = this.setting;
            int unused = Setting.zeroValue;
            i0_2.m(setting, "this$0");
            String message = setting.getString(R.string.addResetRespond);
            i0_2.l(message, "getString(...)");
            Messages.show(setting, message);
            // The message is shown before the stored consent state is cleared, so the user sees it
            // right away.
            t0_2 consent = (t0_2)j4.c_2.a(setting).h.g();
            consent.c.b.set(null);
            j4.e_2 store = consent.a;
            HashSet keys = store.c;
            a71.V(store.a, keys);
            keys.clear();
            // The stored consent entries are removed so the next consent check starts from
            // nothing.
            store.b.edit().remove("stored_info").remove("consent_status").remove("consent_type").apply();
            // The flag is cleared under the same lock object the consent holder uses.
            synchronized(consent.d) {
               consent.e = false;
            }

            SharedPreferences.Editor editor = setting.editor;
            if (editor == null) {
               i0_2.Z("editor");
               throw null;
            }

            // The app's own consent record is reset to 0 as well, keeping it in line with the
            // cleared state.
            editor.putLong("userConsentStatus", 0L).apply();
            return;
         }
         case 2: {
            Setting setting = this.setting;
            int unused = Setting.zeroValue;
            i0_2.m(setting, "this$0");
            String packageName = setting.getPackageName();
            i0_2.l(packageName, "getPackageName(...)");
            // Only a result of 0 requests the in-app review. Any other result hands the package
            // name to e0_2.K instead.
            if (u3.e_2.d.c(setting, u3.f_2.a) == 0) {
               Context applicationContext = setting.getApplicationContext();
               // The application context is preferred, falling back to the activity when it is
               // null.
               Context context = applicationContext == null ? setting : applicationContext;
               Object[] logArgs = new Object[1];
               s5.h_2 reviewService = new s5.h_2(context);
               f0_2 reviewManager = new f0_2(reviewService);
               s5.h_2 service = (s5.h_2)reviewManager.t;
               g0_2 logger = s5.h_2.c;
               logArgs[0] = service.b;
               logger.a("requestInAppReview (%s)", logArgs);
               u4.o_2 task;
               // With no service connection, the task is created already failed with code -1. The
               // listener below still receives that failure.
               if (service.a == null) {
                  Object[] noArgs = new Object[0];
                  if (Log.isLoggable("PlayCore", 6)) {
                     Log.e("PlayCore", g0_2.b(logger.a, "Play Store app is either not installed or not the official version", noArgs));
                  }

                  Locale locale = Locale.getDefault();
                  Object[] formatArgs = new Object[2];
                  formatArgs[0] = -1;
                  HashMap errorMessages = u5.a_2.a;
                  Integer errorCode = -1;
                  // The text part is empty when no message is registered for the code.
                  formatArgs[1] = !errorMessages.containsKey(errorCode) ? ""
                          : (String)errorMessages.get(errorCode)
                          + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                          + (String)u5.a_2.b.get(errorCode) + ")";
                  String errorText = String.format(locale, "Review Error(%d): %s", formatArgs);
                  Status status = new Status(-1, errorText, null, null);
                  task = a71.i(new s5.a_2(status));
               } else {
                  u4.i_2 taskSource = new u4.i_2();
                  t5.j_2 connection = service.a;
                  t5.h_2 request = new t5.h_2(service, taskSource, taskSource, 2);
                  // The task source is registered under the connection lock before the request is
                  // posted.
                  synchronized(connection.f) {
                     connection.e.add(taskSource);
                     taskSource.a.i(new w3.p_2(connection, taskSource, 1));
                  }

                  synchronized(connection.f) {
                     // The counter is incremented on every request. A previous value above 0 only
                     // logs, and the request is still posted.
                     if (connection.k.getAndIncrement() > 0) {
                        g0_2 connectionLogger = connection.b;
                        Object[] noArgs = new Object[0];
                        connectionLogger.getClass();
                        if (Log.isLoggable("PlayCore", 3)) {
                           Log.d("PlayCore", g0_2.b(connectionLogger.a, "Already connected to the service.", noArgs));
                        }
                     }
                  }

                  t5.h_2 post = new t5.h_2(connection, taskSource, request, 0);
                  // The request runs on the connection's handler, and the task is returned without
                  // waiting.
                  connection.a().post(post);
                  task = taskSource.a;
               }

               i0_2.l(task, "requestReviewFlow(...)");
               task.i(new ReviewFlowListener(reviewManager, setting, packageName));
            } else {
               System.out.println((Object)"No Google Play");
               e0_2.K(setting, packageName);
            }
            return;
         }
         case 3: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            i0_2.m(setting, "this$0");
            e0_2.E(setting, "https://www.app-vendor.example/android/compass_and_barometer/terms.php#terms");
            return;
         }
         case 4: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            i0_2.m(setting, "this$0");
            e0_2.E(setting, "https://www.app-vendor.example/android/compass_and_barometer/terms.php#privacy_policy");
            return;
         }
         case 5: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            i0_2.m(setting, "this$0");
            e0_2.E(setting, "https://www.app-vendor.example/android/compass_and_barometer/index.php");
            return;
         }
         case 6: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            i0_2.m(setting, "this$0");
            z7.o_2 interval = new z7.o_2();
            // 31 days in milliseconds
            interval.s = 2678400000L;
            // The update check runs on a new thread, off the main thread. The interval is 31 ×
            // 86,400,000 ms.
            UpdateCheckTask task = new UpdateCheckTask(setting, interval, 0);
            new Thread(task).start();
            return;
         }
         case 7: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            i0_2.m(setting, "this$0");
            setting.saveSettings();
            return;
         }
         // Any unlisted kind opens the same page as kind 5.
         default: {
            int unused = Setting.zeroValue;
            Setting setting = this.setting;
            i0_2.m(setting, "this$0");
            e0_2.E(setting, "https://www.app-vendor.example/android/compass_and_barometer/index.php");
            return;
         }
      }
   }
}
