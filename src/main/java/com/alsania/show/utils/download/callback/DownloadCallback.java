package com.alsania.show.utils.download.callback;

/**
 * 资源包下载并解压完成或失败
 */
public interface DownloadCallback {
    /**
     * fileLength 为下载的字节数
     */
    void onSuccess(long fileLength);

    /**
     * e 为下载或解压时的异常，可能为 null
     */
    void onError(Exception e);
}
