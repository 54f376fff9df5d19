/*
 * Lets the user choose a filter from a three-column grid, then a photo from the camera or gallery,
 * and builds a filtered bitmap that it hands to FinalScreen through the static
 * FinalScreen.finalBitmap before starting that activity. selectImage records the grid position,
 * and onActivityResult later reads it to choose between a local GPUImage filter, a FilterHelper
 * filter and the remote DeepFilter algorithm. The remote path runs in WorkingAsynchTask:
 * uploadImage stores the photo and fills imagePath and savePath, a JSON request is built from
 * those and filterName, and the result file is downloaded and decoded. The fields imageUri,
 * position, imageBitmap, tempBitmap and filterName carry state between these steps, so position
 * and imageUri must be set before the pick result arrives.
 */
package com.renlara.candycamera.paintlab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.transition.Slide;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.algorithmia.APIException;
import com.algorithmia.Algorithmia;
import com.algorithmia.AlgorithmiaClient;
import com.algorithmia.algo.AlgoResponse;
import com.algorithmia.algo.Algorithm;
import com.algorithmia.data.DataDirectory;
import com.algorithmia.data.DataFile;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renlara.candycamera.FacebookAdapter;
import com.renlara.candycamera.LoadBitmap;
import com.renlara.candycamera.R;
import com.renlara.candycamera.pip.AdScreen;
import com.renlara.candycamera.pip.FinalScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.InstaFilter;

public class ImagePickerActivity extends AppCompatActivity {


    public static final String TAG = ImagePickerActivity.class.getSimpleName();
    /**
     * Static, so the camera target set in pickfromCamera stays readable in the same process when
     * the result comes back; the gallery branch overwrites it with the returned URI.
     */
    static Uri imageUri;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    final int CAMERA_PICK = 5;
    final int GALLERY_PICK = 7;
    AlgorithmiaClient client;
    Algorithm algo;
    int screenHeight, screenWidth;
    /**
     * tempBitmap is always assigned the same object as imageBitmap, so recycling one recycles the
     * bitmap both refer to.
     */
    Bitmap imageBitmap, tempBitmap;
    /**
     * Grid position stored by selectImage; the default 0 picks the first GPUImage filter.
     */
    int position = 0;
    private RecyclerView recyclerView;
    AlgoResponse result;
    InstaFilter mInstaFilter;
    String imagePath = null;
    String savePath = null;
    String filterName = null;
    /**
     * Rebuilt with quoted paths in doInBackground just before pipeJson, so this initial text is
     * not what gets sent.
     */
    String input = "{  \"images\": [" + imagePath + "  ],  \"savePaths\": [" + savePath + "  ],  \"filterName\": \"" + filterName + "\"}";
    /**
     * Names read from R.array.filter_name; the remote path indexes it with position - 26.
     */
    String filter_name[];
    boolean exit = false;
    /**
     * Multiplied by 400 to turn the processing dialog height into pixels, e.g. a density of 2.5
     * gives 1000 pixels.
     */
    float screenDensity = 1;
    GPUImage mGPUImage;
    private byte[] imageByte;
    private AdView mAdView;
    Bundle extras;
    Dialog processDialog;
    TextView processText;
    AdScreen adScreen;
    private InterstitialAd loadAd;
    private InterstitialAd backAd;
    private AdView processAd;
    private AdView dialogAdview;
    Dialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Slide exists only from Lollipop on, so both 400 ms slide transitions are set only on
        // those versions.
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
        setContentView(R.layout.activity_image_picker);

        //Facebook Ads
        extras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();

