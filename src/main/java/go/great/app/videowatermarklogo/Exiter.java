package go.great.app.videowatermarklogo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the launcher's exit paths on a cleared task of its own; ends at once.
 */
public class Exiter extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here leaves the cleared task with nothing in it, so the task ends with it.
        finish();
    }
}
