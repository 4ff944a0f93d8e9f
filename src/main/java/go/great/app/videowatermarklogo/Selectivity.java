/*
 * Serves as the start screen: it shows a grid of other apps and leads to MainActivity through
 * goNext. onCreate computes a signature hash, loads an interstitial, requests write-storage
 * permission and, when online, seeds the app list from the AppEntry cache. It then runs
 * FetchAppsTask, which posts the package name to a catalog endpoint on a background thread,
 * appends the parsed entries, and binds them to the grid on the UI thread. Pressing back opens an
 * exit dialog, with a native ad when online, whose confirm action finishes the task and kills the
 * process.
 */
package go.great.app.videowatermarklogo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppEntry;
import unnamed.AppGridAdapter;
import unnamed.BaseActivity;
import unnamed.DialogButton;
import unnamed.StyledDialog;

public class Selectivity extends BaseActivity {

    private final static String TAG = Selectivity.class.getSimpleName();
    /**
     * Set to the activity in onCreate and later replaced by the application context. The exit
     * intent in onBackPressed is built from it.
     */
    Context appContext;
    private Context activityContext;
    private InterstitialAd interstitialAd;
    GridView gridView;
    private DisplayMetrics metrics;
    private LayoutInflater inflater;
    boolean fetching = false;

