/*
 * Declares the callbacks for thumbnails as they load, for the end of loading, and for loaded
 * effect details.
 */
package com.renlara.candycamera.pip;

import com.renlara.candycamera.pip.store.RowItem;

public interface LoadEffectThumbCallback {
    void onEffectThumbLoaded(EffectItem effectItem,String type);
    void onLoadingFinished();
    void onBitmapLoaded();
    void onEffectDetailLoaded(EffectItem effectItem);
    void onRowItemLoaded(RowItem rowItem);
}
