/*
 * Asks a remote service for the latest app version and reacts on the settings screen. The
 * background pass checks for a usable network, fetches and unwraps a JSON reply, and turns its
 * version string into a Version. It compares that Version's code with 20240120. A higher code
 * posts a second instance of this task to the UI thread to show the popup, an equal code posts an
 * up-to-date notice, and a lower code picks a seven-day interval. It then stores lastCheck plus
 * the shared interval as the next check time. Network failures and an unparseable first reply
 * become an error reply with error -1, while later JSON errors leave run() through sneakyThrow.
 */
package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import androidx.viewbinding.ViewBindings;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import binding.SettingBinding;
import popup.PopupBinding;
import util.StringUtil;
import version.Version;

import org.json.JSONException;
import org.json.JSONObject;

import ro.priravik.compassandbarometer.R;
import ro.priravik.compassandbarometer.Setting;

/**
 * Runnable with two jobs chosen by part: 0 runs the network check off the UI thread, any other
 * value builds the update popup and must run on the UI thread. Both share nextCheck, whose element
 * holds a check interval in milliseconds.
 */
public final class UpdateCheckTask implements Runnable {
    /**
     * A mutable holder shared by reference: the background pass sets the interval, and the popup
     * pass it creates reads the same holder.
     */
    public final Ref.LongRef nextCheck;
    public final int part; // selector: 0 = fetch/check version, else show popup
    public final Setting setting;

    public UpdateCheckTask(Setting setting, Ref.LongRef nextCheck, int part) {
        super();
        this.part = part;
        this.setting = setting;
        this.nextCheck = nextCheck;
    }

