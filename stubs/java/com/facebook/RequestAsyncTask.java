package com.facebook;

import android.os.AsyncTask;

/**
 * Stand-in for Facebook SDK 3's RequestAsyncTask: runs a Request in the background and gives its
 * Response to the request's callback on the main thread.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return request.executeAndWait();
	}

	@Override
	protected void onPostExecute(Response response) {
		// No null check here; the SDK accepts a request without callback.
		request.callback.onCompleted(response);
	}
}
