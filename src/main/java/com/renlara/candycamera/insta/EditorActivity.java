/*
 * Runs the photo editing screen. The user picks a gallery image, which is decoded at reduced size,
 * turned upright from its EXIF tag and handed to EditView. The shape, background and filter strips
 * report taps through onLoaded, which sends each pick to EditView by its key. Filters are always
 * rendered from the kept unfiltered bitmap. Typed text is shown in a TextView that the font and
 * color adapters restyle, then captured as a round-cornered sticker. A first back press closes the
 * open panel and a second leaves the screen.
 */
package com.renlara.candycamera.insta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Slide;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renlara.candycamera.FacebookAdapter;
import com.renlara.candycamera.R;
import com.renlara.candycamera.pip.FinalScreen;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.InstaFilter;

/**
 * Implements LoadCallback so the StickerAdapter lists can report a tapped thumbnail to onLoaded.
 */
public class EditorActivity extends AppCompatActivity implements LoadCallback {
    public static Bitmap finalBitmap = null;
    /**
     * These are compile-time constants, so onLoaded can use them as switch labels. The same
     * strings also select the ThumbAdapter mode for the text background and text color lists.
     */
    static final String BACKGROUND = "background", FONT = "font";
    /**
     * In the shape list, index 0 means no shape. Any other index is the drawable passed to
     * EditView.setShape, so this array's order must match the thumbnails the adapter shows.
     */
    int bg_thumb_ID[] = {},
            res_thumb_ID[] = {R.drawable.shape_1,
                    R.drawable.shaped_06, R.drawable.shaped_10, R.drawable.shaped_12, R.drawable.shaped_14,
                    R.drawable.shaped_15, R.drawable.shaped_17, R.drawable.shaped_19, R.drawable.shaped_20,
                    R.drawable.shaped_21, R.drawable.shaped_24, R.drawable.shaped_25, R.drawable.shaped_27,
                    R.drawable.shaped_28, R.drawable.shaped_29, R.drawable.shaped_30, R.drawable.shaped_32,
                    R.drawable.shaped_37, R.drawable.shaped_39, R.drawable.shaped_45};
    /**
     * The index of a thumbnail here is the position onLoaded passes to FilterHelper.getFilter, so
     * the order must match the filter list there; it holds 18 entries, positions 0 to 17.
     */
    int filter_thumb_ID[] = {
            R.drawable.thumb_0f,
            R.drawable.thumb_1f, R.drawable.thumb_2f, R.drawable.thumb_3f,
            R.drawable.thumb_4f, R.drawable.thumb_5f, R.drawable.thumb_6f, R.drawable.thumb_7f,
            R.drawable.thumb_8f, R.drawable.thumb_9f, R.drawable.thumb_10f, R.drawable.thumb_11f,
            R.drawable.thumb_12f, R.drawable.thumb_13f, R.drawable.thumb_14f, R.drawable.thumb_15f,
            R.drawable.thumb_16f, R.drawable.thumb_17f
    };

