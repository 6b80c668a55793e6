/*
 * Holds the settings for a file transfer request: the URL, an optional local path, files grouped
 * by parameter name, an image list, form parameters, resume and rename flags, a what code, a mask
 * flag and a callback. cancel, pause and resume forward to the xUtils HttpHandler stored through
 * setHttpHandler.
 */
package com.welriza.android.common.http;

import com.lidroid.xutils.mode.ImageISMode;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以文件上传的请求对象，默认会自动断点续传
 * 
 */
public class FileReq{
//	请求的url地址
	private String url;
//	存放文件的位置
	private String filePath;
//	上传的文件s的名称
	private Map<String,List<File>> files=new HashMap<String, List<File>>();
	/**
	 * Kept apart from the files map; null until setImgFiles is called.
	 */
	private List<ImageISMode> imgFiles;
//	上传文件是否支持断点续传
	private boolean autoResume=true;
//	是否支持自动重命名
	private boolean autoRename=false;
//	上传文件的参数
	private Map<String, String> params;
	private int what;
	private com.lidroid.xutils.http.HttpHandler httpHandler;
	/**
	 * A default callback is created for each request, so getRequestCallBack is non-null unless it
	 * is replaced with null.
	 */
	private RequestCallBack<File> requestCallBack = new RequestCallBack<File>();
	private boolean showMask=false;

	/**
	 * file对象的请求
	 * */
	public FileReq( String url){
		this.url=url;
	}
	
	/**
	 * 文件对象的请求
	 * */
	public  FileReq(  String url, String filePath) {
		this.url=url;
		this.filePath=filePath;
	}
	
	/**
	 * A repeated parameter name replaces the earlier list instead of appending to it.
	 */
	public void addFile(String params,List<File> files){
		this.files.put(params, files);
	}
	
	/**
	 * Does nothing until setHttpHandler has given a non-null handler; pause and resume follow the
	 * same rule.
	 */
	public void cancel(){
		if (httpHandler!=null) {
			httpHandler.cancel();
		}
	}
	
	public void pause(){
		if (httpHandler!=null) {
			httpHandler.pause();
		}
	}
	
	public void resume(){
		if (httpHandler!=null) {
			httpHandler.resume();
		}
	}
	
	public void start(){}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public Map<String, List<File>> getFiles() {
		return files;
	}

	/**
	 * Replaces the whole map, which drops the files added earlier with addFile.
	 */
	public void setFiles(Map<String, List<File>> files) {
		this.files = files;
	}

	public boolean isAutoResume() {
		return autoResume;
	}
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}
	public boolean isAutoRename() {
		return autoRename;
	}
	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}
	
	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
	}

	public com.lidroid.xutils.http.HttpHandler getHttpHandler() {
		return httpHandler;
	}

	public void setHttpHandler(com.lidroid.xutils.http.HttpHandler httpHandler) {
		this.httpHandler = httpHandler;
	}

	public RequestCallBack<File> getRequestCallBack() {
		return requestCallBack;
	}

	public void setRequestCallBack(RequestCallBack<File> requestCallBack) {
		this.requestCallBack = requestCallBack;
	}

	public boolean isShowMask() {
		return showMask;
	}

	public void setShowMask(boolean showMask) {
		this.showMask = showMask;
	}

	public List<ImageISMode> getImgFiles() {
		return imgFiles;
	}

	public void setImgFiles(List<ImageISMode> imgFiles) {
		this.imgFiles = imgFiles;
	}

	
}
