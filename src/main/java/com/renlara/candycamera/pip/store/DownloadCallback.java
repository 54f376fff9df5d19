package com.renlara.candycamera.pip.store;

/**
 * Called on the main thread. progress is a 0–100 percentage. downloadCallback comes when the task
 * ends; rowItem.isDownloaded() tells whether the pack was downloaded and unpacked.
 */
public interface DownloadCallback {
    public void downloadCallback(RowItem rowItem);

    public void progressCallback(int progress);
}
