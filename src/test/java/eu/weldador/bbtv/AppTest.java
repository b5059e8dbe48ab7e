package eu.weldador.bbtv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videosite.VideoSiteServer;

/**
 * Runs the app against a copy of stubs/server/site served by the stand-in server, which the JVM's
 * proxy settings put behind the app's videoapp.example URLs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    VideoSiteServer server;
    Path site;

    @Before
    public void startServer() throws Exception {
        site = Files.createTempDirectory("site");
        Path from = Paths.get("stubs/server/site");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = site.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        server = new VideoSiteServer(site.toFile(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("user@example.com", "com.google"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, while background tasks run. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Starts the launcher activity and returns the intent of the screen it opens. */
    Intent launch() throws Exception {
        final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Details as the phone list opens it for the row. */
    Intent detailsIntent(int row) throws Exception {
        Main main = start(Main.class, launch());
        ListTest.tap(ListTest.list(main), row);
        return next(main);
    }

    /** The player as a tap on the episode's image in Details opens it. */
    Intent playerIntent(int row) throws Exception {
        Details details = start(Details.class, detailsIntent(row));
        details.findViewById(R.id.detail_image).performClick();
        return next(details);
    }

    void writeFeed(String json) throws Exception {
        Files.write(site.resolve("media/json/bbtv_episode.php"), json.getBytes("UTF-8"));
    }

    static String episodeJson(int id, String title) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"description\":\"d\","
                + "\"public_from_time\":\"2014-01-02 10:00:00\",\"share_url\":\"http://videoapp.example/adas/" + id
                + "\",\"splash\":\"off\",\"thumb\":\"off\",\"pre\":\"off\",\"post\":\"off\","
                + "\"mobile_file\":\"http://videoapp.example/media/video/ep" + id + ".mp4\"}";
    }

    /** A finger pulling the view down from its top by 300 px. */
    static void pullDown(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 305, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 305, 0));
    }

    static File cacheFile(String uniqueName) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), uniqueName);
    }
}
