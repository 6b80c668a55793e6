// Stand-in for the device camera of the QR scanner: no preview; it hands over a picture instead of a camera frame,
// either the one a test set with setPicture or the image file the scan was started with.
package com.nortevia.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraManager {
	private static Bitmap picture;

	public static void setPicture(Bitmap bitmap) {
		picture = bitmap;
	}

	/** The frame to decode: the file at path when given, else the picture set; null when there is none. */
	public Bitmap takePicture(String path) {
		return path != null ? BitmapFactory.decodeFile(path) : picture;
	}
}
