/*
 * Preloads a list of resources one at a time on a single background thread. It stops when the
 * network type is not allowed or the daily download total passes the cache limit. preload submits
 * runQueue, which takes items from the shared list, skips those already present or already handled
 * by GameDownloadManager, and starts a plain or versioned download according to sourceType.
 * Download callbacks add the file size to the daily total and, on interrupt or socket errors, put
 * the item back at the front and stop the loop. init must run before preload so that the executor
 * exists.
 */
package com.alsania.show.utils.download;

import android.text.TextUtils;

import com.alsania.image.ResourceConstants;
import com.alsania.show.event.CodeEvent;
import com.alsania.show.utils.download.bean.PreLoadResourceInfo;
import com.alsania.show.utils.download.callback.DownloadCallback;
import com.alsania.show.utils.download.util.DownloadTask;
import com.alsania.show.utils.download.util.ResourceFiles;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AnimResource;
import com.alsania.utils.NetworkUtils;
import com.alsania.utils.PrefsHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;

public class PreloadManager {
    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final PreloadManager INSTANCE = new PreloadManager();

    public static PreloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * A single-thread pool made by ensureExecutor; shutdown sets it back to null, and init must
     * run again before the next preload.
     */
    private ExecutorService executor;
    /**
     * Holds the Future of the latest preload only, so cancelAll cancels just that run.
     */
    private Future<?> pending;
    /**
     * The list passed to preload, used in place: runQueue removes from it, callbacks put items
     * back into it and removeFromQueue searches it, all while synchronized on the list itself.
     */
    private List<PreLoadResourceInfo> queue;

    /**
     * Set by a download callback on an interrupt-like error and checked at the top of each loop
     * pass; runQueue clears it when a new run begins.
     */
    private boolean interrupted;

    private PreloadManager() {}

