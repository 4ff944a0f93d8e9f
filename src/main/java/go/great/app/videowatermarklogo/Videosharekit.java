package go.great.app.videowatermarklogo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Hands the video at the extra "filepath" on to the apps that can share it, then closes.
 */
public class Videosharekit extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "filepath" extra gives null, and new File(null) below throws
        // NullPointerException.
        String filepath = getIntent().getStringExtra("filepath");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
        startActivity(Intent.createChooser(shareIntent, "Share video"));
        // The chooser still opens after this finish; finishing keeps this screen off the back
        // stack.
        finish();
    }
}
