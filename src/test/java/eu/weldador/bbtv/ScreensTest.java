/*
 * Checks the phone Details screen and the tablet layout: what they show, which screen their image
 * tap and Up open, and that the tablet keeps its chosen episode across recreation. Up is sent as
 * the home menu item, and started screens are read back with next.
 */
package eu.weldador.bbtv;

import static eu.weldador.bbtv.ListTest.tap;
import static eu.weldador.bbtv.ListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import eu.weldador.bbtv.beans.Episode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

public class ScreensTest extends AppTest {

    static void up(android.app.Activity activity) {
        // Selecting android.R.id.home on the options panel is what the action bar's Up button
        // sends.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
    }

    @Test
    public void detailsShowTheEpisodeAndItsImageOpensThePlayer() throws Exception {
        Details details = start(Details.class, detailsIntent(1));
        View root = details.getWindow().getDecorView();
        assertEquals("Második adás", text(root, R.id.detail_title));
        // The feed date is shown as the day only, as formatDate does in RulesTest.
        assertEquals("2013.05.10.", text(root, R.id.detail_date));
        assertEquals("Előtte reklám, utána nincs.", text(root, R.id.detail_desc));
        final ImageView image = (ImageView) details.findViewById(R.id.detail_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        Intent player = next(details);
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("Második adás", ((Episode) player.getParcelableExtra("episode")).getTitle());
        up(details);
        assertTrue(details.isFinishing());
        // Opened from the list, Up only finishes Details and starts nothing.
        assertEquals(null, next(details));
    }

    @Test
    public void upFromANotificationOpensSplash() throws Exception {
        Details details = start(Details.class, detailsIntent(0).putExtra("notif", 1));
        up(details);
        assertTrue(details.isFinishing());
        assertEquals(Splash.class.getName(), next(details).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port-mdpi")
    public void tabletShowsTheFirstEpisodeThenTheChosenRowAndHomeOpensTheList() throws Exception {
        ActivityController<TabletMain> controller = Robolectric.buildActivity(TabletMain.class, launch()).setup();
        TabletMain tablet = controller.get();
        View root = tablet.getWindow().getDecorView();
        assertEquals("Harmadik adás", text(root, R.id.detail_title));
        // The slide holder's first child is its menu panel.
        View menu = ((android.view.ViewGroup) tablet.findViewById(R.id.slideHolder)).getChildAt(0);
        assertEquals(View.GONE, menu.getVisibility());
        up(tablet);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ListView list = (ListView) ((android.view.ViewGroup) menu).getChildAt(0);
        tap(list, 2);
        assertEquals("Első adás", text(root, R.id.detail_title));
        assertEquals("2013.05.03.", text(root, R.id.detail_date));
        // Choosing a row shows that episode and hides the menu again.
        assertEquals(View.GONE, menu.getVisibility());
        tablet.findViewById(R.id.detail_image).performClick();
        assertEquals("Első adás", ((Episode) next(tablet).getParcelableExtra("episode")).getTitle());
        // Recreating the activity, as on a configuration change, keeps the chosen episode rather
        // than going back to the first.
        tablet = controller.recreate().get();
        assertEquals("Első adás", text(tablet.getWindow().getDecorView(), R.id.detail_title));
    }
}
