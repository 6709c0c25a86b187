/*
 * Callback interface that receives an integer download progress value.
 */
package com.galmetra.android.midh.download;

public interface DownloadListener {
    void onDownload(int progress);
}
