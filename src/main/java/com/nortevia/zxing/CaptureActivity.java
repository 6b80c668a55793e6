/*
 * Turns one frame into text and hands that text back to the calling activity. onCreate gets a
 * bitmap from CameraManager.takePicture, passing it the optional picture-path extra, and shows it
 * in the preview. It then runs ZXing over the pixels. If no code is found, it shows a not-found
 * message and the activity stays open. Otherwise handleDecode puts the text in the "result" extra,
 * sets RESULT_CODE and finishes.
 */
package com.nortevia.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaro.app.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.nortevia.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：解码相机画面，把文字放在 "result" 里以 RESULT_CODE 返回
 */
public class CaptureActivity extends Activity {
	/**
	 * In onActivityResult, callers must compare resultCode with this value.
	 */
	public static final int RESULT_CODE = 1801;
	/** 图片文件路径，代替相机画面 */
	public static final String EXTRA_PICTURE = "picture";

	private TextView statusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		statusView = (TextView) findViewById(R.id.status_view);
		// When no frame comes back, onCreate returns before the preview and status are touched.
		Bitmap frame = new CameraManager().takePicture(getIntent().getStringExtra(EXTRA_PICTURE));
		if (frame == null)
			return;
		((ImageView) findViewById(R.id.preview_view)).setImageBitmap(frame);
		Result result = decode(frame);
		if (result == null)
			statusView.setText(R.string.capture_not_found);
		else
			handleDecode(result);
	}

	private Result decode(Bitmap frame) {
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		// Copies the bitmap into packed ARGB ints, with a row stride of w, which is the input
		// RGBLuminanceSource expects.
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes the reader spend more time looking for a code in this single still
		// frame.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
		} catch (ReaderException e) {
			// ZXing signals both "nothing found" and a failed checksum or format by throwing. Both
			// become null, which onCreate reports as not found.
			return null;
		}
	}

	private void handleDecode(Result result) {
		Intent data = new Intent();
		data.putExtra("result", result.getText());
		// The text is delivered under the custom RESULT_CODE. finish returns control to the
		// caller.
		setResult(RESULT_CODE, data);
		finish();
	}
}
