/*
 * Feeds a grid with one cell per entry of the list it was built with, keeping that list by
 * reference. getView fills a cell, new or recycled, with the entry's name and starts an IconTask
 * for the entry's icon URL. The icon view's tag is set to that URL before the task starts. When
 * the task finishes, it sets the bitmap only if the tag still matches, so a cell reused for
 * another app keeps the newer icon.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import go.great.app.videowatermarklogo.R;

/**
 * Grid adapter of the launcher: each cell shows an app's name and its icon, fetched from the icon
 * URL off the main thread.
 */
public class AppGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<AppEntry> apps;

    public AppGridAdapter(Context context, List<AppEntry> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an app only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.app_grid_item, parent, false);
        }
        AppEntry app = apps.get(position);
        ((TextView) cell.findViewById(R.id.appName)).setText(app.getName());
        ImageView icon = (ImageView) cell.findViewById(R.id.appIcon);
        // A recycled cell may still wait for the icon of the app it showed before: the tag tells
        // the download whose icon the cell wants now.
        icon.setTag(app.getIconUrl());
        // A new download starts on every call, even when the same app is shown again. The old
        // drawable is not cleared first, so a recycled cell shows the previous app's icon until
        // the new one arrives.
        new IconTask(icon).execute(app.getIconUrl());
        return cell;
    }

    class IconTask extends AsyncTask<String, Void, Bitmap> {
        private final ImageView icon;
        private String url;

        IconTask(ImageView icon) {
            this.icon = icon;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Kept for onPostExecute, which compares it with the view's tag. Only the first URL
            // passed to execute is used.
            url = urls[0];
            try {
                InputStream in = new URL(url).openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // On any IO failure the result is null, and onPostExecute then leaves the icon as
                // it was.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && url.equals(icon.getTag())) {
                icon.setImageBitmap(bitmap);
            }
        }
    }
}