        mGPUImage = new GPUImage(this);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);

        // Width and height in pixels become the target size when picked photos are decoded for the
        // local filters.
        screenDensity = getResources().getDisplayMetrics().density;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        ThumbAdapter recyclerViewAdapter = new ThumbAdapter(this);
        // Three columns laid out top to bottom; ThumbAdapter supplies the grid items.
        StaggeredGridLayoutManager recyclerViewLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);

        filter_name = getResources().getStringArray(R.array.filter_name);
        //Algorithmia ClientSetup
        client = Algorithmia.client(getString(R.string.algo_id));
        algo = client.algo("deeplearning/DeepFilter/0.6.0");

        // Both dialog banners use this one 300 by 250 size.
        AdSize adSize = new AdSize(300, 250);
        //Dialog adView
        dialogAdview = new AdView(this);

        dialogAdview.setAdUnitId(getResources().getString(R.string.banner_id));
        dialogAdview.setAdSize(adSize);
        AdRequest dialogadRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();
        dialogAdview.loadAd(dialogadRequest);

        //Processing Dialog adView
        processAd = new AdView(this);
        processAd.setAdUnitId(getResources().getString(R.string.banner_id));
        processAd.setAdSize(adSize);
        AdRequest processRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();
        processAd.loadAd(processRequest);

        // Runs after processAd is created and before any pick result can arrive, since every
        // branch of onActivityResult shows processDialog and sets processText.
        initProcessDialog();

        adScreen = new AdScreen(ImagePickerActivity.this);

        Log.d(TAG, "Length of Array " + filter_name.length);
        // Starts loading the interstitials; loadAd shows itself as soon as it loads.
        setLoadAd();
    }

    //Facebook interstitial ads setup
    private void setLoadAd() {
        // Two interstitials share one placement string: loadAd is shown by its listener when
        // loaded, backAd waits for onBackPressed.
        loadAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        backAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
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

            // The only callback that acts, so the interstitial appears as soon as it finishes
            // loading.
            @Override
            public void onAdLoaded(Ad ad) {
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

    //Admob Pause Resume And Destory
    @Override
    protected void onPause() {
        // Forwards the activity lifecycle to the main banner so it stops, resumes and releases its
        // work with the screen.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        mAdView.resume();
        super.onResume();
    }

    //Activity Result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled pick, leaves everything untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PICK: {
                    // The position chosen in selectImage picks the filter family: 0 to 8 use a
                    // GPUImage filter from getGPUImageFilter, 9 to 25 use FilterHelper with position - 9
                    // (0 to 16), and 26 and up go to the remote DeepFilter call with
                    // filter_name[position - 26], so position 30 uses filter_name[4].
                    if (position < 9) {
                        // The camera wrote its image to imageUri through EXTRA_OUTPUT, so the
                        // photo is decoded from that URI rather than from data.
                        imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, screenWidth, screenHeight, ImagePickerActivity.this);
                        tempBitmap = imageBitmap;
                        processDialog.show();
                        Window window = processDialog.getWindow();
                        // Dialog height is screenDensity * 400 pixels, e.g. 1200 pixels at density
                        // 3.0.
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (screenDensity * 400));
                        processText.setText("Processing Image");
                        GPUImageFilter mfilter = getGPUImageFilter(position);
                        mGPUImage.setFilter(mfilter);
                        mGPUImage.setImage(tempBitmap);
                        // The filtered copy goes to FinalScreen through its static field before
                        // FinalScreen is started.
                        FinalScreen.finalBitmap = mGPUImage.getBitmapWithFilterApplied();
                        processDialog.dismiss();
                        Intent resultIntent = new Intent(ImagePickerActivity.this, FinalScreen.class);
                        startActivity(resultIntent);
                    } else if (position > 25) {
                        // The remote path needs the network, so without a connection only a toast
                        // is shown and no dialog opens.
                        if (adScreen.isNetworkConnected()) {
                            processDialog.show();
                            // Set before the task starts because doInBackground reads filterName
                            // when it builds the request.
                            filterName = filter_name[position - 26];
                            Window window = processDialog.getWindow();
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (screenDensity * 400));
                            // No bitmap is decoded here; uploadImage decodes from imageUri on the
                            // worker thread.
                            new WorkingAsynchTask().execute();
                        } else {
                            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, screenWidth, screenHeight, ImagePickerActivity.this);
                        processDialog.show();
                        Window window = processDialog.getWindow();
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (screenDensity * 400));
                        processText.setText("Processing Image");
                        // position - 9 maps grid positions 9 to 25 onto FilterHelper indexes 0 to
                        // 16.
                        setFilter(position - 9);
                    }
                    break;
                }
                case GALLERY_PICK: {
                    // The gallery result's URI replaces imageUri so the decode and upload below
                    // both read the picked image.
                    imageUri = data.getData();
                    if (position < 9) {
                        imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, screenWidth, screenHeight, ImagePickerActivity.this);
                        tempBitmap = imageBitmap;
                        processDialog.show();
                        Window window = processDialog.getWindow();
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (screenDensity * 400));
                        processText.setText("Processing Image");
                        GPUImageFilter mfilter = getGPUImageFilter(position);
                        mGPUImage.setFilter(mfilter);
                        mGPUImage.setImage(tempBitmap);
                        FinalScreen.finalBitmap = mGPUImage.getBitmapWithFilterApplied();
                        processDialog.dismiss();
                        // Both references are recycled and cleared once the filtered copy exists,
                        // since they point at the same bitmap.
                        if (imageBitmap != null) {
                            imageBitmap.recycle();
                            imageBitmap = null;
                        }
                        if (tempBitmap != null) {
                            tempBitmap.recycle();
                            tempBitmap = null;
                        }
                        Intent resultIntent = new Intent(ImagePickerActivity.this, FinalScreen.class);
                        startActivity(resultIntent);
                    } else if (position > 25) {
                        if (adScreen.isNetworkConnected()) {
                            processDialog.show();
                            filterName = filter_name[position - 26];
                            Window window = processDialog.getWindow();
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (screenDensity * 400));
                            new WorkingAsynchTask().execute();
                        } else {
                            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, screenWidth, screenHeight, ImagePickerActivity.this);
                        processDialog.show();
                        Window window = processDialog.getWindow();
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (screenDensity * 400));
                        processText.setText("Processing Image");
                        setFilter(position - 9);
                    }
                    break;

                }
            }
        }
    }


    //Select Image Method
    public void selectImage(final int position) {
        this.position = position;
        // The click handler compares item text, so these labels must match the strings tested in
        // onClick exactly.
        final CharSequence[] items = {"Take Photo", "Choose from Library"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Pick Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // items[item] is the label the user tapped; any other label does nothing.
                if (items[item].equals("Take Photo")) {
                    pickfromCamera();
                } else if (items[item].equals("Choose from Library")) {
                    Intent gallery =
                            new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery, GALLERY_PICK);
                }

            }
        });
        builder.show();
    }

    //Pick fron camera
    public void pickfromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            // createTempFile makes a uniquely named empty file; deleting it leaves a free unique
            // path for the camera app to write to.
            photoFile = createTemporaryFile("picture", ".jpg");
            photoFile.delete();
        } catch (Exception e) {
            Toast.makeText(ImagePickerActivity.this,
                    "Please check SD card! Image shot is impossible!", Toast.LENGTH_SHORT).show();
        }
        if (photoFile != null) {
            // A file URI pointing at the deleted temporary file, later read back by
            // onActivityResult.
            imageUri = Uri.fromFile(photoFile);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, CAMERA_PICK);
    }

    private File createTemporaryFile(String part, String ext) throws Exception {
        // A hidden .temp folder under the external storage root; mkdirs also creates any missing
        // parents.
        File tempDir = Environment.getExternalStorageDirectory();
        tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // Throws when the folder cannot be written, which pickfromCamera catches and reports with
        // a toast.
        return File.createTempFile(part, ext, tempDir);
    }

    //Convert bitmap to byte array
    private byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG at quality 100, held fully in memory as the upload body.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Makes network calls, so it must run off the UI thread; here it is only called from
     * doInBackground. Returns false when the upload fails.
     */
    public boolean uploadImage(Uri imageUri) {
        if (imageUri != null) {
            // Decoded against a 480 by 480 target, not the screen size, before it is compressed
            // and uploaded.
            imageBitmap = LoadBitmap.decodeSampledBitmapFromUri(imageUri, 480, 480, ImagePickerActivity.this);
            // When imageUri is null, imageByte keeps whatever bytes an earlier call left.
            imageByte = bitmapToByteArray(imageBitmap);
        }
        // Uploads go to the paint_lab folder; the algorithm writes its result into its own temp
        // folder.
        DataDirectory imageDir = client.dir("data://demo_user/paint_lab");
        DataDirectory savedir = client.dir("data://.algo/deeplearning/DeepFilter/temp");
        // Current time in milliseconds as the file name; saveName is taken separately and may
        // equal it, but the two files sit in different folders.
        String name = "" + System.currentTimeMillis();
        // A failed upload ends here, before imagePath and savePath are set.
        try {
            imageDir.file(name + ".jpg").put(imageByte);
        } catch (APIException e) {
            e.printStackTrace();
            return false;
        }
        String saveName = "" + System.currentTimeMillis();
        DataFile pathImage = imageDir.file(name + ".jpg");
        DataFile saveImage = savedir.file(saveName + ".jpg");
        // These data URIs are what the JSON request names and what doInBackground later downloads
        // from savePath.
        imagePath = pathImage.toString();
        savePath = saveImage.toString();
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Shown only when backAd has finished loading by the time back is pressed.
        if (backAd.isAdLoaded()) {
            backAd.show();
        }

    }

    public void initProcessDialog() {
        processDialog = new Dialog(this);
        // Touches outside the dialog do not close it while an image is being processed.
        processDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.progresslayout, null);
        processDialog.setContentView(view);
        LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.progress_adLayout);
        // A view can have only one parent, so calling this a second time with the same processAd
        // would make Android throw.
        adLayout.addView(processAd);
        processText = (TextView) view.findViewById(R.id.processtext);
    }

    //Decode the downloaded image stream
    public static Bitmap getBitmapFromStream(InputStream downloadStream) {

        // BitmapFactory returns null when the stream cannot be decoded, which doInBackground
        // treats as a failed run.
        return BitmapFactory.decodeStream(downloadStream);
    }

    /**
     * position here is the FilterHelper index 0 to 16, not the grid position.
     */
    public void setFilter(int position) {

        // When decoding failed and imageBitmap is null, nothing is filtered, the dialog stays open
        // and FinalScreen is not started.
        if (imageBitmap != null) {

            tempBitmap = imageBitmap;
            // FilterHelper builds the filter for this index; it is kept in mInstaFilter after use.
            mInstaFilter = FilterHelper.getFilter(ImagePickerActivity.this, position);
            mGPUImage.setFilter(mInstaFilter);
            mGPUImage.setImage(tempBitmap);
            FinalScreen.finalBitmap = mGPUImage.getBitmapWithFilterApplied();
            processDialog.dismiss();
            if (imageBitmap != null) {
                imageBitmap.recycle();
                imageBitmap = null;
            }
            if (tempBitmap != null) {
                tempBitmap.recycle();
                tempBitmap = null;
            }
            Intent resultIntent = new Intent(ImagePickerActivity.this, FinalScreen.class);
            startActivity(resultIntent);
        }

    }

    /**
     * Maps grid positions 0 to 8 to GPUImage filters; any other value returns null.
     */
    public GPUImageFilter getGPUImageFilter(int position) {
        GPUImageFilter mFilter = null;
        switch (position) {
            case 0:
                mFilter = new GPUImageSketchFilter();
                break;
            case 1:
                mFilter = new GPUImageHueFilter();
                break;
            case 2:
                mFilter = new GPUImageToonFilter();
                break;
            case 3:
                mFilter = new GPUImageCrosshatchFilter();
                break;
            case 4:
                mFilter = new GPUImageSmoothToonFilter();
                break;
            case 5:
                mFilter = new GPUImageSobelEdgeDetection();
                break;
            case 6:
                mFilter = new GPUImageHalftoneFilter();
                break;
            case 7:
                mFilter = new GPUImageCGAColorspaceFilter();
                break;
            case 8:
                mFilter = new GPUImageColorInvertFilter();
                break;
        }
        Log.d("TAG", "Position " + position);
        return mFilter;
    }


    /**
     * Runs the upload, remote filter and download on a worker thread and hands a success flag to
     * onPostExecute on the UI thread.
     */
    class WorkingAsynchTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Views may only be changed on the UI thread, so each status update is posted there.
            ImagePickerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processText.setText("Uploading Image");
                }
            });
            // Stops before building the request, since imagePath and savePath are only valid after
            // a successful upload.
            if (!uploadImage(imageUri)) {
                return false;
            }

            ImagePickerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processText.setText("Processing Image");
                }
            });
            try {
                input = "{  \"images\": [\"" + imagePath + "\"  ],  \"savePaths\": [\"" + savePath + "\"  ],  \"filterName\": \"" + filterName + "\"}";
                Log.d(TAG, "json value" + input);
                // pipeJson blocks this worker thread until the algorithm returns; its output image
                // is read from savePath, not from result.
                result = algo.pipeJson(input);
            } catch (APIException e) {
                Log.d(TAG, "" + e.getMessage());
                return false;
            }


            ImagePickerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processText.setText("Downloading Image");
                }
            });
            // A result file that cannot be opened or decoded counts as a failed run.
            InputStream downloadStream = null;
            try {

                // Opens the file the algorithm wrote at savePath.
                downloadStream = client.file(savePath).getInputStream();
            } catch (IOException e) {
                Log.d(TAG, "Expection " + e.getMessage());
                return false;
            }
            FinalScreen.finalBitmap = getBitmapFromStream(downloadStream);
            try {
                // A failed close is only logged, since the bitmap has already been decoded.
                downloadStream.close();
            } catch (IOException e) {
                Log.d(TAG, "Expection " + e.getMessage());
            }

            // True only when the downloaded file decoded into a bitmap.
            return FinalScreen.finalBitmap != null;
        }

        /**
         * Runs on the UI thread after doInBackground and opens FinalScreen only when all three
         * steps worked; otherwise it only says so.
         */
        @Override
        protected void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            // The dialog is dismissed on both outcomes, so a failed run never leaves it open.
            processDialog.dismiss();
            if (!done) {
                Toast.makeText(ImagePickerActivity.this, "Image processing failed", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent resultIntent = new Intent(ImagePickerActivity.this, FinalScreen.class);
            startActivity(resultIntent);
        }
    }

}
