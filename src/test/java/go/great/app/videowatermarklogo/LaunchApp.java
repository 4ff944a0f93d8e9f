/*
 * Starts the app's launcher activity under Robolectric while a local catalog HTTP server runs. It
 * waits until the launcher has either set the grid's adapter or shown its no-connection view, then
 * prints which one appeared. When online, it lays the grid out at 320 by 480 px so that cells
 * exist, and waits until every laid-out cell shows a bitmap icon. It then prints each app's name
 * and package, plus the icon count. The launcher class comes from the package's launch intent
 * rather than being named in code.
 */
package go.great.app.videowatermarklogo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import catalog.CatalogServer;
import unnamed.AppEntry;

/**
 * The README's start command: starts the manifest's launcher activity under Robolectric, with the
 * catalog stand-in serving, and prints what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /**
     * Counts only cells that exist after layout, not every adapter item, and only those whose icon
     * currently holds a BitmapDrawable.
     */
    private static int iconsShown(GridView grid) {
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView icon = grid.getChildAt(i).findViewById(R.id.appIcon);
            if (icon.getDrawable() instanceof BitmapDrawable) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void launch() throws Exception {
        HttpServer catalog = CatalogServer.start();
        try {
            Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("go.great.app.videowatermarklogo");
            // The component name from the launch intent is turned into a Class, so the test
            // follows whatever activity the manifest marks as launcher.
            Class<? extends android.app.Activity> launcher = Class.forName(main.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class);
            android.app.Activity screen = Robolectric.buildActivity(launcher, main).setup().get();
            GridView grid = screen.findViewById(R.id.gridview);
            // Either outcome ends the wait. The catalog fetch completes asynchronously, so
            // checking straight after setup could see neither.
            Media.await(() -> grid.getAdapter() != null
                    || screen.findViewById(R.id.no_internet_connection).getVisibility() == View.VISIBLE);
            System.out.println("Launcher " + launcher.getSimpleName() + " shows:");
            if (screen.findViewById(R.id.no_internet_connection).getVisibility() == View.VISIBLE) {
                System.out.println("  offline: no internet connection, the grid is empty");
            } else {
                // A GridView creates no child cells until it is measured and laid out. Without
                // this, getChildCount() would be 0 and the icon wait below would pass at once as 0
                // == 0.
                grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 320, 480);
                Media.await(() -> iconsShown(grid) == grid.getChildCount());
                ListAdapter apps = grid.getAdapter();
                for (int i = 0; i < apps.getCount(); i++) {
                    AppEntry app = (AppEntry) apps.getItem(i);
                    System.out.println("  " + app.getName() + " (" + app.getPackageName() + ")");
                }
                System.out.println("  icons shown: " + iconsShown(grid) + " of " + grid.getChildCount() + " cells");
            }
        } finally {
            // Icon downloads still queued run before the catalog goes away.
            CountDownLatch drained = new CountDownLatch(1);
            // AsyncTask.execute queues on SERIAL_EXECUTOR, which runs tasks one at a time in
            // order, so this latch task runs only after the icon tasks queued before it. The wait
            // is capped at 10 seconds, and its boolean result is ignored.
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            drained.await(10, TimeUnit.SECONDS);
            // A delay of 0 stops the server without waiting for exchanges still open.
            catalog.stop(0);
        }
    }
}
