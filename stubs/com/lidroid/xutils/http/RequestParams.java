// Stand-in for xUtils (com.lidroid.xutils, not served): the fields of a multipart body.
package com.lidroid.xutils.http;

import com.lidroid.xutils.mode.ImageISMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	/** Each entry: name and a String, File or ImageISMode. */
	final List<Object[]> body = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		body.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, List<File> files) {
		if (files != null)
			for (File f : files)
				body.add(new Object[] { name, f });
	}

	/** Images already held as streams; stream is always true here. */
	public void addBodyParameter(String name, List<ImageISMode> images, boolean stream) {
		if (images != null)
			for (ImageISMode m : images)
				body.add(new Object[] { name, m });
	}
}
