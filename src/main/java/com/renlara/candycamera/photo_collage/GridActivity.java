/*
 * Screen that builds a photo collage. On creation it opens an image picker for up to four photos;
 * when two or more come back, it picks a classic or stylish grid family sized to the photo count
 * and starts a background task that lists the matching mask layouts. Each listed layout arrives
 * through onMaskItemLoaded as a thumbnail, and the first one is applied to CollageView: its aspect
 * ratio sets the view's height, and a second task loads its cells and delivers them to
 * MaskDetailLoaded. Three toolbar tabs switch the visible bottom panel (layouts, background images
 * and colors, margin slider). Done hands a snapshot of the collage to TextActivity through a
 * static field, and the static Classic and Stylish strings are shared with the loading task, so
 * onDestroy must restore them.
 */
package com.renlara.candycamera.photo_collage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renlara.candycamera.OptionScreen;
import com.renlara.candycamera.R;
import com.renlara.candycamera.TextActivity;

import java.util.ArrayList;

public class GridActivity extends AppCompatActivity implements LoadMaskItemCallback {

    CollageView collageView;
    RecyclerView collage_recycler_View , stylish_recycler_View;
    private  static  final int REQUEST_CODE_PICKER = 10;
    LinearLayout layout , background , effects ;
    private InterstitialAd interstitialAd;
    private InterstitialAd backAd;
    int screenWidth = 0 ;
    ArrayList<Mask> maskArrayList;
    LoadMaskDetailAsync loadMaskDetailAsync;
    ThumbAdapter classicAdpater;
    ThumbAdapter stylishAdapter;
    ArrayList<MaskItem> classicItemArrayList;
    ArrayList<MaskItem> stylishItemArrayList;
    /**
     * True until the first mask item arrives. That first item becomes the default layout, and
     * while it stays true a picker result is still accepted in onActivityResult.
     */
    boolean isFirst = true;
    /**
     * Static and mutable: selectGrid rewrites these to the asset folder for the photo count (for
     * example "classic/classic_3"), and LoadMaskItemAsync and onMaskItemLoaded compare against the
     * rewritten value. onDestroy puts back the base values so the next instance's type check in
     * selectGrid still matches.
     */
    static  String Classic = "classic" , Stylish = "stylish";
    RecyclerView bg_color_recyclerview , background_recycler;
    SeekBar marginSeekBar;
    ArrayList<Image> images;
    LinearLayout seek_cont;
    /**
     * Both background pickers index this array by adapter position, so valid positions run from 0
     * to 26 for the 27 entries.
     */
    int [] bg_ID = new int[]{R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14, R.drawable.bg_15, R.drawable.bg_16, R.drawable.bg_17, R.drawable.bg_18, R.drawable.bg_19, R.drawable.bg_20, R.drawable.bg_21, R.drawable.bg_22, R.drawable.bg_23, R.drawable.bg_24, R.drawable.bg_26, R.drawable.bg_27, R.drawable.bg_28};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        maskArrayList = new ArrayList<>();
        // A static selection index outlives earlier instances of this screen, so it is reset to
        // the first thumbnail for each new one.
        ThumbAdapter.currentPosition = 0;
        // The result comes back in onActivityResult under REQUEST_CODE_PICKER. The limit of 4 caps
        // the grid folders requested to sizes 2 to 4, because fewer than two photos closes the
        // screen.
        ImagePicker.create(GridActivity.this).folderMode(true).toolbarFolderTitle("Tap select Max 4 images ").single().multi().limit(4).showCamera(false).start(REQUEST_CODE_PICKER);
        collageView = (CollageView) findViewById(R.id.collage_view);
        classicItemArrayList = new ArrayList<>();
        stylishItemArrayList = new ArrayList<>();
        collage_recycler_View = (RecyclerView) findViewById(R.id.collage_thumb_recycler_view);
        stylish_recycler_View = (RecyclerView) findViewById(R.id.stylish_thumb_recycler_view);
        classicAdpater = new ThumbAdapter(GridActivity.this, classicItemArrayList , GridActivity.this , Classic);
        stylishAdapter = new ThumbAdapter(GridActivity.this,stylishItemArrayList , GridActivity.this , Stylish);
        collage_recycler_View.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        stylish_recycler_View.setLayoutManager(new LinearLayoutManager(GridActivity.this, LinearLayoutManager.HORIZONTAL, false));
        layout = (LinearLayout) findViewById(R.id.layouts);
        background = (LinearLayout) findViewById(R.id.background);
        effects = (LinearLayout) findViewById(R.id.effects);
        layout.setOnClickListener(clickListener);
        background.setOnClickListener(clickListener);
        effects.setOnClickListener(clickListener);
        seek_cont = (LinearLayout)findViewById(R.id.seek_cont);
        marginSeekBar = (SeekBar)findViewById(R.id.margin_seek);
        marginSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ( collageView!= null){
                    // The slider's progress value is passed unchanged as the gap between collage
                    // cells. It is applied live while dragging, not only when the drag ends.
                    collageView.setPathMargin(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bg_color_recyclerview = (RecyclerView) findViewById(R.id.background_color_recycler);
        // Both background rows show the same drawables. The mode string ("color" or "bg") decides
        // whether a tap sets a color or a tiled image, through setCollageViewBackground or
        // setCustomBackground.
        StickerAdapter stickerAdapter = new StickerAdapter(GridActivity.this, bg_ID , "color");
        bg_color_recyclerview.setLayoutManager(new LinearLayoutManager(GridActivity.this, LinearLayoutManager.HORIZONTAL, false));
        bg_color_recyclerview.setAdapter(stickerAdapter);
        background_recycler = (RecyclerView)findViewById(R.id.background_recycler);
        StickerAdapter backStickerAdapter = new StickerAdapter(GridActivity.this, bg_ID , "bg");
        background_recycler.setLayoutManager(new LinearLayoutManager(GridActivity.this , LinearLayoutManager.HORIZONTAL , false));
        background_recycler.setAdapter(backStickerAdapter);

        findViewById(R.id.back).setOnClickListener(clickListener);
        findViewById(R.id.done).setOnClickListener(clickListener);
        loadInterstitialAd();
    }


    /**
     * Two separate interstitials are created. The first is shown as soon as it finishes loading,
     * while backAd is only loaded here and shown later from onBackPressed if it is ready by then.
     */
    private void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(GridActivity.this, "YOUR_PLACEMENT_ID");
        backAd = new InterstitialAd(GridActivity.this, "YOUR_PLACEMENT_ID");
        backAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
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
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Clears the highlight from all three tabs. The tab click handlers call this and then
     * setCustVisiblilty so only the tapped tab and its panel end up highlighted and visible.
     */
    public void restoreBackgroundColor() {
        layout.setBackgroundColor(Color.TRANSPARENT);
        background.setBackgroundColor(Color.TRANSPARENT);
        effects.setBackgroundColor(Color.TRANSPARENT);
    }
    public void setCustVisiblilty(){
        collage_recycler_View.setVisibility(View.GONE);
        stylish_recycler_View.setVisibility(View.GONE);
        stylish_recycler_View.setVisibility(View.GONE);
        bg_color_recyclerview.setVisibility(View.GONE);
        background_recycler.setVisibility(View.GONE);
        seek_cont.setVisibility(View.GONE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.done:
                    // The drawing cache has to be enabled and built before getDrawingCache returns
                    // the rendered collage. That bitmap is passed to TextActivity through the
                    // static OptionScreen.orgBitmap rather than the Intent.
                    collageView.setDrawingCacheEnabled(true);
                    collageView.buildDrawingCache();
                    OptionScreen.orgBitmap = collageView.getDrawingCache();
                    startActivity(new Intent(GridActivity.this, TextActivity.class));
                    break;
               case R.id.layouts:
                   restoreBackgroundColor();
                   setCustVisiblilty();
                   layout.setBackgroundColor(getResources().getColor(R.color.clg_bg));
                   // Compares against the literal "classic" because the Classic field may already
                   // hold a rewritten folder path by now.
                   if (OptionScreen.TYPE.equals("classic"))
                       collage_recycler_View.setVisibility(View.VISIBLE);
                   else stylish_recycler_View.setVisibility(View.VISIBLE);
                   break;
               case R.id.background:
                   restoreBackgroundColor();
                   setCustVisiblilty();
                   background.setBackgroundColor(getResources().getColor(R.color.clg_bg));
                   background_recycler.setVisibility(View.VISIBLE);
                   bg_color_recyclerview.setVisibility(View.VISIBLE);
                   break;
               case R.id.effects:
                   restoreBackgroundColor();
                   setCustVisiblilty();
                   effects.setBackgroundColor(getResources().getColor(R.color.clg_bg));
                   seek_cont.setVisibility(View.VISIBLE);
                   break;
           }
        }
    };
    @Override
    protected void onResume(){
        super.onResume();
      }

