/*
 * Lets the user crop a chosen image into an avatar and hands the saved file back to the caller.
 * onCreate loads the image named by the imgPathUri extra, scales it so its shorter side equals the
 * screen width minus 100 pixels, and shows it in ClipImageView. A text button added to the action
 * bar triggers onClick, which clips the image, scales it to 210 pixels wide, writes a JPEG and
 * returns its name and path with RESULT_OK. Without an intent or URI, the screen returns early
 * with no layout set.
 */
package com.elsaro.app.module.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.widget.image.ClipImageView;
import com.welriza.android.common.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;

public class MineHeadPicClipAct extends BaseActionBarReturnAct implements View.OnClickListener {
	private ClipImageView imageView;
	private TextView useBtn;
	private final String modelName="MineHeadPicClipAct";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogMgr.getInstance(this).logClientInfo(modelName);
		if (getIntent() == null) {
			return;
		}
		Uri imgUri=(Uri) getIntent().getExtras().getParcelable("imgPathUri");
		if (imgUri == null) {
			return;
		}
		setTitle("头像裁剪");
		setContentView(R.layout.mine_headpic_clip);
		imageView=(ClipImageView) findViewById(R.id.src_pic);
		LinearLayout menuLinearLayout = (LinearLayout)findViewById(R.id.common_baseactionbar_right);
		useBtn=new TextView(this);
		useBtn.setPadding(20, 20, 20, 20);
		useBtn.setText("使用");
		useBtn.setTextColor(0xff000000);
		useBtn.setOnClickListener(this);
		menuLinearLayout.addView(useBtn);
		try {
			int width=DisplayUtils.getSizePx(this)[0];
			// 需要的图片边长等于屏幕长度减去裁剪框两侧的边框
			int imgLenght = width - 100;
			Bitmap bitmap = MediaStore.Images.Media .getBitmap(getContentResolver(), imgUri);
			int bitWidth = bitmap.getWidth();
			int bitHeight = bitmap.getHeight();
			float sx = 0;
			// Scales by the shorter side so that side fills the crop length. For example, a screen
			// width of 1080 gives 980, and a 2000x1500 photo gets sx = 980/1500 ≈ 0.653, ending up
			// about 1307x980.
			if (bitWidth > bitHeight) {
				sx = (float) imgLenght / bitHeight;
			} else {
				sx = (float) imgLenght / bitWidth;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sx);
			// createBitmap with the matrix yields the scaled copy, and the filter flag smooths it.
			Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
			imageView.setImageBitmap(newbm);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片出错", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			LogMgr.getInstance(this).logClientInfo(modelName+"_upload");
			Bitmap bitmap = imageView.clip();
			// Fixes the output width at 210 pixels and scales the height by the same factor,
			// keeping the clip's aspect ratio; a 700-pixel-wide clip gives sx = 0.3.
			float sx = (float) 210 / bitmap.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sx);
			Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
			String path =MainApp.getCLWPath()+"Camera/";
			// The name is constant, so each save replaces the previous avatar file in the same
			// folder.
			String fileName="userPic_"+".jpg";
			String FilePath = path + fileName;
			File dir = new File(path);
			File f = new File(FilePath);
			// The Camera folder is created before the stream opens, because FileOutputStream does
			// not create parent directories.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(f);
			newbm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			Intent intent = new Intent();
			intent.putExtra("fileName", fileName);
			intent.putExtra("filePath", FilePath);
			// The caller reads the fileName and filePath extras from this result.
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
