/*
 * Forwards each Aria download callback for a DownloadTask to the matching onDownload method of the
 * MapDetailActivity given to setListener. setListener must run before any callback arrives,
 * because obj starts null.
 */
package com.raltara.gamemap.ui;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 该类由框架自动创建 {@link AptNormalTaskListener}
 */
public final class MapDetailActivity$$DownloadListenerProxy
    extends AptNormalTaskListener<DownloadTask> {
  private MapDetailActivity obj;

  @Override
  public void setListener(Object obj) {
    this.obj = (MapDetailActivity) obj;
  }

  @Override
  public void onPre(DownloadTask task) {
    this.obj.onDownloadPre(task);
  }

  @Override
  public void onWait(DownloadTask task) {
    this.obj.onDownloadWait(task);
  }

  @Override
  public void onTaskResume(DownloadTask task) {
    this.obj.onDownloadResume(task);
  }

  @Override
  public void onTaskStart(DownloadTask task) {
    this.obj.onDownloadStart(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    this.obj.onDownloadRunning(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    this.obj.onDownloadStop(task);
  }

  @Override
  public void onTaskCancel(DownloadTask task) {
    this.obj.onDownloadCancel(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    // The exception is not passed on; onDownloadFail receives only the task.
    this.obj.onDownloadFail(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    this.obj.onDownloadComplete(task);
  }
}
