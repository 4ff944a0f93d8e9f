package go.great.app.videowatermarklogo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

/**
 * What the device's gallery and media framework would give the app: real clips made with ffmpeg,
 * their metadata and first frame, and media-store rows that map content Uris to files.
 */
final class Media {

    private Media() {
    }

    static File storage() {
        File dir = Environment.getExternalStorageDirectory();
        // mkdirs gives false when the folder already exists; the result is ignored, so repeated
        // calls are harmless.
        dir.mkdirs();
        return dir;
    }

    // A clip of one plain colour with sound, described to the metadata reader as a device would.
    static File clip(String name, String colour, int seconds) throws Exception {
        File clip = new File(storage(), name);
        // Needs ffmpeg on the test machine's PATH. -y overwrites an earlier file of the same name,
        // so tests can reuse "clip.mp4".
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "color=c=" + colour + ":s=640x480:r=25:d=" + seconds,
                "-f", "lavfi", "-i", "sine=d=" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac",
                clip.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        // The L makes the product long; a 3 s clip is described as 3000 ms.
        describe(DataSource.toDataSource(clip.getPath()), seconds * 1000L,
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        return clip;
    }

    // A file path or a content Uri, as the metadata reader is handed it.
    static void describe(DataSource source, long durationMs, Bitmap firstFrame) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // The first frame is registered under time 1 only.
        ShadowMediaMetadataRetriever.addFrame(source, 1, firstFrame);
    }

    // A gallery row whose DATA column names the file.
    static Uri offer(String uri, String path) {
        // Each call installs a new provider under the "media" authority, but the map is static.
        // Rows from earlier calls stay, and the map is never cleared.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Uri contentUri = Uri.parse(uri);
        Gallery.files.put(contentUri, path);
        return contentUri;
    }

    public static class Gallery extends ContentProvider {
        static final Map<Uri, String> files = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // There is always exactly one DATA column, whatever the projection. An unknown Uri
            // gives an empty cursor, not null.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (files.containsKey(uri)) {
                rows.addRow(new Object[]{files.get(uri)});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // Runs the main looper until the condition holds (background work posts its results there).
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 600 × 50 ms, about 30 s, and returns silently on timeout, so callers must
        // assert the condition afterwards.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    // The length in seconds that ffprobe reads from the file.
    static double seconds(String path) throws Exception {
        // Needs ffprobe on PATH. csv=p=0 prints the bare number, for example "3.000000";
        // parseDouble throws if nothing is printed.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        assertEquals(0, probe.waitFor());
        return Double.parseDouble(out);
    }

    // How many pixels of the region the colour test accepts.
    static int count(Bitmap frame, int left, int top, int right, int bottom, IntPredicate colour) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (colour.test(frame.getPixel(x, y))) {
                    n++;
                }
            }
        }
        return n;
    }
}
