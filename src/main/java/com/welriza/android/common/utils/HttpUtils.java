/*
 * Sends JSON HTTP requests through one shared Volley queue and reports each result to the caller's
 * Handler. post and get let a global hook add common parameters and record the mask context; get
 * also appends the URL-encoded parameters to the URL. request validates the URL, notifies the
 * request listener, optionally base64-wraps the URL, shows a mask whose cancellation cancels the
 * request by tag, and queues a JsonObjectRequest. On success the sent parameters are attached
 * under RESPONSE_PARAMS, the response listener runs and the JSON goes to the Handler. On error an
 * HTTP-like code and message go into a JSON object of the same shape, and a cookie manager
 * accepting all cookies is installed as the JVM default.
 */
package com.welriza.android.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.JsonObjectRequest;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.mask.OnMaskCancelListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class HttpUtils {

    public static final String                 RESPONSE_ROOT     = "response";

    public static final String                 RESPONSE_PARAMS   = "params";

    public static ICallback                    REQUEST_LISTENER  = null;
    /**
     * Receives each successful response JSON after the params are attached and before the Handler
     * message is sent; it is not called on errors.
     */
    public static ICallback                    RESPONSE_LISTENER = null;

    private static final int                   DEFAULT_TIMEOUT_MS = 30000;
    /**
     * Used only when the request's retry count is negative; with 0 retries Volley makes a single
     * attempt.
     */
    private static final int                   DEFAULT_MAX_RETRIES = 0;
    private static final float                 DEFAULT_BACKOFF_MULT = 1f;

    private static final String                TAG               = "HttpUtils";

    // 是否将请求地址转换为base64位post
    public static boolean                      IS_BASE64         = false;

    private RequestQueue                       queue             = null;

    private Context                            myContext;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile HttpUtils          instance          = null;

    /**
     * A null store makes CookieManager use its default in-memory store; the static block below
     * installs it as the JVM-wide CookieHandler, so connections that consult the default handler
     * share these cookies.
     */
    private static CookieManager               cookieManager     = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    
    public static String ENCODING = "UTF-8";

    static {
        CookieHandler.setDefault(cookieManager);
    }
    
    /**
     * Returns the cookies currently held in the shared cookie manager's store.
     */
    public static List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = null;
        if (cookieManager != null) {
            CookieStore cookieJar = cookieManager.getCookieStore();
            cookies = cookieJar.getCookies();
        }
        
        return cookies;
    }

    /**
     * Volley.newRequestQueue uses the context from the first getInstance call; later calls return
     * the same instance and ignore their context.
     */
    protected HttpUtils(Context context) {
        myContext = context;
        queue = Volley.newRequestQueue(context);
    }
    
    /** 回调设置公用参数 */
    public static ICallback addParamsICallback = null;
    public static void setAddParamsICallback(ICallback addParamsICallback) {
        HttpUtils.addParamsICallback = addParamsICallback;
    }

    /**
     * Runs the global hook that may add shared parameters; any exception it throws is printed and
     * the request still proceeds.
     */
    private static void addParams(HttpReq request) {
        try {
            if(addParamsICallback != null){
                addParamsICallback.onCallback(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * For POST the params map is sent as the request body; the context becomes the mask context
     * and locates the shared instance.
     */
    public static void post(final Context context, final HttpReq request, final Handler handler) {
        addParams(request);
        request.setMaskContext(context);
        getInstance(context).request(Method.POST, request, handler);
    }

    public static void get(final Context context, final HttpReq request, final Handler handler) {
        addParams(request);
        request.setMaskContext(context);
        // With url "a/b" and params {k=v}, the result is "a/b?k=v&"; a URL that already has "?"
        // gets "&" instead, and the trailing "&" comes from encodeParameters.
        if (request.getParams() != null && request.getUrl() != null) {
            String url = request.getUrl();
            if (url.indexOf("?") == -1) {
                url += "?";
            } else {
                url += "&";
            }
            url += encodeParameters(request.getParams(), ENCODING);
            request.setUrl(url);
            
        }
        getInstance(context).request(Method.GET, request, handler);
    }

    public static HttpUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils(context);
                }
            }
        }

        return instance;
    }

    /**
     * Expects to be reached through post or get, which set the mask context used below.
     */
    private void request(int method, final HttpReq request, final Handler handler) {
        if(StringUtils.isBlank(request.getUrl())){
            throw new IllegalArgumentException("request缺少参数：url");
        }
        
        if (REQUEST_LISTENER != null) {
            REQUEST_LISTENER.onCallback(method, request);
        }
        
        // The URL actually sent may differ from request.getUrl when base64 wrapping is on; the
        // timeout log uses this sent URL.
        final String url = getEncodingUrl(request);
        
        //请求参数返回给调用者
        final JSONObject jsonReq = new JSONObject();
        // Copy of the request params, returned under RESPONSE_PARAMS in both success and error
        // results so the Handler can match a result to its request.
        if (request.getParams() != null) {
            JSONObject.toJSON(request.getParams()).toString();
        	jsonReq.putAll(request.getParams());
        }

        Map<String, String> params = null;
        // GET parameters are already in the URL, so only other methods pass the map to
        // JsonObjectRequest as a body.
        if (method != Method.GET) {
            params = request.getParams();
        }
        
        final int what = request.getWhat();
        
        final String tag;
        // Without a caller tag a random UUID is used, so the mask's cancel can still target just
        // this request.
        if(request.getTag() == null){
            tag = UUID.randomUUID().toString();
        }else{
            tag = request.getTag();
        }
        
        final boolean isShowMask = request.isShowMask();
        final Context maskCtx = request.getMaskContext();
        if (isShowMask) {
        	MaskHelper.mask(maskCtx, new OnMaskCancelListener() {
				@Override
				public void cancel(Context context) {
					// Uses the same tag that is set on the Volley request below, so cancelling the
					// mask cancels this request in the queue.
					cancelReq(myContext, tag);
				}
			});
        }
        
        JsonObjectRequest req = new JsonObjectRequest(method, url, params, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
            	try {
					// Attaching the sent parameters mutates the response object that the listener
					// and Handler then see.
					response.put(RESPONSE_PARAMS, jsonReq);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                if (RESPONSE_LISTENER != null) {
                    RESPONSE_LISTENER.onCallback(response);
                }

                if (handler != null) {
                    sendMessage(what, handler, response.toString());
                }

                if (isShowMask) {
                    MaskHelper.unmask(maskCtx);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps Volley error types to HTTP-like codes: timeout 408, auth failure 401,
                // server error 500, NoConnectionError and other NetworkError 502, anything else
                // 500. NoConnectionError is a subclass of NetworkError, and both branches give the
                // same code and message.
                int errorCode = 0;
                String msg;
                final String timeoutMsg = "网络不给力，请稍后再试！";
                final String noConnectionMsg = "网络不给力，请检查网络是否正常！";
                if (error instanceof TimeoutError) {
                    Log.e("onErrorResponse", "连接服务器：" + url + "，超时！");
                    errorCode = 408;
                    msg = timeoutMsg;
                } else if (error instanceof AuthFailureError) {
                    Log.e("AuthFailureError", error.toString());
                    errorCode = 401;
                    msg = "认证失败！";
                } else if (error instanceof ServerError) {
                    Log.e("ServerError", error.toString());
                    errorCode = 500;
                    msg = timeoutMsg;
                } else if (error instanceof NoConnectionError) {
                    Log.e("NetworkError", error.toString());
                    errorCode = 502;
                    msg = noConnectionMsg;
                } else if (error instanceof NetworkError) {
                    Log.e("NetworkError", error.toString());
                    errorCode = 502;
                    msg = noConnectionMsg;
                } else {
                    Log.e("OtherError", error.toString());
                    errorCode = 500;
                    msg = timeoutMsg;
                }

                printError("ERROR:" + errorCode, msg);

                if (isShowMask) {
                    MaskHelper.unmask(maskCtx);
                }
                
                // Same keys a caller reads from a success result: success false, a numeric code,
                // msg and the sent params.
                if(handler != null){
                    JSONObject jo = new JSONObject();
                    jo.put("success", false);
                    jo.put("code", errorCode);
                    jo.put("msg", msg);
                    jo.put(RESPONSE_PARAMS, jsonReq);
                    sendMessage(what, handler, jo.toJSONString());
                }
            }
        });

        req.setShouldCache(request.isShouldCache());
        // Non-positive timeout and backoff, and negative retries, fall back to the defaults. For
        // example, timeout 0, retries -1 and backoff 0 give 30000 ms, 0 retries and multiplier 1.
        int timeout = request.getTimeout() > 0 ? request.getTimeout() : DEFAULT_TIMEOUT_MS;
        int retries = request.getRetries() > -1 ? request.getRetries() : DEFAULT_MAX_RETRIES;
        float backoffMult = request.getBackoff() > 0 ? request.getBackoff() : DEFAULT_BACKOFF_MULT;

        req.setRetryPolicy(new DefaultRetryPolicy(timeout, retries, backoffMult));
        // 使用与遮罩取消时相同的tag，保证可被取消
        req.setTag(tag);

        // Volley's default delivery runs both listeners on the main thread, and they then post the
        // Handler message.
        queue.add(req);
    }
    
    /**
     * Wraps the URL only when IS_BASE64 is on and the request has a non-blank host: the whole
     * original URL, as bytes in the platform default charset, is base64-encoded and appended to
     * the host.
     */
    public static String getEncodingUrl(HttpReq req) {
        String url = req.getUrl();
        if (StringUtils.isNotBlank(req.getHost()) && IS_BASE64) {
            url = req.getHost() + Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
        }
        return url;
    }
    
    /**
     * Cancels every queued or running request with this tag; the context only locates the shared
     * instance.
     */
    public static void cancelReq(Context context, String tag){
        getInstance(context).queue.cancelAll(tag);
    }
    
    public static void cancelReq(Context context, RequestQueue.RequestFilter filter){
        getInstance(context).queue.cancelAll(filter);
    }

    private void printError(String title, String msg) {
        Log.e(TAG, msg);
    }

    private void sendMessage(int what, Handler handler, String jsonStr) {
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(RESPONSE_ROOT, jsonStr);
        message.setData(bundle);
        handler.sendMessage(message);
    }
    
    // 值为null的参数不序列化
    public static String encodeParameters(Map<String, String> params, String paramsEncoding) {
        // Each pair with a non-null value is written as encoded key=value followed by "&". {a=1,
        // b=null, c=x y} gives "a=1&c=x+y&", an empty map gives "", and pair order follows the
        // map's iteration order.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
            	if(entry.getValue() != null){
            		encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
            	}
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // An unsupported encoding name surfaces as an unchecked exception instead of a checked
            // one.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    public Context getMyContext() {
        return myContext;
    }

    public RequestQueue getQueue() {
        return queue;
    }
    
    /**
     * Performs a blocking GET with only a connect timeout, so on Android it must run off the main
     * thread. Body lines are joined without line breaks and the result is trimmed. Any exception
     * returns what was read so far, so an unreachable URL yields an empty string.
     */
    public static String connect(String url, int timeoutMillis) {
        String result = "";
        try {
            URL getUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String lines;
            while ((lines = reader.readLine()) != null) {
                result += lines;
            }
            reader.close();
            connection.disconnect();
        } catch (Exception e) {
        }
        return result.trim();
    }

}
