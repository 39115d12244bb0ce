/*
 * Lets AsyncTask subclasses throw from doInBackgroundSafely. Any exception is logged under the
 * class name, and the task then yields null, which AsyncTask hands to onPostExecute.
 */
package com.veldania.net;

import android.os.AsyncTask;
import android.util.Log;

public abstract class SafelyTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	@Override
	protected Result doInBackground(Params... params) {
		Result result = null;
		try {
			result = doInBackgroundSafely(params);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage() != null ? e
					.getMessage() : "null");
			e.printStackTrace();
		}
		return result;
	}
	protected abstract Result doInBackgroundSafely(Params... params)
			throws Exception;

}
