/*
 * Serves as the editing hub for the chosen video: it shows a square thumbnail, plays the video in
 * place, and opens the Logo and Text editors and the Videosharekit share screen. The working path
 * starts as the "videoPath" extra from MainActivity. When an editor returns RESULT_OK with a
 * "finalVideo" extra, that path and its "firstFrame" image replace the original for all later
 * editing, playback, thumbnails and sharing, so edits build on each other. onResume refreshes the
 * thumbnail and resets the views to the thumbnail-and-play-button state, which
 * VideoCompletionListener also restores when playback ends.
 */
package go.great.app.videowatermarklogo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class ParentActivity extends Activity {

    private String videoPath;
    private int displayWidth;
    private ImageButton logoButton;
    private ImageButton textButton;
    private ImageButton playButton;
    private VideoView videoView;
    private ImageView thumbnailView;
    private RelativeLayout videoContainer;
    private ImageButton shareButton;
    private Bitmap thumbnail;
    /**
     * Null until an editor returns a result. Once it is set, every button uses it in place of
     * videoPath.
     */
    private String finalVideo;
    /**
     * Path of the image returned alongside finalVideo. onResume decodes it as the thumbnail.
     */
    private String firstFrame;
    /**
     * Both request codes are handled the same way, because onActivityResult never looks at
     * requestCode.
     */
    private final int logoRequestCode = 1;
    private final int textRequestCode = 2;
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Releases the banner ad before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Each time an ad closes, this method runs again and loads a fresh one, unless
     * ShareClickListener has replaced the listener first.
     */
    private void loadInterstitial(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.InterstitialUnitId));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                loadInterstitial();
                super.onAdClosed();
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_paretnt);

        loadInterstitial();
        adView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        // Used as both width and height so the container and thumbnail are square. For example, a
        // 1080 px wide screen gives a 1080×1080 area.
        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        Intent intent = getIntent();
        // Without the extra, videoPath stays null, and onResume's thumbnail attempt then falls
        // into its error toast.
        if(intent != null){
            videoPath = intent.getStringExtra("videoPath");
        }
        logoButton = (ImageButton) findViewById(R.id.logoButton);
        textButton = (ImageButton) findViewById(R.id.textButton);
        playButton = (ImageButton)findViewById(R.id.playButton);
        videoView = (VideoView)findViewById(R.id.full_videoView);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        shareButton = (ImageButton)findViewById(R.id.ShareButton);

        thumbnailView = (ImageView)findViewById(R.id.thumbnailView);
        videoContainer.getLayoutParams().width = displayWidth;
        videoContainer.getLayoutParams().height = displayWidth;
        thumbnailView.getLayoutParams().width = displayWidth;
        thumbnailView.getLayoutParams().height = displayWidth;
        // The starting state shows the still thumbnail with the video surface hidden, the same
        // state onResume and the completion listener restore.
        videoView.setVisibility(View.INVISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);

        logoButton.setOnClickListener(new LogoClickListener());
        textButton.setOnClickListener(new TextClickListener());
        playButton.setOnClickListener(new PlayClickListener());
        shareButton.setOnClickListener(new ShareClickListener());
        videoView.setOnCompletionListener(new VideoCompletionListener());
    }

    /**
     * Passes the latest edited result when there is one, so a logo is added on top of earlier
     * edits. firstFrame is only sent together with an edited path.
     */
    class LogoClickListener implements OnClickListener{
        public void onClick(View view) {
            Intent logoIntent = new Intent(getApplicationContext(), Logo.class);
            if(finalVideo!=null){
                logoIntent.putExtra("videoPath", finalVideo);
                logoIntent.putExtra("firstFrame", firstFrame);
            }
            else
                logoIntent.putExtra("videoPath", videoPath);
            startActivityForResult(logoIntent, logoRequestCode);
        }
    }

    /**
     * Mirrors LogoClickListener but opens the Text editor under textRequestCode.
     */
    class TextClickListener implements OnClickListener{
        public void onClick(View view) {
            Intent editTextIntent = new Intent(ParentActivity.this, Text.class);
            if(finalVideo!=null){
                editTextIntent.putExtra("videoPath", finalVideo);
                editTextIntent.putExtra("firstFrame", firstFrame);
            }
            else
                editTextIntent.putExtra("videoPath", videoPath);
            startActivityForResult(editTextIntent, textRequestCode);
        }
    }

    /**
     * Starts playback first, then swaps the thumbnail and play button out for the video surface.
     */
    class PlayClickListener implements OnClickListener{
        public void onClick(View v) {
            playVideo();
            thumbnailView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
        }
    }

    class ShareClickListener implements OnClickListener{
        public void onClick(View view) {
            // The path is chosen inside onAdClosed, so the share screen gets whichever path is
            // current when the ad closes. The listener here replaces the reloading one from
            // loadInterstitial.
            if(interstitialAd.isLoaded()){
                interstitialAd.setAdListener(new AdListener(){
                    public void onAdClosed() {
                        Intent shareVideoIntent = new Intent(ParentActivity.this, Videosharekit.class);
                        if(finalVideo!=null)
                            shareVideoIntent.putExtra("filepath", finalVideo);
                        else
                            shareVideoIntent.putExtra("filepath", videoPath);
                        startActivity(shareVideoIntent);
                    }
                });
                interstitialAd.show();
            }else{
                Intent shareVideoIntent = new Intent(ParentActivity.this, Videosharekit.class);
                if(finalVideo!=null)
                    shareVideoIntent.putExtra("filepath", finalVideo);
                else
                    shareVideoIntent.putExtra("filepath", videoPath);
                startActivity(shareVideoIntent);
            }
        }
    }

    /**
     * Restores the thumbnail state so the play button can start the video again.
     */
    class VideoCompletionListener implements OnCompletionListener{
        public void onCompletion(MediaPlayer mp) {
            videoView.setVisibility(View.INVISIBLE);
            thumbnailView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attaches a new MediaController on each play and prefers the edited video over the original.
     */
    private void playVideo(){
        videoView.setMediaController(new MediaController(this));
        if(finalVideo!=null)
            videoView.setVideoPath(finalVideo);
        else
            videoView.setVideoPath(videoPath);
        videoView.start();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == RESULT_OK){
            // Results that are not RESULT_OK, such as a user cancel, leave finalVideo unchanged.
            // data is assumed to be non-null whenever the result is OK.
            if(data.hasExtra("finalVideo")){
                finalVideo = data.getStringExtra("finalVideo");
                firstFrame = data.getStringExtra("firstFrame");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, and the ImageView
     * then shows nothing.
     */
    public Bitmap decodeFrame(String finalFrame){
        return BitmapFactory.decodeFile(finalFrame);
    }

    /**
     * Android calls onActivityResult before onResume, so a path returned by an editor is already
     * in finalVideo here and its frame shows at once.
     */
    protected void onResume(){
        if(finalVideo!=null){
            thumbnailView.setImageBitmap(decodeFrame(firstFrame));
        }
        else{
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    // The retriever is opened only to fail early on an unreadable path and is
                    // released without extracting anything. The thumbnail itself comes from
                    // ThumbnailUtils.
                    mediaMetadataRetriever.setDataSource(videoPath);
                    thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    thumbnailView.setImageBitmap(thumbnail);
                } finally {
                    mediaMetadataRetriever.release();
                }
            }catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Corroupted file...", Toast.LENGTH_LONG).show();
            }
        }

        // Runs on every resume, so coming back mid-playback shows the thumbnail and play button
        // again.
        playButton.setVisibility(View.VISIBLE);
        thumbnailView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Deletes frame.png from the Watermark folder on external storage before leaving. A
        // missing file is skipped.
        File frameImage = new File(Environment.getExternalStorageDirectory()+"/Watermark"+"/frame.png");
        if(frameImage.exists())
            frameImage.delete();
        super.onBackPressed();
    }
}
