package com.welriza.android.common.http;

import com.lidroid.xutils.task.TaskHandler;

/**
 * Pause on scroll listener for loading images.
 * PauseOnFling listener.
 */
public class PauseOnScrollListener extends com.lidroid.xutils.bitmap.PauseOnScrollListener{
	/**
	 * Passes the pause flags straight through to the xUtils listener.
	 */
	public PauseOnScrollListener(TaskHandler taskHandler, boolean pauseOnScroll, boolean pauseOnFling){
		super(taskHandler, pauseOnScroll, pauseOnFling);
	}
}
