/*
 * Callback contract for a background task's lifecycle: before execution, progress updates and
 * after execution, each tagged with the task's class.
 */
package com.gallelix.onemap.listeners;

public interface TaskListener {
	public void onPostExecute(Class<?> clazz, Object result);

	public void onPreExecute(Class<?> clazz);

	public void onProgressUpdate(Class<?> clazz, Object... values);
}
