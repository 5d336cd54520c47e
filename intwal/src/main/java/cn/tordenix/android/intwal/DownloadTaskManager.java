/*
 * Keeps one process-wide list of HttpDownloader tasks so that the same file is not fetched twice.
 * obtainTask reuses and restarts a task whose file name matches the URL's last path segment, or
 * else creates one with the next id. cancelTask and removeTaskByName look tasks up by id or by app
 * name.
 */
package cn.tordenix.android.intwal;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * 用于多线程下载的下载信息管理类,通过该类来保证下载地址不重复
 */
public class DownloadTaskManager {

    private static DownloadTaskManager instance = null;

    ArrayList tasks = null;

    /**
     * Incremented before each new task is created, so the first id handed out is 112. Ids never
     * repeat for the life of the singleton.
     */
    private int taskIdCounter = 111;

    public static DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    private DownloadTaskManager() {

    }

    public HttpDownloader obtainTask(Context context, Handler handler,
            String url, String appName) {
        if (tasks == null) {
            tasks = new ArrayList();
        }
        for (int i = 0; i < tasks.size(); i++) {
            HttpDownloader task = (HttpDownloader) tasks
                    .get(i);
            String[] s = url.split("/");
            String fileName = null;
            if (s.length > 0) {
                fileName = s[s.length - 1];
            }
            // The first matching task wins and is restarted, even if it was cancelled earlier,
            // because cancelled tasks stay in the list.
            if (task.matchesFileName(fileName)) {
                task.restart();
                return task;
            }
        }
        taskIdCounter++;

        HttpDownloader task = new HttpDownloader();
        task.init(context, handler, url, appName, taskIdCounter);
        tasks.add(task);

        return task;
    }

    /**
     * Cancels every task whose getTaskId equals the argument. Cancelled tasks stay in the
     * list.
     */
    public void cancelTask(int taskId) {
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                HttpDownloader task = (HttpDownloader) tasks
                        .get(i);
                if (task.getTaskId() == taskId) {
                    task.cancel();
                }
            }
        }
    }

    /**
     * 通过应用程序包名去匹配删除
     */

    public int removeTaskByName(String appName) {
        // Cancels only the first task with this appName and returns its getTaskId, or 0 when
        // none matches. The task stays in the list.
        int taskId = 0;
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                HttpDownloader task = (HttpDownloader) tasks
                        .get(i);
                if (task.appName.equals(appName)) {
                    taskId = task.getTaskId();
                    task.cancel();
                    return taskId;
                }
            }
        }
        return taskId;
    }
}
