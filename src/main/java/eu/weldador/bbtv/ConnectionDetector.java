package eu.weldador.bbtv;

import android.content.Context;

/**
 * Splash's connectivity check; the test itself is Utils.isOnline.
 */
public class ConnectionDetector {
    private final Context _context;

    public ConnectionDetector(Context context) {
        this._context = context;
    }

    public boolean isConnectingToInternet() {
        return Utils.isOnline(_context);
    }
}
