/*
 * Drives the user-facing side of one APK download. It obtains a task from the shared
 * DownloadTaskManager, or restarts one it already has, and reacts to states routed through its
 * DownloadHandler with toasts, a progress notification keyed by the task id, and finally an
 * install intent. startDownload must run first: updateProgress and installApk return early while
 * no task exists, and notifyId is only set once a task has been obtained. Both buttons of the
 * dialog built in the constructor only dismiss it.
 */
package cn.tordenix.android.intwal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

public class DownloadUi {
	private Activity activity;
    private HttpDownloader download = null;
    private DownloadHandler handler = null;
    private DownloadTaskManager manager = null;
	private int notifyId;
	private String title;
	private String url;
	private String appName;
	
	private Notification notification;
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;

	AlertDialog.Builder dialogBuilder;
	ProgressBar progressBar;
	boolean visible=true;
	 
    //在这里把地址等穿进来好了
    public DownloadUi(Context ctx,String title,String url,String appName)
    {
    	
    	// The context must be an Activity; any other Context throws ClassCastException here.
    	activity=(Activity)ctx;
    	this.title=title;
    	this.url=url;
    	this.appName=appName;
    	 // The handler is passed to the task in startDownload, so it has to exist before that
    	 // call.
    	 handler = new DownloadHandler(this);
        
        //提示框
    	dialogBuilder= new  AlertDialog.Builder(activity);
    	this.buildDialog();
    }
    
	public void startDownload() {
		if (download == null) {


			
			// On the first call the manager supplies the task, and its id then serves as both the
			// notification id and the PendingIntent request code.
			manager = DownloadTaskManager.getInstance();
			download = manager.obtainTask(activity,handler,url,appName);
			notifyId =download.getTaskId();

		}
		else
		{
			// On later calls a task that is running only gets a reminder toast, while idle, paused
			// or finished tasks are started again. Because DOWNLOAD_INIT and DOWNLOAD_ERROR share
			// the value 3, a failed task also lands in the restart branch. Any other state does
			// nothing.
			switch(download.getState())
			{

			case HttpDownloader.DOWNLOAD_BEGIN:
			case HttpDownloader.DOWNLOAD_DOWNLOADING:
			case HttpDownloader.DOWNLOAD_ALREADY_RUNNING:
		         this.showDownloading();
		         break;
			case HttpDownloader.DOWNLOAD_INIT:
			case HttpDownloader.DOWNLOAD_PAUSE:
			case HttpDownloader.DOWNLOAD_FINISH:
				download.restart();
				break;
			
			}
		}
	}
	
	public void showStartToast() {
		Toast.makeText(activity, title+" 开始下载...", Toast.LENGTH_SHORT).show();
		this.showNotification(0);
	}

	public void updateProgress() {
		if(download==null)
			return;
		// totalBytes is 0 until the server reports a length, and skipping here avoids a division
		// by zero. Example: 512 of 2048 bytes gives 25.
		if(download.totalBytes!=0)
		{
		float percent=download.downloadedBytes * 100 / download.totalBytes;
		// Clamps the value in case more bytes were counted than the reported length.
		if(percent >100.0)
			percent=100.0f;
		 this.showNotification((int)percent);
		}
	}

	public void showUrlError() {
		Toast.makeText(activity, title+" 获取下载地址出错", Toast.LENGTH_SHORT).show();
	}

	public void installApk() {
		 // A value of 100 cancels the notification rather than updating it.
		 this.showNotification(100);
		 if(download==null)
			 return;
		  String fileName = download.getFilePath();
		  File apkFile = new File(fileName);
		  try{
		  // Only files ending in .apk are handed to the package installer; any other file is
		  // silently left alone. If launching fails, the file is deleted so the next download
		  // starts from scratch.
		  if(fileName.endsWith(".apk")){
			  Intent intent = new Intent();
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  intent.setAction(Intent.ACTION_VIEW);
			  intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			  activity.startActivity(intent);
		  }
		  }
		  catch(Exception e)
		  {
			
			  e.printStackTrace();
			  apkFile.delete();
			  Toast.makeText(activity, title+"apk安装失败,请重新下载安装！", Toast.LENGTH_SHORT).show();

		  }
		
	}
	
	public void showDownloading() {
		Toast.makeText(activity, title+" " + "正在下载",
				Toast.LENGTH_SHORT).show();
	}

	private void showNotification(int percent) {
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// 100 removes the notification; any lower value posts it or refreshes it under notifyId.
		if(percent==100){
			notificationManager.cancel(notifyId);
		}
		else {
		// The notification and its PendingIntent are built once and then reused, so later calls
		// only change the percent text. The ticker text stays whatever was chosen at creation.
		if (notification == null) {
			notification = new Notification();
		
			Intent resultIntent = new Intent(activity, TordenixAlertActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("NOTID", "" + notifyId);
			// 设置 Flag
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 然后将bundle放入extra里
			resultIntent.putExtras(bundle);

			// With FLAG_UPDATE_CURRENT and notifyId as the request code there is one pending
			// intent per task, and it carries the current NOTID extra.
			pendingIntent = PendingIntent.getActivity(activity, notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.icon = android.R.drawable.stat_sys_download;

			notification.when = System.currentTimeMillis();
			notification.tickerText =percent==0?title+"开始下载":title+"正在下载";

		}

		notification.setLatestEventInfo(activity, title,
				"已经下载:" + percent + "%", pendingIntent);
		notificationManager.notify(notifyId, notification);
		}

		
	}
	
	public static void prepare(Context ctx)
	{
	}
	
	public void buildDialog()
	{
			progressBar = new ProgressBar(activity);
		    progressBar.setHorizontalScrollBarEnabled(true);
		    progressBar.setIndeterminate(true);
		   
			dialogBuilder.setView(progressBar);
			dialogBuilder.setTitle("提示");
			dialogBuilder.setPositiveButton("确定", new PositiveListener(this)).setNegativeButton("取消", new NegativeListener(this));
			dialogBuilder.create();
			
	}
	
	
	
}
