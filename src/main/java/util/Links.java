package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens web pages and the app's store page. */
public final class Links {
    public static void openUrl(Context ctx, String url) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // The Play Store app when it is there, else its web page.
    public static void openStorePage(Context ctx, String pkg) {
        try {
            openUrl(ctx, "market://details?id=" + pkg);
        } catch (ActivityNotFoundException e) {
            openUrl(ctx, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }
}
