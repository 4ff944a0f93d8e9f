/*
 * Lets the user type one line of text over a chosen video, style it, choose one of five placements
 * and burn it into the video as an image watermark. onCreate takes the video path from the
 * launching intent or opens the gallery picker, and onActivityResult fills the same fields when
 * the picker returns. The listener classes share the activity's fields for font, color, size,
 * opacity, position and duration. createTextBitmap reads those fields to draw the text onto a
 * transparent bitmap, saveWatermarkImage writes it as a PNG, and WatermarkTask hands that PNG to
 * FfmpegProcessor off the UI thread. The finished video path and a frame path go back to the
 * caller as the activity result, and only after the done button has set textEnabled.
 */
package go.great.app.videowatermarklogo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.FfmpegProcessor;

/**
 * One instance handles one export: outputVideoPath is fixed when the instance is created, and
 * finish() is called once WatermarkTask ends, whether or not it succeeded.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)

public class Text extends Activity implements OnCompletionListener {

    private VideoView videoView;
    /**
     * Gates the play button and the duration dialog; it is set together with videoLoaded, which
     * gates text mode and applying.
     */
    private Boolean hasVideo = false;
    private String videoPath;
    private Button playButton;
    private String initialVideoPath;
    private EditText textInput;
    private Typeface currentTypeface;
    /**
     * Size chosen in the font-size dialog, one of 10, 15, 20, 25, 30 or 50; the EditTexts use it
     * as sp directly, while createTextBitmap maps it to a larger pixel size.
     */
    private int fontSize = 10;
    /**
     * Alpha 0–255 for the drawn text, copied from opacitySeekBar only once the user moves the bar;
     * until then it stays 100 even though the bar shows 30.
     */
    private int opacity = 100;
    /**
     * Kept as a name rather than a color int so createTextBitmap can map it back to a Color
     * constant; any name it does not recognise falls back to white there.
     */
    private String fontColorName = "WHITE";
    private int unusedCounter = 0;
    private ImageButton addTextButton;
    /**
     * The four corner EditTexts mirror textInput's text and styling so the preview shows where the
     * text will land; while editing, only one of the five is visible at a time.
     */
    private EditText topRightText;
    private EditText topLeftText;
    private EditText bottomRightText;
    private EditText bottomLeftText;
    private SeekBar opacitySeekBar;
    private ImageView positionButton;
    /**
     * Step in the position cycle driven by positionButton: 0 shows top-right next, then top-left,
     * bottom-left and bottom-right, and 4 returns to center and resets to 0.
     */
    private int positionIndex = 0;
    private ImageButton applyButton;
    private RelativeLayout videoContainer;
    /**
     * Armed by the done button and disarmed by reset and after every apply tap, so ApplyListener
     * exports only after the user has confirmed the text with done.
     */
    private Boolean textEnabled = false;
    private ImageView resetButton;
    private ImageView previewImage;
    private ImageView doneButton;
    private ImageView colorButton;
    private ImageView fontButton;
    private ImageView fontSizeButton;
    private TableLayout mainToolbar;
    private TableLayout textToolbar;
    private TableLayout opacityToolbar;
    private Context context;
    private Drawable backgroundDrawable;
    private ImageButton durationButton;
    /**
     * Seconds of video to watermark, set from the duration dialog; WatermarkTask lowers it to
     * videoDuration when the clip is shorter.
     */
    int durationSeconds = 15;
    /**
     * Labels for showDurationDialog, whose handler maps each index to seconds, so reordering this
     * array changes which duration each label gives.
     */
    String[] durations = {"15sec", "30sec", "45sec", "1min", "2min", "3min", "Original"};

    /**
     * The same file that saveWatermarkImage writes and finishProcessing deletes; it is passed to
     * the task as the watermark image.
     */
    private String watermarkImagePath = Environment.
            getExternalStorageDirectory() + "/Watermark/Watermarkimage.png";

    /**
     * Built once per instance, so the timestamp in the name comes from creation time and every
     * export from this instance writes to the same file.
     */
    private String outputVideoPath = Environment.
            getExternalStorageDirectory() + "/Watermark/videoWithText" + System.currentTimeMillis() + ".mp4";

    private FfmpegProcessor processor;

    /**
     * ffmpeg video filter chain chosen from the rotation metadata, for example "transpose=1" for
     * 90 degrees; it is left unchanged when the rotation is none of 90, 180 or 270.
     */
    String filterArgs = "";
    /**
     * Set by the background task to frame.png inside watermarkDir and returned to the caller as
     * the firstFrame extra.
     */
    String frameImagePath;
    private Boolean videoLoaded = false;
    Bitmap thumbnail;
    int sdkVersion;
    private int screenWidth;
    File watermarkDir;
    /**
     * Whole seconds, derived from the millisecond duration metadata by integer division, so 65432
     * ms becomes 65.
     */
    private int videoDuration;
    String firstFramePath;

    /**
     * Raw rotation metadata string, such as "90", read only on API 17 and above.
     */
    String videoRotation;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags keep the editor visible over the lock screen and stop the screen turning off
        // during a long export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_text);
        // Must be read before bindViews, which sizes the video container and the preview to a
        // square of this width; a zero here would collapse both.
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        bindViews();
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        // mkdir creates only the last folder, so the external storage root must already exist.
        this.watermarkDir = new File(Environment.getExternalStorageDirectory() + "/Watermark/");
        if (!watermarkDir.exists()) {
            watermarkDir.mkdir();
        }
        context = this;
        // The processor is initialised with this context before any task can call it.
        processor = new FfmpegProcessor();
        processor.initialize(context);
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        playButton.setVisibility(View.VISIBLE);
        showInfoAlert();
        Intent intent = getIntent();
        // A caller may pass a ready video path, and optionally a first frame to use as the
        // background; without a path the gallery picker opens and onActivityResult takes over.
        if (intent.getStringExtra("videoPath") != null) {
            this.initialVideoPath = intent.getStringExtra("videoPath");
            this.firstFramePath = intent.getStringExtra("firstFrame");
            this.hasVideo = true;
            this.videoLoaded = true;
            this.videoPath = this.initialVideoPath;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this.videoPath);
            if (this.firstFramePath != null) {
                // A frame supplied by the caller is decoded directly; otherwise a mini thumbnail
                // is generated from the video itself.
                this.thumbnail = BitmapFactory.decodeFile(this.firstFramePath);
            } else {
                this.thumbnail = ThumbnailUtils.createVideoThumbnail(this.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            }
            this.backgroundDrawable = new BitmapDrawable(getResources(), this.thumbnail);
            // The thumbnail stays as the VideoView background until playback starts, when
            // PlayListener makes the background transparent.
            this.videoView.setBackgroundDrawable(this.backgroundDrawable);
            // Duration metadata is a millisecond string, and dividing by 1000 truncates, so a
            // 15999 ms clip counts as 15 seconds.
            this.videoDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            // release() declares IOException on newer SDKs.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            pickVideo();
        }
        this.applyButton.setOnClickListener(new ApplyListener());
        this.videoView.setOnClickListener(new VideoTouchListener());
        this.videoView.setOnErrorListener(new VideoErrorListener());
        this.playButton.setOnClickListener(new PlayListener());
        this.fontSizeButton.setOnClickListener(new FontSizePickListener());
        this.colorButton.setOnClickListener(new ColorPickListener());
        this.fontButton.setOnClickListener(new FontPickListener());
        this.addTextButton.setOnClickListener(new TextModeListener());
        this.resetButton.setOnClickListener(new ResetListener());
        // Done leaves the text fields visible but read-only, re-enables taps on the video and arms
        // textEnabled for ApplyListener.
        this.doneButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                Text.this.mainToolbar.setVisibility(View.VISIBLE);
                Text.this.textToolbar.setVisibility(View.INVISIBLE);
                Text.this.opacityToolbar.setVisibility(View.INVISIBLE);
                Text.this.textInput.clearFocus();
                Text.this.textInput.setEnabled(false);
                Text.this.topRightText.clearFocus();
                Text.this.topRightText.setEnabled(false);
                Text.this.topLeftText.clearFocus();
                Text.this.topLeftText.setEnabled(false);
                Text.this.bottomRightText.clearFocus();
                Text.this.bottomRightText.setEnabled(false);
                Text.this.bottomLeftText.clearFocus();
                Text.this.bottomLeftText.setEnabled(false);
                Text.this.videoView.setEnabled(true);
                Text.this.textEnabled = true;
            }
        });
        // Each tap shows exactly one of the five EditTexts and records the matching positionName,
        // which both createTextBitmap and the processor read; the order runs center, top-right,
        // top-left, bottom-left, bottom-right, then back to center.
        this.positionButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Text.this.positionIndex == 0) {
                    Text.this.textInput.setVisibility(View.INVISIBLE);
                    Text.this.topRightText.setVisibility(View.VISIBLE);
                    Text.this.topLeftText.setVisibility(View.INVISIBLE);
                    Text.this.bottomRightText.setVisibility(View.INVISIBLE);
                    Text.this.bottomLeftText.setVisibility(View.INVISIBLE);
                    Text.this.positionIndex = Text.this.positionIndex + 1;
                    Text.this.positionName = "top-right";
                } else if (Text.this.positionIndex == 1) {
                    Text.this.textInput.setVisibility(View.INVISIBLE);
                    Text.this.topRightText.setVisibility(View.INVISIBLE);
                    Text.this.topLeftText.setVisibility(View.VISIBLE);
                    Text.this.bottomRightText.setVisibility(View.INVISIBLE);
                    Text.this.bottomLeftText.setVisibility(View.INVISIBLE);
                    Text.this.positionIndex = Text.this.positionIndex + 1;
                    Text.this.positionName = "top-left";
                } else if (Text.this.positionIndex == 2) {
                    Text.this.textInput.setVisibility(View.INVISIBLE);
                    Text.this.topRightText.setVisibility(View.INVISIBLE);
                    Text.this.topLeftText.setVisibility(View.INVISIBLE);
                    Text.this.bottomRightText.setVisibility(View.INVISIBLE);
                    Text.this.bottomLeftText.setVisibility(View.VISIBLE);
                    Text.this.positionIndex = Text.this.positionIndex + 1;
                    Text.this.positionName = "bottom-left";
                } else if (Text.this.positionIndex == 3) {
                    Text.this.textInput.setVisibility(View.INVISIBLE);
                    Text.this.topRightText.setVisibility(View.INVISIBLE);
                    Text.this.topLeftText.setVisibility(View.INVISIBLE);
                    Text.this.bottomRightText.setVisibility(View.VISIBLE);
                    Text.this.bottomLeftText.setVisibility(View.INVISIBLE);
                    Text.this.positionIndex = Text.this.positionIndex + 1;
                    Text.this.positionName = "bottom-right";
                } else if (Text.this.positionIndex == 4) {
                    Text.this.textInput.setVisibility(View.VISIBLE);
                    Text.this.topRightText.setVisibility(View.INVISIBLE);
                    Text.this.topLeftText.setVisibility(View.INVISIBLE);
                    Text.this.bottomRightText.setVisibility(View.INVISIBLE);
                    Text.this.bottomLeftText.setVisibility(View.INVISIBLE);
                    Text.this.positionIndex = 0;
                    Text.this.positionName = "center";
                }
            }
        });
        // Every edit in the center field is copied to the four corner fields, so whichever one is
        // visible shows the same text; edits typed into a corner field are not copied back, and
        // only textInput's text is drawn on export.
        this.textInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Text.this.syncTextToFields(Text.this.textInput.getText());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Text.this.textInput.getText();
            }
        });

        // The duration dialog's Original choice needs videoDuration, so the dialog is refused
        // until a video is loaded.
        this.durationButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (hasVideo) {
                    Text.this.showDurationDialog();
                } else {
                    Toast.makeText(Text.this.context, "Please select a video before setting duration..", Toast.LENGTH_LONG).show();
                }
            }
        });

        // bindViews sets the bar's range to 0–255, matching Paint alpha, so its progress is stored
        // unchanged; createTextBitmap raises values below 30 to 30.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int pval, boolean changed) {
                Text.this.opacity = pval;
            }
        });
    }
    /**
     * Picking an item only stores the seconds and does not close the dialog; the buttons close it.
     * Picking 45 seconds or more also shows showLongDurationWarning on top. The dialog is already
     * showing when it is returned.
     */
    protected Dialog showDurationDialog() {
        Builder dialogBuilder = new Builder(this);
        dialogBuilder.setTitle("Select Video Duration");
        dialogBuilder.setSingleChoiceItems(this.durations, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int i) {
                String item = Text.this.durations[i];
                // item comes from the same array, so the reference comparison matches exactly the
                // tapped index and only one branch fires.
                if (item == Text.this.durations[0]) {
                    Text.this.durationSeconds = 15;
                }
                if (item == Text.this.durations[1]) {
                    Text.this.durationSeconds = 30;
                }
                if (item == Text.this.durations[2]) {
                    // The warning appears for every choice of 45 seconds or longer, including
                    // Original, however short the clip itself is.
                    Text.this.showLongDurationWarning();
                    Text.this.durationSeconds = 45;
                }
                if (item == Text.this.durations[3]) {
                    Text.this.showLongDurationWarning();
                    Text.this.durationSeconds = 60;
                }
                if (item == Text.this.durations[4]) {
                    Text.this.showLongDurationWarning();
                    Text.this.durationSeconds = 120;
                }
                if (item == Text.this.durations[5]) {
                    Text.this.showLongDurationWarning();
                    Text.this.durationSeconds = 180;
                }
                // Original uses the whole clip length, for example 212 seconds for a clip lasting
                // 3 minutes 32 seconds.
                if (item == Text.this.durations[6]) {
                    Text.this.showLongDurationWarning();
                    Text.this.durationSeconds = Text.this.videoDuration;
                }
            }
        });
        // The positive button, labelled cancel, puts durationSeconds back to the 15-second
        // default; the negative button, labelled ok, keeps whatever was picked.
        dialogBuilder.setPositiveButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Text.this.durationSeconds = 15;
            }
        });
        dialogBuilder.setNegativeButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        return dialog;
    }

    public void showLongDurationWarning() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.Alerttheme1);
        adb.setTitle("Warning");
        adb.setMessage("Selecting this duration may take several minutes to process..");
        adb.setCancelable(false);
        adb.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        adb.create().show();
    }

    /**
     * Looks up every view once and sends the VideoView's completion callback to this activity; it
     * relies on onCreate having set screenWidth first.
     */
    public void bindViews() {
        addTextButton = (ImageButton) findViewById(R.id.text);
        applyButton = (ImageButton) findViewById(R.id.next1);
        playButton = (Button) findViewById(R.id.play);
        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setOnCompletionListener(this);
        mainToolbar = (TableLayout) findViewById(R.id.mainToolbar);
        textToolbar = (TableLayout) findViewById(R.id.textToolbar);
        resetButton = (ImageView) findViewById(R.id.resetButton);
        doneButton = (ImageView) findViewById(R.id.doneButton);
        fontButton = (ImageView) findViewById(R.id.fonts);
        colorButton = (ImageView) findViewById(R.id.color);
        fontSizeButton = (ImageView) findViewById(R.id.fontSize);
        durationButton = (ImageButton) findViewById(R.id.duration);
        textInput = (EditText) findViewById(R.id.inputText);
        topRightText = (EditText) findViewById(R.id.top_right);
        topLeftText = (EditText) findViewById(R.id.top_left);
        bottomRightText = (EditText) findViewById(R.id.bottom_right);
        bottomLeftText = (EditText) findViewById(R.id.bottom_left);
        opacitySeekBar = (SeekBar) findViewById(R.id.opacity);
        // The progress is set while the default maximum of 100 is still in force; 30 fits either
        // way, and because the listener is attached later in onCreate, this does not change
        // opacity.
        opacitySeekBar.setProgress(30);
        opacitySeekBar.setMax(255);
        opacityToolbar = (TableLayout) findViewById(R.id.opacityToolbar);
        positionButton = (ImageView) findViewById(R.id.position);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        videoContainer = (RelativeLayout) findViewById(R.id.video_container);
        //set 1:1 square size for video container and preview image 
        videoContainer.getLayoutParams().width = screenWidth;
        videoContainer.getLayoutParams().height = screenWidth;
        previewImage.getLayoutParams().width = screenWidth;
        previewImage.getLayoutParams().height = screenWidth;
    }

    /**
     * Leaves text mode: clears the center text, which through the text watcher also clears the
     * corner fields, hides all five fields and disarms apply. positionIndex and positionName are
     * kept, so the next export still uses the last chosen placement.
     */
    class ResetListener implements OnClickListener {
        ResetListener() {
        }

        public void onClick(View v) {
            Text.this.mainToolbar.setVisibility(View.VISIBLE);
            Text.this.textToolbar.setVisibility(View.INVISIBLE);
            Text.this.opacityToolbar.setVisibility(View.INVISIBLE);
            Text.this.textInput.clearFocus();
            Text.this.textInput.getText().clear();
            Text.this.textInput.setEnabled(false);
            Text.this.textInput.setVisibility(View.INVISIBLE);
            Text.this.topRightText.clearFocus();
            Text.this.topRightText.setEnabled(false);
            Text.this.topRightText.setVisibility(View.INVISIBLE);
            Text.this.topLeftText.clearFocus();
            Text.this.topLeftText.setEnabled(false);
            Text.this.topLeftText.setVisibility(View.INVISIBLE);
            Text.this.bottomRightText.clearFocus();
            Text.this.bottomRightText.setEnabled(false);
            Text.this.bottomRightText.setVisibility(View.INVISIBLE);
            Text.this.bottomLeftText.clearFocus();
            Text.this.bottomLeftText.setEnabled(false);
            Text.this.bottomLeftText.setVisibility(View.INVISIBLE);
            Text.this.videoView.setEnabled(true);
            Text.this.textEnabled = false;
        }
    }

    /**
     * Enters text mode only once a video is loaded: it pauses playback, hides the main toolbar and
     * shows the text and opacity toolbars. Each field gets half the VideoView's current width, so
     * a 720 px wide view gives 360 px fields.
     */
    class TextModeListener implements OnClickListener {
        TextModeListener() {
        }

        public void onClick(View v) {
            if (Text.this.videoLoaded) {
                Text.this.mainToolbar.setVisibility(View.GONE);
                Text.this.textToolbar.setVisibility(View.VISIBLE);
                Text.this.opacityToolbar.setVisibility(View.VISIBLE);
                Text.this.videoView.pause();
                Text.this.textInput.setVisibility(View.VISIBLE);
                Text.this.playButton.setVisibility(View.INVISIBLE);
                int width = Text.this.videoView.getWidth();
                Text.this.textInput.setWidth(width / 2);
                Text.this.topRightText.setWidth(width / 2);
                Text.this.topLeftText.setWidth(width / 2);
                Text.this.bottomRightText.setWidth(width / 2);
                Text.this.bottomLeftText.setWidth(width / 2);
                Text.this.textInput.setEnabled(true);
                Text.this.topRightText.setEnabled(true);
                Text.this.topLeftText.setEnabled(true);
                Text.this.bottomRightText.setEnabled(true);
                Text.this.bottomLeftText.setEnabled(true);
                // Only the center field starts visible; the position cycle is not reset, so the
                // next tap on the position button continues from the stored positionIndex.
                Text.this.topRightText.setVisibility(View.INVISIBLE);
                Text.this.topLeftText.setVisibility(View.INVISIBLE);
                Text.this.bottomRightText.setVisibility(View.INVISIBLE);
                Text.this.bottomLeftText.setVisibility(View.INVISIBLE);
                // A disabled VideoView does not fire its click listener, so VideoTouchListener
                // cannot restart playback while text is being edited.
                Text.this.videoView.setEnabled(false);
                return;
            }
            Toast.makeText(Text.this, "Please select a video before adding text.", Toast.LENGTH_SHORT).show();
        }
    }

    class FontPickListener implements OnClickListener {
        FontPickListener() {
        }

        public void onClick(View v) {
            // The order of these names must match the index branches in FontAdapter.getView, which
            // previews each entry in its own font, and each name must match a file under fonts/ in
            // the assets.
            final String[] fontNames = new String[]{"GearedSlab", "Oswald_Regular", "DroidSans", "DroidSansMono", "DroidSans-Bold", "DroidSerif", "DroidSerif-Bold", "DroidSerif-Italic", "DroidSerif-BoldItalic", "Titania", "Shardee", "RitzFLF", "MoulinRougeFLF"};
            Builder builder = new Builder(Text.this);
            builder.setTitle("Pick a font style");
            // The same array goes to the adapter for display and to FontSelectListener for lookup,
            // so a tapped index maps back to the same name.
            builder.setAdapter(new FontAdapter(Text.this, R.layout.font_item_template, fontNames), new FontSelectListener(fontNames));
            builder.show();
        }

        class FontSelectListener implements DialogInterface.OnClickListener {
            private final String[] fontNames;

            FontSelectListener(String[] fontNames) {
                this.fontNames = fontNames;
            }

            public void onClick(DialogInterface dialog, int item) {
                // The == test matches because the array entries and these literals are the same
                // interned constants; a name built at runtime would match no branch and leave the
                // typeface unchanged.
                if (this.fontNames[item] ==  "GearedSlab") {
                    // The chosen typeface is kept in currentTypeface so that createTextBitmap
                    // draws with it, and all five fields receive it so the preview matches.
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/GearedSlab.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "Oswald_Regular") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/Oswald_Regular.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "DroidSans") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSans.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "DroidSansMono") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSansMono.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "DroidSans-Bold") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSans-Bold.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "DroidSerif") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSerif.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "DroidSerif-Bold") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSerif-Bold.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "DroidSerif-Italic") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSerif-Italic.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "DroidSerif-BoldItalic") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSerif-BoldItalic.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "Titania") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/Titania.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "Shardee") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/Shardee.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "RitzFLF") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/RitzFLF.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                } else if (this.fontNames[item] ==  "MoulinRougeFLF") {
                    Text.this.currentTypeface = Typeface.createFromAsset(Text.this.getAssets(), "fonts/MoulinRougeFLF.ttf");
                    Text.this.textInput.setTypeface(Text.this.currentTypeface);
                    Text.this.topRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.topLeftText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomRightText.setTypeface(Text.this.currentTypeface);
                    Text.this.bottomLeftText.setTypeface(Text.this.currentTypeface);
                }
            }
        }

    }

    class ColorPickListener implements OnClickListener {
        ColorPickListener() {
        }

        public void onClick(View v) {
            // colorValues serves both as the labels and as the names ColorAdapter passes to
            // Color.parseColor, so every entry must be a color name that parseColor accepts.
            final String[] colorValues = new String[]{"RED", "GREEN", "BLUE", "BLACK", "YELLOW", "MAGENTA", "WHITE", "CYAN", "GRAY"};
            ListAdapter adapter = new ColorAdapter(Text.this, R.layout.font_item_template, new String[]{"RED", "GREEN", "BLUE", "BLACK", "YELLOW", "MAGENTA", "WHITE", "CYAN", "GRAY"}, colorValues);
            Builder builder = new Builder(Text.this);
            builder.setTitle("Pick a font color");
            builder.setAdapter(adapter, new ColorSelectListener(colorValues));
            builder.show();
        }

        class ColorSelectListener implements DialogInterface.OnClickListener {
            private final String[] colorNames;

            ColorSelectListener(String[] colorNames) {
                this.colorNames = colorNames;
            }

            /**
             * Stores the name for createTextBitmap and tints all five fields; as in the font
             * dialog, matching uses reference equality against interned literals.
             */
            public void onClick(DialogInterface dialog, int item) {
                if (this.colorNames[item] == "RED") {
                    Text.this.fontColorName = "RED";
                    Text.this.textInput.setTextColor(Color.RED);
                    Text.this.topRightText.setTextColor(Color.RED);
                    Text.this.topLeftText.setTextColor(Color.RED);
                    Text.this.bottomRightText.setTextColor(Color.RED);
                    Text.this.bottomLeftText.setTextColor(Color.RED);
                } else if (this.colorNames[item] == "GREEN") {
                    Text.this.fontColorName = "GREEN";
                    Text.this.textInput.setTextColor(Color.GREEN);
                    Text.this.topRightText.setTextColor(Color.GREEN);
                    Text.this.topLeftText.setTextColor(Color.GREEN);
                    Text.this.bottomRightText.setTextColor(Color.GREEN);
                    Text.this.bottomLeftText.setTextColor(Color.GREEN);
                } else if (this.colorNames[item] == "BLUE") {
                    Text.this.fontColorName = "BLUE";
                    Text.this.textInput.setTextColor(Color.BLUE);
                    Text.this.topRightText.setTextColor(Color.BLUE);
                    Text.this.topLeftText.setTextColor(Color.BLUE);
                    Text.this.bottomRightText.setTextColor(Color.BLUE);
                    Text.this.bottomLeftText.setTextColor(Color.BLUE);
                } else if (this.colorNames[item] == "BLACK") {
                    Text.this.fontColorName = "BLACK";
                    Text.this.textInput.setTextColor(Color.BLACK);
                    Text.this.topRightText.setTextColor(Color.BLACK);
                    Text.this.topLeftText.setTextColor(Color.BLACK);
                    Text.this.bottomRightText.setTextColor(Color.BLACK);
                    Text.this.bottomLeftText.setTextColor(Color.BLACK);
                } else if (this.colorNames[item] == "YELLOW") {
                    Text.this.fontColorName = "YELLOW";
                    Text.this.textInput.setTextColor(Color.YELLOW);
                    Text.this.topRightText.setTextColor(Color.YELLOW);
                    Text.this.topLeftText.setTextColor(Color.YELLOW);
                    Text.this.bottomRightText.setTextColor(Color.YELLOW);
                    Text.this.bottomLeftText.setTextColor(Color.YELLOW);
                } else if (this.colorNames[item] == "MAGENTA") {
                    Text.this.fontColorName = "MAGENTA";
                    Text.this.textInput.setTextColor(Color.MAGENTA);
                    Text.this.topRightText.setTextColor(Color.MAGENTA);
                    Text.this.topLeftText.setTextColor(Color.MAGENTA);
                    Text.this.bottomRightText.setTextColor(Color.MAGENTA);
                    Text.this.bottomLeftText.setTextColor(Color.MAGENTA);
                } else if (this.colorNames[item] == "WHITE") {
                    Text.this.fontColorName = "WHITE";
                    Text.this.textInput.setTextColor(Color.WHITE);
                    Text.this.topRightText.setTextColor(Color.WHITE);
                    Text.this.topLeftText.setTextColor(Color.WHITE);
                    Text.this.bottomRightText.setTextColor(Color.WHITE);
                    Text.this.bottomLeftText.setTextColor(Color.WHITE);
                } else if (this.colorNames[item] == "CYAN") {
                    Text.this.fontColorName = "CYAN";
                    Text.this.textInput.setTextColor(Color.CYAN);
                    Text.this.topRightText.setTextColor(Color.CYAN);
                    Text.this.topLeftText.setTextColor(Color.CYAN);
                    Text.this.bottomRightText.setTextColor(Color.CYAN);
                    Text.this.bottomLeftText.setTextColor(Color.CYAN);
                } else if (this.colorNames[item] == "GRAY") {
                    Text.this.fontColorName = "GRAY";
                    Text.this.textInput.setTextColor(Color.GRAY);
                    Text.this.topRightText.setTextColor(Color.GRAY);
                    Text.this.topLeftText.setTextColor(Color.GRAY);
                    Text.this.bottomRightText.setTextColor(Color.GRAY);
                    Text.this.bottomLeftText.setTextColor(Color.GRAY);
                }
            }

        }

    }

    class FontSizePickListener implements OnClickListener {
        FontSizePickListener() {
        }

        public void onClick(View v) {
            // The labels are literals, so the == tests in FontSizeSelectListener match them; the
            // chosen number is applied to the fields in sp and stored in fontSize.
            final CharSequence[] items = new CharSequence[]{"10", "15", "20", "25", "30", "50"};
            Builder builder = new Builder(Text.this);
            builder.setTitle("Pick a font size");
            builder.setItems(items, new FontSizeSelectListener(items));
            builder.show();
        }

        class FontSizeSelectListener implements DialogInterface.OnClickListener {
            private final CharSequence[] items;

            FontSizeSelectListener(CharSequence[] items) {
                this.items = items;
            }

            /**
             * Each branch sets fontSize for createTextBitmap, which turns it into a pixel size;
             * for example, 20 becomes 40 px.
             */
            public void onClick(DialogInterface dialog, int item) {
                if (this.items[item] == "10") {
                    Text.this.fontSize = 10;
                    Text.this.textInput.setTextSize(10.0f);
                    Text.this.topRightText.setTextSize(10.0f);
                    Text.this.topLeftText.setTextSize(10.0f);
                    Text.this.bottomRightText.setTextSize(10.0f);
                    Text.this.bottomLeftText.setTextSize(10.0f);
                } else if (this.items[item] == "15") {
                    Text.this.fontSize = 15;
                    Text.this.textInput.setTextSize(15.0f);
                    Text.this.topRightText.setTextSize(15.0f);
                    Text.this.topLeftText.setTextSize(15.0f);
                    Text.this.bottomRightText.setTextSize(15.0f);
                    Text.this.bottomLeftText.setTextSize(15.0f);
                } else if (this.items[item] == "20") {
                    Text.this.fontSize = 20;
                    Text.this.textInput.setTextSize(20.0f);
                    Text.this.topRightText.setTextSize(20.0f);
                    Text.this.topLeftText.setTextSize(20.0f);
                    Text.this.bottomRightText.setTextSize(20.0f);
                    Text.this.bottomLeftText.setTextSize(20.0f);
                } else if (this.items[item] == "25") {
                    Text.this.fontSize = 25;
                    Text.this.textInput.setTextSize(25.0f);
                    Text.this.topRightText.setTextSize(25.0f);
                    Text.this.topLeftText.setTextSize(25.0f);
                    Text.this.bottomRightText.setTextSize(25.0f);
                    Text.this.bottomLeftText.setTextSize(25.0f);
                } else if (this.items[item] == "30") {
                    Text.this.fontSize = 30;
                    Text.this.textInput.setTextSize(30.0f);
                    Text.this.topRightText.setTextSize(30.0f);
                    Text.this.topLeftText.setTextSize(30.0f);
                    Text.this.bottomRightText.setTextSize(30.0f);
                    Text.this.bottomLeftText.setTextSize(30.0f);
                } else if (this.items[item] == "50") {
                    Text.this.fontSize = 50;
                    Text.this.textInput.setTextSize(50.0f);
                    Text.this.topRightText.setTextSize(50.0f);
                    Text.this.topLeftText.setTextSize(50.0f);
                    Text.this.bottomRightText.setTextSize(50.0f);
                    Text.this.bottomLeftText.setTextSize(50.0f);
                }
            }

        }

    }

    class PlayListener implements OnClickListener {
        PlayListener() {
        }

        /**
         * While the video plays, a tap only keeps the button visible; otherwise the path is
         * reloaded each time, so playback starts from the beginning with the thumbnail background
         * cleared.
         */
        public void onClick(View v) {
            if (Text.this.videoView.isPlaying()) {
                Text.this.playButton.setVisibility(View.VISIBLE);
            } else if (Text.this.hasVideo) {
                Text.this.videoView.setBackgroundColor(Color.TRANSPARENT);
                if (Text.this.videoView != null) {
                    Text.this.videoView.setVideoPath(Text.this.videoPath);
                }
                Text.this.videoView.start();
                Text.this.playButton.setVisibility(View.INVISIBLE);
            } else {
                Toast.makeText(Text.this, "Please select a video to play", Toast.LENGTH_SHORT).show();
            }
        }
    }


    class VideoErrorListener implements OnErrorListener {
        VideoErrorListener() {
        }

        /**
         * Returning true marks the error as handled, so VideoView shows no error dialog and does
         * not call onCompletion.
         */
        public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
            return true;
        }
    }

    /**
     * Registered in bindViews; the end of playback does nothing, so the play button stays hidden
     * and a tap on the video starts it again.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    class VideoTouchListener implements OnClickListener {
        VideoTouchListener() {
        }

        /**
         * A tap during playback restarts from the beginning by reloading the path; a tap while
         * paused or stopped calls start without reloading.
         */
        public void onClick(View v) {
            if (Text.this.videoView.isPlaying()) {
                Text.this.videoView.setBackgroundColor(Color.TRANSPARENT);
                Text.this.videoView.setVideoPath(Text.this.videoPath);
                Text.this.videoView.start();
                Text.this.playButton.setVisibility(View.INVISIBLE);
                return;
            }
            Text.this.videoView.start();
            Text.this.playButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Request code 100 is the one onActivityResult checks; a cancelled pick leaves the activity
     * with no video, and the play, text and duration actions then show their prompts.
     */
    private void pickVideo() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, 100);
    }

    @Override
    @SuppressLint({"NewApi"})
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Any failure while reading the picked file, from the path lookup through metadata
        // parsing, shows a toast and opens the picker again.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                Uri selectedVideo = returnedIntent.getData();
                if (selectedVideo != null) {
                    // The path is read from the media provider's _data column because
                    // MediaMetadataRetriever and ThumbnailUtils are given a file path here, not a
                    // content Uri.
                    this.videoPath = getPathFromUri(selectedVideo);
                    this.thumbnail = ThumbnailUtils.createVideoThumbnail(this.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                    this.videoView.setBackgroundDrawable(new BitmapDrawable(getResources(),this.thumbnail));
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this.videoPath);
                    this.videoDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                    this.videoLoaded = true;
                    this.hasVideo = true;
                    retriever.release();
                    // The 15-second notice is shown again for the newly picked video.
                    showInfoAlert();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Corrupted file..", Toast.LENGTH_LONG).show();
                pickVideo();
            }
        }
    }

    /**
     * The dialog is not cancelable, so only the Got It button dismisses it; it is shown from
     * onCreate and after each successful pick.
     */
    public void showInfoAlert() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.Alerttheme);
        adb.setIcon(R.drawable.ic_action_alerts_and_states_warning);
        adb.setTitle("*Alert");
        adb.setMessage("By default app will apply watermark on 15 seconds video of the total video duration." +
                "Tap on settings icon to set the duration of the video");
        adb.setCancelable(false);
        adb.setNeutralButton("Got It!!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        adb.show();
    }

    private String getPathFromUri(Uri contentUri) {
        // managedQuery ties the cursor's lifecycle to this activity; moveToFirst expects the query
        // to have matched a row, and getString reads the file system path from it.
        Cursor cursor = managedQuery(contentUri, new String[]{"_data"}, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * The text watcher calls this with the center field's Editable, so the four corner previews
     * show the same text.
     */
    public void syncTextToFields(Editable newText) {
        this.topRightText.setText(newText);
        this.bottomRightText.setText(newText);
        this.bottomLeftText.setText(newText);
        this.topLeftText.setText(newText);
    }

    //Watermaking ****************************************************
    class ApplyListener implements OnClickListener {

        ApplyListener() {
        }

        /**
         * The bitmap must be written before the task starts, because the task reads the PNG from
         * watermarkImagePath. With textEnabled false, a missing video or empty text each give a
         * toast, and non-empty text without a done tap does nothing. textEnabled is cleared after
         * every tap, so a second export needs another tap on done.
         */
        public void onClick(View v) {
            if (Text.this.textEnabled) {
                Text.this.saveWatermarkImage(Text.this.createTextBitmap(Text.this, R.drawable.logo, Text.this.textInput.getText().toString()));
                Text.this.startWatermarking(Text.this.videoPath, Text.this.outputVideoPath, Text.this.watermarkImagePath, Text.this.positionName);
            } else if (!Text.this.videoLoaded) {
                Toast.makeText(Text.this, "Please select a video..", Toast.LENGTH_SHORT).show();
            } else if (Text.this.textInput.getText().toString().equals("")) {
                Toast.makeText(Text.this, "Please write a text to add it to video.", Toast.LENGTH_SHORT).show();
            }
            Text.this.textEnabled = false;
        }
    }

    /**
     * Recreates the file, encodes the bitmap as PNG in memory and writes the bytes; errors are
     * only printed, and the file is returned either way. PNG is lossless, so the quality value of
     * 100 has no effect.
     */
    public File saveWatermarkImage(Bitmap image) {
        File file = new File(Environment.getExternalStorageDirectory(), "/Watermark/Watermarkimage.png");
        try {
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            } else {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] byteArray = bos.toByteArray();
        // try-with-resources closes the stream even when the write throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(byteArray);
            fos.flush();
            bos.flush();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return file;
    }

    public void startWatermarking(String videoPath, String outputPath, String waterMarkImage, String position) {
        // Packs the four arguments in the order doInBackground unpacks them: input, output,
        // watermark image, position.
        new WatermarkTask().execute(new String[]{videoPath, outputPath, waterMarkImage, position});
    }

    //WATERMARK TASK STARTS HERE
    class WatermarkTask extends AsyncTask<String, String, String> {
        /**
         * Shown in onPreExecute and dismissed in finishProcessing, both of which run on the UI
         * thread.
         */
        private ProgressDialog progressDialog;
        private String inputVideoPath;
        private String outputPath;
        private String watermarkImage;
        private String position;
        /**
         * Runs on the UI thread before the background work, showing the progress dialog and
         * pausing playback so the player is idle during export.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(Text.this.context, "Adding watermark", "Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            // Back can dismiss the dialog, but nothing cancels the task, so finishProcessing still
            // runs and closes the activity.
            progressDialog.setCancelable(true);
            progressDialog.show();
            if (Text.this.videoView.isPlaying()) {
                Text.this.videoView.pause();
            }
        }

        /**
         * Runs off the UI thread but reads and writes activity fields such as durationSeconds and
         * filterArgs. The processor receives outputVideoPath directly, which equals strings[1]
         * because startWatermarking is called only with that field.
         */
        protected String doInBackground(String... strings) {
            this.inputVideoPath = strings[0]; //input video
            this.outputPath = strings[1]; //output path
            this.watermarkImage = strings[2]; //watermark image
            this.position = strings[3]; //watermark position
            // The frame path is the same file under watermarkDir for every export.
            Text.this.frameImagePath = Text.this.watermarkDir + "/frame.png";
            // Clamps the request to the clip, so 15 seconds on a 9-second clip becomes 9; with
            // Original chosen, the two values are already equal.
            if (Text.this.durationSeconds >= Text.this.videoDuration) {
                Text.this.durationSeconds = Text.this.videoDuration;
            }
            try {
                // Rotation metadata is read only from API 17 on, where METADATA_KEY_VIDEO_ROTATION
                // exists; older devices use addWatermark without a rotation filter.
                if (Text.this.sdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Text.this.processor.addWatermark(Text.this.context, this.inputVideoPath, this.watermarkImage, Text.this.durationSeconds, Text.this.outputVideoPath, this.position);
                    Text.this.processor.extractFrame(Text.this.context, Text.this.outputVideoPath, Text.this.frameImagePath);
                } else {
                    Text.this.videoRotation = Text.this.getVideoRotation(Text.this.videoPath);
                    // ffmpeg's transpose=1 turns the picture 90 degrees clockwise and transpose=2
                    // counter-clockwise, so 90 needs one clockwise turn, 180 needs two
                    // counter-clockwise turns and 270 needs three clockwise turns. If the rotation
                    // string is not a number, parseInt throws and the catch below handles it.
                    if (Integer.parseInt(Text.this.videoRotation) == 90) {
                        Text.this.filterArgs = "transpose=1";
                    } else if (Integer.parseInt(Text.this.videoRotation) == 180) {
                        Text.this.filterArgs = "transpose=2,transpose=2";
                    } else if (Integer.parseInt(Text.this.videoRotation) == 270) {
                        Text.this.filterArgs = "transpose=1,transpose=1,transpose=1";
                    }
                    Text.this.processor.addWatermarkWithFilter(Text.this.context, this.inputVideoPath, this.watermarkImage, Text.this.outputVideoPath, Text.this.durationSeconds, Text.this.filterArgs, this.position);
                    Text.this.processor.extractFrame(Text.this.context, Text.this.outputVideoPath, Text.this.frameImagePath);

                }

            } catch (Exception e) {
                // A failure shows a toast and returns no path, so the caller is told the export
                // was cancelled.
                Text.this.runOnUiThread(new ErrorToast());
                return null;
            }
            return Text.this.outputVideoPath;
        }

        @Override
        protected void onPostExecute(String s) {
            // Delegates to finishProcessing, which also passes the result to super.onPostExecute.
            finishProcessing(s);
        }

        /**
         * Runs on the UI thread after both success and failure: it scans the output, deletes the
         * temporary watermark PNG and ends the activity. A null result becomes RESULT_CANCELED
         * with a null finalVideo extra, and firstFrame is always the frame path set at the start
         * of doInBackground.
         */
        protected void finishProcessing(String result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            // The broadcast asks the media scanner to index the new video so galleries list it; it
            // is sent even when the export failed.
            Text.this.scanMediaFile(Text.this.outputVideoPath);
            // delete watermark image
            File watermarkImage = new File(Environment.getExternalStorageDirectory()
                    + "/Watermark/Watermarkimage.png");
            if (watermarkImage.exists()) {
                watermarkImage.delete();
            }
            // return the final video path and first frame path to the caller
            Intent intent = new Intent();
            intent.putExtra("finalVideo", result);
            intent.putExtra("firstFrame", Text.this.frameImagePath);
            Text.this.setResult(result != null ? RESULT_OK : RESULT_CANCELED, intent);
            Text.this.finish();
        }

        /**
         * Posted with runOnUiThread because doInBackground cannot show a Toast from its worker
         * thread.
         */
        class ErrorToast implements Runnable {
            ErrorToast() {
            }

            public void run() {
                Toast.makeText(Text.this.context,
                        "Opps!! something went wrong,  please try again..", Toast.LENGTH_LONG).show();
            }
        }
    }

    //TASK ENDS HERE

    private void scanMediaFile(String output) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(output)));
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Reads the rotation metadata as the retriever gives it, such as "0" or "90", and releases the
     * retriever before returning; the caller parses the string.
     */
    private String getVideoRotation(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        Log.i("video ratation >>>>>>>>", rotation);
        retriever.release();
        return rotation;
    }
    //***************************************Watermaking ends here ********************

    public Bitmap createTextBitmap(Context gContext, int gResId, String gText) {
        Bitmap.Config bitmapConfig;
        Resources resources = gContext.getResources();
        // The logo resource only fixes the canvas size, so its dimensions become the watermark
        // image's dimensions.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);
        bitmapConfig = bitmap.getConfig();
        // Some decoded bitmaps report no config, and copy needs one, so ARGB_8888 is used to keep
        // an alpha channel.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // decodeResource returns an immutable bitmap and Canvas needs a mutable one, hence the
        // copy with mutable set to true.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        // CLEAR mode wipes every pixel to transparent, so none of the logo's pixels reach the PNG;
        // only the text drawn below shows.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (this.fontColorName.equals("RED")) {
            paint.setColor(Color.RED);
        } else if (this.fontColorName.equals("BLACK")) {
            paint.setColor(Color.BLACK);
        } else if (this.fontColorName.equals("BLUE")) {
            paint.setColor(Color.BLUE);
        } else if (this.fontColorName.equals("MAGENTA")) {
            paint.setColor(Color.MAGENTA);
        } else if (this.fontColorName.equals("YELLOW")) {
            paint.setColor(Color.YELLOW);
        } else if (this.fontColorName.equals("GREEN")) {
            paint.setColor(Color.GREEN);
        } else if (this.fontColorName.equals("CYAN")) {
            paint.setColor(Color.CYAN);
        } else if (this.fontColorName.equals("GRAY")) {
            paint.setColor(Color.GRAY);
        } else {
            paint.setColor(Color.WHITE);
        }
        // Maps the dialog size to a pixel size for the bitmap: 10 becomes 20, 15 becomes 30, 20
        // becomes 40, 25 and 30 both become 60, 50 becomes 100, and any other value 30.
        if (this.fontSize == 10) {
            paint.setTextSize(20.0f);
        } else if (this.fontSize == 15) {
            paint.setTextSize(30.0f);
        } else if (this.fontSize == 20) {
            paint.setTextSize(40.0f);
        } else if (this.fontSize == 25) {
            paint.setTextSize(60.0f);
        } else if (this.fontSize == 30) {
            paint.setTextSize(60.0f);
        } else if (this.fontSize == 50) {
            paint.setTextSize(100.0f);
        } else {
            paint.setTextSize(30.0f);
        }
        // When no font has been picked, currentTypeface is null, and Paint then uses the default
        // typeface.
        paint.setTypeface(this.currentTypeface);
        // Alpha below 30 is raised to 30, so the text never fully disappears; a bar value of 12
        // draws at 30, while 200 draws at 200.
        if (this.opacity <= 30) {
            paint.setAlpha(30);
        } else {
            paint.setAlpha(this.opacity);
        }
        Rect bounds = new Rect();
        // The measured bounds are relative to the baseline origin: top is negative and left may be
        // non-zero, so drawText below subtracts them to put the box's top-left corner at (x, y).
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        int y;
        int x;
        // positionName is only ever assigned from these same literals, so == matches. For center,
        // a 400×400 logo with 200×40 text bounds gives x = 100 and y = 180.
        if (this.positionName == "top-left") {
            x = 0;
            y = 0;
        } else if (this.positionName == "top-right") {
            // The right placements align the text's right edge with the bitmap's; top-right sits
            // 10 px down and bottom-left 10 px in, while top-left and bottom-right touch their
            // corners.
            x = bitmap.getWidth() - bounds.width();
            y = 10;
        } else if (this.positionName == "bottom-right") {
            x = bitmap.getWidth() - bounds.width();
            y = bitmap.getHeight() - bounds.height();
        } else if (this.positionName == "bottom-left") {
            x = 10;
            y = bitmap.getHeight() - bounds.height();
        } else {
            x = (bitmap.getWidth() - bounds.width()) / 2;
            y = (bitmap.getHeight() - bounds.height()) / 2;
        }
        canvas.drawText(gText, ((float) x) + (-bounds.left), ((float) y) + (-bounds.top), paint);
        return bitmap;
    }

    /**
     * Shared by the position cycle, createTextBitmap and the task's position argument; it starts
     * as center to match positionIndex 0.
     */
    private String positionName = "center";
    /**
     * Renders each font name in its own typeface in the font dialog, reusing recycled rows through
     * a ViewHolder stored as the row's tag.
     */
    public class FontAdapter extends ArrayAdapter<String> {
        Context context;
        String[] fontNames = null;
        int layoutResourceId;

        class ViewHolder {
            TextView label;

            ViewHolder() {
            }
        }

        public FontAdapter(Context context, int layoutResourceId, String[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.fontNames = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;
            // A new row is inflated only when the list has none to recycle, and a recycled row
            // already carries its holder in the tag.
            if (row == null) {
                LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
                holder = new ViewHolder();
                row = inflater.inflate(this.layoutResourceId, parent, false);
                holder.label = (TextView) row.findViewById(R.id.txtTitle);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // Branches by index, so the asset order must match FontPickListener's name array; the
            // typeface is loaded from assets each time a row is bound.
            if (position == 0) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/GearedSlab.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 1) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/Oswald_Regular.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 2) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSans.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 3) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSansMono.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 4) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSans-Bold.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 5) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSerif.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 6) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSerif-Bold.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 7) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSerif-Italic.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 8) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/DroidSerif-BoldItalic.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 9) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/Titania.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 10) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/Shardee.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 11) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/RitzFLF.ttf"));
                holder.label.setText(this.fontNames[position]);
            } else if (position == 12) {
                holder.label.setTypeface(Typeface.createFromAsset(Text.this.getAssets(), "fonts/MoulinRougeFLF.ttf"));
                holder.label.setText(this.fontNames[position]);
            }
            return row;
        }
    }

    /**
     * Shows each color name in its own color: colorNames supplies the label and colorValues the
     * string handed to Color.parseColor at the same index.
     */
    public class ColorAdapter extends ArrayAdapter<String> {
        Context context;
        String[] colorNames = null;
        String[] colorValues = null;
        int layoutResourceId;

        class ViewHolder {
            TextView label;

            ViewHolder() {
            }
        }

        public ColorAdapter(Context context, int layoutResourceId, String[] data, String[] colorValues) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.colorNames = data;
            this.colorValues = colorValues;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;
            if (row == null) {
                LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
                holder = new ViewHolder();
                row = inflater.inflate(this.layoutResourceId, parent, false);
                holder.label = (TextView) row.findViewById(R.id.txtTitle);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            holder.label.setText(this.colorNames[position]);
            // parseColor throws IllegalArgumentException for a name it does not know, so both
            // arrays must hold only names it accepts.
            holder.label.setTextColor(Color.parseColor(this.colorValues[position]));
            return row;
        }
    }
}
