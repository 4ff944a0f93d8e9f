package go.great.app.videowatermarklogo;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import catalog.CatalogServer;
import unnamed.AppEntry;

/**
 * The README's start command: starts the manifest's launcher activity under Robolectric, with the
 * catalog stand-in serving, and prints what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        HttpServer catalog = CatalogServer.start();
        try {
            Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("go.great.app.videowatermarklogo");
            Class<? extends android.app.Activity> launcher = Class.forName(main.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class);
            android.app.Activity screen = Robolectric.buildActivity(launcher, main).setup().get();
            GridView grid = screen.findViewById(R.id.gridview);
            Media.await(() -> grid.getAdapter() != null
                    || screen.findViewById(R.id.no_internet_connection).getVisibility() == View.VISIBLE);
            System.out.println("Launcher " + launcher.getSimpleName() + " shows:");
            if (screen.findViewById(R.id.no_internet_connection).getVisibility() == View.VISIBLE) {
                System.out.println("  offline: no internet connection, the grid is empty");
            } else {
                ListAdapter apps = grid.getAdapter();
                for (int i = 0; i < apps.getCount(); i++) {
                    AppEntry app = (AppEntry) apps.getItem(i);
                    System.out.println("  " + app.getName() + " (" + app.getPackageName() + ")");
                }
            }
        } finally {
            catalog.stop(0);
        }
    }
}
