package com.renlara.candycamera.pip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.renlara.candycamera.R;

/**
 * Store and rating helpers shared by the screens that hold one: the network check, the rating
 * dialog and the store pages. "rate" is kept in the app's default SharedPreferences.
 */
public class AdScreen {

    Activity activity;

    public AdScreen(Activity activity) {
        this.activity = activity;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isAppRated() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rate", false);
    }

    public void rateDialogHandler() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        dialog.setTitle("Rate");
        dialog.setMessage("Would you mind giving us feedback");
        dialog.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton("Rate 5 Star", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openPlayStore(1);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("rate", true);
                editor.commit();
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Opens the store page of app number n (1 is this app), counted from 1 in the store_ids array;
     * the web page of the same id when no store app takes the market:// intent.
     */
    public void openPlayStore(int n) {
        String id = activity.getResources().getStringArray(R.array.store_ids)[n - 1];
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
