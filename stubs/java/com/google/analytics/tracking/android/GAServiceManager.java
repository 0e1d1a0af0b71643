package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v2's GAServiceManager: nothing is queued, so there is nothing to
 * dispatch.
 */
public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The period is ignored; the library dispatches queued hits at this interval.
	 */
	public void setDispatchPeriod(int dispatchPeriodInSeconds) {
	}
}
