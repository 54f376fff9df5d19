/*
 * Works out which collage region a touch point falls in by painting each region path, in a
 * distinct palette colour, onto an off-screen bitmap of the collage's size. It then reads back the
 * pixel under the point. createRegionBitmap must run first, since it builds the bitmap, canvas and
 * path list that setRegion and resetPathArrayList use. A matched palette index is also the index
 * of the path in the order it was added.
 */
package com.renlara.candycamera.photo_collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import java.util.ArrayList;

public class RegionClass {
    Canvas regionCanvas;
    Paint regionColor;
    ArrayList<Path> pathArrayList;
    Bitmap regionBitmap;
    Context context;
    /**
     * After setRegion this equals the number of stored paths, which sets how many palette entries
     * regionIdentifier checks.
     */
    int colorPosition = 0;

    String[] color = {"#E91E63", "#FFFFFF", "#000000", "#EF9A9A", "#EF5350", "#D32F2F", "#B71C1C", "#FF5252", "#FF1744", "#D1C4E9", "#B39DDB",
            "#9575CD", "#7E57C2", "#673AB7", "#5E35B1", "#4527A0", "#311B92", "#CE93D8", "#B388FF", "#BA68C8", "#AB47BC", "#B2DFDB",
            "#4DB6AC", "#A5D6A7", "#66BB6A", "#C5E1A5", "#689F38", "#E6EE9C", "#C0CA33", "#FFF176", "#FFE082", "#FF8F00", "#FFA726", "#F57C00",
            "#795548", "#A1887F", "#78909C"};

    /**
     * The paint fills shapes and is recoloured for each path in setRegion.
     */
    public RegionClass(Context context) {
        this.context = context;
        regionColor = new Paint();
        regionColor.setAntiAlias(true);
        regionColor.setStyle(Paint.Style.FILL);
    }

    public void createRegionBitmap(int width, int height) {
        regionBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        regionCanvas = new Canvas(regionBitmap);
        pathArrayList = new ArrayList<>();
    }

    public void setRegion(Path regionPath) {
        pathArrayList.add(regionPath);
        colorPosition = 0;
        // Every call clears and repaints all paths in order, so later paths cover earlier ones
        // where they overlap. Cleared pixels read as 0, which no palette entry matches.
        regionCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        for (Path path : pathArrayList) {
            regionColor.setColor(Color.parseColor(color[colorPosition]));
            regionCanvas.save();
            regionCanvas.drawPath(path, regionColor);
            regionCanvas.restore();
            colorPosition++;
        }
    }

    /**
     * Checks palette entries 0 through colorPosition against the exact ARGB value of the pixel at
     * the truncated coordinates. For example, with three paths, indices 0 to 3 are tested, and a
     * hit on index 1 means the second added path. Antialiased edges can blend colours, so a pixel
     * there may match no entry. The point must lie inside the bitmap.
     */
    public int regionIdentifier(float x, float y) {
        int position = -1;
        if(regionBitmap != null) {
            for (int i = 0; i <= colorPosition; i++) {
                if (Color.parseColor(color[i]) == regionBitmap.getPixel((int) x, (int) y)) {
                    position = i;
                    break;
                }
            }
        }
        // Stays -1 when no bitmap has been created or no colour matches.
        return position;
    }

    /**
     * Only the list is cleared. The painted bitmap and colorPosition stay as they were until the
     * next setRegion.
     */
    public void resetPathArrayList(){
        pathArrayList.clear();
    }
}
