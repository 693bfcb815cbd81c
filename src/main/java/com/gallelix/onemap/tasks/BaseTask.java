package com.gallelix.onemap.tasks;

import android.os.AsyncTask;

import com.gallelix.onemap.listeners.TaskListener;

/**
 * The AsyncTask of every service task: its start, progress and result go to the TaskListener
 * (if any) together with the task's own class.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private TaskListener taskListener;

	public void setTaskListener(TaskListener listener) {
		taskListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (taskListener != null)
			taskListener.onPreExecute(getClass());
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		if (taskListener != null)
			taskListener.onProgressUpdate(getClass(), (Object[]) values);
	}

	@Override
	protected void onPostExecute(Result result) {
		if (taskListener != null)
			taskListener.onPostExecute(getClass(), result);
	}
}
