/*
 * Checks the start screen in several situations. Online, it opens Main, or TabletMain on a wide
 * landscape screen, with the three feed episodes, and it registers the device for push. Offline,
 * it shows an error dialog and opens nothing. With the feed missing, the next screen still opens,
 * empty. Registration is checked by running the recorded service intent by hand, because
 * Robolectric records started services without running them.
 */
package eu.weldador.bbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import eu.weldador.bbtv.beans.Episode;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void onlineStartRegistersForPushAndOpensTheListWithTheFeed() throws Exception {
        Intent main = launch();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        Episode[] episodes = Episode.toMyObjects(main.getParcelableArrayExtra("episodes"));
        assertEquals(3, episodes.length);
        assertEquals("Harmadik adás", episodes[0].getTitle());

        // Launch registered for push, which starts GCMIntentService; the intent is taken from
        // Robolectric's record of started services.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().get();
        service.onHandleIntent(registration);
        String regId = GCMRegistrar.getRegistrationId(app);
        assertTrue(server.registeredDevices().contains(regId));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        // Idling the main looper runs the work queued there, which the toast check depends on.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New Message: Device registered on server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAGoogleAccountAKnownDeviceStillRegistersOnTheServer() throws Exception {
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        // Register only stores the id and records a service start that Robolectric does not run,
        // so any server registration here comes from launch itself.
        GCMRegistrar.register(app);
        String regId = GCMRegistrar.getRegistrationId(app);
        launch();
        // Registration ends after launch returns, hence the polling.
        waitFor(() -> server.registeredDevices().contains(regId));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void onATabletTheStartOpensTabletMain() throws Exception {
        Intent main = launch();
        assertEquals(TabletMain.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getParcelableArrayExtra("episodes").length);
    }

    @Test
    public void offlineStartShowsTheErrorDialogAndLoadsNothing() throws Exception {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_header), shadowOf(dialog).getTitle());
        assertEquals(app.getString(R.string.no_net_error), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The pause and the idle let any work queued by the click finish before the test checks
        // that nothing opened.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(splash.isFinishing());
        assertNull(next(splash));
    }

    @Test
    public void aFeedThatCannotBeLoadedStillOpensTheNextScreenEmpty() throws Exception {
        Files.delete(site.resolve("media/json/bbtv_episode.php"));
        Intent main = launch();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        ListView list = ListTest.list(start(Main.class, main));
        // The adapter count includes header rows, so equal counts mean the list has no episode
        // rows.
        assertEquals(list.getHeaderViewsCount(), list.getAdapter().getCount());
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        // The tablet screen, launched from the same empty feed, shows no title.
        TabletMain tablet = start(TabletMain.class, launch());
        assertEquals("", ListTest.text(tablet.getWindow().getDecorView(), R.id.detail_title));
    }
}
