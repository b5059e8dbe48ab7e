package eu.weldador.bbtv;

import static eu.weldador.bbtv.ListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Drives VideoPlayer through Robolectric's ShadowVideoView. The test fires the completion,
 * prepared and error listeners that the player registered, and reads the shadow's URI and state to
 * follow the preroll, episode and postroll phases. Further tests cover seeking, play and pause,
 * recreation from saved state, resuming near the end, the ad banner, roll and share links, and the
 * time labels. Row 2 opens episode 1, which has both rolls; row 0 opens episode 3, which starts
 * with no preroll.
 */
public class PlayerTest extends AppTest {
    static final String MEDIA = "http://videoapp.example/media/video/";
    VideoPlayer player;
    ShadowVideoView video;

    /** Opens the player for the list's row and waits for the ad and roll feeds. */
    ActivityController<VideoPlayer> play(int row) throws Exception {
        ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, playerIntent(row)).setup();
        player = controller.get();
        video = shadowOf((VideoView) player.findViewById(R.id.videoSurface));
        // The video URI is set only once the player has fetched the ad and roll feeds, so a
        // non-null URI means it is ready.
        waitFor(() -> video.getVideoURIString() != null);
        return controller;
    }

    void complete() {
        // Ends the current file; the listener receives null in place of a MediaPlayer.
        video.getOnCompletionListener().onCompletion(null);
    }

    void prepared(int duration) {
        // The duration is set before onPrepared so that the player can read it there.
        video.setDuration(duration);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    int position() {
        return ((VideoView) player.findViewById(R.id.videoSurface)).getCurrentPosition();
    }

    void drag(int progress) {
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekMedia);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        // These three calls, with fromUser true, replay a user dragging the seek bar to progress.
        l.onStartTrackingTouch(bar);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    String opened() {
        // Gives the data URI of the next activity the player started, such as a link it opened.
        return next(player).getDataString();
    }

    @Test
    public void prerollEpisodeAndPostrollPlayInTurnThenThePlayerFinishes() throws Exception {
        play(2);
        assertEquals(MEDIA + "preroll.mp4", video.getVideoURIString());
        drag(5000);
        // A drag during the preroll leaves the position at 0, while the same drag in the episode
        // lands at 5000.
        assertEquals(0, position());
        complete();
        assertEquals(MEDIA + "ep1.mp4", video.getVideoURIString());
        drag(5000);
        assertEquals(5000, position());
        complete();
        assertEquals(MEDIA + "postroll.mp4", video.getVideoURIString());
        complete();
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutTheAdAndRollFeedsAnEpisodeWithRollsPlaysOnceThenStops() throws Exception {
        // With both feeds gone the player has no roll data, so the episode plays on its own
        // although it has rolls.
        Files.delete(site.resolve("media/json/bbtv_ads.php"));
        Files.delete(site.resolve("media/json/bbtv_prepost.php"));
        play(2);
        assertEquals(MEDIA + "ep1.mp4", video.getVideoURIString());
        complete();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertFalse(player.isFinishing());
    }

    @Test
    public void aFileThatFailsToPlayEndsItsPhaseAndTheSpinner() throws Exception {
        play(0);
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void aRecreatedPlayerGoesOnInItsPhaseWhereItWasThenPlaysThePostroll() throws Exception {
        ActivityController<VideoPlayer> controller = play(2);
        // Completing the preroll moves play to the episode. Preparing with 60000 gives the episode
        // a length, so the seek to 30000 holds.
        complete();
        prepared(60000);
        ((VideoView) player.findViewById(R.id.videoSurface)).seekTo(30000);
        Bundle state = new Bundle();
        // The whole teardown runs, so the new activity can start only from the saved state.
        controller.pause().saveInstanceState(state).stop().destroy();
        // The new player gets the same intent plus that state, and must go on in the episode at
        // 30000 rather than replay the preroll.
        player = Robolectric.buildActivity(VideoPlayer.class, player.getIntent()).setup(state).get();
        video = shadowOf((VideoView) player.findViewById(R.id.videoSurface));
        assertEquals(MEDIA + "ep1.mp4", video.getVideoURIString());
        assertEquals(30000, position());
        complete();
        assertEquals(MEDIA + "postroll.mp4", video.getVideoURIString());
    }

    @Test
    public void withoutPrerollTheEpisodeStartsAtOnceAndPlayPauses() throws Exception {
        play(0);
        assertEquals(MEDIA + "ep3.mp4", video.getVideoURIString());
        ImageView button = (ImageView) player.findViewById(R.id.playPauseButton);
        // While the video plays the button shows the pause icon, and each click flips both the
        // state and the icon.
        assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void duringTheEpisodeAnAdShowsOpensItsLinkAndCloses() throws Exception {
        play(0);
        View ads = player.findViewById(R.id.adlayout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("Hegesztőiskola", text(ads, R.id.ad_title));
        assertEquals("Tanuljon hegeszteni!", text(ads, R.id.ad_text));
        final ImageView image = (ImageView) player.findViewById(R.id.ad_image);
        // The ad image loads in the background, so the test waits for its bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        player.findViewById(R.id.ad_text_block).performClick();
        assertEquals("http://videoapp.example/m/iskola", opened());

        player.findViewById(R.id.adClose).performClick();
        // A second of main looper time lets the close finish before the banner is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void aRollsClickOpensItsLink() throws Exception {
        play(2);
        View click = player.findViewById(R.id.prepost_click);
        // The roll's click area shows while row 2's preroll plays.
        assertEquals(View.VISIBLE, click.getVisibility());
        click.performClick();
        assertEquals("http://videoapp.example/m/elozetes", opened());
    }

    @Test
    public void shareCarriesTheTitleAndShareUrl() throws Exception {
        play(0);
        player.findViewById(R.id.shareButton).performClick();
        Intent chooser = next(player);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT, with the episode title as subject
        // and its share_url as text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Harmadik adás", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://videoapp.example/adas/3", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void timeLabelsShowMinutesAndSecondsOfElapsedAndRemainingTime() throws Exception {
        play(0);
        // The duration is 3725000 ms, which is 1 h 2 min 5 s. At 65000 ms the elapsed label shows
        // 01:05. The remaining 3660000 ms is 1 h 1 min 0 s and shows as -01:00, so hours are left
        // out.
        prepared(3725000);
        ((VideoView) player.findViewById(R.id.videoSurface)).seekTo(65000);
        // 500 ms of looper time lets the label update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("01:05", text(player.getWindow().getDecorView(), R.id.currentTime));
        assertEquals("-01:00", text(player.getWindow().getDecorView(), R.id.durationTime));
    }

    @Test
    public void resumingNearTheEndRestartsTheEpisodeElsewhereWhereItWas() throws Exception {
        ActivityController<VideoPlayer> controller = play(0);
        prepared(60000);
        ((VideoView) player.findViewById(R.id.videoSurface)).seekTo(30000);
        controller.pause().resume();
        assertEquals(30000, position());
        ((VideoView) player.findViewById(R.id.videoSurface)).seekTo(59850);
        // 59850 is 150 ms before the 60000 ms end, so resuming here starts over at 0, while
        // resuming at 30000 stayed in place.
        controller.pause().resume();
        assertEquals(0, position());
    }
}
