/*
 * Shows the pack store as a two-column staggered grid that grows as LoadRowItemAsync delivers
 * items, and runs a download dialog from the DownloadCallback results. The dialog opens locked on
 * the first progress update. On success it turns into an "Apply" button that passes the pack name
 * to CameraActivity and closes the store, and a failed download just closes it. rowItemArrayList
 * is the same list the adapter reads, so each change to it is followed by a notify call. The
 * dialog also carries a 300x250 banner ad.
 */
package com.renlara.candycamera.pip.store;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.renlara.candycamera.pip.CameraActivity;
import com.renlara.candycamera.pip.EffectItem;
import com.renlara.candycamera.pip.LoadEffectThumbCallback;

import java.util.ArrayList;

public class StoreActivity extends AppCompatActivity implements LoadEffectThumbCallback, DownloadCallback, InterstitialAdListener {


    /**
     * Shared with StoreRowItemAdapter and appended to only through onRowItemLoaded.
     */
    ArrayList<RowItem> rowItemArrayList;
    RecyclerView store_recycler_view;
    StoreRowItemAdapter storeRowItemAdapter;
    Dialog dialog;
    ProgressBar dialogProgress;
    /**
     * The last item whose download ended, read by the dialog's click handler to pick the pack to
     * apply.
     */
    RowItem rowItem;
    TextView progress_text;
    Bundle extras;
    InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rowItemArrayList = new ArrayList<>();

        setContentView(R.layout.activity_store);
        extras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();
        store_recycler_view = (RecyclerView) findViewById(R.id.store_recycler);
        StaggeredGridLayoutManager sgm = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        store_recycler_view.setLayoutManager(sgm);
        storeRowItemAdapter = new StoreRowItemAdapter(this, rowItemArrayList, this, this);
        store_recycler_view.setAdapter(storeRowItemAdapter);
        LoadRowItemAsync loadRowItemAsync = new LoadRowItemAsync(this, this);
        // The thread pool executor keeps this task from waiting behind other AsyncTasks in the
        // default serial queue.
        loadRowItemAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        dialog = new Dialog(this);
        // A transparent window background leaves only download_dialog's own layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.download_dialog);
        dialogProgress = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        progress_text = (TextView) dialog.findViewById(R.id.text_view);

        RelativeLayout adLayout = (RelativeLayout) dialog.findViewById(R.id.dialog_ad);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.banner_id));
        adView.setAdSize(new AdSize(300, 250));
        adLayout.addView(adView);



        // setOnClickListener makes the bar clickable, but progressCallback clears that before the
        // dialog is first shown. downloadCallback restores it only after a successful download, so
        // rowItem is already set before any click.
        dialogProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityCam(rowItem.getName());
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();

        adView.loadAd(adRequest);
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Shows the interstitial as soon as a load of it completes; a failed load is ignored.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        };
        mInterstitialAd.setAdListener(adListener);
    }

    /**
     * Hands the pack name over through the static CameraActivity.path and finishes this activity
     * rather than starting a new one.
     */
    public void startActivityCam(String name) {
        CameraActivity.path = name;
        dialog.dismiss();
        finish();
    }


    @Override
    public void onEffectThumbLoaded(EffectItem effectItem, String type) {


    }

    @Override
    public void onRowItemLoaded(RowItem rowItem) {
        rowItemArrayList.add(rowItem);
        // Each arrival rebinds every visible row, not just the new one.
        storeRowItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEffectDetailLoaded(EffectItem effectItem) {

    }

    @Override
    public void onBitmapLoaded() {

    }

    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void downloadCallback(RowItem rowItem) {
        this.rowItem = rowItem;
        // A failed download only closes the dialog; its row keeps the Download button.
        if (!rowItem.isDownloaded()) {
            dialog.dismiss();
            return;
        }
        // Reached only on success: the same dialog now shows "Apply", and a click on the bar runs
        // startActivityCam.
        progress_text.setText("Apply");

        dialogProgress.setClickable(true);
        // The dialog can now be closed by back or by a touch outside, leaving the pack to be
        // applied later through the row's "Try Now".
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The task was given the list's own instance, so indexOf finds its row and only that row
        // rebinds with the downloaded look.
        storeRowItemAdapter.notifyItemChanged(rowItemArrayList.indexOf(rowItem));
    }

    @Override
    public void progressCallback(int progress) {
        // The first update opens the dialog and locks it so the download cannot be dismissed. When
        // the server reports no length, no progress is published and the dialog never opens; a
        // success then only changes the row.
        if (!dialog.isShowing()) {
            dialog.show();
            dialogProgress.setClickable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialogProgress.setProgress(progress);
        // Concatenating with "" passes a string; setText(int) would treat the number as a resource
        // id.
        progress_text.setText("" + progress);

    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the interstitial as soon as it has loaded.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
