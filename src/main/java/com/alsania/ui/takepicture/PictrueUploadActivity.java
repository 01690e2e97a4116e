package com.alsania.ui.takepicture;

/**
 * 分享截图（"picPath"，"shareType"）：与相片预览一样上传，可同时发到动态
 */
public class PictrueUploadActivity extends PictureAcitivityPreview {
}
