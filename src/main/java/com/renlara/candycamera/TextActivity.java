/*
 * Builds the text-and-sticker screen around an EditText that serves as a live preview. The seek
 * bar, the font strip and the colour strips restyle it through CustomTextView. "add" snapshots its
 * drawing cache as a new text item. "done" stores the flattened result in FinalScreen's static
 * before opening FinalScreen. A tap on the sticker strip adds the sticker whose position it
 * reports.
 */
package com.renlara.candycamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.renlara.candycamera.insta.LoadCallback;
import com.renlara.candycamera.insta.StickerAdapter;
import com.renlara.candycamera.pip.FinalScreen;

import java.io.IOException;

/**
 * Puts text and stickers on the collage that GridActivity left in OptionScreen.orgBitmap, then
 * hands the flattened picture to FinalScreen.
 */
public class TextActivity extends AppCompatActivity {
    /**
     * Drawable ids in strip order. The sticker adapter gets this same array and its callback
     * indexes it with the tapped position, which keeps the two in step.
     */
    int sticker_ID[] = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3};
    CustomTextView customTextView;
    EditText editText;
    /**
     * Stays empty when listing the font assets throws, so the font strip then gets a non-null
     * array and shows no fonts.
     */
    String fontlist[] = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        customTextView = (CustomTextView) findViewById(R.id.customTextView);
        editText = (EditText) findViewById(R.id.editText);
        // CustomTextView snapshots the EditText through its drawing cache.
        editText.setDrawingCacheEnabled(true);
        findViewById(R.id.add).setOnClickListener(clickListener);
        findViewById(R.id.done).setOnClickListener(clickListener);

        ((SeekBar) findViewById(R.id.fontSizeSeek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for changes not made by the user, since fromUser is not checked; the
                // raw progress value is passed on as the size.
                customTextView.updateFontSize(progress, editText);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        try {
            fontlist = getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStrip(R.id.font_recycler, new FontThumbAdapter(this, fontlist));
        // The colour callbacks pass their first argument on as a colour value, while the sticker
        // callback below uses it as a list position.
        setStrip(R.id.text_color_recycler, new StickerAdapter(this, new int[0], new LoadCallback() {
            @Override
            public void onLoaded(int color, String key) {
                customTextView.updateTextColor(editText, color);
            }
        }, "background"));
        setStrip(R.id.back_color_recycler, new StickerAdapter(this, new int[0], new LoadCallback() {
            @Override
            public void onLoaded(int color, String key) {
                customTextView.updateBackgroundColor(editText, color);
            }
        }, "background"));
        setStrip(R.id.sticker_recycler, new StickerAdapter(this, sticker_ID, new LoadCallback() {
            @Override
            public void onLoaded(int position, String key) {
                // The position indexes sticker_ID, so it must stay below that array's length of 3.
                customTextView.addSticker(sticker_ID[position]);
            }
        }, "sticker"));
    }

    /**
     * Gives the RecyclerView with this id a horizontal, non-reversed linear layout before
     * attaching the adapter; a RecyclerView without a layout manager lays out no items.
     */
    void setStrip(int id, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = (RecyclerView) findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /** Called by FontThumbAdapter with the tapped font. */
    public void setFont(Typeface typeface) {
        customTextView.updateFontType(typeface, editText);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add:
                    // The EditText's current drawing cache becomes the picture of the new text
                    // item, with the size, font and colours set so far.
                    customTextView.addText(editText, Bitmap.createBitmap(editText.getDrawingCache()));
                    break;
                case R.id.done:
                    // The static is set before startActivity, so FinalScreen finds the picture
                    // when it starts; this activity is not finished and stays on the back stack.
                    FinalScreen.finalBitmap = customTextView.getFinalBitmap();
                    startActivity(new Intent(TextActivity.this, FinalScreen.class));
                    break;
            }
        }
    };
}
