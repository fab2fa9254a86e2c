/*
 * Wraps AsyncTask so subclasses implement onExecute for the background work and receive the
 * outcome through a two-argument onPostExecute carrying either the result or the exception.
 */
package com.lorrotec.coach.restapi;

import android.os.AsyncTask;

public abstract class MyAsyncTask <Result> extends AsyncTask<Void, Void, TaskResult<Result>>{

	protected abstract void onPostExecute(Result result, Exception e);
	protected abstract Result onExecute(Void... params) throws Exception;  
	
	/**
	 * Every Exception from onExecute is caught and stored instead of propagating. That exception
	 * then reaches onPostExecute.
	 */
	protected TaskResult<Result> doInBackground(Void... params) {
		TaskResult<Result> result = new TaskResult<Result>();
		try {
			 result.result = onExecute(params);  
		} catch (Exception e) {
			result.exception = e;
		}
		return result;
	}
	
	protected void onPostExecute(TaskResult<Result> result) {
		onPostExecute(result.result, result.exception);
	}
}
