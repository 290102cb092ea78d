/*
 * Forwards each download task callback to the handle method of the same name on the MainActivity
 * given to setListener. onTaskFail passes only the task and drops the exception.
 */
package com.raltara.gamemap.ui;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class MainActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private MainActivity obj;

  @Override
  public void setListener(Object obj) {
    // The cast requires a MainActivity. Every callback below calls through obj, so setListener has
    // to run before the first task event.
    this.obj = ((MainActivity)obj);
  }

  @Override
  public void onTaskCancel(DownloadTask task) {
    obj.handleTaskCancel(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.handleTaskComplete(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    obj.handleTaskFail(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.handleTaskRunning(task);
  }

  @Override
  public void onTaskStart(DownloadTask task) {
    obj.handleTaskStart(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    obj.handleTaskStop(task);
  }
}
