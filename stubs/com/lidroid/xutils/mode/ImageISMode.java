// Stand-in for xUtils (com.lidroid.xutils, not served): one image to upload as a stream.
package com.lidroid.xutils.mode;

import java.io.InputStream;

public class ImageISMode {
	private final InputStream inputStream;
	private final long length;
	private final String fileName;

	public ImageISMode(InputStream inputStream, long length, String fileName) {
		this.inputStream = inputStream;
		this.length = length;
		this.fileName = fileName;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public long getLength() {
		return length;
	}

	public String getFileName() {
		return fileName;
	}
}
