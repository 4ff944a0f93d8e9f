/*
 * Lets the user lay a gallery image over a square preview of a video, set its size, opacity and
 * position, and then burn it into the video on a background task. onCreate reads the video path
 * and an optional first-frame path from the launching intent, measures the video and wires the
 * listeners. The user flow runs in this order: pick a logo (onActivityResult scales it and shows
 * the touchable overlay), adjust opacity, tap the position button at least once, then tap process.
 * Processing writes the overlay snapshot to overlay.png at the external storage root, hands that
 * path to the processor, and returns the output video and frame paths to the caller via setResult.
 * Activity fields carry the state between these steps, chiefly logoBitmap, logoPreviewBitmap,
 * logoPosition and durationSeconds.
 */
package go.great.app.videowatermarklogo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.LogoOverlayView;
import unnamed.FfmpegProcessor;

public class Logo extends Activity {

    private ImageButton pickImageButton;
    private ImageButton settingsButton;
    private ImageButton playButton;
    private ImageButton processButton;

    private VideoView videoView;
    private SeekBar opacitySeekBar;
    private ImageView thumbnailView;
    private ImageView positionButton;
    FrameLayout backgroundFrame;
    RelativeLayout rootLayout;
    RelativeLayout pickerLayout;
    private Drawable backgroundDrawable;

    private Bitmap cachedBitmap;
    FrameLayout overlayContainer;
    LogoOverlayView logoOverlayView;

    private ImageView previewCenter;
    private ImageView previewTopRight;
    private ImageView previewTopLeft;
    private ImageView previewBottomRight;
    private ImageView previewBottomLeft;

    private LinearLayout optionsLayout;

    FfmpegProcessor videoProcessor;

    int sdkVersion;

    private String videoPath;

    private int videoDuration;
    /**
     * Counts taps on the position button. Taps 1 to 5 choose center, topRight, topLeft, bottomLeft
     * and bottomRight, and the fifth tap resets it to 0, so the sixth tap shows center again.
     */
    private int positionIndex=0;
    private int screenWidth;
    /**
     * Matched in onActivityResult to recognise the gallery pick started by PickImageClickListener.
     */
    private int pickRequestCode = 100;
    /**
     * The label order matters: DurationSelectListener maps the clicked index to seconds, and index
     * 6 means the full video length.
     */
    private String[] durationOptions;
    private String frameImagePath;
    /**
     * Set only by PositionListener to one of five position strings and passed to addWatermark; it
     * stays null until the first position tap, which positionSelected makes a precondition for
     * processing.
     */
    private String logoPosition;
    /**
     * Remains empty unless doInBackground finds a 90, 180 or 270 degree rotation on SDK 17 or
     * later.
     */
    String firstFramePath,transposeFilter="";

    private File rootDir;

    private Bitmap pickedBitmap = null;

    /**
     * Fixed when the activity instance is constructed, with the current time in milliseconds in
     * the name; the same path is written by the processor and returned to the caller.
     */
    public String outputVideoPath = Environment.getExternalStorageDirectory() + "/Watermark/" + "videoWithLogo" + System.currentTimeMillis() + ".mp4";

    /**
     * The scaled and rotated picked image; opacity changes always start again from this bitmap.
     */
    Bitmap logoBitmap = null;
    /**
     * Snapshot of the overlay view taken on each position tap; this is what saveLogoPng writes as
     * overlay.png.
     */
    Bitmap logoPreviewBitmap = null;

    Bitmap adjustedLogoBitmap = null;

    /*
    Default duration of the watermark is 15seconds
     */
    int durationSeconds = 15;

    /**
     * Target logo size, computed in onActivityResult before loadScaledBitmap reads it, so that
     * order must be kept.
     */
    int logoWidth;

