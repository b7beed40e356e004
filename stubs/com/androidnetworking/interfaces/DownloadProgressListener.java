/* Part of the download library stand-in; see AndroidNetworking.java. */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
