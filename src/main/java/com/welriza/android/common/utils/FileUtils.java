/*
 * Uploads and downloads files over HTTP through one shared xUtils client. upload rejects a blank
 * URL, notifies the global request listener and turns the request's parameters and file lists into
 * multipart body parameters. It then optionally shows a mask and posts the request. The callback
 * passes the response string, or a failure JSON, to the caller's Handler under RESPONSE_ROOT with
 * the request's what code, then removes the mask. download passes the URL, target path and
 * resume/rename flags straight to the client with the request's own callback, and both methods
 * store the returned HttpHandler on the request.
 */
package com.welriza.android.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.FileReq;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.mask.OnMaskCancelListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FileUtils {

    public static final String                    RESPONSE_ROOT    = "response";

    public static HttpRequest.HttpMethod          POST             = HttpRequest.HttpMethod.POST;
    public static HttpRequest.HttpMethod          GET              = HttpRequest.HttpMethod.GET;

    /**
     * Global hook that, when set, receives the FileReq before each upload is sent; download does
     * not call it.
     */
    public static ICallback                       REQUEST_LISTENER = null;

    private com.lidroid.xutils.HttpUtils          http;

    private Context                               myContext;

    /**
     * Created lazily on the first getInstance call, without synchronization, and keeps the context
     * passed to that first call.
     */
    private static FileUtils                      instance         = null;

    protected FileUtils(Context context) {
        http = new com.lidroid.xutils.HttpUtils();
        this.myContext = context;
    }

    public static FileUtils getInstance(Context context) {
        if(instance == null){
            instance = new FileUtils(context);
        }
        return instance;
    }

    public void upload(final Context context, final FileReq request, final Handler handler) {
        if(StringUtils.isBlank(request.getUrl())){
            throw new IllegalArgumentException("request缺少参数：url");
        }
        
        if(REQUEST_LISTENER != null){
            REQUEST_LISTENER.onCallback(request);
        }

        String url = request.getUrl();
        RequestParams params = ParamsConvertUtil.getParams(request.getParams());
        
        // Each map key becomes a body parameter holding that key's list of files; the key set is
        // iterated directly, so getFiles must not return null.
        Map<String, List<File>> files = request.getFiles();
        Iterator<String> iterator = files.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            params.addBodyParameter(key, files.get(key));
        }
        
        // Image files are added under the fixed name "files", in addition to the map entries
        // above.
        params.addBodyParameter("files", request.getImgFiles(), true);
        
        final boolean isShowMask = request.isShowMask();
        if(isShowMask){
            // The cancel handler is empty, so cancelling the mask leaves the upload running.
            MaskHelper.mask(context, new OnMaskCancelListener() {
                @Override
                public void cancel(Context context) {
                }
            });
        }

        final int what = request.getWhat();
        // 600 × 1000 ms is a ten-minute socket timeout, set on the shared client rather than on
        // this single request.
        http.configSoTimeout(600 * 1000);
        
        HttpHandler<String> httpHandler = http.send(POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(handler != null){
                    // Stays empty if reading the result throws, so the handler still receives a
                    // message.
                    String result = "";
                    try {
                        result = responseInfo.result.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendMessage(what, handler, result);
                }

                if (isShowMask) {
                    MaskHelper.unmask(context);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                final String msgStr = "网络不给力，请稍后再试！";

                if(handler != null){
                    // Same shape as the HttpUtils error JSON with success false, except that code
                    // holds a fixed user-facing message text and msg holds the library's message.
                    JSONObject jo = new JSONObject();
                    jo.put("success", false);
                    jo.put("code", msgStr);
                    jo.put("msg", msg);
                    sendMessage(what, handler, jo.toJSONString());
                }
                
                if(isShowMask){
                    MaskHelper.unmask(context);
                }
            }

        });

        request.setHttpHandler(httpHandler);

    }

    public static void download(final Context context, final FileReq request, final Handler handler) {
        if(StringUtils.isBlank(request.getUrl())){
            throw new IllegalArgumentException("request缺少参数：url");
        }
        
        String url = request.getUrl();
        String filePath = request.getFilePath();
        
        // Unlike upload, this static method does not notify REQUEST_LISTENER, show a mask or use a
        // Handler; progress and completion arrive only through the request's RequestCallBack.
        HttpHandler<File> httpHandler = getInstance(context).http.download(
                url, 
                filePath, 
                request.isAutoResume(), 
                request.isAutoRename(), 
                request.getRequestCallBack());
        
        request.setHttpHandler(httpHandler);
    }

    /**
     * obtainMessage takes a pooled Message tagged with what; the JSON text is put in its Bundle
     * under RESPONSE_ROOT, where the receiver reads it.
     */
    private void sendMessage(int what, Handler handler, String jsonStr) {
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(RESPONSE_ROOT, jsonStr);
        message.setData(bundle);
        handler.sendMessage(message);
    }

}
