// Stand-in for xUtils (com.lidroid.xutils, not served): something whose work can be paused.
package com.lidroid.xutils.task;

/**
 * Only pause and resume are declared here, while the xUtils TaskHandler also declares cancel, the
 * support checks and the paused and cancelled queries.
 */
public interface TaskHandler {
	void pause();

	void resume();
}
