/*
 * Checks four data rules of the app: how feed flag values are read, that Episode, Roll and Ad
 * survive a Parcel, how feed dates are shown, and where images come from once loaded. The image
 * test opens Details twice for the same episode. It uses bitmap identity to tell the memory cache
 * apart from a fresh decode off the disk cache.
 */
package eu.weldador.bbtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import eu.weldador.bbtv.beans.Ad;
import eu.weldador.bbtv.beans.Episode;
import eu.weldador.bbtv.beans.Roll;

import java.nio.file.Files;

import org.junit.Test;

public class RulesTest extends AppTest {

    @Test
    public void onlyOnAndOnTurnAFeedFlagOn() throws Exception {
        Episode[] episodes = Episode.toMyObjects(launch().getParcelableArrayExtra("episodes"));
        // "OFF", "On", "off", "off"; then "on", "ON", "on", "OFF"; then "ON", "on", "ON", "ON"
        assertEquals("false  false false", flags(episodes[0]));
        // The two spaces in the first expectation are an empty thumbnail string; a null thumbnail
        // would print as null.
        assertEquals("true http://videoapp.example/media/images/ep2_thumb.png true false", flags(episodes[1]));
        assertEquals("true http://videoapp.example/media/images/ep1_thumb.png true true", flags(episodes[2]));
    }

    static String flags(Episode e) {
        return e.isSplash() + " " + e.getThumbnail_file() + " " + e.isPre() + " " + e.isPost();
    }

    static Object roundTrip(Parcelable p, Parcelable.Creator<?> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Rewinding to 0 makes the creator read from the start; without it, reading would begin
        // after the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void episodeRollAndAdSurviveAParcel() {
        Episode e = new Episode(7, "t", "d", "2013-05-17 18:00:00", "s.png", true, "", false, true, false, "u", "share");
        // The objects are compared through toString, so the check covers only what toString
        // prints.
        assertEquals(e.toString(), roundTrip(e, Episode.CREATOR).toString());
        Roll r = new Roll(3, "t", "f", "c", "m", "ct", 15, 2);
        Roll r2 = (Roll) roundTrip(r, Roll.CREATOR);
        assertEquals(r.toString(), r2.toString());
        assertEquals("m", r2.getMobile_Click_url());
        Ad a = new Ad("t", "d", "c", "m", "i", 1);
        assertEquals(a.toString(), roundTrip(a, Ad.CREATOR).toString());
    }

    @Test
    public void feedDatesShowAsTheDayAndOtherValuesAsTheyCame() {
        assertEquals("2013.05.17.", Utils.formatDate("2013-05-17 18:00:00"));
        // A value that is not a date comes back unchanged.
        assertEquals("tegnap", Utils.formatDate("tegnap"));
    }

    @Test
    public void imagesComeFromMemoryThenFromTheDiskCacheWithoutTheNetwork() throws Exception {
        Intent intent = detailsIntent(1);
        Details first = start(Details.class, intent);
        final ImageView image = (ImageView) first.findViewById(R.id.detail_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        ImageView again = new ImageView(first);
        first.mImageFetcher.loadImage("http://videoapp.example/media/images/ep2_splash.png", again);
        // Loading the same URL again gives the very same Bitmap, so that image came from memory.
        assertSame(((BitmapDrawable) image.getDrawable()).getBitmap(), ((BitmapDrawable) again.getDrawable()).getBitmap());

        // With the file gone from the served site, the network cannot supply it. The second
        // screen's image must come from the disk cache in the details folder, and it arrives as a
        // newly decoded bitmap.
        Files.delete(site.resolve("media/images/ep2_splash.png"));
        Details second = start(Details.class, intent);
        final ImageView fromDisk = (ImageView) second.findViewById(R.id.detail_image);
        waitFor(() -> fromDisk.getDrawable() instanceof BitmapDrawable);
        assertNotSame(((BitmapDrawable) image.getDrawable()).getBitmap(), ((BitmapDrawable) fromDisk.getDrawable()).getBitmap());
        assertTrue(cacheFile("details").list().length > 0);
    }
}
