/*
 * Robolectric tests of the launcher screen Selectivity, run against a local catalog server. The
 * online test checks the grid's entries, a downloaded icon and the store intent a cell opens. The
 * offline test checks the no-connection view. Another test checks when storage permission is asked
 * again and the picker's permission request; two more check the two back-press dialogs. Each test
 * starts from an empty cached app list and runs AsyncTask work on the calling thread, so one
 * idle() of the main looper delivers the fetch results.
 */
package go.great.app.videowatermarklogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import catalog.CatalogServer;
import unnamed.AppEntry;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private HttpServer catalog;

    @Before
    public void setUp() throws Exception {
        // The cached list is static, so entries an earlier test put there could otherwise remain
        // and break the offline test's isEmpty check.
        AppEntry.getCachedApps().clear();
        // Background tasks run where they are started, so their results are posted before idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        catalog = CatalogServer.start();
    }

    @After
    public void tearDown() {
        catalog.stop(0);
    }

    /**
     * Clears both the active network info and the registered networks, so neither connectivity
     * query reports a network.
     */
    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
    }

    private Selectivity launch() {
        Selectivity launcher = Robolectric.buildActivity(Selectivity.class).setup().get();
        // Runs the fetch results and other work posted to the main thread, so the grid or the
        // offline view is already settled when the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onlineGridShowsTheCatalogAppsAndOpensTheirStorePage() {
        Selectivity launcher = launch();
        GridView grid = launcher.findViewById(R.id.gridview);
        // Three entries, with their names and packages, are what the local catalog returns. Item 2
        // is the third entry.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Sample Photo Frames", ((AppEntry) grid.getAdapter().getItem(0)).getName());
        assertEquals("com.example.videocutter", ((AppEntry) grid.getAdapter().getItem(2)).getPackageName());

        // Cells exist only after measure and layout. The idle() that follows lets the icon tasks'
        // onPostExecute calls, posted to the main looper, set the bitmaps.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 400);
        shadowOf(Looper.getMainLooper()).idle();
        View cell = grid.getChildAt(0);
        assertEquals("Sample Photo Frames", ((TextView) cell.findViewById(R.id.appName)).getText().toString());
        Bitmap icon = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.appIcon)).getDrawable()).getBitmap();
        // Reads one pixel of the bitmap actually set on cell 0's icon, so the check fails if no
        // download reached the view.
        assertEquals(0xFF2E7D32, icon.getPixel(10, 10));

        // Position 1 is the second app, so the store intent names that app's package, even though
        // the view passed in is cell 0.
        grid.performItemClick(cell, 1, 1);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.slideshow", store.getDataString());
    }

    @Test
    public void offlineShowsNoConnectionAndAnEmptyGrid() {
        // Must happen before launch, since the connection state is read while the activity sets
        // up.
        goOffline();
        Selectivity launcher = launch();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.no_internet_connection).getVisibility());
        // A null adapter, rather than an empty one, shows the grid was never given one.
        assertNull(((GridView) launcher.findViewById(R.id.gridview)).getAdapter());
        assertTrue(AppEntry.getCachedApps().isEmpty());
    }

    @Test
    public void storagePermissionIsAskedAgainUnlessDeniedForGood() {
        Selectivity launcher = launch();
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        // 112 is the launcher's storage request code; the picker uses 11, checked at the end.
        assertEquals(112, first.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, first.requestedPermissions[0]);

        // A plain denial: the system still shows the request, so it is asked again.
        shadowOf(launcher.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With the rationale flag true, a denial leads to a new request object, still under code
        // 112.
        answer(launcher, first, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(112, again.requestCode);

        // "Don't ask again": the system denies at once, so asking again would never end.
        shadowOf(launcher.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        answer(launcher, again, PackageManager.PERMISSION_DENIED);
        // The same object as before means no new request was made after the permanent denial.
        assertSame(again, shadow.getLastRequestedPermission());

        // A grant must not cause another request either.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(launcher, again, PackageManager.PERMISSION_GRANTED);
        assertSame(again, shadow.getLastRequestedPermission());

        // The video picker asks for its four permissions together under request 11.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest picker = shadowOf(main).getLastRequestedPermission();
        assertEquals(11, picker.requestCode);
        assertEquals(4, picker.requestedPermissions.length);
    }

    // The system's answer, delivered the way the framework delivers it.
    private static void answer(Activity activity, ShadowActivity.PermissionsRequest request, int result) {
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // dispatchRequestPermissionsResult is not public API, so it is called by reflection. It
        // carries the names and results in these two extras to the activity's permission-result
        // handling.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void backOnlineShowsTheExitDialogThatNoDismisses() {
        Selectivity launcher = launch();
        // Online, the exit dialog holds yes, no and adView views. Only no is pressed, and that
        // alone must close the dialog.
        launcher.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View no = dialog.findViewById(R.id.no);
        assertTrue(dialog.findViewById(R.id.yes) != null && dialog.findViewById(R.id.adView) != null);
        no.performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void backOfflineShowsTheExitConfirmation() {
        goOffline();
        Selectivity launcher = launch();
        launcher.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Button extends TextView, so button labels are collected too, each as |text| in layout
        // order. The checks therefore read the title first, then the message, then Cancel directly
        // before Exit.
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("|" + launcher.getString(R.string.dailog_exit) + "|")
                && shown.contains("|Are you sure to dailog_exit ?|") && shown.contains("|Cancel||Exit|"));
    }

    /**
     * Walks depth-first with children in index order. A view that is neither a TextView nor a
     * ViewGroup adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "|" + ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
