package unnamed;

import android.app.Activity;

/**
 * Base of the launcher screen.
 */
public class BaseActivity extends Activity {
}
