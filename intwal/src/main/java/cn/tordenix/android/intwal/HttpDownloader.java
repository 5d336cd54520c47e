/*
 * Downloads one APK URL into a per-package folder, on external storage when it is mounted and in
 * app files otherwise, and publishes every state change as a Message whose what field is the state
 * constant. init checks the URL, builds the paths and calls downloadInThreads. That method probes
 * the server through prepareDownload, may reload saved chunk offsets from prefs, then starts a
 * ChunkDownloader and a ProgressMonitor thread. The byte counters are public so the UI and monitor
 * threads can read progress, and ProgressMonitor reads state so it can stop early.
 */
package cn.tordenix.android.intwal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader 
 {
	
    private static String rootDirName="DownloadWallTordenix";

	// 创建一个URL对象
	private URL url=null;


    /**
     * Length reported by the server. It is 0 before any probe and -1 when the server gives no
     * length.
     */
    public long totalBytes=0;

	public long    downloadedBytes=0;
	
	
	//state index
	public  static final int DOWNLOAD_INIT=3;
	public static final int DOWNLOAD_BEGIN=1;
	public static final int DOWNLOAD_DOWNLOADING=2;
	public static final int DOWNLOAD_ERROR=3;
	public static final int DOWNLOAD_PAUSE=4;
	public static final int DOWNLOAD_FINISH=5;
	public static final int DOWNLOAD_ALREADY_RUNNING=6;
	
	/**
	 * Holds the current state constant; it is 0 until updateState is first called.
	 */
	protected int state=0; //in thread stop, in thread running, in thread over, in thread error
    private String dirPath;
    private String filePath;
	protected String appName;
	private String downloadUrl;

	private String fileName;
	int taskId=0;
	Context context;
    private Handler handler;
    


    /**
     * Sets the state without sending a message. ProgressMonitor sees PAUSE on its next tick and
     * stops.
     */
    public void cancel(){
        this.state=DOWNLOAD_PAUSE;
    }
    
    public void restart()
    {
    	// A task already started or downloading only reports DOWNLOAD_ALREADY_RUNNING. Anything
    	// else reruns init with the values kept from the previous init call, so init must have run
    	// before.
    	if(state==DOWNLOAD_BEGIN || state==DOWNLOAD_DOWNLOADING )
    	{
    		this.updateState(DOWNLOAD_ALREADY_RUNNING);
    	}
    	else
    	{
    		init(context,handler,downloadUrl,appName,taskId);
    	}
    }
    
    
    public static boolean  isValidApk(Context cx,String filePath)
    {
    	 		
    		  try {
    		  // 访问apk路径
    		  PackageManager pm = cx.getPackageManager();
    		  // The file counts as valid when the package manager can parse it as an archive; any
    		  // exception counts as invalid.
    		  PackageInfo pi = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
    		  if(pi!=null)
    		   return true;
    		  else
    		   return false;
    		  } catch (Exception e) {
    		   return false;
    		  }
    	
    }
    
   

    /**
     * 把url的下载地址保存到内存,手机内存或SD卡中
     * @param url 下载地址
     * @param saveName 应用名称
     */
	public void init(Context context,Handler handler,String url, String saveName,int taskId) {
		this.context = context; 
		this.handler=handler;
		fileName=null;
		this.taskId=taskId;
		this.appName=saveName;
		// Each failure path sends DOWNLOAD_ERROR and returns without setting filePath or
		// downloadUrl.
		if(url==null)
		{
			updateState(DOWNLOAD_ERROR);
			return;
		}
		// The file name is the last path segment, so a/b/game.apk yields game.apk. A query string
		// after .apk fails the check.
		String[] array = url.split("/"); 
		if (array.length >0) 
		{
			 fileName = array[array.length - 1]; 
			 if(!fileName.endsWith(".apk"))
			 {
				 updateState(DOWNLOAD_ERROR);
			     return;
			 }
			  dirPath=this.buildDirPath();
			  File dir=new File(dirPath);
			  if(dir.exists()==false)
			    dir.mkdirs();

			// dirPath always ends in '/', so plain concatenation gives the full path.
			this.filePath=dirPath+fileName;
			this.downloadUrl=url;
			
			// The network probe in prepareDownload runs on the calling thread before the chunk
			// threads start.
			this.downloadInThreads(3);
		}
		else
		{
			 updateState(DOWNLOAD_ERROR);
		    return;
		}
		
	
	}
	
	//根据SD卡判断
	public String buildDirPath()
	{
		// The default is the app-files path, replaced by the external storage path when storage is
		// mounted. The layout is <root>/<package>Tordenix/DownloadWallTordenix/.
		String path= context.getFilesDir().getAbsolutePath() + "/"+ GMUtils.readPackageName(context)+"Tordenix"+
		"/"+rootDirName +"/";
		
        //如果有sd卡就用sd卡的路径
		if(this.isExternalStorageMounted())
		{
			 path=                            Environment.getExternalStorageDirectory()+"/"+GMUtils.readPackageName(context)+"Tordenix"+
				"/"+rootDirName+"/";
		}
		else
		{
			if(context!=null)
				 path=context.getFilesDir().getAbsolutePath()+ "/"+GMUtils.readPackageName(context)+"Tordenix"+
			"/"+rootDirName+"/";
		}
		
		return path;
	}
	
	
	
	
	
	/**
	 * Compares against the name kept from the last init; it is false before init has set one.
	 */
	public boolean matchesFileName(String name)
	{
		if(fileName==null)
		{
			return false;
		}
		return fileName.equals(name);
		
	}
	
	public int getState()
	{
		return state;
	}
	
	public String getFilePath()
	{
		return filePath;
	}
	public  int getTaskId()
	{
		return taskId;
	}
	/** 
	 * 判断SD卡是否被挂载 
	 */  
	public boolean  isExternalStorageMounted() { 
	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
	return true;  
	}  
	return false;  
	} 

	/**
	 *预处理
	 *
	 *@param urlstr
	 *            下载路径
	 *@param savePath
	 *            文件的保存路径
	 *@return 已是有效apk时返回0，已下载完整时返回文件大小，否则返回-1
	 */
	private   long prepareDownload(String urlstr, String savePath) {
		//创建一个File对象
		File tmpFile=new File(filePath);
		HttpURLConnection conn=null;
	    // If the file exists, a parseable APK returns 0 (already complete). Otherwise the file
	    // size is compared with the server length: equal and positive returns that size, and
	    // anything else deletes the partial file.
	    if(tmpFile.exists())
	    {
	    	  //如果apk是下载过的怎么办呢？文件存在，而且已经下载完成了，但是没安装
	    	boolean ok=isValidApk(context,filePath);
	    	if(ok)
	    		return 0;
	    	
	    	long fileLen=	tmpFile.length();
		    
		    try {
		    	// Only the existing-file branch reports DOWNLOAD_BEGIN.
		    	updateState(HttpDownloader.DOWNLOAD_BEGIN);
			 	url = new URL(urlstr);
				/* 由取得的连接中读回商品 */
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				/* 连接并读回http头 */
				conn.connect();
				
				//获取商品总大小
				totalBytes= conn.getContentLength();
				// Example: a 2048-byte file against a server length of 2048 returns 2048. Against
				// 4096 the file is deleted and -1 follows.
				if(fileLen==totalBytes &&fileLen>0)
					return fileLen;
				else
				   tmpFile.delete();

			} catch (Exception e) {
				e.printStackTrace();
			
			} finally {
				try {
					// If openConnection failed, conn is null and disconnect throws; that is caught
					// here and also yields -1.
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}

			}	
			
		    return -1;
	    	
	    }
		
		// With no file yet this only records totalBytes, so -1 is returned and the chunk offsets
		// start at zero.
		try {
			 url = new URL(urlstr);
			/* 由取得的连接中读回商品 */
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			/* 连接并读回http头 */
			conn.connect();
			
			//获取商品总大小
			totalBytes= conn.getContentLength();

		} catch (Exception e) {
			e.printStackTrace();
		
		}finally {
			try {
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

		}	
		
		return -1;
	}
	
	/**
	 * Stores the state and posts it as Message.what; with no handler the state is only stored.
	 */
	public void updateState(int state)
	{
		this.state=state;
		Message message = new Message();
		message.what = state;
		if(handler!=null)
		{
			handler.sendMessage(message);
		}
		
		
	}
	
	public void downloadInThreads(int threadCount)
	{
		//读取下次下载起始位置，从文件里面读取，在内存里面建个缓存
		
		long[] chunkOffsets=new long[threadCount];
		 // 0 means the download is already finished. A positive value means the file matches the
		 // server length, so the saved offsets are reloaded.
		 long tempLen=this.prepareDownload(downloadUrl, filePath);
		 if(tempLen==0)
		 {
			 updateState(HttpDownloader.DOWNLOAD_FINISH);
			return;
		 }
		 
		 if(tempLen!=-1)
		 {
			 long value=0;
			 // Offsets are read from prefs keyed appName:index, for example Game:0, and an empty
			 // entry means offset 0. A non-numeric entry makes Long.valueOf throw.
			 for (int i = 0; i < chunkOffsets.length; i++) {
				  String temp
				       =GMUtils.readFromPrefs(context, appName+":"+i);
				  if(temp=="")
					  value=0;
				  else
					 value=Long.valueOf(temp);
				 chunkOffsets[i] =value;
				 
				}
		 }
	
		 final ChunkDownloader job = new ChunkDownloader(this.context,downloadUrl , filePath, threadCount,this,chunkOffsets);
		 try {
			job.start();
		} catch (Exception e) {
			updateState(DOWNLOAD_ERROR);
		}
		 // The monitor starts even when job.start threw. In that case it sees DOWNLOAD_ERROR after
		 // its first sleep and returns.
		 new ProgressMonitor(this,job).start();
	}

	public void broadcastProgress() {
		Intent intent = new Intent();
		intent.setAction("tordenix.down.action");
		//创建Bundle对象进行数据传递
		Bundle bundle =new Bundle();
		// Gives the percent as a float: 1536 of 2048 bytes broadcasts 75.0, and an unknown length
		// broadcasts 0.
		float progress=totalBytes>0?downloadedBytes * 100f /totalBytes:0;
		if(progress >100.0)
			progress=100.0f;
		bundle.putString("name",appName);
		bundle.putFloat("progress",progress);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
