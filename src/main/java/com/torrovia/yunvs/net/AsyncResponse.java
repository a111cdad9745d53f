/*
 * Response handler for async HTTP calls that keeps a Context so each failure shows a short
 * network-error toast; subclasses call super.onFailure to keep that toast.
 */
package com.torrovia.yunvs.net;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

public class AsyncResponse extends AsyncHttpResponseHandler {
	private Context context;

	public AsyncResponse(Context context) {
		this.context = context;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		Toast.makeText(context, "抱歉，请检查网络或者稍候重试", Toast.LENGTH_SHORT).show();
	}
}
