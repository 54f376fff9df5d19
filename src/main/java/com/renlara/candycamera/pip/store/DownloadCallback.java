package com.renlara.candycamera.pip.store;

/**
 * Called on the main thread. progress is a 0–100 percentage.
 */
public interface DownloadCallback {
    public void downloadCallback(RowItem rowItem);

    public void progressCallback(int progress);
}
