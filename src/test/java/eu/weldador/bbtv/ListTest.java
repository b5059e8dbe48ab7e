package eu.weldador.bbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.weldador.bbtv.beans.Episode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Checks the episode list against the served feed on phone and tablet layouts. It covers row text
 * and thumbnails, a tap opening the tapped episode, pull-to-refresh picking up a rewritten feed,
 * and an offline refresh keeping the old rows. The helpers map episode positions to list children
 * and to adapter positions, both of which count header views first.
 */
public class ListTest extends AppTest {
    /**
     * Two episodes, ids 5 and 4, that replace the three episodes of the served feed.
     */
    static final String NEW_FEED = "{\"episodes\":[" + episodeJson(5, "Ötödik adás") + ","
            + episodeJson(4, "Negyedik adás") + "]}";

    static ListView list(Activity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static View row(ListView list, int position) {
        // Turns an episode position into a child index by adding the headers and subtracting the
        // first visible position. With one header and no scrolling, position 1 is child 2.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    static void tap(ListView list, int position) {
        // performItemClick takes the adapter position, which counts headers, so the position is
        // shifted by them as well.
        list.performItemClick(row(list, position), position + list.getHeaderViewsCount(), 0);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String tappedTitle(Activity activity) {
        // getNextStartedActivity takes the intent off the queue, so each tap can be read only
        // once.
        return ((Episode) next(activity).getParcelableExtra("episode")).getTitle();
    }

    /** Changes the feed, pulls the list, checks that the new feed shows and taps its second row. */
    void pullNewFeedAndTapItsSecondRow(final ListView list) throws Exception {
        writeFeed(NEW_FEED);
        pullDown(list);
        // The adapter count includes the headers, so two new episodes give 2 plus the header
        // count.
        waitFor(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount());
        // One more idle lets the list lay out its new rows before the first one is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Ötödik adás", text(row(list, 0), R.id.podcast_title));
        tap(list, 1);
    }

    @Test
    public void rowsShowTheEpisodesAndATapOpensDetails() throws Exception {
        Main main = start(Main.class, launch());
        ListView list = list(main);
        View first = row(list, 0);
        assertEquals("Harmadik adás", text(first, R.id.podcast_title));
        assertEquals("2013.05.17.", text(first, R.id.podcast_date));
        // Row 0's image is the empty_photo drawable from resources, not a downloaded bitmap.
        assertEquals(R.drawable.empty_photo,
                shadowOf(((ImageView) first.findViewById(R.id.podcast_image)).getDrawable()).getCreatedFromResId());
        final ImageView thumb = (ImageView) row(list, 1).findViewById(R.id.podcast_image);
        // Row 1's thumbnail arrives through ImageFetcher as a BitmapDrawable once its background
        // load ends.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);

        tap(list, 1);
        Intent details = next(main);
        assertEquals(Details.class.getName(), details.getComponent().getClassName());
        assertEquals("Második adás", ((Episode) details.getParcelableExtra("episode")).getTitle());
    }

    @Test
    public void pullToRefreshShowsTheChangedFeedAndATapOpensItsEpisode() throws Exception {
        Main main = start(Main.class, launch());
        pullNewFeedAndTapItsSecondRow(list(main));
        assertEquals("Negyedik adás", tappedTitle(main));
    }

    @Test
    public void offlineTheRefreshJustCompletes() throws Exception {
        Main main = start(Main.class, launch());
        ListView list = list(main);
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes Utils.isOnline return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        writeFeed(NEW_FEED);
        pullDown(list);
        // The refresh is waited for by time, because no change in the row count marks its end.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Child 0 is the pull-to-refresh header, whose text starts with "Last updated" once the
        // refresh has completed.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("Last updated"));
        assertEquals(3 + list.getHeaderViewsCount(), list.getAdapter().getCount());
        tap(list, 0);
        assertEquals("Harmadik adás", tappedTitle(main));
    }

    /**
     * The qualifiers give a 1280 by 800 dp landscape screen for the tablet layout.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletPullToRefreshShowsTheChangedFeedAndATapShowsItsEpisode() throws Exception {
        TabletMain tablet = start(TabletMain.class, launch());
        // On the tablet the list is the first child of slideHolder's first child.
        pullNewFeedAndTapItsSecondRow(
                (ListView) ((ViewGroup) ((ViewGroup) tablet.findViewById(R.id.slideHolder)).getChildAt(0)).getChildAt(0));
        // On the tablet a tap fills the detail pane in the same activity instead of starting
        // Details.
        assertEquals("Negyedik adás", text(tablet.getWindow().getDecorView(), R.id.detail_title));
    }
}
