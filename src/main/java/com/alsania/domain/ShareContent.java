package com.alsania.domain;

/**
 * 分享内容
 */
public class ShareContent {
    public String title;// 分享的标题
    public String content;// 分享的内容
    public String url;// 分享的链接
    public String postUrl;// 帖子链接
    public String imageUrl;// 网络图片地址
    public String imagePath;// 本地图片路径
    public int shareType;// 分享类型, 5 时以链接为分享文字
    public String mProgramId;// 微信小程序的原始Id
    public String mProgramPath;// 小程序页面路径
}
