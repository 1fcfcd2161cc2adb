// Stand-in for the Bmob file SDK's DownloadListener (part of the local Bmob store, see
// com/bmob/BmobProFile.java).
package com.bmob.btp.callback;

/** Progress and result of one file download; they arrive on the main thread. */
public abstract class DownloadListener {
    /** fullPath: the local copy of the file. */
    public abstract void onSuccess(String fullPath);

    public abstract void onProgress(String fileName, int percent);

    public abstract void onError(int code, String msg);
}
