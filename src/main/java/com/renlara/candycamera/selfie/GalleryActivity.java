/*
 * Lets the user pick a photo from the device gallery, previews it scaled to about half the screen,
 * and applies one of 31 filters chosen from a horizontal thumbnail strip. The picker is launched
 * from onCreate, and onActivityResult decodes the result into photo, which stays the unfiltered
 * source. setFilter renders each filter onto a fresh copy in tempPhoto, and the cam button passes
 * tempPhoto to FinalScreen through its static finalBitmap field. An interstitial ad is requested
 * at startup and shown as soon as it loads.
 */
package com.renlara.candycamera.selfie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renlara.candycamera.FacebookAdapter;
import com.renlara.candycamera.LoadBitmap;
import com.renlara.candycamera.R;
import com.renlara.candycamera.pip.FinalScreen;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.InstaFilter;

public class GalleryActivity  extends AppCompatActivity {

    GPUImage gpuImage;
    /**
     * Holds the filter built for indexes below 18; lookup filters for higher indexes are created
     * on each call instead.
     */
    InstaFilter instaFilter;
    ImageView mGPUImageView;
    /**
     * Decoded gallery image, kept unfiltered so every filter starts from the same source.
     */
    Bitmap photo;
    Uri uri;
    TextView filtername;
    int screenWidth, screenHeight;
    private RecyclerView recyclerView;
    ThumbAdapter thumbAdapter;
    int width;
    final int ACTION_GALLERY = 0;
    Bundle extras;
    private InterstitialAd mInterstitialAd;
    /**
     * Image currently shown, and the one that is handed to FinalScreen when the cam button is
     * pressed.
     */
    Bitmap tempPhoto;
    /**
     * Thirty-one thumbnails, one per entry in name, in the same order as the filter indexes used
     * by setFilter.
     */
    int[] thumb_id = {R.drawable.thumb_0f,R.drawable.thumb_1f,R.drawable.thumb_2f, R.drawable.thumb_3f,R.drawable.thumb_4f,R.drawable.thumb_5f,
            R.drawable.thumb_6f,R.drawable.thumb_7f,R.drawable.thumb_8f,R.drawable.thumb_9f,R.drawable.thumb_10f,R.drawable.thumb_11f,R.drawable.thumb_12f,
            R.drawable.thumb_13f,R.drawable.thumb_14f,R.drawable.thumb_15f, R.drawable.thumb_16f,R.drawable.thumb_17f,R.drawable.thumb_18f, R.drawable.thumb_19f,
            R.drawable.thumb_20f,R.drawable.thumb_21f, R.drawable.thumb_22f, R.drawable.thumb_23f,R.drawable.thumb_24f,R.drawable.thumb_25f,
            R.drawable.thumb_26f,R.drawable.thumb_27f,R.drawable.thumb_28f, R.drawable.thumb_29f,R.drawable.thumb_30f};

    /**
     * Indexes 0 to 17 name the filters built by FilterHelper, and indexes 18 to 30 name the lookup
     * tables in bitmap_id.
     */
    String[] name = {"None", "Amaro","Rise", "Hudson", "XproII", "Sierra", "Lomofi","EarlyBird", "Sutro", "Toaster", "Brannan","InkWell", "Walden","Hefe", "Valencia"
            , "NasheVille", "1977", "LordKelvin", "Lookup_0","Lookup_1","Lookup_2","Lookup_3","Lookup_4","Lookup_5","Lookup_6","Lookup_7","Lookup_8",
            "Lookup_9","Lookup_10","Lookup_11","Lookup_12"};

    GPUImageToneCurveFilter mFilter;

