/*
 * Sizes a view from its background drawable's aspect ratio. The measured box keeps that ratio and
 * is at least as wide and as tall as the size the parent offers, much like a centre crop. The
 * constructors only read and log the display size; all sizing happens in onMeasure.
 */
package com.renlara.candycamera.photo_collage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AspectRatioView extends View {
    Context context;
    public AspectRatioView(Context context) {
        super(context);
        int dWidth = context.getResources().getDisplayMetrics().widthPixels ;
        int dHeight = context.getResources().getDisplayMetrics().heightPixels;
        Log.d("TAG","dWidth "+dWidth+" dHeight "+dHeight);
    }
    public AspectRatioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int dWidth = context.getResources().getDisplayMetrics().widthPixels ;
        int dHeight = context.getResources().getDisplayMetrics().heightPixels;
        Log.d("TAG","dWidth "+dWidth+" dHeight "+dHeight);
    }
    public AspectRatioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int dWidth = context.getResources().getDisplayMetrics().widthPixels ;
        int dHeight = context.getResources().getDisplayMetrics().heightPixels;
        Log.d("TAG","dWidth "+dWidth+" dHeight "+dHeight);
    }
    public void init(Context context){
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Needs a background with a positive intrinsic width and height. The ratio is width over
        // height, so a 1000x2000 drawable gives 0.5.
        int dWidth = getBackground().getIntrinsicWidth();
        int dHeight = getBackground().getIntrinsicHeight();
        float viewAspectRatio = 1f*dWidth/dHeight;
        // Only the sizes of the specs are used; their modes are ignored.
        int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int screenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = screenWidth;
        int height = screenHeight;
        // Example: a 1000x2000 background offered 1080x1920 first gets width 1920*0.5 = 960. That
        // is below 1080, so width becomes 1080 and height 1080/0.5 = 2160, covering the whole
        // offered area.
        if(dHeight>dWidth){
            // if the image is vertically long
            width = (int)(height * viewAspectRatio);//change the width
            if(width <screenWidth){
                height = (int)(screenWidth *1.f /viewAspectRatio);
                width = screenWidth;
            }
        }else {
            // if the image is horizontally long or square
            height = (int)(width*1.f/ viewAspectRatio);// change height
            if(height <screenHeight){
                width = (int)(screenHeight *viewAspectRatio);
                height = screenHeight;
            }
        }
        setMeasuredDimension(width,height);
        Log.d("Aspectio Ratio","dWidth "+dWidth+" dHeight "+dHeight);
        Log.d("Aspectio Ratio","SWidth "+screenWidth+" SHeight "+screenHeight);

    }
}
