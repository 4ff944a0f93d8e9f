/*
 * Drives the Logo screen end to end under Robolectric with native graphics. The first test picks a
 * text file and then a PNG through the image picker, sets the opacity seek bar and pinches the
 * overlay view. It then cycles the position button through its previews and processes the video,
 * checking the output's length and the pixels of its first frame. The second test deletes the clip
 * before processing and expects an error toast, a cancelled result and the screen finishing. Both
 * run AsyncTask work on the calling thread, so the processing result is waiting on the main looper
 * when idle() runs.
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
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoTest {

    /**
     * Presses pickImage and checks that the picker intent asks for images. It then returns, as the
     * chosen item, the URI that Media.offer gives for this content URI and file path.
     */
    private static void pick(Logo logo, String uri, File file) {
        logo.findViewById(R.id.pickImage).performClick();
        Intent pick = shadowOf(logo).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(logo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Media.offer(uri, file.getPath())));
    }

    /**
     * Builds a touch event centred at x 160, with the two fingers span px apart; for span 200 they
     * sit at x 60 and 260. DOWN and UP carry only the first pointer, as in a real gesture.
     */
    private static MotionEvent touch(long down, long time, int action, float span) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 160 + (i == 0 ? -span : span) / 2;
            at[i].y = 160;
        }
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        return MotionEvent.obtain(down, time, action, count, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    // Two fingers moving apart from 200 to 260 px.
    private static void pinchOut(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, down, MotionEvent.ACTION_DOWN, 200));
        // The second finger goes down, with pointer index 1 packed into the action's index bits.
        view.dispatchTouchEvent(touch(down, down + 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        for (int step = 1; step <= 10; step++) {
            // The span grows 6 px per step, from 206 to 260 over 10 moves 20 ms apart, so
            // ScaleGestureDetector sees a widening span and reports factors above 1.
            view.dispatchTouchEvent(touch(down, down + 10 + 20 * step, MotionEvent.ACTION_MOVE, 200 + 6 * step));
        }
        view.dispatchTouchEvent(touch(down, down + 300, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 260));
        view.dispatchTouchEvent(touch(down, down + 310, MotionEvent.ACTION_UP, 260));
    }

    /**
     * Writes a 200 by 200 PNG filled with yellow into the test storage folder and returns the
     * file.
     */
    private static File yellowPng() throws Exception {
        File png = new File(Media.storage(), "brand.png");
        Bitmap yellow = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(png)) {
            yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @Test
    public void logoIsCheckedFadedSizedPlacedAndBurntIntoTheVideo() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File clip = Media.clip("clip.mp4", "blue", 3);
        Logo logo = Robolectric.buildActivity(Logo.class, new Intent().putExtra("videoPath", clip.getPath()))
                .setup().get();

        File notes = new File(Media.storage(), "notes.txt");
        assertTrue(notes.createNewFile());
        // A text file must be refused with the toast below, which leaves no logo picked.
        pick(logo, "content://media/external/file/1", notes);
        assertEquals("Supports jpg,png,bmp and jpeg images only...", ShadowToast.getTextOfLatestToast());

        pick(logo, "content://media/external/images/media/2", yellowPng());
        assertEquals(View.VISIBLE, logo.overlayContainer.getVisibility());
        assertEquals(logo.logoOverlayView, logo.overlayContainer.getChildAt(0));

        // Processing before any position has been chosen only shows a toast.
        logo.findViewById(R.id.processButton).performClick();
        assertEquals("please set the position of the logo.. ", ShadowToast.getTextOfLatestToast());

        ((SeekBar) logo.findViewById(R.id.opacitySeekBar)).setProgress(100);
        // At seek bar progress 100, the test expects the centre pixel of the logo's current bitmap
        // to have alpha 150.
        Bitmap faded = logo.logoOverlayView.getBitmap();
        assertEquals(150, Color.alpha(faded.getPixel(faded.getWidth() / 2, faded.getHeight() / 2)));

        pinchOut(logo.logoOverlayView);
        // The pinch multiplies scale above 1, so getBitmap now returns a wider bitmap than the one
        // taken before.
        assertTrue(logo.logoOverlayView.getBitmap().getWidth() > faded.getWidth());

        // Six presses show center, top right, top left, bottom left, bottom right and center
        // again, each time with only that preview visible. The position cycle therefore has five
        // stops.
        int[] previews = {R.id.previewCenter, R.id.previewTopRight, R.id.previewTopLeft,
                R.id.previewBottomLeft, R.id.previewBottomRight, R.id.previewCenter};
        for (int shown : previews) {
            logo.findViewById(R.id.positionButton).performClick();
            for (int preview : previews) {
                assertEquals(preview == shown, logo.findViewById(preview).getVisibility() == View.VISIBLE);
            }
        }
        // Four more presses from center pass top right, top left and bottom left to reach bottom
        // right, the corner used for processing.
        for (int i = 0; i < 4; i++) {
            logo.findViewById(R.id.positionButton).performClick();
        }
        assertEquals(View.VISIBLE, logo.findViewById(R.id.previewBottomRight).getVisibility());

        logo.findViewById(R.id.processButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(logo).getResultCode());
        Intent result = shadowOf(logo).getResultIntent();
        String video = result.getStringExtra("finalVideo");
        assertTrue(new File(video).exists());
        assertEquals(3.0, Media.seconds(video), 0.2);
        Bitmap frame = BitmapFactory.decodeFile(result.getStringExtra("firstFrame"));
        assertEquals(640, frame.getWidth());
        // The faded yellow logo over the blue clip is reddish; the clip itself has no red.
        assertTrue(Media.count(frame, 560, 400, 640, 480, p -> Color.red(p) > 100) > 80 * 80 * 9 / 10);
        assertEquals(0, Media.count(frame, 0, 0, 80, 80, p -> Color.red(p) > 100));
        // No overlay.png may be left in external storage after processing.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "overlay.png").exists());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void aFailedRunIsNotReportedAsAFinishedVideo() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File clip = Media.clip("gone.mp4", "blue", 2);
        Logo logo = Robolectric.buildActivity(Logo.class, new Intent().putExtra("videoPath", clip.getPath()))
                .setup().get();
        pick(logo, "content://media/external/images/media/2", yellowPng());
        // One press sets the center position, so the processing press below is not stopped by the
        // position toast.
        logo.findViewById(R.id.positionButton).performClick();
        // The video is gone by the time it is processed, so ffmpeg cannot read it.
        assertTrue(clip.delete());
        logo.findViewById(R.id.processButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A failed run must give this toast and RESULT_CANCELED, never RESULT_OK with a video
        // path.
        assertEquals("Opps!! something went wrong,  please try again..", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(logo).getResultCode());
        assertTrue(logo.isFinishing());
    }
}
