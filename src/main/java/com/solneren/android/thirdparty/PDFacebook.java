package com.solneren.android.thirdparty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Facebook profile pictures for the engine. The picture URL's base is the setting
 * "pdfacebook.graph.url" (a system property), which defaults to the Graph API.
 */
public class PDFacebook
{
	/**
	 * Receives the decoded picture. It is called on the download thread, not on the thread that
	 * made the request.
	 */
	public interface AssetCallback
	{
		void JNIStoreImageData(byte[] data, int width, int height);
	}

	public static String getGraphUrl()
	{
		return System.getProperty("pdfacebook.graph.url", "https://graph.facebook.com/");
	}

	/**
	 * Downloads the user's picture on its own thread and hands its RGBA bytes and size to cb; a
	 * failed download or an undecodable picture hands nothing.
	 */
	public void BW_requestProfilePic(final String id, final AssetCallback cb)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// The id is appended to the URL without escaping. Any failure to open or read is
				// swallowed and leaves the bitmap null.
				try (InputStream in = new URL(getGraphUrl() + id + "/picture?type=large").openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
				}
				if (bitmap != null) {
					// Converting to ARGB_8888 makes the buffer four bytes per pixel whatever
					// config was decoded; a 200x200 picture gives 160000 bytes.
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
					ByteBuffer rgba = ByteBuffer.allocate(bitmap.getByteCount());
					bitmap.copyPixelsToBuffer(rgba);
					cb.JNIStoreImageData(rgba.array(), bitmap.getWidth(), bitmap.getHeight());
				}
			}
		}).start();
	}
}
