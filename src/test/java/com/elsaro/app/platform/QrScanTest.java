/*
 * Feeds a generated QR picture to CameraManager and starts CaptureActivity. A readable code
 * finishes the activity with the decoded text; a blank picture leaves it scanning. The @After hook
 * clears the picture so no test sees another test's picture.
 */
package com.elsaro.app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.elsaro.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nortevia.zxing.CaptureActivity;
import com.nortevia.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The QR scanner decodes the camera's picture and hands the text back as HomeAct and WebviewAct read it. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

	private static Bitmap picture(String text) throws Exception {
		// With null text, "x" is still encoded so that encode has input, but every pixel is then
		// painted white, giving a picture with no code.
		BitMatrix m = new QRCodeWriter().encode(text == null ? "x" : text, BarcodeFormat.QR_CODE, 240, 240,
				java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		int[] px = new int[240 * 240];
		for (int i = 0; i < px.length; i++) {
			// Pixel i sits at column i % 240 and row i / 240. For example, i = 481 is column 1,
			// row 2.
			px[i] = text != null && m.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
		}
		return Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888);
	}

	@After
	public void noPicture() {
		CameraManager.setPicture(null);
	}

	@Test
	public void scanReturnsTextToCaller() throws Exception {
		// The text mixes a query, an ampersand and Chinese characters, encoded as UTF-8, so the
		// decode must return all of them intact.
		String text = "http://127.0.0.1/webshop/goods.html?id=7&来源=扫码";
		CameraManager.setPicture(picture(text));
		// setup runs create, start and resume. The scan has already finished the activity by the
		// time setup returns.
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(CaptureActivity.RESULT_CODE, shadowOf(a).getResultCode());
		assertEquals(text, shadowOf(a).getResultIntent().getExtras().getString("result"));
	}

	@Test
	public void pictureWithoutCodeKeepsScanning() throws Exception {
		CameraManager.setPicture(picture(null));
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		assertFalse(a.isFinishing());
		// An unreadable picture leaves the not-found message in the status view.
		assertEquals(a.getString(R.string.capture_not_found), ((TextView) a.findViewById(R.id.status_view)).getText().toString());
	}
}