    /**
     * fetchAppList appends to this list on the background thread, and showApps and the grid's
     * click handler read it on the UI thread. AsyncTask runs onPostExecute after doInBackground
     * completes, so the reads see the appended entries.
     */
    ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
    String signatureHash = "";
    boolean busy = false;
    public String adUnitId;
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            busy = false;
        }
    };
    StyledDialog dialog;
    Animation fadeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectivity);

        appContext = this;
        activityContext = this;

        signatureHash = getSignatureHash();
        loadInterstitial();

        metrics = new DisplayMetrics();
        // Code 112 is matched in onRequestPermissionsResult to ask again after a denial.
        final boolean hasStoragePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasStoragePermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
        }
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The inflater and cached apps are only set up when online. Offline, the no-connection
        // view is revealed instead.
        if (isOnline()){
            inflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            apps = AppEntry.getCachedApps();
        }else {
            findViewById(R.id.no_internet_connection).setVisibility(View.VISIBLE);
        }

        (new FetchAppsTask()).execute("");
        // Replaces the activity reference stored earlier with the application context.
        appContext = getApplicationContext();
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_out);
        findViewById(R.id.tw_arrow).startAnimation(fadeAnimation);
    }

    /**
     * Takes a View parameter so it has the public void method(View) shape Android requires for XML
     * onClick handlers.
     */
    public void goNext(View view)
    {
        startActivity(new Intent(this,MainActivity.class));
    }

    // Base64 MD5 of the last signing certificate, or "" on failure.
    private String getSignatureHash() {
        String avalue = null;
        String sig = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Each pass overwrites avalue, so only the last signature's digest is kept. An empty
            // array leaves avalue null, and the trim below throws, so the method returns "".
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(signature.toByteArray());
                avalue = new String(Base64.encode(md.digest(), 0));
            }
            // Base64 flag 0 is DEFAULT, which ends the output with a newline, and trim removes it.
            sig = avalue.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }


    /**
     * Runs the catalog download off the UI thread and the grid binding back on it. The string
     * passed to execute is ignored, and doInBackground returns null, so showApps receives null.
     */
    class FetchAppsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Connectivity is checked again here, because the task starts whether or not onCreate
            // found a connection.
            if (isOnline()) {
                fetchAppList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showApps(result);
        }

        protected void showApps(String result) {
            // An empty list leaves the grid without an adapter, so nothing is shown.
            if (apps.size() > 0) {

                AppGridAdapter webAppsAdapter = new AppGridAdapter(Selectivity.this, apps);
                gridView = (GridView) findViewById(R.id.gridview);
                gridView.setAdapter(webAppsAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        if (apps.size() > 1) {
                            try {
                                // Opens the store app's details page for the tapped entry's
                                // package. If no app handles market: URIs, the catch falls back to
                                // the web store page for the same package.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apps.get(position).getPackageName().toString())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + apps.get(position).getPackageName().toString())));
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Posts one form field, "pid", holding this app's package name. It expects a JSON object whose
     * "app_list" array has entries with app_name, package_name and infinity_icon. Each entry
     * becomes an AppEntry appended after any cached ones, without removing duplicates.
     */
    public void fetchAppList() {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            final HttpPost httppost = new HttpPost("http://catalog.example/www/app_list.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("pid", getPackageName()));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpResponse response = null;
            try {
                response = httpclient.execute(httppost);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If execute failed, response is null here, and the resulting exception lands in the
            // generic catch, leaving apps as it was.
            String appListDownloaded = EntityUtils.toString(response.getEntity());
            Log.w("msg", "" + appListDownloaded.toString());
            JSONObject myjObj = null;
            try {
                myjObj = new JSONObject(appListDownloaded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray appArray = myjObj.getJSONArray("app_list");
            // An entry missing any of the three keys throws from getString. Entries before it stay
            // in apps, and the rest are skipped.
            for (int count = 0; count < appArray.length(); count++) {
                JSONObject ar = appArray.getJSONObject(count);
                String appName = ar.getString("app_name");
                String appPackageName = ar.getString("package_name");
                String appIconUrl = ar.getString("infinity_icon");
                AppEntry app = new AppEntry();
                app.setName(appName);
                app.setPackageName(appPackageName);
                app.setIconUrl(appIconUrl);
                apps.add(app);
            }

        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Shuts down the client's connections on every way out, success or failure.
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Asks again after a denial, unless the user chose not to be asked again.
            case 112: {
                final boolean hasStoragePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (!hasStoragePermission && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                }
                break;
            }
        }
    }


    /**
     * Also stores the unit id in the public adUnitId field. As in the other activities, closing an
     * ad loads a fresh one by calling this method again.
     */
    private void loadInterstitial(){
        adUnitId = getString(R.string.InterstitialUnitId);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                loadInterstitial();
                super.onAdClosed();
            }
        });

    }

    /**
     * Online, the dialog uses the custom exit layout with a native ad and its own yes and no
     * views. Offline, it uses a plain styled dialog with Exit and cancel buttons.
     */
    @Override
    public void onBackPressed() {
        if(isOnline()) {
            dialog = new StyledDialog.Builder(this).customView(R.layout.dialog_exit, false).build();
            inflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The ad view is looked up in the custom view, while the yes and no views are looked
            // up in the whole dialog view.
            NativeExpressAdView adView = (NativeExpressAdView)dialog.getCustomView().findViewById(R.id.adView);
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            TextView yes = (TextView) dialog.getDialogView().findViewById(R.id.yes);
            TextView no = (TextView) dialog.getDialogView().findViewById(R.id.no);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    // finishAndRemoveTask exists only from API 21 (Lollipop) and also drops the
                    // task from the recents list. moveTaskToBack and killProcess then end the
                    // app's process.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    Intent exitIntent = new Intent(appContext, Exiter.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(exitIntent);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            new StyledDialog.Builder(this)
                    .title(R.string.dailog_exit)
                    .content("Are you sure to dailog_exit ?")
                    .positiveText("Exit")
                    .negativeText(android.R.string.cancel)
                    .onPositive(new StyledDialog.ClickCallback() {
                        @Override
                        public void onClick(StyledDialog dialog, DialogButton button) {
                            finish();
                            // Same exit sequence as the online dialog's yes action, guarded the
                            // same way for API 21 and above.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                finishAndRemoveTask();
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                            Intent intent = new Intent(Selectivity.this, Exiter.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * True only when an active network exists and reports connected. A null active network, as
     * with no connection at all, gives false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        else {
            return false;
        }
    }

}
