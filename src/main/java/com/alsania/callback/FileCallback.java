/*
 * Callback that receives an image file once its processing is done.
 */
package com.alsania.callback;

import java.io.File;

/**
 * 图片文件处理完成
 */
public interface FileCallback {
    void onFileReady(File file);
}
