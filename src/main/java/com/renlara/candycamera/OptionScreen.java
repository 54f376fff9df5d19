/*
 * Opens each feature's screen from the home layout. The six buttons bound in onCreate share one
 * click listener, which starts the activity that matches the tapped view. The two collage buttons
 * lead to the same grid screen and differ only in the kind they write to the shared static TYPE
 * before starting it.
 */
package com.renlara.candycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renlara.candycamera.insta.EditorActivity;
import com.renlara.candycamera.paintlab.ImagePickerActivity;
import com.renlara.candycamera.photo_collage.GridActivity;
import com.renlara.candycamera.pip.CameraActivity;
import com.renlara.candycamera.selfie.MainActivity;

/**
 * Home screen: one button per feature. Its statics carry state between screens: adCount (counted
 * by FinalScreen), orgBitmap (the collage handed to TextActivity) and TYPE (the collage kind
 * GridActivity shows, "classic" or "stylish").
 */
public class OptionScreen extends AppCompatActivity {

    public static int adCount;
    public static Bitmap orgBitmap;
    /**
     * Static, so it keeps the last kind chosen for as long as the process lives, not per screen
     * instance.
     */
    public static String TYPE = "classic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold all six ids bound below, or findViewById returns null and setting
        // the listener throws a NullPointerException.
        setContentView(R.layout.activity_option_screen);

        findViewById(R.id.selfie_camera).setOnClickListener(clickListener);
        findViewById(R.id.pip_camera).setOnClickListener(clickListener);
        findViewById(R.id.classic_collage).setOnClickListener(clickListener);
        findViewById(R.id.stylish_collage).setOnClickListener(clickListener);
        findViewById(R.id.photo_editor).setOnClickListener(clickListener);
        findViewById(R.id.paint_lab).setOnClickListener(clickListener);
    }

    /**
     * One listener serves all six buttons and dispatches on the view id; an id outside the six
     * cases does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selfie_camera:
                    startActivity(new Intent(OptionScreen.this, MainActivity.class));
                    break;
                case R.id.pip_camera:
                    startActivity(new Intent(OptionScreen.this, CameraActivity.class));
                    break;
                case R.id.classic_collage:
                    // Written before startActivity, so GridActivity reads the new kind when it is
                    // created.
                    TYPE = "classic";
                    startActivity(new Intent(OptionScreen.this, GridActivity.class));
                    break;
                case R.id.stylish_collage:
                    TYPE = "stylish";
                    startActivity(new Intent(OptionScreen.this, GridActivity.class));
                    break;
                case R.id.photo_editor:
                    startActivity(new Intent(OptionScreen.this, EditorActivity.class));
                    break;
                case R.id.paint_lab:
                    startActivity(new Intent(OptionScreen.this, ImagePickerActivity.class));
                    break;
            }
        }
    };
}
