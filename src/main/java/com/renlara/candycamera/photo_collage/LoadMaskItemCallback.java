/*
 * Callbacks that deliver mask thumbnails and a selected mask's cell details.
 */
package com.renlara.candycamera.photo_collage;

import java.util.ArrayList;

public interface LoadMaskItemCallback {
    void onMaskItemLoaded(MaskItem maskItem, String type);
    void MaskDetailLoaded(ArrayList<Mask> maskArrayList);
}