    /**
     * Thirteen lookup images, reached as bitmap_id[filterIndex - 18], so filter index 30 maps to
     * the last entry.
     */
    int[] bitmap_id = {R.drawable.lookup_0, R.drawable.lookup_1, R.drawable.lookup_2, R.drawable.lookup_3,
            R.drawable.lookup_4, R.drawable.lookup_5, R.drawable.lookup_6,R.drawable.lookup_7, R.drawable.lookup_8,
            R.drawable.lookup_9, R.drawable.lookup_10, R.drawable.lookup_11, R.drawable.lookup_12};
    boolean isEditor = false;
    /**
     * Request code matched in onActivityResult alongside ACTION_GALLERY.
     */
    final int EDITOR = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_selfie);
        extras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestNewInterstitial();
        // The listener shows the ad the moment it loads, so it appears over the gallery screen
        // without any user action.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });


        gpuImage = new GPUImage(this);
        width = getResources().getDisplayMetrics().widthPixels;
        mGPUImageView = (ImageView) findViewById(R.id.gpuImageView);
        thumbAdapter = new ThumbAdapter(GalleryActivity.this, thumb_id, name, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(GalleryActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.setAdapter(thumbAdapter);

        // The picker starts right away, and its result, or a cancel that closes this screen,
        // arrives in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ACTION_GALLERY);
        findViewById(R.id.cam).setOnClickListener(clicklistener);
        filtername = (TextView) findViewById(R.id.show_filter_name);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_GALLERY:
                    uri = data.getData();
                    // Decodes to about half the screen size in each dimension to limit memory, for
                    // example 540 by 960 target on a 1080 by 1920 display.
                    photo = LoadBitmap.decodeSampledBitmapFromUri(uri, screenWidth / 2, screenHeight / 2, this);
                    // Until a filter is chosen, the shown and exported image is the unfiltered
                    // photo.
                    tempPhoto = photo;
                    mGPUImageView.setImageBitmap(photo);
                    if(isEditor) {
                        startEditor();
                    }
                    break;
                case EDITOR:
                    isEditor = false;
                    // The photo is decoded again from the saved uri, so the result screen gets a
                    // fresh copy of the picked image.
                    photo = LoadBitmap.decodeSampledBitmapFromUri(uri, screenWidth/2, screenHeight/2,this);
                    FinalScreen.finalBitmap = photo;
                    Intent finalActivity = new Intent(GalleryActivity.this, FinalScreen.class);
                    startActivity(finalActivity);
                    break;
            }
            // A failed decode or unreadable pick leaves photo null, and with no image to show the
            // screen closes.
            if(photo == null) {
                finish();
            }
        }
        // Backing out of the picker also closes this screen instead of leaving an empty preview.
        if(resultCode == RESULT_CANCELED) {
            finish();
        }
    }
    public void setFilter(int filterIndex) {
        // Resetting to photo first makes filters replace each other rather than stack on an
        // already filtered image.
        tempPhoto = photo;
        // Indexes below 18 come from FilterHelper, and the rest build a lookup filter from
        // bitmap_id, for example index 20 uses bitmap_id[2].
        if(filterIndex < 18) {
            instaFilter = FilterHelper.getFilter(this, filterIndex);
            gpuImage.setFilter(instaFilter);
        } else {
            GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
            amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), bitmap_id[filterIndex - 18]));
            gpuImage.setFilter(amatorka);
        }
        // Filtering happens offscreen on the bitmap, and the result is shown in a plain ImageView.
        tempPhoto = gpuImage.getBitmapWithFilterApplied(tempPhoto);
        gpuImage.requestRender();
        mGPUImageView.setImageBitmap(tempPhoto);
    }
    public void  startEditor() {
        if(uri != null) {
        }
    }
    public void showfilterName(String name) {
        // Alpha is set back to 1 before the fade so a second tap restarts the label from fully
        // visible.
        filtername.setAlpha(1);//visible
        filtername.setVisibility(View.VISIBLE);
        filtername.setText(name);

        // Fades the label out over one second after each filter change.
        filtername.animate().alpha(0f).setDuration(1000);
    }
    @Override
    protected void onDestroy() {
        // Resets the shared click counter in MainActivity when this screen is destroyed.
        MainActivity.clickIndex = 0;
        super.onDestroy();
    }
    /**
     * Reads the EXIF orientation from the given path and returns the bitmap rotated upright. If
     * the file can't be read, or the tag is missing or any other value, the input bitmap comes
     * back unchanged.
     */
    public Bitmap checkRotationImage(Uri UriPath, Bitmap bitmap){
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(UriPath.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);
        Bitmap rotatedBitmap = null;
        switch(orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateImage(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateImage(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateImage(bitmap, 270);
                break;

            default:
                rotatedBitmap = bitmap;
        }
        return rotatedBitmap;
    }
    /**
     * Returns a new bitmap turned clockwise by angle degrees with filtering on. For 90 or 270 the
     * width and height swap, so a 400 by 300 source becomes 300 by 400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }
    /**
     * Two-pass decode: the first pass reads only the image size, and the second decodes pixels at
     * the reduced sample size. The stream is reopened because the first pass consumes it. On
     * IOException the error is shown in a toast and null is returned.
     */
    public Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) {
        Bitmap bm = null;
        try {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        bm = BitmapFactory.decodeStream(in, null, options);
        in.close();}
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        return bm;
    }
    /**
     * Returns 1 when the image already fits, otherwise a ratio based on the shorter side. For a
     * 4000 by 3000 image with a 540 by 960 request, width is greater, so the result is round(3000
     * / 960) = 3.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            if(width > height)
                inSampleSize = Math.round((float) height / (reqHeight));
            else
                inSampleSize = Math.round((float) width / (reqWidth));
        }
        return inSampleSize;
    }
    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.cam:
                    // The filtered result is passed through a static field rather than the intent
                    // extras, so FinalScreen reads whatever was set most recently.
                    FinalScreen.finalBitmap = tempPhoto;
                    Intent finalActivity = new Intent(GalleryActivity.this, FinalScreen.class);
                    startActivity(finalActivity);
                    break;
                default:
                    break;
            }
        }
    };
}
