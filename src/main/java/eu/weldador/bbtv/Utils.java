package eu.weldador.bbtv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Utils {

    /**
     * True when a network is connected or connecting.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isTablet(Context ctx) {
        return VideoPlayer.isTablet(ctx);
    }

    /**
     * Turns the feed's public_from_time (2013-05-17 18:00:00) into the shown date (2013.05.17.).
     * A value in another form is shown as it came.
     */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("yyyy.MM.dd.", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
