/*
 * Receives the position and key of an item tapped in a thumbnail list.
 */
package com.renlara.candycamera.insta;

public interface LoadCallback {
    public void onLoaded(int position, String key);
}
