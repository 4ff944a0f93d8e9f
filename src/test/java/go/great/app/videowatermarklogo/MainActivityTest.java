/*
 * Drives MainActivity under Robolectric through its pick button, its rate button and its start-up,
 * and checks which activities it launches, which toasts it shows and what it leaves on disk. A
 * picked video is faked in two steps: a gallery row maps a content Uri to a file path, and the
 * metadata shadow is given a duration and a first frame for that Uri. With both in place, the
 * activity's length check and path lookup get answers like a device's. The InterstitialAd class
 * shown here reports loaded at once and closes as soon as it is shown, so the pick button reaches
 * the picker within the click.
 */
package go.great.app.videowatermarklogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Registers metadata under a DataSource built from the application context and the Uri, so
     * only a reader handed the Uri with a context finds it, not one handed the file path; the
     * 320x240 bitmap is the frame at time 1.
     */
    private static void describe(Uri uri, long durationMs) {
        Media.describe(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), durationMs,
                Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void pickedVideoOpensThePreviewAndAShortOneIsRefused() {
        // setup() runs create, start and resume, so the buttons are wired before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pickButton).performClick();
        // The interstitial stand-in is loaded, so the picker opens once it has closed.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());

        // 4200 ms must be accepted and the 600 ms clip below refused, so the activity's minimum
        // length lies between these two values.
        Uri good = Media.offer("content://media/external/video/media/7", "/sdcard/DCIM/holiday.mp4");
        describe(good, 4200);
        // Drops everything started so far, so the next started activity read below can only be one
        // launched while handling this result.
        shadowOf(main).clearNextStartedActivities();
        // Calls onActivityResult with the original pick request, as the picker returning this Uri
        // would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(good));
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(ParentActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the file path from the gallery row's DATA column, not the content Uri.
        assertEquals("/sdcard/DCIM/holiday.mp4", preview.getStringExtra("videoPath"));

        Uri shortClip = Media.offer("content://media/external/video/media/8", "/sdcard/DCIM/blink.mp4");
        describe(shortClip, 600);
        // The same request is replayed; no clearing is needed because the preview above was
        // already taken off the queue.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shortClip));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Please select a valid video file...", ShadowToast.getTextOfLatestToast());

        // A Uri that the gallery has no file for.
        Media.offer("content://media/external/video/media/8", "/sdcard/DCIM/blink.mp4");
        // Uri 9 has no entry in the gallery map, so the provider's query returns a cursor with no
        // rows, and no metadata was described for it either.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/9")));
        assertEquals("Corrupted file...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storeLinksNeedANetwork() {
        // Connectivity is changed before the activity is built, so the rate click runs with no
        // network.
        LauncherTest.goOffline();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops anything the activity started during setup, so the null check below covers only
        // the rate click.
        shadowOf(offline).clearNextStartedActivities();
        offline.findViewById(R.id.rate).performClick();
        assertEquals("Please Check Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void storeLinkOpensTheStoreAndFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // getDataString returns the Uri text as it was built, so the space in the query stays
        // unencoded.
        assertEquals("market://search?q=pub:Sample Studio", store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void ffmpegIsPutInPlaceAndAStaleCopyReplacedOnce() throws Exception {
        // A file holding "stale" is planted where the activity puts its binary, to show that the
        // first start overwrites it.
        File binary = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ffmpeg");
        try (FileWriter stale = new FileWriter(binary)) {
            stale.write("stale");
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotEquals("stale", new String(Files.readAllBytes(binary.toPath())));
        assertTrue(binary.canExecute());
        // Running the copied file on the host shows it is a working executable and not just
        // changed bytes; the output is read before waitFor so the process cannot block on a full
        // pipe.
        Process version = new ProcessBuilder(binary.getPath(), "-version").start();
        assertTrue(new String(version.getInputStream().readAllBytes()).startsWith("ffmpeg version"));
        assertEquals(0, version.waitFor());
        // The counter preference goes from its default of 0 to 1 after the first start.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("counter", 0));

        // With the counter stored, a later start leaves the binary that is there alone.
        try (FileWriter later = new FileWriter(binary)) {
            later.write("kept");
        }
        // A second start with the counter at 1 must leave the "kept" contents as they are.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("kept", new String(Files.readAllBytes(binary.toPath())));
        assertFalse(binary.length() == 0);
    }
}