    /**
     * Set by one back press that only closed panels; any panel opening clears it, so the next back
     * press closes panels again instead of leaving.
     */
    boolean isBackPressed = false;
    /**
     * Holds the running editor and is cleared in onDestroy.
     */
    static Activity activity = null;
    EditView editView;
    RecyclerView bg_recyclerView, shape_Recycler, filter_Recycler;
    TextView back, done;
    SeekBar blur;
    public final int SELECT_PHOTO = 10;
    static Uri imageuir = null;
    GPUImage gpuImage;
    public static Bitmap secondBitmap = null;
    /**
     * Unfiltered picked image; switchFilter always reads from it, so choosing a new filter
     * replaces the old one rather than stacking on it.
     */
    static Bitmap orgBitmap;
    InstaFilter instaFilter;
    int screenheight, screenwidth;
    static int finalCounter = 0;
    ProgressBar progressBar;
    /**
     * Last background position picked; 0 is the blur mode, and reopening the background panel
     * shows the blur slider only in that mode.
     */
    int bgPosition = 0;
    RelativeLayout blurLayout, addTextLayout;
    AdView dialogAdview, adView;
    Dialog exitDialog;
    boolean exit = false;
    float screenDensity = 1;
    RecyclerView background_recycler, font_color_recycler, fontrecycler;
    SeekBar fontSeek;
    int textSize = 20;
    /**
     * Font asset file names from the font folder; stays null if listing the assets throws.
     */
    private String fontlist[];
    TextView textView;
    EditText editText;
    private InterstitialAd loadAd;
    private InterstitialAd backAd;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        // Slide transitions of 400 ms, applied only on Lollipop and later, where Slide exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(400);
            getWindow().setExitTransition(slide);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setDuration(400);
            getWindow().setEnterTransition(slide);
        }
        setContentView(R.layout.activity_editor);
        // Must run before the FontThumbAdapter below is built, since that adapter reads fontlist.
        getAssetsFile();
        editView = (EditView) findViewById(R.id.editView);

        activity = this;
        // Pixel sizes of the screen; a third of each is the target size when decoding a picked
        // photo.
        screenheight = getResources().getDisplayMetrics().heightPixels;
        screenwidth = getResources().getDisplayMetrics().widthPixels;
        adView = (AdView) findViewById(R.id.adView);

        // The banner request carries the extras bundle for the FacebookAdapter network.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class, extras).build();
        adView.loadAd(adRequest);
        gpuImage = new GPUImage(EditorActivity.this);


        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(clicklistener);
        done = (TextView) findViewById(R.id.done);
        done.setOnClickListener(clicklistener);


        blur = (SeekBar) findViewById(R.id.blurSeekbar);

        blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Blur radius is a quarter of the progress: progress 50 gives 12.5, the same value
                // set when a photo is picked or blur mode is chosen.
                editView.setBlurMaskFilter(seekBar.getProgress() * 1.0f / 4);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bg_recyclerView = (RecyclerView) findViewById(R.id.bg_recycler);
        shape_Recycler = (RecyclerView) findViewById(R.id.shape_recycler);
        // Each adapter gets a key, and onLoaded later uses that key to tell which list was tapped.
        StickerAdapter bgAdapter = new StickerAdapter(EditorActivity.this, bg_thumb_ID, EditorActivity.this, BACKGROUND);
        StickerAdapter shapeAdapter = new StickerAdapter(EditorActivity.this, res_thumb_ID, EditorActivity.this, "shape");
        bg_recyclerView.setAdapter(bgAdapter);
        shape_Recycler.setAdapter(shapeAdapter);
        shape_Recycler.setItemAnimator(new DefaultItemAnimator());
        bg_recyclerView.setItemAnimator(new DefaultItemAnimator());


        findViewById(R.id.layout).setOnClickListener(clicklistener);

        findViewById(R.id.gallery_btn).setOnClickListener(clicklistener);
        findViewById(R.id.filter).setOnClickListener(clicklistener);

        findViewById(R.id.bg).setOnClickListener(clicklistener);


        filter_Recycler = (RecyclerView) findViewById(R.id.filter_recycler);
        StickerAdapter filterAdapter = new StickerAdapter(EditorActivity.this, filter_thumb_ID, EditorActivity.this, "filter");
        filter_Recycler.setAdapter(filterAdapter);
        filter_Recycler.setLayoutManager(new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
        bg_recyclerView.setLayoutManager(new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false));
        shape_Recycler.setLayoutManager(new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false));

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);


        blurLayout = (RelativeLayout) findViewById(R.id.blur_container);
        // Hidden at start; shown only while the background panel is open in blur mode.
        blurLayout.setVisibility(View.GONE);

        // dialog code
        screenDensity = getResources().getDisplayMetrics().density;
        // Builds the exit dialog and its ad view; the dialog is not shown here.
        initDialog();

        // add text

        addTextLayout = (RelativeLayout) findViewById(R.id.addtextLayout);
        font_color_recycler = (RecyclerView) findViewById(R.id.font_color_recycler);
        background_recycler = (RecyclerView) findViewById(R.id.back_recycler);
        fontrecycler = (RecyclerView) findViewById(R.id.font_recycler);
        fontSeek = (SeekBar) findViewById(R.id.fontSizeSeek);
        textView = (TextView) findViewById(R.id.textView);
        editText = (EditText) findViewById(R.id.edit_Text);
        // Both lists restyle the same preview TextView, one for its background and one for its
        // text color.
        ThumbAdapter back_adapter = new ThumbAdapter(EditorActivity.this, textView, BACKGROUND);
        ThumbAdapter fontcolor_adapter = new ThumbAdapter(EditorActivity.this, textView, FONT);

        background_recycler.setAdapter(back_adapter);
        font_color_recycler.setAdapter(fontcolor_adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager fontlayout = new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager fonttext = new LinearLayoutManager(EditorActivity.this, LinearLayoutManager.HORIZONTAL, false);
        FontThumbAdapter fontThumbAdapter = new FontThumbAdapter(EditorActivity.this, fontlist, textView);
        fontrecycler.setAdapter(fontThumbAdapter);
        fontrecycler.setLayoutManager(fonttext);
        background_recycler.setLayoutManager(layoutManager);
        font_color_recycler.setLayoutManager(fontlayout);
        // This local shadows the field of the same name; both are read from the same display
        // metrics.
        float screenDensity = EditorActivity.this.getResources().getDisplayMetrics().density;

        // Sizes are in pixels. The starting size is scaled by density: 20 at density 3.0 gives 60,
        // which is also the font seek bar's starting progress. After that, seek progress goes
        // straight to setTextSize.
        textSize = (int) (textSize * screenDensity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        fontSeek.setProgress(textSize);

        findViewById(R.id.addtext).setOnClickListener(clicklistener);
        findViewById(R.id.donetext).setOnClickListener(clicklistener);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The padding spaces become part of the preview, so they are kept in the captured
                // sticker bitmap.
                textView.setText(" " + s.toString() + " ");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fontSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used as a pixel size directly, so progress 0 gives text of size 0.
                textSize = progress;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // ad load
        setLoadAd();
    }

    /**
     * Creates two interstitials and starts loading both; only loadAd has a listener, and it shows
     * its ad as soon as loading finishes.
     */
    private void setLoadAd() {
        loadAd = new InterstitialAd(EditorActivity.this, "YOUR_PLACEMENT_ID");
        backAd = new InterstitialAd(EditorActivity.this, "YOUR_PLACEMENT_ID");
        loadAd.loadAd();
        backAd.loadAd();
        loadAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows the interstitial as soon as it is ready, with no user action needed.
                loadAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity's own teardown; the photo bitmaps are
        // released after it.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
        editView.recycleBitmap();
        // The view recycled the photo; a later editor must not pick these up in EditView.init.
        orgBitmap = null;
        secondBitmap = null;
        activity = null;
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    /**
     * Shared handler for every button on the screen, chosen by view id.
     */
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.done:
                    // Done needs a photo. setFinalBitmap runs before FinalScreen starts, so the
                    // result is ready when that screen opens.
                    if (editView.photo != null) {
                        editView.setFinalBitmap();
                        Intent intent = new Intent(EditorActivity.this, FinalScreen.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(EditorActivity.this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.gallery_btn:
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery, SELECT_PHOTO);
                    break;
                case R.id.layout:
                    // Each panel button first hides the other panels and clears isBackPressed, so
                    // only one panel is open at a time.
                    restoreButtons();
                    isBackPressed = false;
                    shape_Recycler.setVisibility(View.VISIBLE);
                    break;
                case R.id.bg:
                    restoreButtons();
                    isBackPressed = false;
                    // The blur slider returns only when the last chosen background was position 0.
                    if (bgPosition == 0) {
                        blurLayout.setVisibility(View.VISIBLE);
                    }
                    bg_recyclerView.setVisibility(View.VISIBLE);
                    break;
                case R.id.filter:
                    restoreButtons();
                    isBackPressed = false;
                    filter_Recycler.setVisibility(View.VISIBLE);
                    break;
                case R.id.addtext:
                    restoreButtons();
                    isBackPressed = false;
                    if (editView.photo != null) {
                        addTextLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(EditorActivity.this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.donetext:
                    // An empty text leaves the text panel open and adds no sticker.
                    if (editText.getText().length() > 0) {
                        addTextLayout.setVisibility(View.GONE);
                        addTextSticker();
                    }
                    break;
            }
        }
    };

    @Override
    public void onLoaded(int position, String type) {
        switch (type) {
            case BACKGROUND:
                if (editView.photo != null) {
                    bgPosition = position;
                    // Position 0 turns on blur mode and resets the blur to 12.5, the value of
                    // slider progress 50; any other position is a background that EditView draws,
                    // and the slider is hidden.
                    if (position == 0) {
                        blurLayout.setVisibility(View.VISIBLE);
                        editView.setBlurMaskFilter(50 / 4.0f);
                    } else {
                        editView.setBackground(position);
                        blurLayout.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(EditorActivity.this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                }
                break;
            case "shape":
                if (editView.photo != null) {
                    blurLayout.setVisibility(View.GONE);
                    // Position 0 turns the shape mask off and only redraws; others set the
                    // drawable at that index in res_thumb_ID.
                    if (position == 0) {
                        editView.isShape = false;
                        editView.invalidate();
                    } else {
                        editView.isShape = true;
                        editView.setShape(res_thumb_ID[position]);
                    }
                } else {
                    Toast.makeText(EditorActivity.this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                }
                break;
            case "filter":
                if (editView.photo != null) {
                    blurLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Filtering runs at once on this thread and hides the progress bar when it is
                    // done.
                    switchFilter(position);
                } else {
                    Toast.makeText(EditorActivity.this, "Pick Image From Gallery", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Opens the same gallery picker as the gallery button, with the same request code.
     */
    public void addImageFromGallery() {
        Intent gallery = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, SELECT_PHOTO);
    }

    /**
     * Hides the shape, background and filter strips and the text panel; the blur slider is not
     * touched here.
     */
    public void restoreButtons() {
        if (bg_recyclerView.isShown()) {
            bg_recyclerView.setVisibility(View.GONE);
        }
        if (filter_Recycler.isShown()) {
            filter_Recycler.setVisibility(View.GONE);
        }
        if (shape_Recycler.isShown()) {
            shape_Recycler.setVisibility(View.GONE);
        }
        addTextLayout.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        if (!isBackPressed) {
            restoreButtons();
            isBackPressed = true;
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Builds the filter for this position, renders it over orgBitmap through GPUImage and puts the
     * result in EditView as the shown photo.
     */
    public void switchFilter(int position) {
        instaFilter = FilterHelper.getFilter(this, position);
        gpuImage.setImage(orgBitmap);
        gpuImage.setFilter(instaFilter);
        editView.photo = gpuImage.getBitmapWithFilterApplied();
        editView.invalidate();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PHOTO:
                    imageuir = data.getData();
                    // The image is decoded twice so the activity's orgBitmap and EditView's
                    // orgBitmap are separate bitmaps. Each decode aims at a third of the screen
                    // size.
                    secondBitmap = decodeSampledBitmapFromUri(imageuir, screenwidth / 3, screenheight / 3);
                    orgBitmap = decodeSampledBitmapFromUri(imageuir, screenwidth / 3, screenheight / 3);
                    orgBitmap = checkRotationImage(imageuir, orgBitmap);
                    secondBitmap = checkRotationImage(imageuir, secondBitmap);
                    // The names cross over: this activity's orgBitmap becomes EditView's shown
                    // photo, and secondBitmap becomes EditView's orgBitmap.
                    editView.photo = orgBitmap;
                    editView.orgBitmap = secondBitmap;
                    // A new photo starts with the default blur of 12.5, then EditView resets its
                    // layout for it.
                    editView.setBlurMaskFilter(50 / 4f);
                    editView.resetPhoto();
                    break;
            }

        }
    }


    /**
     * Reads the EXIF orientation from a fresh stream of the uri and rotates the bitmap to match.
     * If the stream cannot be read the bitmap is returned as it is. Tags other than 90, 180 and
     * 270, such as mirrored ones, also leave it unchanged.
     */
    public Bitmap checkRotationImage(Uri imagePath, Bitmap bm) {
        int orientation = 0;
        ExifInterface ei = null;
        try {
            InputStream in = getContentResolver().openInputStream(imagePath);
            ei = new ExifInterface(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return bm;
        }

        orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bm = rotateImage(bm, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bm = rotateImage(bm, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bm = rotateImage(bm, 270);
                break;
        }
        return bm;
    }

    /**
     * Returns a new filtered bitmap rotated about the origin; for 90 or 270 degrees its width and
     * height are swapped.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Decodes in two passes, each on its own stream, because the first pass reads through its
     * stream. On an IOException it shows the error in a toast and returns null.
     */
    public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
        Bitmap bm = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // first pass only reads the image bounds
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            // Uses the sizes read by the first pass; the second pass then decodes the pixels at
            // that sample size.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            bm = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
        return bm;
    }

    /**
     * Picks a power of subsampling from the shorter side. Example: a 4000x3000 image with a target
     * of 360x640 has width greater than height, so it uses round(3000/640) = round(4.69) = 5. An
     * image already within both targets keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Builds the exit dialog and loads a 300x250 banner into its ad area. The banner's unit id
     * comes from a string resource.
     */
    public void initDialog() {
        exitDialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialoglayout, null);
        exitDialog.setContentView(view);
        AdSize adsize = new AdSize(300, 250);
        dialogAdview = new AdView(this);
        dialogAdview.setAdUnitId(getResources().getString(R.string.banner_id));
        dialogAdview.setAdSize(adsize);
        RelativeLayout adLayout = (RelativeLayout) view.findViewById(R.id.adLayout);
        adLayout.addView(dialogAdview);
        AdRequest adRequest = new AdRequest.Builder().build();
        dialogAdview.loadAd(adRequest);
        dialogAdview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Tag", "adLoaded");
                super.onAdLoaded();
            }
        });

        view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes calls onBackPressed, which leaves only when isBackPressed is already set;
                // otherwise it just closes panels.
                exit = true;
                onBackPressed();
            }
        });
        view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No clears isBackPressed, so the next back press closes panels again, and then it
                // dismisses the dialog.
                exit = false;
                isBackPressed = false;
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Captures the preview TextView's drawing cache as a bitmap, rounds its corners and hands it
     * to EditView as a text sticker. The cache is turned off again afterwards.
     */
    public void addTextSticker() {
        textView.setDrawingCacheEnabled(true);
        textView.buildDrawingCache();
        Bitmap textBitmap = Bitmap.createBitmap(textView.getDrawingCache());
        // Corner radius is 10% of the bitmap height: a 120 px tall sticker gets 12 px corners.
        textBitmap = getRoundCornerBitmap(textBitmap, textBitmap.getHeight() * 0.1f);
        editView.addTextBitmap(textBitmap);
        textView.setDrawingCacheEnabled(false);
    }

    /**
     * Lists the file names in the font asset folder for the font picker.
     */
    public void getAssetsFile() {
        try {
            fontlist = getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of the bitmap with rounded corners and recycles the input, so the caller must
     * use only the returned bitmap. A null input returns null.
     */
    public static final Bitmap getRoundCornerBitmap(Bitmap bitmap,
                                                    float roundPx) {
        if (bitmap != null) {
            final Bitmap output = Bitmap.createBitmap(bitmap
                    .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Only the alpha of this paint matters; under SRC_IN the opaque rounded rect becomes
            // the mask, and the area outside it stays transparent from the clear.
            paint.setColor(0xff010101);
            canvas.drawARGB(0, 0, 0, 0);

            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // keep only the part of the source that falls inside the rounded rect
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();
            return output;
        }
        return bitmap;
    }
}