    /* 初始化线程池 */
    private void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
    }


    public void preload(final List<PreLoadResourceInfo> resources) {
        // Checked once before submitting; runQueue checks the cache limit again before every item.
        if (!isNetworkAllowed() || isCacheFull()) {
            return;
        }
        pending = executor.submit(() -> startQueue(resources));
    }

    public void init() {
        ensureExecutor();
        ResourceFiles.ensureDirs();
    }

    public void cancelAll() {
        if (pending != null) {
            pending.cancel(true);
        }
        DownloadTask.cancelAll();
    }

    public boolean isBusy() {
        // True while the pool's thread is running a task; ThreadPoolExecutor documents
        // getActiveCount as an approximate count.
        return executor != null && executor instanceof ThreadPoolExecutor &&
                ((ThreadPoolExecutor) executor).getActiveCount() > 0;
    }

    public void shutdown() {
        cancelAll();
        executor.shutdownNow();
        executor = null;
    }
    /* 开始预下载资源队列的方法 */
    private void startQueue(List<PreLoadResourceInfo> resources) {
        runQueue(resources);
    }

    private void runQueue(List<PreLoadResourceInfo> resources) {
        interrupted = false;
        queue = resources;
        // The loop ends when the list is empty, when a callback has set interrupted, or when the
        // daily total passes the limit; an exception from one item is printed and the loop moves
        // on.
        while (queue.size() > 0) {
            if (interrupted) {
                return;
            }
            if (isCacheFull()) {
                return;
            }
            PreLoadResourceInfo resource = null;
            // The size is checked again inside the lock because removeFromQueue may have emptied
            // the list since the loop condition was tested.
            synchronized (queue) {
                if (queue.size() > 0) {
                    resource = queue.remove(0);
                }
            }
            try {
                // Items that need no download are skipped, and continue goes back to the loop
                // condition.
                if (resource == null
                        || !needsDownload(resource, ResourceFiles.fileFor(resource))) {
                    continue;
                }
                // sourceType 0 downloads to the plain path, 1 downloads to the versioned cache
                // path and records the version, and any other value drops the item.
                switch (resource.sourceType) {
                    case 0:
                        downloadNormal(resource);
                        break;
                    case 1:
                        downloadVersioned(resource);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static boolean isNetworkAllowed() {
        int networkType = NetworkUtils.getNetworkType(ShowSelfApp.getAppContext());
        // A networkType of -1 always refuses, 1 always allows, 0 allows only when the
        // ResourceConstants switch is on, and any other value refuses.
        if (networkType == -1) {
            return false;
        }
        if (networkType == 1) {
            return true;
        }
        if (networkType == 0 && ResourceConstants.isSystemPreLoad4gEnabled()) {
            return true;
        }
        return false;
    }
    private void downloadNormal(PreLoadResourceInfo resource) {
        String dst = ResourceFiles.pathFor(resource.url);
        DownloadTask.start(resource.code, resource.url, dst, false, true,
                new DownloadCallback() {

                    @Override
                    public void onSuccess(long fileLength) {
                        PrefsHelper.addDailyDownloads(fileLength);
                    }

                    @Override
                    public void onError(Exception e) {
                        // The exception text is matched. For these three kinds the item goes back
                        // to the head of the list so that the next run retries it first, and the
                        // current loop stops at its next check. Any other error drops the item.
                        if(e != null && (e.toString().contains("InterruptedIOException")
                                || e.toString().contains("InterruptedException")
                                || e.toString().contains("SocketException"))) {
                            interrupted = true;
                            synchronized(queue) {
                                queue.add(0, resource);
                            }
                        }
                    }
                });
    }
    private void downloadVersioned(final PreLoadResourceInfo resource) {
        String dst = ResourceFiles.cachePathFor(resource.url);
        DownloadTask.start(resource.code, resource.url, dst, true, true,
                new DownloadCallback() {

                    @Override
                    public void onSuccess(long fileLength) {
                        PrefsHelper.addDailyDownloads(fileLength);
                        // Records through GameDownloadManager, so needsDownload skips this game
                        // later whenever resource.version matches the version in the game list.
                        GameDownloadManager.getInstance().recordVersion(resource.code, resource.url, resource.version);
                    }

                    @Override
                    public void onError(Exception e) {
                        if(e != null && (e.toString().contains("InterruptedIOException")
                                || e.toString().contains("InterruptedException")||e.toString().contains("SocketException"))) {
                            interrupted = true;
                            synchronized(queue) {
                                queue.add(0, resource);
                            }
                        }
                    }
                });
    }
    public static boolean isCacheFull() {
        // The limit in megabytes times 1024*1024, for example 200 MB gives 209,715,200 bytes; the
        // 1024L keeps the product in long. Every call that finds the total over the limit posts a
        // CodeEvent, including the check in each loop pass.
        long cacheLimit = ResourceConstants.getPreloadCacheLimitMb() * 1024L * 1024L;
        boolean exceed = PrefsHelper.getDailyDownloads() > cacheLimit;
        if (exceed) {
            /* 达到预加载上限时发送eventbus消息 */
            EventBus.getDefault().post(new CodeEvent(2));
        }
        return exceed;
    }
    private boolean needsDownload(final PreLoadResourceInfo resource, final File dst) {
        // A null file means no target could be made, so the item is skipped.
        if (dst == null) {
            return false;
        }
        // Versioned items rely on GameDownloadManager's records rather than the file, so a file
        // left from an older version still counts as needed.
        if (resource.sourceType == 1) {
            return !GameDownloadManager.getInstance().isDownloading(resource.code)
                    && !GameDownloadManager.getInstance().isDownloaded(resource.code);
        }
        return !dst.exists();
    }

    public static void clearAllCache() {
        /* 清除动态资源下载缓存 */
        ResourceFiles.deleteDir(new File(AnimResource.animDir), false);

        /* 清除资源下载缓存 */
        ResourceFiles.deleteDir(new File(ResourceFiles.cacheDir), false);

        /* 清除游戏包缓存 */
        GameDownloadManager.getInstance().clearCache();
    }

    /* 从下载队列中移除一项 */
    public void removeFromQueue(String url) {
        // Removes only the first item with this URL, and does nothing before any preload has set
        // the list.
        if(!TextUtils.isEmpty(url) && queue != null) {
            synchronized(queue) {
                for(int x = 0; x < queue.size(); x++) {
                    if (url.equals(queue.get(x).url)) {
                        queue.remove(x);
                        break;
                    }
                }
            }
        }
    }
}
