/*
 * Shares web pages to WeChat friends or moments, and shares text by SMS. Both WX entry points call
 * sendWX with scene 0 or 1. sendWX builds the page message, picks a thumbnail through getThumb and
 * hands the message to send, which creates and registers the shared api on first use. send is
 * synchronized because the image path calls it from a background thread, while the plain path
 * calls it on the caller's thread.
 */
package com.elsaro.app.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elsaro.app.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welriza.android.common.manager.BaseMgr;
import com.welriza.android.common.utils.Utils;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

/**
 * 分享：网页分享到微信好友(scene 0)/朋友圈(scene 1)，短信分享。
 * 分享结果由WXEntryActivity回调给网页和MainApp.getShareCalback()。
 */
public class ShareMgr extends BaseMgr {
	/**
	 * Thumbnails are scaled to 150 by 150 pixels whatever the source's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;

	public ShareMgr(Context context) {
		super(context);
	}

	public boolean sentWXFriend(Context context, String webPageURL, String title, String confluence) {
		return sentWXFriend(context, webPageURL, title, confluence, null);
	}

	public boolean sentWXFriend(Context context, String webPageURL, String title, String confluence, String imgUrl) {
		return sendWX(context, 0, webPageURL, title, confluence, imgUrl);
	}

	public boolean sendWXCircle(Context context, String webPageURL, String title, String confluence) {
		return sendWXCircle(context, webPageURL, title, confluence, null);
	}

	public boolean sendWXCircle(Context context, String webPageURL, String title, String confluence, String imgUrl) {
		return sendWX(context, 1, webPageURL, title, confluence, imgUrl);
	}

	public void shareSms(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		// NEW_TASK allows the SMS screen to be started from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 无图片地址时用应用logo作缩略图并立即发送，返回微信的受理结果；
	 * 有图片地址时在后台线程下载图片（失败则用logo）后再发送，返回true表示已开始分享
	 */
	private boolean sendWX(final Context context, final int scene, String webPageURL, String title, String confluence,
			final String imgUrl) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webPageURL;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = confluence;
		if (StringUtils.isBlank(imgUrl)) {
			msg.thumbData = getThumb(context, null);
			return send(context, msg, scene);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					InputStream in = new URL(imgUrl).openStream();
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the download or decoding failed, bmp is null and getThumb falls back to the
				// logo, so the message is still sent.
				msg.thumbData = getThumb(context, bmp);
				send(context, msg, scene);
			}
		}).start();
		// true here only means the background send was started; the result of sendReq on that
		// thread is discarded.
		return true;
	}

	private byte[] getThumb(Context context, Bitmap bmp) {
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		// The source bitmap is recycled after scaling, including a downloaded one, so nothing else
		// may use it afterwards.
		bmp.recycle();
		return Utils.bmpToByteArray(thumbBmp, true);
	}

	private synchronized boolean send(Context context, WXMediaMessage msg, int scene) {
		if (api == null) {
			// The app key comes from the environment property weixin.key, or is empty when unset;
			// the api is created once and reused for later shares.
			String key = EnvMgr.getEnvProp("weixin.key", "");
			api = WXAPIFactory.createWXAPI(context, key, true);
			api.registerApp(key);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Each request is tagged with a time-based transaction id, for example webpage followed by
		// the current milliseconds.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return api.sendReq(req);
	}
}
