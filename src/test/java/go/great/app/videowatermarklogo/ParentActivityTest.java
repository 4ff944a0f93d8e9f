/*
 * Opens ParentActivity with a videoPath extra and checks the preview screen. Pressing play swaps
 * the thumbnail for the video, and the end of playback brings the thumbnail back. Back removes the
 * frame file, and share passes the video through Videosharekit to a system chooser. The last test
 * follows the edit chain: the video path and frame that an editor returns become the input for the
 * next editor, for playback and for sharing. Media makes a real ffmpeg clip only where the preview
 * must read the file; elsewhere a bare path is enough, since only the string is passed on.
 */
package go.great.app.videowatermarklogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ParentActivityTest {

    /**
     * Returns the controller rather than the activity, so a test can pause and resume it around a
     * result.
     */
    private static ActivityController<ParentActivity> open(String videoPath) {
        Intent intent = new Intent().putExtra("videoPath", videoPath);
        return Robolectric.buildActivity(ParentActivity.class, intent).setup();
    }

    @Test
    public void previewPlaysTheVideoAndBackDeletesTheFrame() throws Exception {
        // A real two-second clip whose path the metadata shadow also knows, so the preview can
        // load a thumbnail from it.
        File clip = Media.clip("clip.mp4", "blue", 2);
        ParentActivity preview = open(clip.getPath()).get();
        VideoView video = preview.findViewById(R.id.full_videoView);
        View thumbnail = preview.findViewById(R.id.thumbnailView);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(View.INVISIBLE, video.getVisibility());

        preview.findViewById(R.id.playButton).performClick();
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        // The VideoView shadow records start(), so isPlaying holds without any real decoding.
        assertTrue(video.isPlaying());

        // Fires the completion listener the activity registered, as the end of playback would;
        // null is passed as the player, so the listener must not use its argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.playButton).getVisibility());

        // The frame file is planted under Watermark in external storage so back can be seen to
        // remove it; createNewFile returning true shows it did not exist before.
        File frame = new File(Media.storage(), "Watermark/frame.png");
        frame.getParentFile().mkdirs();
        assertTrue(frame.createNewFile());
        preview.onBackPressed();
        assertFalse(frame.exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void shareShowsTheInterstitialThenHandsTheVideoOn() throws Exception {
        // A path that does not exist is enough, since share only passes the string on.
        ParentActivity preview = open("/sdcard/DCIM/holiday.mp4").get();
        preview.findViewById(R.id.ShareButton).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Videosharekit.class.getName(), share.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/holiday.mp4", share.getStringExtra("filepath"));

        // The captured intent is fed to a new Videosharekit, whose setup launches the chooser at
        // once.
        Videosharekit kit = Robolectric.buildActivity(Videosharekit.class, share).setup().get();
        Intent chooser = shadowOf(kit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The stream is a file Uri built from the path, not a content Uri.
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/holiday.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(kit.isFinishing());
    }

    /**
     * Native graphics mode makes bitmap compress and decode work on real pixels, which the red
     * pixel check below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsBuildOnEachOther() throws Exception {
        ActivityController<ParentActivity> controller = open("/sdcard/DCIM/holiday.mp4");
        ParentActivity preview = controller.get();
        preview.findViewById(R.id.logoButton).performClick();
        Intent logo = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Logo.class.getName(), logo.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/holiday.mp4", logo.getStringExtra("videoPath"));

        // A solid red 64x48 PNG serves as the frame the editor reports; a red thumbnail pixel
        // later proves that this file, not the video, was loaded.
        File frame = new File(Media.storage(), "frame.png");
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(frame)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the path string matters here; this test never reads the edited video.
        String edited = new File(Media.storage(), "videoWithLogo1.mp4").getPath();
        // The result arrives between pause and resume, as on a device where the editor covers the
        // preview, so anything the activity does in onResume runs after it.
        controller.pause();
        shadowOf(preview).receiveResult(logo, Activity.RESULT_OK,
                new Intent().putExtra("finalVideo", edited).putExtra("firstFrame", frame.getPath()));
        controller.resume();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.thumbnailView)).getDrawable()).getBitmap();
        // Pixel (10, 10) lies inside the 64x48 image, so it must be red if the thumbnail shows the
        // returned frame.
        assertEquals(Color.RED, shown.getPixel(10, 10));

        // Clears the logo request, so the next started activity for result is the text editor.
        shadowOf(preview).clearNextStartedActivities();
        preview.findViewById(R.id.textButton).performClick();
        Intent text = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Text.class.getName(), text.getComponent().getClassName());
        // The text editor receives the logo editor's output and frame, not the original video.
        assertEquals(edited, text.getStringExtra("videoPath"));
        assertEquals(frame.getPath(), text.getStringExtra("firstFrame"));

        // Play and share must also use the edited path, so each later step follows the most recent
        // edit.
        preview.findViewById(R.id.playButton).performClick();
        assertEquals(edited, shadowOf((VideoView) preview.findViewById(R.id.full_videoView)).getVideoPath());
        preview.findViewById(R.id.ShareButton).performClick();
        assertEquals(edited, shadowOf(preview).getNextStartedActivity().getStringExtra("filepath"));
    }
}
