/*
 * Background thread that polls a ChunkDownloader about once a second. While progress is below 1.0
 * it marks the owner as downloading and broadcasts the percent, and it returns early once the
 * owner is paused or in error. On completion it broadcasts a final value, reports DOWNLOAD_FINISH,
 * and appends the app name to a signed record in .downName.txt through GMUtils, refreshing
 * GMUtils.cachedChannel from that file.
 */
package cn.tordenix.android.intwal;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

class ProgressMonitor extends Thread
  {
	final HttpDownloader owner;
    private final ChunkDownloader job;
    
    
    ProgressMonitor(HttpDownloader owner,ChunkDownloader job)
    {
    	this.owner=owner;
       this.job = job;
     }
  
    public void run()
    {
    	String dateString="11";
      // A length of 0 gives a NaN progress, which is not a finished download: keep waiting.
      while (!(this.job.getProgress() >= 1.0D)) {
    	  try {
        Thread.sleep(1000);
      } catch (Exception e) {
      }
      // The timestamp has one-second resolution, so a wake-up within the same second as the last
      // pass is skipped.
      String currDate = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss").format(new Date(System.currentTimeMillis()));
	
	   if(currDate.equals(dateString))
		 continue;
	   else
		dateString=currDate;
	   
	    // The state is checked after the sleep, so a cancel takes effect within about a second and
	    // the thread returns without the finish steps.
	    if(owner.state==HttpDownloader.DOWNLOAD_PAUSE || owner.state==HttpDownloader.DOWNLOAD_ERROR)
	    	return;
	    owner.updateState(HttpDownloader.DOWNLOAD_DOWNLOADING);
	    //发送广播
	    owner.broadcastProgress();
      }
            
    		owner.broadcastProgress();
            owner.updateState(HttpDownloader.DOWNLOAD_FINISH);
            
            if(GMUtils.cachedChannel==""){
  			  GMUtils.cachedChannel=GMUtils.verifyAndUnwrap(GMUtils.readFromSdCard(owner.context,".downName.txt","HttpDown.496"));
             }
         
             try{
               // Writes the cached value followed by a comma and the app name, so each finished
               // download extends the record. A failed write is only logged.
               GMUtils.saveToSdCard(owner.context,".downName.txt", GMUtils.wrapWithSign(GMUtils.cachedChannel+","+owner.appName),"HttpDown.502");
             }catch(Exception e){
               Log.e("Tordenix","HttpDown.425="+e.getMessage()); 
             }
            GMUtils.cachedChannel=GMUtils.verifyAndUnwrap(GMUtils.readFromSdCard(owner.context,".downName.txt","Httpdown.430"));

      
    }
  }
