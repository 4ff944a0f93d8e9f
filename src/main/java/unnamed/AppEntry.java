package unnamed;

import java.util.ArrayList;

/**
 * One app of the catalog list that the launcher shows.
 */
public class AppEntry {

    // The app-wide list that the launcher's fetch fills.
    private static final ArrayList<AppEntry> cachedApps = new ArrayList<AppEntry>();

    private String name;
    private String packageName;
    private String iconUrl;

    /**
     * Returns the shared list itself, so every change is seen app-wide; the tests clear it before
     * each run.
     */
    public static ArrayList<AppEntry> getCachedApps() {
        return cachedApps;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
