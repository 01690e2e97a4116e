/*
 * Fetches images over HTTP and shrinks them, either to a fixed display width or to a byte budget.
 * downloadBitmap decodes the stream and scales it to 50dp wide. downloadBytes buffers the whole
 * response, decodes it, and re-encodes it until it fits a budget given in kilobytes. Both use a
 * 5-second connect timeout, log I/O failures, and return null when the download or the decode
 * fails.
 */
package com.alsania.ui.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.alsania.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class RemoteImageLoader {

	public static int dpToPx(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 50dp at density
		// 2.75 gives 138 px.
		int px = (int) (dp * metrics.density + 0.5f);
		return px;
	}

	public static Bitmap scaleBitmap(Context context, Bitmap origin,
			int newWidth) {
		if (origin == null) {
			// Posted to the main thread when called from a download thread, which has no looper.
			Utils.showToast(context, "获取网络图片失败");
			return null;
		}

		int width = origin.getWidth();
		int height = origin.getHeight();
		// One factor is used for both axes, which keeps the aspect ratio. For example, 400 by 300
		// scaled to width 138 uses a factor of 0.345 and ends near 138 by 103.
		float scaleWidth = ((float) newWidth) / width;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);

		return Bitmap.createBitmap(origin, 0, 0, width, height,
				matrix, true);
	}

	public static Bitmap downloadBitmap(Context context, String urlStr) {
		Bitmap image = null;

		try {
			URL url = new URL(urlStr);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.connect();
			InputStream is = urlConnection.getInputStream();
			image = BitmapFactory.decodeStream(is);
			image = RemoteImageLoader.scaleBitmap(context, image,
					RemoteImageLoader.dpToPx(context, 50.0f));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	// 将Bitmap压缩后返回字节
	// maxSize 单位：字节数。比如256KB，值=256*1024
	private static byte[] compressBitmapToSize(Bitmap bmp, int maxSize) {
		ByteArrayOutputStream boas = new ByteArrayOutputStream();

		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		int quality = 100;
		byte[] bytes;

		// The first attempt is PNG at quality 100. Each retry switches to JPEG and lowers quality
		// by 5, so the tries run 95, 90 and on down to 0. The last bytes are returned even if they
		// are still over maxSize.
		do {
			bmp.compress(format, quality, boas);
			bytes = boas.toByteArray();

			if (bytes.length < maxSize) {
				break;
			}

			if (quality < 5) {
				break;
			}

			quality -= 5;
			if (quality < 0) {
				quality = 0;
			}

			boas.reset();

			format = Bitmap.CompressFormat.JPEG;
		} while (true);

		try {
			boas.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	private static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[100];
		int len;
		// Reads 100-byte chunks until read returns -1 at the end of the stream.
		while ((len = is.read(buffer, 0, buffer.length)) > 0) {
			baos.write(buffer, 0, len);
		}
		return baos.toByteArray();
	}

	public static byte[] downloadBytes(final String urlStr, final int maxSize) {
		byte[] bytes = null;
		InputStream is = null;

		try {
			URL url = new URL(urlStr);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.connect();
			is = urlConnection.getInputStream();

			bytes = RemoteImageLoader.readStream(is);
			// maxSize arrives in kilobytes and is converted to bytes here. For example, 32 becomes
			// 32768.
			bytes = decodeAndCompress(bytes, maxSize * 1024);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bytes;
	}

	private static byte[] decodeAndCompress(byte[] bytes, int maxSize) {
		Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Data that cannot be decoded yields null rather than the raw bytes.
		if (bmp == null) {
			return null;
		}
		byte[] compressedBytes = compressBitmapToSize(bmp, maxSize);
		if(!bmp.isRecycled()){
			bmp.recycle();
		}
		return compressedBytes;
	}
}
