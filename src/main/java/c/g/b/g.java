package c.g.b;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// The app's own helpers: a timestamp's display text and the app's store page
public class g {

    // MediaStore gives seconds, File.lastModified() milliseconds
    public static String r(String timestamp) {
        long time = Long.parseLong(timestamp);
        if (time < 100000000000L) {
            time *= 1000;
        }
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    // Opens the app's page in the store app, or on the web when no store app answers
    public static void g0(Activity activity) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        activity.startActivity(intent);
    }
}
