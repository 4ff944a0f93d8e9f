package unnamed;

import android.content.Context;
import android.os.Process;

/**
 * Tells whether this app holds a permission.
 */
public class PermissionStatus {

    // PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED.
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
