/*
 * Exercises the Text editor: text entry, font, colour, size and position chosen through buttons
 * and dialogs, then an ffmpeg export. The returned video is checked by its length and the returned
 * first frame by its pixels. It also checks that the editor opens the video picker when started
 * without a path, and that an export whose input has vanished ends as a failure rather than a
 * result. Where set, AsyncTask work runs on the calling thread, and the main looper is idled so
 * posted results land before the asserts.
 */
package go.great.app.videowatermarklogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    /**
     * Opens the dialog behind a button and clicks the list item at that index in the latest
     * dialog, so the indices follow the order in which the activity lists its choices.
     */
    private static void choose(Text text, int button, int item) {
        text.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void styledTextIsBurntIntoTheVideoAtItsPosition() throws Exception {
        // Runs AsyncTask work inline, so the ffmpeg export finishes within the click instead of on
        // a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File clip = Media.clip("clip.mp4", "blue", 3);
        Text text = Robolectric.buildActivity(Text.class, new Intent().putExtra("videoPath", clip.getPath()))
                .setup().get();

        // With no text entered, next must stop at a toast before any export starts.
        text.findViewById(R.id.next1).performClick();
        assertEquals("Please write a text to add it to video.", ShadowToast.getTextOfLatestToast());

        text.findViewById(R.id.text).performClick();
        EditText input = text.findViewById(R.id.inputText);
        input.setText("HELLO");
        // Before any position change, the typed text shows in the bottom_left field.
        assertEquals("HELLO", ((EditText) text.findViewById(R.id.bottom_left)).getText().toString());
        // Font item 4, colour item 0 (red, as the next assert shows), then size item 4.
        choose(text, R.id.fonts, 4);
        choose(text, R.id.color, 0);
        assertEquals(Color.RED, input.getCurrentTextColor());
        choose(text, R.id.fontSize, 4);
        // top-right, then top-left
        text.findViewById(R.id.position).performClick();
        text.findViewById(R.id.position).performClick();
        // isShown also needs every ancestor to be visible, so this shows the top_left field is
        // really on screen.
        assertTrue(text.findViewById(R.id.top_left).isShown());
        text.findViewById(R.id.doneButton).performClick();
        text.findViewById(R.id.next1).performClick();
        // Runs what the finished task posted to the main thread, where the result is set.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        String video = result.getStringExtra("finalVideo");
        // ffprobe reads the exported length; the 0.2 s tolerance allows for container rounding,
        // while a cut or failed encode would fall outside it.
        assertEquals(3.0, Media.seconds(video), 0.2);
        Bitmap frame = BitmapFactory.decodeFile(result.getStringExtra("firstFrame"));
        // Red text over the blue clip: the clip itself has no red.
        assertTrue(Media.count(frame, 0, 0, 320, 240, p -> Color.red(p) > 60) > 200);
        assertEquals(0, Media.count(frame, 320, 240, 640, 480, p -> Color.red(p) > 60));
        // The temporary watermark image must be gone once the export ends.
        assertFalse(new File(Media.storage(), "Watermark/Watermarkimage.png").exists());
    }

    @Test
    public void withoutAVideoTheEditorOpensThePickerAndLoadsThePick() throws Exception {
        // An empty intent has no videoPath, so the editor itself must start the picker during
        // setup.
        Text text = Robolectric.buildActivity(Text.class, new Intent()).setup().get();
        Intent pick = shadowOf(text).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        text.findViewById(R.id.next1).performClick();
        assertEquals("Please select a video..", ShadowToast.getTextOfLatestToast());

        File clip = Media.clip("clip.mp4", "blue", 2);
        // The result carries a content Uri whose gallery row names the real clip, so the editor
        // must resolve it to a path before it can load the video.
        shadowOf(text).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Media.offer("content://media/external/video/media/3", clip.getPath())));
        text.findViewById(R.id.next1).performClick();
        // The toast moving on to the text prompt shows that a video is now loaded.
        assertEquals("Please write a text to add it to video.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedExportIsNotReportedAsAFinishedVideo() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File clip = Media.clip("gone.mp4", "blue", 2);
        Text text = Robolectric.buildActivity(Text.class, new Intent().putExtra("videoPath", clip.getPath()))
                .setup().get();
        text.findViewById(R.id.text).performClick();
        ((EditText) text.findViewById(R.id.inputText)).setText("HELLO");
        text.findViewById(R.id.doneButton).performClick();
        // The video is gone by the time it is exported, so ffmpeg cannot read it.
        assertTrue(clip.delete());
        text.findViewById(R.id.next1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Opps!! something went wrong,  please try again..", ShadowToast.getTextOfLatestToast());
        // The editor must finish with RESULT_CANCELED and no finalVideo, so the caller never gets
        // a video that was not written.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        assertTrue(text.isFinishing());
    }
}