    int logoHeight;
    /**
     * Both flags gate ProcessClickListener; they are set by a successful pick and by a position
     * tap respectively.
     */
    private Boolean logoSelected = false;
    private Boolean positionSelected = false;
    private Bitmap firstFrameBitmap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_logo);
        durationOptions = new String[]
                {"15sec", "30sec", "45sec", "1min", "2min", "3min", "Original"};

        Display display = getWindowManager().getDefaultDisplay();
        // Every preview layer is sized as a screenWidth square, and the logo target size is chosen
        // from this width.
        screenWidth = display.getWidth();


        videoProcessor = new FfmpegProcessor();
        // The processor is initialised with this activity before any VideoProcessTask can use it.
        videoProcessor.initialize(Logo.this);

        sdkVersion = Build.VERSION.SDK_INT;

        // mkdir creates only this final folder, not missing parents.
        rootDir = new File(Environment.getExternalStorageDirectory() + "/Watermark/");
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        Intent startedActivityIntent = getIntent();
        if (startedActivityIntent != null) {
            // Both extras come from the launching activity; firstFrame may be absent, in which
            // case a thumbnail is used below.
            videoPath = startedActivityIntent.getStringExtra("videoPath");
            firstFramePath=startedActivityIntent.getStringExtra("firstFrame");
        } else {
            Toast.makeText(getApplicationContext(), "Error Occoured..", Toast.LENGTH_LONG).show();
            finish();
        }

        pickImageButton = (ImageButton) findViewById(R.id.pickImage);

        playButton = (ImageButton) findViewById(R.id.playButton);

        backgroundFrame = (FrameLayout) findViewById(R.id.bkFrame);

        processButton = (ImageButton) findViewById(R.id.processButton);

        overlayContainer = (FrameLayout) findViewById(R.id.overlayContainer);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        pickerLayout = (RelativeLayout) findViewById(R.id.pickerLayout);

        videoView = (VideoView) findViewById(R.id.videoView);

        opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeekBar);

        positionButton = (ImageView) findViewById(R.id.positionButton);

        previewCenter = (ImageView) findViewById(R.id.previewCenter);
        previewTopLeft = (ImageView) findViewById(R.id.previewTopLeft);
        previewTopRight = (ImageView) findViewById(R.id.previewTopRight);
        previewBottomLeft = (ImageView) findViewById(R.id.previewBottomLeft);
        previewBottomRight = (ImageView) findViewById(R.id.previewBottomRight);

        settingsButton = (ImageButton) findViewById(R.id.settingsImageButton);
        thumbnailView = (ImageView) findViewById(R.id.thumbnailView);

        optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);


        /*
        Set the dimentions of the video layouts and overlay containers
         */
        rootLayout.getLayoutParams().width = screenWidth;
        rootLayout.getLayoutParams().height = screenWidth;

        overlayContainer.getLayoutParams().width = screenWidth;
        overlayContainer.getLayoutParams().height = screenWidth;
        // The overlay stays hidden until a logo has been picked.
        overlayContainer.setVisibility(View.GONE);

        backgroundFrame.getLayoutParams().width = screenWidth;
        backgroundFrame.getLayoutParams().height = screenWidth;

        pickerLayout.getLayoutParams().width = screenWidth;
        pickerLayout.getLayoutParams().height = screenWidth;

        thumbnailView.getLayoutParams().width = screenWidth;
        thumbnailView.getLayoutParams().height = screenWidth;

        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(videoPath);

        // The duration metadata is a string in milliseconds; integer division truncates, so 12,345
        // ms becomes 12 seconds.
        videoDuration = (int) (Integer.parseInt(metaRetriver.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION))
                / 1000);

        // release() declares IOException on newer SDKs.
        try {
            metaRetriver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Non-cancelable notice that the default duration is 15 seconds and can be changed from
        // the settings button.
        showStartupAlert();


        // A frame supplied by the caller takes priority; otherwise a small thumbnail is pulled
        // from the video itself.
        if (firstFramePath!=null){
            firstFrameBitmap = BitmapFactory.decodeFile(firstFramePath);
        }else {
            firstFrameBitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }

        // Kept for PickImageClickListener, which sets it as the background of the picker frame so
        // the logo is placed over the video's frame.
        backgroundDrawable = new BitmapDrawable(firstFrameBitmap);
        thumbnailView.setImageBitmap(firstFrameBitmap);


        playButton.setOnClickListener(new PlayClickListener());
        pickImageButton.setOnClickListener(new PickImageClickListener());
        settingsButton.setOnClickListener(new SettingsClickListener());

        videoView.setOnCompletionListener(new PlaybackCompletionListener());


        opacitySeekBar.setOnSeekBarChangeListener(new OpacityListener());

        processButton.setOnClickListener(new ProcessClickListener());

        positionButton.setOnClickListener(new PositionListener());

    }

    /**
     * Returns a new ARGB_8888 bitmap the size of src, drawn through a paint with alpha a (0 to
     * 255), so each pixel's alpha is scaled by a/255. src itself is not changed.
     */
    private Bitmap withAlpha(Bitmap src, int a) {

        Bitmap transBmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBmp);
        Paint tempPaint = new Paint();
        tempPaint.setAlpha(a);
        canvas.drawBitmap(src, 0, 0, tempPaint);
        return transBmp;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Length in pixels given to the logo's longer side; a screen 360 px wide gives 300, and
        // one 1080 px wide gives 400.
        int longerSide;
        float aspectRatio;
        if (screenWidth < 400) {
            longerSide = 300;
        } else {
            longerSide = 400;
        }


        // Only the gallery pick is handled here; every other result is passed straight to super.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            try {

                // Throws if the provider returns no row or column; the outer catch turns that into
                // the corrupted-image message.
                String picPath = getPathFromUri(data.getData());

                /*
                only image files are accepted; the logo is resized
                to a size based on the screen width
                 */

                if (picPath.endsWith(".png") || picPath.endsWith(".PNG")
                        || picPath.endsWith(".JPEG") || picPath.endsWith(".jpeg")
                        || picPath.endsWith(".jpg") || picPath.endsWith(".JPG")
                        || picPath.endsWith(".bmp") || picPath.endsWith(".BMP")) {

                    final int ROTATION_90 = 90;
                    final int ROTATION_180 = 180;
                    final int ROTATION_270 = 270;
                    // If the Exif read fails, orientation stays undefined and the switch leaves
                    // the angle at 0.
                    int orientation = ExifInterface.ORIENTATION_UNDEFINED;
                    float rotationAngle = 0;

                    try {
                        ExifInterface exif = new ExifInterface(picPath);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // Only the three pure rotations are mapped; mirrored and normal orientations
                    // keep angle 0.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotationAngle = ROTATION_90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotationAngle = ROTATION_180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotationAngle = ROTATION_270;
                            break;
                    }

                    final BitmapFactory.Options options = new BitmapFactory.Options();

                    // Turn on the decode "just bounds" option.
                    // Nothing comes to Java heap but loaded outWidth/outHeight
                    // to check aspect ratio
                    options.inJustDecodeBounds = true;
                    // Decodes only the header, so outWidth and outHeight are filled without
                    // allocating pixels.
                    BitmapFactory.decodeFile(picPath, options);

                    // The longer side gets longerSide pixels and the shorter side keeps the ratio. For
                    // example, a 1200x800 image gives a ratio of 1.5, so with longerSide 400 the logo
                    // is 400x266. An 800x1200 image gives 266x400.
                    aspectRatio = (float) options.outWidth / (float) options.outHeight;

                    if (aspectRatio > 1) {
                        logoWidth = longerSide;
                        logoHeight = (int) (logoWidth / aspectRatio);
                    } else {
                        logoHeight = longerSide;
                        logoWidth = (int) (aspectRatio * logoHeight);
                    }

                    // Reads logoWidth and logoHeight, which were set just above; a null return
                    // means the file could not be opened.
                    pickedBitmap = loadScaledBitmap(picPath, rotationAngle);
                    logoBitmap = pickedBitmap;

                    /*
                    Clear the previous overlay views and show the touchable one's
                     */
                    if(logoBitmap!=null){
                    logoSelected = true;
                    // Removes any earlier overlay so only one LogoOverlayView exists in the
                    // container after each pick.
                    overlayContainer.removeAllViews();
                    pickerLayout.setVisibility(View.VISIBLE);
                    overlayContainer.setVisibility(View.VISIBLE);
                    logoOverlayView = new LogoOverlayView(getApplicationContext(),logoBitmap);
                    overlayContainer.addView(logoOverlayView);
                    optionsLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "pinch to zoom in or out on Image to set the size of logo..", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "Format not supported...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Supports jpg,png,bmp and jpeg images only...", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

                // Catches any failure in the block, including a null path from getPathFromUri.
                Toast.makeText(getApplicationContext(), "Corrupted image...", Toast.LENGTH_LONG).show();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Decodes fn at a power-of-two sample size, then scales it to exactly logoWidth by logoHeight
     * and rotates it. For a 1600x1200 image with a 400x300 target, the loop stops at 800 with
     * scaleFactor 2, the decode gives 800x600, both scale factors are 0.5 and the result is
     * 400x300 before rotation.
     */
    private Bitmap loadScaledBitmap(String fn, float rotationAngle) {

        Bitmap retVal = null;

        try {

            final BitmapFactory.Options options = new BitmapFactory.Options();

            // Turn on the decode "just bounds" option.
            // Nothing comes to Java heap but loaded outWidth/outHeight for scaling
            options.inJustDecodeBounds = true;
            // The first pass reads bounds only; a second stream is opened for the real decode
            // because this one has already been read.
            BitmapFactory.decodeStream(new FileInputStream(fn), null, options);

            // Calculate scaling factors
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int scaleFactor = 1;
            // Halves while half the width still exceeds the target, so the sampled image stays at
            // least logoWidth wide and the matrix only shrinks or slightly stretches it.
            while (outWidth / 2 > logoWidth) {
                outWidth /= 2;
                outHeight /= 2;
                scaleFactor *= 2;
            }

            options.inJustDecodeBounds = false;
            options.inDither = false;
            // The Android decoder honours only powers of two here, which is why the loop doubles
            // the factor.
            options.inSampleSize = scaleFactor;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Load scaled bitmap from file
            Bitmap scaledBitmap = BitmapFactory.decodeStream(new FileInputStream(fn), null, options);

            // Scale to required dimensions
            Matrix scalingMatrix = new Matrix();
            // The scale is measured against the halved dimensions computed in the loop, which
            // match the size the sampled decode produces.
            float scX = (float) logoWidth / (float) outWidth;
            float scY = (float) logoHeight / (float) outHeight;

            scalingMatrix.postScale(scX, scY);
            // The rotation is applied after scaling, so a 90 or 270 degree turn swaps the final
            // width and height.
            scalingMatrix.postRotate(rotationAngle);

            // Filtering is on to smooth the scaled result.
            retVal = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), scalingMatrix, true);

        } catch (FileNotFoundException fe) {

        }

        return retVal;
    }


    private void playVideo() {
        // The path is set again on each play, so playback restarts from the beginning.
        videoView.setVideoPath(videoPath);
        videoView.start();
    }



    /*
    class to set the duration of the video on which
    watermark will be applied
     */
    class DurationSelectListener implements DialogInterface.OnClickListener {

        /**
         * which is the clicked index, and str is that same array element, so each == test matches
         * by reference. Every choice from 45 seconds upward also shows the long-processing
         * warning, and "Original" takes the whole measured video length.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

            String str = durationOptions[which];

            if (str == durationOptions[0]) {
                durationSeconds = 15;

            }
            if (str == durationOptions[1]) {
                durationSeconds = 30;

            }

            if (str == durationOptions[2]) {
                showLongDurationWarning();
                durationSeconds = 45;
            }
            if (str == durationOptions[3]) {
                showLongDurationWarning();
                durationSeconds = 60;
            }

            if (str == durationOptions[4]) {
                showLongDurationWarning();
                durationSeconds = 120;
            }

            if (str == durationOptions[5]) {
                showLongDurationWarning();
                durationSeconds = 180;
            }

            if (str == durationOptions[6]) {
                showLongDurationWarning();
                // Can exceed the video only by truncation, and doInBackground clamps
                // durationSeconds to videoDuration before processing in any case.
                durationSeconds = videoDuration;
            }


        }

    }

    /**
     * Bound to the button labelled "cancel"; it restores the 15 second default whatever was
     * ticked.
     */
    class ResetDurationListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            durationSeconds = 15;
        }
    }

    /*
    Dialog to choose the duration of the video on which
    the watermark will be applied
     */
    protected Dialog showDurationDialog() {
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this);
        choiceDialog.setTitle("Select Video Duration");

        // -1 leaves no item checked, so the dialog never shows the current choice; a tap applies
        // immediately through DurationSelectListener.
        choiceDialog.setSingleChoiceItems(durationOptions, -1,
                new DurationSelectListener());

        choiceDialog.setPositiveButton("cancel", new ResetDurationListener());
        // The "ok" button only closes the dialog, because the selection has already been stored.
        choiceDialog.setNegativeButton("ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Create and show the alert dialog
        AlertDialog selectDialog = choiceDialog.create();
        selectDialog.show();

        return selectDialog;
    }


    /*
    Alert to show that selecting more than 15 seconds
    may take a couple of minutes to complete the process
     */
    public void showLongDurationWarning() {
        // Non-cancelable, so only the OK button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Alerttheme1);
        builder.setTitle("Warning");
        builder.setMessage("Selecting this duration may take several minutes to process..");
        builder.setCancelable(false);
        builder.setNeutralButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }





    class ProcessClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The checks run in order: a logo must be picked first, then a position tapped; only
            // then are the bitmaps tested.
            if (!logoSelected) {

                Toast.makeText(getApplicationContext(), "Please select the logo from the gallery first..", Toast.LENGTH_SHORT).show();

            } else if (!positionSelected) {

                Toast.makeText(getApplicationContext(), "please set the position of the logo.. ", Toast.LENGTH_SHORT).show();

            } else if ((logoBitmap != null) && (logoPreviewBitmap != null)) {

                // Writes overlay.png at the external storage root, the same path doInBackground
                // passes to addWatermark and onPostExecute later deletes. PNG is lossless, so the
                // quality argument has no effect.
                saveLogoPng("overlay",100,logoPreviewBitmap);

                // A fresh task is created on each click, because an AsyncTask instance can be
                // executed only once.
                VideoProcessTask videoProcessTask = new VideoProcessTask();
                videoProcessTask.execute();

            }
        }
    }

    /*
    Processes the video in the background
     */
    public class VideoProcessTask extends AsyncTask<String, Void, String> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Spinner shown on the UI thread before doInBackground starts and dismissed in
            // onPostExecute.
            pd = new ProgressDialog(Logo.this);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setTitle("Adding Logo");
            pd.setMessage("Please wait..");
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFD4D9D0")));
            pd.setIndeterminate(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(true);
            pd.show();

            // These flags keep the screen on and the activity showing during a long run, which can
            // take minutes for longer durations.
            Logo.this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            Logo.this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            Logo.this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            /*
            path to store the first frame of the output video
             */
            frameImagePath = rootDir + "/frame.png";

            // Clamps the requested length to the video, so a 60 second choice on a 40 second video
            // becomes 40.
            if (durationSeconds >= videoDuration) {

                durationSeconds = videoDuration;
            }

            try {
                // The rotation metadata key is available only from API 17, so older devices keep
                // the empty filter.
                if (sdkVersion < 17) {

                    videoProcessor.addWatermark(Logo.this,
                            videoPath, Environment.getExternalStorageDirectory() + "/overlay.png",
                            durationSeconds, transposeFilter, logoPosition, outputVideoPath);
                    videoProcessor.extractFrame(Logo.this, outputVideoPath, frameImagePath);

                } else {
                    // A null or non-numeric rotation makes parseInt throw, which the catch below
                    // turns into a null result.
                    String videoRotation = getVideoRotation(videoPath);
                    if (Integer.parseInt(videoRotation) == 90) {
                        // The transpose filter is chained once for 90, twice for 180 and three
                        // times for 270, matching the metadata rotation.
                        transposeFilter = "transpose=1";
                    } else if (Integer.parseInt(videoRotation) == 180) {
                        transposeFilter = "transpose=2,transpose=2";
                    } else if (Integer.parseInt(videoRotation) == 270) {
                        transposeFilter = "transpose=1,transpose=1,transpose=1";
                    }

                }

                // The watermark is rendered first and the frame is then taken from the finished
                // output, so extractFrame depends on addWatermark having written outputVideoPath.
                videoProcessor.addWatermark(Logo.this,
                        videoPath, Environment.getExternalStorageDirectory() + "/overlay.png",
                        durationSeconds, transposeFilter, logoPosition, outputVideoPath);
                videoProcessor.extractFrame(Logo.this, outputVideoPath, frameImagePath);
            } catch (Exception e) {
                // A failed run returns no path, so the caller keeps its video.
                return null;
            }


            return outputVideoPath;
        }




        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before any result handling, on success and failure alike.
            pd.dismiss();

            // Removes the temporary overlay, then scans its path so that ScanDeleteListener can
            // drop any media store entry for it.
            File f = new File(Environment.getExternalStorageDirectory() + "/overlay.png");
            if (f.exists()) {
                f.delete();
                scanFileAndDelete(Environment.getExternalStorageDirectory() + "/overlay.png", true);
            }
            // On failure the caller receives RESULT_CANCELED with no extras.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Opps!! something went wrong,  please try again..", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // Asks the media scanner to index the new video so that galleries can find it.
            scanMediaFile(result);

            Intent i = new Intent();
            // The caller reads the output under "finalVideo" and its first frame under
            // "firstFrame".
            i.putExtra("finalVideo",result);
            i.putExtra("firstFrame",frameImagePath);
            setResult(RESULT_OK,i);
            finish();
            super.onPostExecute(result);
        }


    }

    /*
    get the path of logo image from the Uri
     */
    private String getPathFromUri(Uri selectedVideoUri) {
        // Reads the DATA column of the first row returned for the picked item, which for a gallery
        // image is its file path.
        Cursor cursor = getContentResolver().query(selectedVideoUri, null, null, null, null);
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
    }


    class PickImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Hides the video, the play button and all position previews, and shows the picker
            // frame with the first frame as its background, so the logo is later placed over the
            // video's frame.
            previewCenter.setVisibility(View.INVISIBLE);
            previewTopRight.setVisibility(View.INVISIBLE);
            previewTopLeft.setVisibility(View.INVISIBLE);
            previewBottomRight.setVisibility(View.INVISIBLE);
            previewBottomLeft.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            thumbnailView.setVisibility(View.GONE);
            pickerLayout.setVisibility(View.VISIBLE);
            backgroundFrame.setBackgroundDrawable(backgroundDrawable);

            // go to gallery to pic image
            Intent intent = new Intent();
            // The chosen image comes back through onActivityResult with pickRequestCode.
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, pickRequestCode);

        }
    }


    class SettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            showDurationDialog();

        }
    }


    class PositionListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {

            // Does nothing until a logo exists, so positionSelected can only become true after a
            // successful pick.
            if (logoBitmap != null) {
                positionSelected = true;

                positionIndex++;
                // A new snapshot is taken on every tap, so size or opacity changes made before a
                // tap are captured in the overlay that gets saved.
                logoPreviewBitmap = logoOverlayView.getBitmap();

                // The interactive overlay is hidden while the static snapshot is shown in the
                // chosen preview view.
                overlayContainer.setVisibility(View.INVISIBLE);


                if (positionIndex == 1) {
                    previewTopRight.setVisibility(View.INVISIBLE);
                    previewTopLeft.setVisibility(View.INVISIBLE);
                    previewBottomLeft.setVisibility(View.INVISIBLE);
                    previewBottomRight.setVisibility(View.INVISIBLE);
                    previewCenter.setImageBitmap(logoPreviewBitmap);
                    previewCenter.setVisibility(View.VISIBLE);
                    overlayContainer.setVisibility(View.INVISIBLE);
                    logoPosition = "center";

                } else if (positionIndex == 2) {
                    previewCenter.setVisibility(View.INVISIBLE);
                    previewTopLeft.setVisibility(View.INVISIBLE);
                    previewBottomLeft.setVisibility(View.INVISIBLE);
                    previewBottomRight.setVisibility(View.INVISIBLE);
                    previewTopRight.setVisibility(View.VISIBLE);
                    previewTopRight.setImageBitmap(logoPreviewBitmap);
                    logoPosition = "topRight";
                } else if (positionIndex == 3) {
                    previewCenter.setVisibility(View.INVISIBLE);
                    previewTopRight.setVisibility(View.INVISIBLE);
                    previewBottomLeft.setVisibility(View.INVISIBLE);
                    previewBottomRight.setVisibility(View.INVISIBLE);
                    previewTopLeft.setVisibility(View.VISIBLE);
                    previewTopLeft.setImageBitmap(logoPreviewBitmap);
                    logoPosition = "topLeft";
                } else if (positionIndex == 4) {
                    previewCenter.setVisibility(View.INVISIBLE);
                    previewTopRight.setVisibility(View.INVISIBLE);
                    previewTopLeft.setVisibility(View.INVISIBLE);
                    previewBottomRight.setVisibility(View.INVISIBLE);
                    previewBottomLeft.setVisibility(View.VISIBLE);
                    previewBottomLeft.setImageBitmap(logoPreviewBitmap);
                    logoPosition = "bottomLeft";
                } else if (positionIndex == 5) {
                    previewCenter.setVisibility(View.INVISIBLE);
                    previewTopRight.setVisibility(View.INVISIBLE);
                    previewTopLeft.setVisibility(View.INVISIBLE);
                    previewBottomLeft.setVisibility(View.INVISIBLE);
                    previewBottomRight.setVisibility(View.VISIBLE);
                    previewBottomRight.setImageBitmap(logoPreviewBitmap);
                    logoPosition = "bottomRight";
                    // After bottomRight the counter wraps so the next tap starts again at center.
                    positionIndex = 0;
                }
            }
        }
    }


    class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Swaps the thumbnail for the playing video; PlaybackCompletionListener swaps them
            // back when playback ends.
            playVideo();
            playButton.setVisibility(View.INVISIBLE);
            thumbnailView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Returns the rotation metadata string, for example "90", or whatever the retriever reports;
     * the caller parses it.
     */
    private String getVideoRotation(String path) throws IOException {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        Log.i("video ratation >>>>>>>>", rotation);
        mmr.release();

        return rotation;

    }


    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Restores the still thumbnail and the play button after playback finishes.
            videoView.setVisibility(View.INVISIBLE);
            thumbnailView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);

        }
    }

    /*
    Adjust the transparency of the logo as the user
    moves the seek bar
     */
    class OpacityListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }

        /**
         * Alpha is progress plus 50, capped at 255: progress 100 gives 150, and progress 230 gives
         * 280, capped to 255. The floor of 50 keeps the logo visible at progress 0.
         */
        @Override
        public void onProgressChanged(SeekBar arg0, int progress,
                                      boolean fromUser) {
            if (logoBitmap != null) {
                int ap = 50 + progress;
                if (ap > 255) {
                    ap = 255;
                }

                // Always derived from logoBitmap rather than the previous adjusted bitmap, so
                // repeated moves do not compound the fading.
                adjustedLogoBitmap = withAlpha(logoBitmap, ap);
                logoOverlayView.setBitmap(adjustedLogoBitmap);

                /*
                clear the previous view and reload the new view into the container
                */
                overlayContainer.removeAllViews();
                overlayContainer.addView(logoOverlayView);
            }

        }
    }


    /*
    Watermark alert for short description about the option available for setting
    the duration of the output video
     */
    public void showStartupAlert(){
        // Non-cancelable, so the user must press the button to continue.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this,R.style.Alerttheme);
        dialog.setIcon(R.drawable.ic_action_alerts_and_states_warning);
        dialog.setTitle("*Alert");
        dialog.setMessage("By default app will apply watermark on 15 seconds video of the total video duration.Tap on settings icon to set the duration of the video");
        dialog.setCancelable(false);
        dialog.setNeutralButton("Got It!!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }


    /*
    save the logo png image to the sdcard with the given name parameter
     */
    public boolean saveLogoPng(String compressedImageName,int quality,Bitmap bitmapImage) {
        // Writes the bitmap as name plus ".png" at the external storage root; "overlay" matches
        // the path used by VideoProcessTask.
        String destinationPath = Environment.getExternalStorageDirectory().toString();
        File destinationDirectory = new File(destinationPath);
        destinationDirectory.mkdirs();
        String path = destinationPath;
        FileOutputStream out = null;
        File imageFile = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            imageFile = new File(path,compressedImageName+".png");
            // Any earlier file with this name is deleted before the new stream is opened.
            if(imageFile.exists()){
                imageFile.delete();
            }else{
                imageFile = new File(path,compressedImageName+".png");
            }
            out = new FileOutputStream(imageFile);
            BufferedOutputStream bos = new BufferedOutputStream(out);

            try
            {
                // A null bitmap throws here and is swallowed, leaving an empty file behind.
                bitmapImage.compress(Bitmap.CompressFormat.PNG,quality, bos);
                bos.flush();
            }
            catch(NullPointerException npe){

            }
            bos.close();
            String[] tempPath = {imageFile.toString()};

            // Registers the written file with the media scanner; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(this, tempPath, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
            // Runs only when writing succeeded, since the catches below skip it.
            recycleCachedBitmap();
        } catch (FileNotFoundException e) {
        }
        catch(IOException e){
        }
        // Returns true on every path, so the result carries no success information.
        return true;
    }


    /*
    release the cached bitmap
     */
    private void recycleCachedBitmap() {
        // Acts only when cachedBitmap is set: it drops the reference, clears the overlay
        // container's caches and requests a garbage collection.
        if (cachedBitmap != null) {
            cachedBitmap = null;
            overlayContainer.clearDisappearingChildren();
            overlayContainer.destroyDrawingCache();
            System.gc();
        }
    }


    private void scanMediaFile(String path) {
        // Broadcasts a scan request for one file, so the output video appears in media queries.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        intent.setData(contentUri);
        sendBroadcast(intent);
    }

    //======================================================================
    // scanFileAndDelete
    //======================================================================
    private void scanFileAndDelete(String path, final boolean delete) {
        // Scans the path and lets ScanDeleteListener remove the resulting media entry when delete
        // is true; any exception from starting the scan is only printed.
        try {
            MediaScannerConnection.scanFile(this,
                    new String[]{path},
                    null,
                    new ScanDeleteListener(delete));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    class ScanDeleteListener implements MediaScannerConnection.OnScanCompletedListener {
        private final boolean deleteAfterScan;

        ScanDeleteListener(boolean deleteAfterScan) {
            this.deleteAfterScan = deleteAfterScan;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The scanner reports a null uri when it indexed nothing, so in that case there is no
            // entry to delete.
            if (deleteAfterScan && uri != null)
                getContentResolver().delete(uri, null, null);
        }
    }


}
