/*
 * Drives the app's GCMIntentService with intents shaped like the push service's and checks the
 * result: a message posts a notification whose tap opens Details or Splash, a deleted-messages
 * notice posts the count, and registration intents add or remove the device on the test server.
 * Results are read from Robolectric's recorded notifications or from the server's device list,
 * with waitFor used only where the work ends after deliver returns.
 */
package eu.weldador.bbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import eu.weldador.bbtv.beans.Episode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTest {
    final Context app = RuntimeEnvironment.getApplication();
    final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Hands the intent to the app's service as the push service does. */
    static void deliver(Intent intent) {
        // The service is created, but onHandleIntent is called directly, so dispatch runs on the
        // test thread and anything it does synchronously is done when deliver returns.
        Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void aMessageFetchesTheEpisodeAndItsNotificationOpensDetails() throws Exception {
        deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("msg", "Új adás!").putExtra("episode_id", "2"));
        // The notification arrives after deliver returns, so the test polls until exactly one is
        // recorded.
        waitFor(() -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Új adás!", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        Intent details = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        // A notif extra of 1 marks Details as opened from a notification; ScreensTest shows that
        // Up then leads to Splash.
        assertEquals(1, details.getIntExtra("notif", 0));
        assertEquals("Második adás", ((Episode) details.getParcelableExtra("episode")).getTitle());
    }

    @Test
    public void aMessageForAnEpisodeNotInTheFeedOpensSplash() throws Exception {
        // Id 99 names no episode in the feed, so the notification falls back to opening Splash.
        deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("msg", "Új adás!").putExtra("episode_id", "99"));
        waitFor(() -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals(Splash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void deletedMessagesPostTheCount() throws Exception {
        deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("message_type", "deleted_messages")
                .putExtra("total_deleted", "3"));
        // There is no waitFor here: the deleted-messages notice must already be posted when
        // deliver returns.
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.gcm_deleted, 3), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Splash.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void registrationReachesTheServerAndUnregistrationTakesTheDeviceOff() throws Exception {
        deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "device-1"));
        assertTrue(server.registeredDevices().contains("device-1"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        // An unregistered extra makes the dispatcher clear the stored id before the app's callback
        // runs.
        deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", "device-1"));
        assertFalse(server.registeredDevices().contains("device-1"));
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        // With no Google account left, registering device-2 must still reach the server.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "device-2"));
        assertTrue(server.registeredDevices().contains("device-2"));
    }
}
