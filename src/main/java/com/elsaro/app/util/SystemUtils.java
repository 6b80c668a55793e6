/*
 * Helpers for saving images to the gallery, copying text to the clipboard, dialing and loading a
 * bitmap from a file. Both saveImageToLocal overloads first check external storage and then get a
 * Bitmap, either downloaded through ImageCacheUtils or taken from an ImageView. They pass it to
 * saveImageToGallery, which writes a JPEG into the app folder, registers it with MediaStore and
 * asks the media scanner to rescan.
 */
package com.elsaro.app.util;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elsaro.app.common.MainApp;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 系统相关操作
 * 
 */
public class SystemUtils {

	private SystemUtils() {
	}

	public static void saveImageToLocal(final Context context,String imgUrl) {
		Toast.makeText(context, "请稍后...", Toast.LENGTH_SHORT).show();
		if(MainApp.isSdCardexist()){
			// The result arrives in the callback; a failure or a null bitmap shows a toast instead
			// of saving.
			ImageCacheUtils.cache(context, imgUrl, new ImageReq.OnImagesCacheCallBack() {
				@Override
				public void onFailed() {
					Toast.makeText(context, "暂无图片资源", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onCallBack(ImageView container, Bitmap bitmap) {
					if (bitmap != null) {
						saveImageToGallery(context,bitmap);
					} else {
						Toast.makeText(context, "暂无图片资源", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			Toast.makeText(context, "无任何外存设备，请确认是否已插入存储卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存图片到手机图库
	 * 
	 * @param context
	 * @param bmp
	 */
	public static void saveImageToGallery(Context context,Bitmap bmp) {
		try {
			String path = MainApp.getCLWPath();
			// 首先保存图片
			File appDir = new File(path);
			if (!appDir.exists()) {
				// mkdir creates only the last directory, so the parent of the app path must
				// already exist.
				appDir.mkdir();
			}
			// Named by the current millisecond, such as 123456789.jpg; two saves in the same
			// millisecond share a name.
			String fileName = System.currentTimeMillis() + ".jpg";
			File file = new File(appDir, fileName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 其次把文件插入到系统图库
			try {
				// Adds a gallery entry titled fileName, built from the saved file.
				MediaStore.Images.Media.insertImage(context.getContentResolver(),
						file.getAbsolutePath(), fileName, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// 最后通知图库更新
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + path)));
			Log.i("SystemUtils", file.toString());
			Toast.makeText(context, "图片已成功保存到本地相册"+file.toString(),
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存图片到手机相册
	 * @param context
	 * @param image
	 */
	public static void saveImageToLocal(Context context,ImageView image) {
		if(MainApp.isSdCardexist()){
			// The cast requires the view to hold a BitmapDrawable.
			BitmapDrawable bmpDrawable=(BitmapDrawable) image.getDrawable();
			Bitmap bmp = bmpDrawable.getBitmap();
			if (bmp != null) {
				saveImageToGallery(context,bmp);
			} else {
				Toast.makeText(context, "暂无图片资源", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, "无任何外存设备，请确认是否已插入存储卡", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void copyToSystem(Context context,String text){
		// Blank or null text is ignored without a toast.
		if(StringUtils.isNotBlank(text)){
            try{
            	ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
                // Text-only setText is deprecated, hence the warning suppression above.
                clip.setText(text);  
                Toast.makeText(context, MainApp.getStringMgr().get("SystemUtils.copyText","内容已复制到剪切板"), Toast.LENGTH_SHORT).show();  
            }catch(Exception e){
            	e.printStackTrace();
            }  
		}
	}
	
	/**
	 * 打电话
	 * @param context
	 * @param number
	 */
	public static void callPhone(Context context,String number){
		// DIAL opens the dialer with the number filled in and needs no call permission.
		Intent phoneIntent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + number));
		context.startActivity(phoneIntent);
	}
	
	public static Bitmap getLocalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            // Null when the file can't be opened; decodeStream also returns null for data it can't
            // decode.
            return BitmapFactory.decodeStream(fis);
       } catch (IOException e){
            return null;
        }
     }
}
