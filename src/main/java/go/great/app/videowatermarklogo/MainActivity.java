/*
 * Serves as the home screen: it lets the user pick a video from the gallery, checks that the video
 * can be read, and hands its file path to ParentActivity for editing. onCreate sets up a
 * full-screen layout and loads an interstitial ad. It deletes the cached ffmpeg binary when the
 * stored "counter" preference is behind versionCode, then lets FfmpegProcessor load the binary,
 * and asks for storage and network permissions. The pick button shows a loaded interstitial first
 * and opens the picker once it closes, or opens the picker at once if no ad is ready.
 * onActivityResult turns the returned content Uri into a file path through MediaStore and reads
 * its duration and a frame with MediaMetadataRetriever. It starts ParentActivity with a
 * "videoPath" extra only when the path exists and the duration, width and height are all nonzero.
 */
package go.great.app.videowatermarklogo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppEntry;
import unnamed.FfmpegProcessor;

public class MainActivity extends Activity implements OnClickListener {

    Button pickButton;
    /**
     * Filled from AppEntry.getCachedApps() in onCreate, and only when isOnline() reports a
     * connected network.
     */
    ArrayList<AppEntry> apps = new ArrayList<>();
    private Context context;
    private FfmpegProcessor videoProcessor;
    String label = "";
    private int screenWidth;
    private Uri videoUri;
    private String videoPath;
    /**
     * Request code that onActivityResult matches to tell the video picker's result apart from any
     * other.
     */
    int pickRequestCode = 100;
    private InterstitialAd interstitialAd;
    /**
     * Compared with the "counter" preference in clearOldCache. Example: the stored counter is
     * unset and reads as 0, and 0 < 1, so the cached binary is deleted and 1 is stored. On the
     * next launch 1 < 1 is false, so nothing is deleted until this value is raised.
     */
    private int versionCode = 1;