    @Override
    public void onBackPressed() {
        // The ad is shown only if it has already loaded. The screen is closed either way, since
        // super.onBackPressed runs unconditionally.
        if (backAd.isAdLoaded()){
            backAd.show();
        }
        super.onBackPressed();
    }

    @Override
    public void onMaskItemLoaded(MaskItem maskItem, String type) {
        // Only the first item received is applied to the collage as the starting layout. Every
        // item, including that one, is still appended to its thumbnail row below.
        if (isFirst) {
            setMaskItem(maskItem);
            isFirst = false;
        }
        // type is the folder string the loading task was created with. It equals the current
        // Classic value only for classic loads, so any other value goes to the stylish row.
        if (type.equals(Classic)) {
            classicItemArrayList.add(maskItem);
            classicAdpater.notifyDataSetChanged();
        }
        else {
            stylishItemArrayList.add(maskItem);
            stylishAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void MaskDetailLoaded(ArrayList<Mask> maskArrayList) {
        if (collageView != null){
            collageView.setMaskArrayList(maskArrayList);
        }
        // The mask list is set directly, but the redraw is posted to the UI thread, because
        // invalidate must run there whatever thread delivers this callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                collageView.invalidate();
            }
        });
    }

    public void setMaskItem(MaskItem maskItem){

        if (collageView!= null){
           // Worked example: a stylish item is 400 wide and 600 tall, so the ratio is about 0.667,
           // and on a 1080-pixel-wide screen the view becomes 1080 by 1620. A classic 600 by 600
           // item gives a square view as wide as the screen.
           float aspectRatio = maskItem.getWidth()* 1.0f/maskItem.getHeight();
           collageView.getLayoutParams().width = screenWidth;
           collageView.getLayoutParams().height = (int)(screenWidth* 1.0f/aspectRatio);
            collageView.setMaskItem(maskItem);
           // A detail load still running for an earlier mask is cancelled, so only the newest
           // selection's load is left running.
           if (loadMaskDetailAsync != null && loadMaskDetailAsync.getStatus() == AsyncTask.Status.RUNNING ){
               loadMaskDetailAsync.cancel(true);
           }
           loadMaskDetailAsync = new LoadMaskDetailAsync(GridActivity.this , maskItem, GridActivity.this);
           loadMaskDetailAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);          //for loading mask detail
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // If the picker is cancelled or returns no data, nothing happens here and the screen
            // stays open without photos.
            if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK && data != null) {
                 images = (ArrayList<Image>) ImagePicker.getImages(data);
                // Exactly one photo closes the screen with a message, since every grid needs at
                // least two cells. Two to four photos go on to selectGrid.
                if (images.size()>1) {
                    if (isFirst) {
                    selectGrid(images, OptionScreen.TYPE);
                    collageView.setImagesArrayList(images);
                    }
           }
           else  {
                 finish();
                 Toast.makeText(GridActivity.this, "Please select more than one Image", Toast.LENGTH_LONG).show();
           }
           }
    }

    /**
     * type is compared with Classic while it still holds the base "classic" value, and only then
     * rewritten to the folder for this photo count. The task constructed right after it receives
     * that folder path as its type.
     */
    public void selectGrid(ArrayList<Image> images, String type){
        if (type.equals(Classic)) {
            Classic = "classic/classic_" + images.size();
            collage_recycler_View.setVisibility(View.VISIBLE);
            new LoadMaskItemAsync(this , this , Classic).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            collage_recycler_View.setAdapter(classicAdpater);

        }
        else  {
            Stylish = "stylish/stylish_" + images.size();
            new LoadMaskItemAsync(this, this, Stylish).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);          //for loading mask item
            stylish_recycler_View.setVisibility(View.VISIBLE);
            stylish_recycler_View.setAdapter(stylishAdapter);

        }
        layout.setBackgroundColor(getResources().getColor(R.color.clg_bg));

        }

    @Override
    protected void onDestroy() {
        // Restores the shared static strings before the next instance reads them. Then it tells
        // the collage to release its bitmaps.
        Classic ="classic";
        Stylish = "stylish";
        if (collageView != null) {
            collageView.recycleBitmap();
        }
        super.onDestroy();
    }

    public void resetMaskArrayList() {
       if (collageView != null) {
           collageView.resetMaskArrayList();
        }
    }

    public void setCollageViewBackground(int color) {
        if (collageView != null) {
            collageView.setBackgroundColor(color);
        }
    }

    public void setCustomBackground(int position) {
            // position must be a valid index into bg_ID. The chosen drawable is decoded and set as
            // the view background, repeated on both axes so a small image fills the whole collage.
            collageView.setBackgroundColor(Color.TRANSPARENT);
            Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Shader mShader1 = new BitmapShader(BitmapFactory.decodeResource(
                    getResources(), bg_ID[position]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mPaint.setShader(mShader1);
            BitmapDrawable bitmapBg = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), bg_ID[position]));
            bitmapBg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bitmapBg.setGravity(Gravity.CENTER);
            collageView.setBackground(bitmapBg);
    }
}
