package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg binary that the app carries in its assets, from its copy at cacheDir/ffmpeg.
 * Each call returns when ffmpeg has finished, and throws IllegalStateException when it failed.
 */
public class FfmpegProcessor {

    private static final String TAG = FfmpegProcessor.class.getSimpleName();

    private String binaryPath;

    // Copies the asset "ffmpeg" to cacheDir/ffmpeg when it is not there, and makes it executable.
    public void loadBinary(Context context) {
        File binary = new File(context.getCacheDir(), "ffmpeg");
        // An existing copy is reused; a copy that failed is deleted below, so the next call tries
        // again.
        if (!binary.exists()) {
            try {
                InputStream in = context.getAssets().open("ffmpeg");
                OutputStream out = new FileOutputStream(binary);
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the asset, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "cannot put ffmpeg in place", e);
                binary.delete();
            }
        }
        // Runs on every call, so a copy left without the execute bit still becomes runnable.
        binary.setExecutable(true);
        // Set even when the copy failed; run() then cannot start the process and throws
        // IllegalStateException.
        binaryPath = binary.getAbsolutePath();
    }

    public void initialize(Context context) {
        loadBinary(context);
    }

    // Logo's form. transpose is empty or a filter chain that turns the video before the overlay.
    public void addWatermark(Context context, String video, String image, int seconds,
                             String transpose, String position, String output) {
        String overlay = "overlay=" + overlayPosition(position);
        // With transpose "transpose=1" and position "topRight" the graph is
        // "[0:v]transpose=1[turned];[turned][1:v]overlay=W-w:0[out]".
        String filter = transpose == null || transpose.isEmpty()
                ? "[0:v][1:v]" + overlay
                : "[0:v]" + transpose + "[turned];[turned][1:v]" + overlay;
        // -y overwrites the output. -noautorotate leaves turning to the transpose chain. "0:a?"
        // maps audio only when the video has some, so silent input does not fail. -t cuts the
        // output to the given seconds.
        run("-y", "-noautorotate", "-i", video, "-i", image, "-filter_complex", filter + "[out]",
                "-map", "[out]", "-map", "0:a?", "-t", String.valueOf(seconds), "-c:a", "aac", output);
    }

    // Text's form, without a transpose filter.
    public void addWatermark(Context context, String video, String image, int seconds,
                             String output, String position) {
        // The output comes before the position here, unlike in the seven-argument form.
        addWatermark(context, video, image, seconds, "", position, output);
    }

    public void addWatermarkWithFilter(Context context, String video, String image, String output,
                                       int seconds, String filter, String position) {
        // The filter goes into the transpose slot, ahead of the overlay.
        addWatermark(context, video, image, seconds, filter, position, output);
    }

    // Writes the video's first frame as a PNG.
    public void extractFrame(Context context, String video, String framePath) {
        run("-y", "-i", video, "-frames:v", "1", framePath);
    }

    // Both spellings are meant: Logo's topRight and Text's top-right name the same corner.
    static String overlayPosition(String position) {
        // "Top-Right" and "topRight" both become "topright".
        String corner = position == null ? "" : position.replace("-", "").toLowerCase();
        switch (corner) {
            case "topleft":
                return "0:0";
            case "topright":
                return "W-w:0";
            case "bottomleft":
                return "0:H-h";
            case "bottomright":
                return "W-w:H-h";
            default:
                // Null, empty or unknown positions center the overlay.
                return "(W-w)/2:(H-h)/2";
        }
    }

    private void run(String... args) {
        List<String> command = new ArrayList<String>();
        command.add(binaryPath);
        command.addAll(Arrays.asList(args));
        try {
            // stderr is merged into stdout, so a single stream is drained and ffmpeg cannot stall
            // on a full error pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d(TAG, line);
            }
            // Output is read to the end before waiting, so the process can always finish writing.
            int code = process.waitFor();
            if (code != 0) {
                throw new IllegalStateException("ffmpeg " + command + " ended with " + code);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot run ffmpeg", e);
        } catch (InterruptedException e) {
            // An interrupt ends the wait without an exception; the flag is set again for the
            // caller.
            Thread.currentThread().interrupt();
        }
    }
}