    /**
     * Both branches end in the same ACTION_PICK intent for any video MIME type under
     * pickRequestCode. When an ad is loaded, the picker opens only after the user closes the ad.
     */
    class PickVideoClickListener implements OnClickListener {
        public void onClick(View view) {
            if (interstitialAd.isLoaded()){
                // This listener replaces the reloading one set in loadInterstitial, so closing
                // this ad opens the picker instead of requesting a fresh ad.
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        Intent mediaIntent = new Intent();
                        mediaIntent.setAction(Intent.ACTION_PICK);
                        mediaIntent.setType("video/*");
                        startActivityForResult(mediaIntent, pickRequestCode);
                    }
                });
                interstitialAd.show();
            }else{
                Intent mediaIntent = new Intent();
                mediaIntent.setAction(Intent.ACTION_PICK);
                mediaIntent.setType("video/*");
                startActivityForResult(mediaIntent, pickRequestCode);
            }
        }
    }

    /**
     * Builds a new InterstitialAd on each call and requests an ad for it. The close listener calls
     * this method again, so a fresh ad is loading for the next tap.
     */
    private void loadInterstitial(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.InterstitialUnitId));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when it is
        // called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        loadInterstitial();
        context = this;
        videoProcessor = new FfmpegProcessor();
        // clearOldCache builds its path from context.getCacheDir(), so context must be set first.
        // Any error is ignored so that startup continues.
        try{
            clearOldCache();
        } catch(Exception e){}

        // Runs after the cache check, so a binary deleted there is already gone when loading
        // starts.
        videoProcessor.loadBinary(context);

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        int height = display.getHeight();
        // A quarter of the screen height becomes the top padding that pushes the pick button down.
        // For example, a 1920 px tall display gives 480 px of padding.
        height = height/4;

        pickButton = (Button) findViewById(R.id.pickButton);
        LinearLayout pickContainer = (LinearLayout)findViewById(R.id.pickContainer);
        pickContainer.setPadding(0, height, 0, 0);

        pickButton.setOnClickListener(new PickVideoClickListener());

        requestStoragePermissions();

        // The cached app list and the native ad request are only made when the active network is
        // connected.
        if (isOnline()) {
            apps = AppEntry.getCachedApps();
            NativeExpressAdView adView = (NativeExpressAdView)findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Returns true only when there is an active network and it reports connected. With no active
     * network, for example in airplane mode, getActiveNetworkInfo is null and the result is false.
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

    // Deletes the cached ffmpeg binary when the stored counter is older than versionCode.
    private void clearOldCache(){
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 when the key was never written, so on a first install the check passes
        // with versionCode 1.
        int counter = sharedPreferences.getInt("counter", 0);

        if(counter< versionCode){
            File ffmpegPath = new File(context.getCacheDir(), "ffmpeg");
            if(ffmpegPath.exists())
                ffmpegPath.delete();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("counter", versionCode);
            // commit writes synchronously, so the new counter is stored before onCreate goes on to
            // loadBinary.
            editor.commit();
        }
    }

    /**
     * Any exception from the path lookup, the duration parse or the frame read falls to the outer
     * catch and shows "Corrupted file...".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            if(requestCode == pickRequestCode){
                if (data != null){
                    videoUri = data.getData();
                    videoPath = getRealPath(videoUri);
                    if(videoPath == null){
                        Toast.makeText(getApplicationContext(), "Corrupted file...", Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                        try {
                            metadataRetriever.setDataSource(getApplicationContext(), videoUri);
                            // The duration comes as a string of milliseconds. Integer division by
                            // 1000 truncates, so a clip of "850" ms gives 0 and is rejected below.
                            // A null string makes parseInt throw, which the outer catch handles.
                            String time = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            long duration = Integer.parseInt(time) ;
                            int videoDuration = (int)(duration / 1000);
                            // With no arguments, getFrameAtTime picks a frame near the start. Its
                            // width and height are used only to reject clips without a decodable
                            // picture.
                            Bitmap bm = metadataRetriever.getFrameAtTime();
                            int vWidth = bm.getWidth();
                            int vHeight = bm.getHeight();

                            if(videoDuration==0 ||vHeight==0||vWidth==0){
                                Toast.makeText(getApplicationContext(), "Please select a valid video file...", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } finally {
                            // Released on every way out, the early return and a failed read too.
                            metadataRetriever.release();
                        }
                    }
                    // Reached only after the path and metadata checks pass. ParentActivity reads
                    // the path from the "videoPath" extra.
                    Intent editIntent = new Intent(getApplicationContext(), ParentActivity.class);
                    editIntent.putExtra("videoPath", videoPath);
                    startActivity(editIntent);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Corrupted file...", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && msg.getRepeatCount() == 0) {
        }
        return super.onKeyDown(keyCode, msg);
    }
    /**
     * Each id either opens a store link through openUrl or finishes the activity. The rate case
     * does both, opening the link first and then closing this screen.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.more:
                openUrl("");
                break;
            case R.id.exit:
                openUrl("market://search?q=pub:Sample Studio");
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.rate:
                openUrl("market://search?q=pub:Sample Studio");
                finish();
                break;
        }
    }

    /**
     * Checks connectivity with hasActiveConnection, not isOnline. When no app can open the URI,
     * the startActivity exception is swallowed and nothing is shown.
     */
    private void openUrl(String url)
    {
        if (hasActiveConnection())
        {
            try
            {
                Intent openUrl = new Intent(Intent.ACTION_VIEW);
                openUrl.setData(Uri.parse(url));
                startActivity(openUrl);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans every network, not just the active one, and returns true at the first one in the
     * CONNECTED state. A null manager, a null array or any exception gives false.
     */
    private boolean hasActiveConnection()
    {
        try
        {
            ConnectivityManager ca = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (ca != null)
            {
                NetworkInfo[] ni = ca.getAllNetworkInfo();
                if (ni != null)
                {
                    for (int i = 0; i < ni.length; i = i + 1)
                    {
                        if (ni[i].getState() == NetworkInfo.State.CONNECTED)
                        {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Reads the DATA column of the first row returned for the Uri. The Images constant resolves to
     * the same shared MediaColumns "_data" name, so it also works for video rows.
     */
    private String getRealPath(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cur = managedQuery(uri, proj, null, null, null);
        int column_index = cur
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cur.moveToFirst();
        return cur.getString(column_index);
    }

    /**
     * Sends all four permissions in one request under code 11 when any of them is missing. When
     * all four are already granted, no prompt appears.
     */
    private void requestStoragePermissions(){
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
        };

        try{
            if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, permissions[2]) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, permissions[3]) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, permissions, 11);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 11: {
                if (grantResults.length == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }
}
