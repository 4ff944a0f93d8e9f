package unnamed;

import android.app.Activity;
import android.os.Build;

/**
 * Checks and requests runtime permissions. The answer to a request reaches the activity's
 * onRequestPermissionsResult under the request code given here.
 */
public class PermissionUtils {

    public static int checkPermission(Activity activity, String permission) {
        return PermissionStatus.check(activity, permission);
    }

    // Before Marshmallow every permission is granted at install, so there is nothing to ask.
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