    @Override
    public final void run() {
        try {
            if (this.part != 0) {
                // Launched on UI thread
                final long intervalMs = 604800000L; // 7 days
                // 604800000 ms is 7 days. DismissPopupListener stores this value as-is when cancel
                // is pressed: an absolute time from lastCheck, like the write near the end of run().
                long targetTime = this.setting.lastCheck + this.nextCheck.element + intervalMs; // used by Dismiss

                // targetTime adds seven days on top of lastCheck plus the shared interval. With
                // lastCheck 1000 and an element of 0, cancelling stores 604801000.
                SettingBinding binding = this.setting.binding;
                if (binding != null) {
                    ConstraintLayout container = binding.rootLayout;
                    if (container != null) {
                        // With a null parent and attach set to false, the view comes back
                        // unattached; its layout params are set below before it is added.
                        View view = this.setting.getLayoutInflater().inflate(R.layout.update_popup, null, false);
                        // missingId always holds the ID about to be looked up. When a lookup
                        // returns null, the nested ifs fall through to the throw, which reports
                        // that view's resource name.
                        int missingId = R.id.frameLayout;
                        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.frameLayout);
                        if (frameLayout != null) {
                            missingId = R.id.popup_container;
                            ConstraintLayout popupContainer = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.popup_container);
                            if (popupContainer != null) {
                                missingId = R.id.popup_header;
                                ImageView popupHeader = (ImageView) ViewBindings.findChildViewById(view, R.id.popup_header);
                                if (popupHeader != null) {
                                    // The inflated view itself is the popup root and fills two
                                    // PopupBinding constructor slots.
                                    ConstraintLayout root = (ConstraintLayout) view;
                                    missingId = R.id.update_btn_cancel;
                                    TextView cancelButton = (TextView) ViewBindings.findChildViewById(view, R.id.update_btn_cancel);
                                    if (cancelButton != null) {
                                        missingId = R.id.update_btn_upgrade;
                                        TextView upgradeButton = (TextView) ViewBindings.findChildViewById(view, R.id.update_btn_upgrade);
                                        if (upgradeButton != null) {
                                            missingId = R.id.updatePopUpText;
                                            TextView popUpText = (TextView) ViewBindings.findChildViewById(view, R.id.updatePopUpText);
                                            if (popUpText != null) {
                                                missingId = R.id.updatePopUpTitle;
                                                TextView popUpTitle = (TextView) ViewBindings.findChildViewById(view, R.id.updatePopUpTitle);
                                                if (popUpTitle != null) {
                                                    PopupBinding popUp = new PopupBinding(root, frameLayout,
                                                            popupContainer, popupHeader, root, cancelButton,
                                                            upgradeButton, popUpText, popUpTitle);

                                                    // Assign unique ID
                                                    root.setId(View.generateViewId());

                                                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The
                                                    // popup spans the container's width, sizes to its
                                                    // content and is pinned to the container's bottom,
                                                    // start and end. ConstraintLayout needs the
                                                    // generated ID above to resolve these constraints.
                                                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, -2);
                                                    params.bottomToBottom = container.getId();
                                                    params.startToStart = container.getId();
                                                    params.endToEnd = container.getId();
                                                    params.horizontalBias = (float) 0.5;
                                                    popUp.root.setLayoutParams(params);
                                                    // Index 0 puts the popup first among the container's
                                                    // children. The elevation set next raises it above
                                                    // its siblings so it draws on top.
                                                    container.addView(popUp.root, 0);

                                                    popUp.root.setElevation(9999f);

                                                    // Cancel receives the precomputed targetTime, so
                                                    // dismissing postpones the next check. The upgrade
                                                    // button is handed to SettingsClickListener with 8
                                                    // as given.
                                                    popUp.cancelButton.setOnClickListener(
                                                        new DismissPopupListener(container, popUp, this.setting, targetTime)
                                                    );
                                                    popUp.upgradeButton.setOnClickListener(
                                                        new SettingsClickListener(this.setting, 8)
                                                    );
                                                    // This is the only successful exit. Leaving any
                                                    // nested if early reaches the throw below.
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        throw new NullPointerException("Missing required view with ID: "
                                .concat(view.getResources().getResourceName(missingId)));
                    }
                }
                // Reached only when binding or rootLayout is null; the popup is then skipped
                // without an error.
                return;
            }
            // part == 0: fetch version info in background, then post popup if needed
            String responseStr;
            Version version;
            // The package name is sent as the app query parameter.
            String app = this.setting.getPackageName();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) this.setting.getSystemService(Context.CONNECTIVITY_SERVICE);

            boolean online = false;
            // online stays false unless an active network reports transport 0, 1, 2 or 3, which
            // NetworkCapabilities defines as cellular, Wi-Fi, Bluetooth and Ethernet. A network
            // with only other transports counts as offline.
            if (connectivityManager != null) {
                Network n = connectivityManager.getActiveNetwork();
                if (n != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(n);
                    if (networkCapabilities != null) {
                        online = networkCapabilities.hasTransport(1)
                            || networkCapabilities.hasTransport(0)
                            || networkCapabilities.hasTransport(3)
                            || networkCapabilities.hasTransport(2);
                    }
                }
            }

            if (!online) {
                // Being offline produces the same error -1 shape as a failed request, so the
                // parsing below handles every failure the same way.
                responseStr = "{\"response\":\"No Network connection\",\"error\":\"-1\"}";
            } else {
                String url = "https://updates.example/android/checkversion.php?&auth=YOUR_AUTH_TOKEN&app="
                        .concat(app);
                URL myurl = new URL(url);
                URLConnection urlConnection = myurl.openConnection();

                // A request is made only over an HTTPS connection; any other connection type gets
                // the no-connection reply.
                if (urlConnection instanceof HttpsURLConnection) {
                    HttpsURLConnection connection = (HttpsURLConnection) urlConnection;
                    connection.setRequestMethod("GET");
                    urlConnection.addRequestProperty("Authorization", "Bearer YOUR_AUTH_TOKEN");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    try {
                        // The status read here goes into the error reply, so a 404 yields the text
                        // Network connection fail: 404.
                        int responseCode = connection.getResponseCode();
                        if (connection.getResponseCode() == 200) {
                            InputStream in = urlConnection.getInputStream();
                            InputStreamReader in2 = new InputStreamReader(in);
                            BufferedReader r = new BufferedReader(in2);
                            StringBuilder stringBuilder = new StringBuilder();

                            // Lines are joined without separators, which keeps the JSON valid
                            // because newlines between tokens are only whitespace.
                            while (true) {
                                String line = r.readLine();
                                if (line == null) {
                                    break;
                                }
                                stringBuilder.append(line);
                            }
                            // Closing the reader closes the stream and frees the connection
                            r.close();

                            responseStr = stringBuilder.toString();
                        } else {
                            Log.e("ArUpdates", "Error response code: " + connection.getResponseCode());
                            responseStr = "{\"response\":\"Network connection fail: " + responseCode + "\",\"error\":\"-1\"}";
                        }
                    } catch (Exception e) {
                        Log.e("ArUpdates", String.valueOf(e));
                        responseStr = "{\"response\":\"No Network connection\",\"error\":\"-1\"}"; // no connection
                    }
                } else {
                    responseStr = "{\"response\":\"No Network connection\",\"error\":\"-1\"}";
                }
            }

            // Preprocess JSON: remove leading '[' and trailing ']'
            String pattern = "^\\[";
            // Only one '[' at the very start and one ']' at the end are removed, so [{...}]
            // becomes {...} and a one-element array can be read as an object.
            Pattern nativePattern = Pattern.compile(pattern);
            CharSequence input = responseStr;
            String replacement = "";
            String questionVersion = nativePattern.matcher(input).replaceAll(replacement);

            Pattern endPattern = Pattern.compile("]$");
            String cleaned = endPattern.matcher(questionVersion).replaceAll(replacement);

            // Parse response; a reply that is not JSON, such as a captive portal's page, fails
            // like the network errors above
            JSONObject jObj;
            try {
                jObj = new JSONObject(cleaned);
            } catch (JSONException e) {
                Log.e("ArUpdates", String.valueOf(e));
                jObj = new JSONObject("{\"response\":\"Not JSON\",\"error\":\"-1\"}");
            }
            // getString throws when the key is missing; that exception leaves run() through
            // sneakyThrow. A numeric value such as 0 comes back as the text 0.
            String err = jObj.getString("error");

            // On error 0, the response field holds JSON as a string, possibly bracketed like the
            // whole reply. It is unwrapped the same way and replaces jObj.
            if (err.equals("0")) {
                String response = jObj.getString("response");

                Pattern responseStart = Pattern.compile("^\\[");
                String responseTrimmed = responseStart.matcher(response).replaceAll(replacement);

                Pattern responseEnd = Pattern.compile("]$");
                String responseJson = responseEnd.matcher(responseTrimmed).replaceAll(replacement);

                jObj = new JSONObject(responseJson);
            } else {
                if (err.equals("101")) {
                    Log.i("ArUpdates", "Application not found!");
                } else {
                    Log.i("ArUpdates", "Unknown error!");
                }

                // The error is rewrapped as an object whose only key is Error. The version check
                // below then finds no version and falls back to 0.0.0.
                String errorJson = StringUtil.concat("{\"Error\": \"", jObj.getString("response"), "\"}");
                jObj = new JSONObject(errorJson);
            }

            // Parse version string
            if (jObj.has("version")) {
                String versionStr = jObj.getString("version");
                List versionParts = StringsKt.split(versionStr, new String[]{"."}, false, 0);
                if (versionParts.isEmpty()) {
                    version = new Version(0, 0, 0, 5);
                } else if (versionParts.size() == 3) {
                    Integer major = StringsKt.toIntOrNull((String) versionParts.get(0));
                    int majorV = major != null ? major : 0;
                    Integer minor = StringsKt.toIntOrNull((String) versionParts.get(1));
                    int minorV = minor != null ? minor : 0;
                    Integer patch = StringsKt.toIntOrNull((String) versionParts.get(2));
                    int patchV = patch != null ? patch : 0;
                    version = new Version(majorV, minorV, patchV, 5);
                } else if (versionParts.size() == 2) {
                    Integer major = StringsKt.toIntOrNull((String) versionParts.get(0));
                    int majorV = major != null ? major : 0;
                    Integer patch = StringsKt.toIntOrNull((String) versionParts.get(1));
                    int patchV = patch != null ? patch : 0;
                    version = new Version(majorV, 0, patchV, 5);
                } else {
                    Integer patch = StringsKt.toIntOrNull((String) versionParts.get(versionParts.size() - 1));
                    int patchV = patch != null ? patch : 0;
                    version = new Version(0, 0, patchV, 5);
                }
            } else {
                version = new Version(0, 0, 0, 5);
            }

            // Compare with the built-in version
            if (20240120 < version.code) {
                Log.i("Setting", "Current versions: 20240120 is outdated");
                // The new task shares this nextCheck holder, so its cancel time comes from the
                // same interval as the value stored below.
                setting.runOnUiThread(new UpdateCheckTask(setting, nextCheck, 1));
            } else if (20240120 == version.code) {
                Log.i("Setting", "Current versions: 20240120 is updates");
                setting.runOnUiThread(new UpToDateNotice(setting));
                nextCheck.element = 2678400000L;
            } else {
                nextCheck.element = 604800000L;
            }

            // Persist next check time
            SharedPreferences.Editor editor = setting.editor;
            // The value stored is an absolute time, lastCheck plus the interval. apply() saves it
            // without blocking this thread.
            if (editor != null) {
                editor.putLong("PREF_KEY_NEXT_UPDATE_CHECK", setting.lastCheck + nextCheck.element);
                SharedPreferences.Editor editor2 = setting.editor;
                editor2.apply();
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; it throws the original Throwable unchanged, so this outer
            // throw is never reached.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from run() without wrapping them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it raises no ClassCastException whatever the
        // type of the Throwable.
        throw (T) thrown;
    }
}
