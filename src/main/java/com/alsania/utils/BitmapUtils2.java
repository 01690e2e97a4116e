/*
 * Shrinks a bitmap's pixel dimensions so that its full-quality JPEG encoding lands near 10 KB,
 * using a scale factor derived from the encoded size and a matrix resize.
 */
package com.alsania.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class BitmapUtils2 {


    /**
     * 压缩bitmap
     * */
    public static Bitmap compressBitmap(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapByte = baos.toByteArray();

        int kb;
        int size = bitmapByte.length;
        // Integer division floors, so only encodings of 11 KB (11264 bytes) or more get scaled.
        kb = size / 1024;


        double i = 10d;   //压缩为10kb
        if(kb > i){  //当压缩到小于多少kb时，则不再进行压缩

            // Example: a 160 KB encoding gives s = 16 and scale = 4, so an 800x600 bitmap becomes
            // 200x150.
            double s = kb / i;

            double scale = Math.sqrt(s); //因为面积的变化 = 边长的变化的平方，所以需要开平方
            bmp =  scaleBitmap(bmp, bmp.getWidth()/scale, bmp.getHeight()/scale);

        }

        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();

        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
        byte[] bitmapByte2 = baos2.toByteArray();

        int kb2;
        int size2 = bitmapByte2.length;
        kb2 = size2 / 1024;

        // Returns the original bitmap when no scaling was needed, otherwise the new scaled one.
        return bmp;
    }


    /**
     * width,height View的目标尺寸
     */
    public static Bitmap scaleBitmap(Bitmap origin, double nowwidth,double nowhight) {
        if (origin == null) {
            return null;
        }

        int width = origin.getWidth();
        int height = origin.getHeight();




        Matrix matrix = new Matrix();

        float scaleWidth = (float) nowwidth / width;   //按比例进行计算出目标的宽度和高度
        float scaleHeight = (float) nowhight / height;

        matrix.postScale(scaleWidth, scaleHeight);


        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }


}
