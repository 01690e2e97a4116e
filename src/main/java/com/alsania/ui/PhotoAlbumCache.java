package com.alsania.ui;

import com.alsania.domain.Post;

import java.util.List;

/**
 * 相册列表缓存：打开PhotoScrollActivity前放入要浏览的相片，查看页从这里读取
 */
public class PhotoAlbumCache {
    private static List<Post> photoList;

    public static void setPhotoList(List<Post> list) {
        photoList = list;
    }

    public static List<Post> getPhotoList() {
        return photoList;
    }
}
