/*
 * Tracks game packages by game code, downloads them on a small thread pool and remembers which
 * version of each download URL is already stored. queueDownload marks the URL pending, takes it
 * out of the preload queue and submits it. The download callback then clears the pending mark,
 * records the version in memory and in preferences, posts a SlotEvent and may schedule the pool to
 * shut down. isDownloading, isDownloaded and updateBoxStates read the same maps under the
 * manager's lock, and a ValueEvent with value 0 reloads the game list.
 */
package com.alsania.show.utils.download;

import android.os.Handler;
import android.text.TextUtils;

import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.room.box.BoxItemBean;
import com.alsania.show.bean.room.box.GameResourceBean;
import com.alsania.show.event.SlotEvent;
import com.alsania.show.event.ValueEvent;
import com.alsania.show.utils.download.callback.DownloadCallback;
import com.alsania.show.utils.download.util.DownloadTask;
import com.alsania.show.utils.download.util.ResourceFiles;
import com.alsania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏包下载管理器
 * 负责管理游戏包的下载任务，包括版本控制、状态跟踪和下载调度
 * 采用单例模式设计，确保整个应用中只有一个实例
 */
public class GameDownloadManager {
    /**
     * Set once by getInstance; the constructor also registers this instance with EventBus, so
     * events can reach it from the first call on.
     */
    private static GameDownloadManager instance;
    
    /** 存储游戏资源信息的映射表，key为游戏code */
    private HashMap<String, GameResourceBean> gameResources = new HashMap<>();
    
    /** 存储待下载的游戏版本信息，key为下载URL，value为版本号 */
    private HashMap<String, Integer> pendingVersions = new HashMap<>();
    
    /** 存储已下载完成的游戏版本信息，key为下载URL，value为版本信息 */
    private HashMap<String, String> downloadedVersions = new HashMap<>();

    /** 线程池，用于执行下载任务 */
    private ThreadPoolExecutor executor;
    
    /** 用于延迟关闭线程池的Handler */
    private Handler cleanupHandler;

    /**
     * 私有构造函数，防止外部创建实例
     * 初始化游戏资源列表并注册事件总线
     */
    private GameDownloadManager(){
        // 恢复下载记录的版本信息
        downloadedVersions.putAll((Map<String, String>) (Map) PrefsHelper.getCocos2dxPrefs());
        
        // 从资源文件中加载游戏信息
        List<GameResourceBean> gameResourcesList = ResourceConstants.getJsonResourceList(GameResourceBean.class, "gameResources");
        // Codes are turned into strings with ""+code so that later lookups by String key match; a
        // later bean with the same code replaces the earlier one.
        for (GameResourceBean bean : gameResourcesList) {
            gameResources.put(""+bean.code, bean);
        }

        ResourceFiles.ensureDirs();
        // 注册事件总线
        EventBus.getDefault().register(this);
    }

    /**
     * 获取GameDownloadManager单例实例
     * 使用双重检查锁定确保线程安全
     */
    public static GameDownloadManager getInstance(){
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building two managers.
        if (instance == null) {
            synchronized (GameDownloadManager.class){
                if (instance == null){
                    instance = new GameDownloadManager();
                }
            }
        }
        return instance;
    }


    /**
     * 延迟关闭线程池
     * 如果没有待下载的游戏，则延迟3分钟后关闭线程池
     */
    private synchronized void scheduleShutdown() {
        // Schedules only when nothing is pending and a pool exists, since cleanupHandler is
        // non-null only after submitDownload made one. A later submitDownload removes this
        // callback, so the pool lives on while work keeps arriving within the 3 minutes.
        if(pendingVersions.size() == 0 && cleanupHandler != null){
            cleanupHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cleanupHandler != null) {
                        // Clearing both the handler and the executor makes the next submitDownload
                        // build a fresh pool and handler.
                        cleanupHandler.removeCallbacksAndMessages(null);
                        cleanupHandler = null;
                    }
                    if (executor != null) {
                        // shutdownNow interrupts running tasks and drops any still waiting in the
                        // queue.
                        executor.shutdownNow();
                        executor = null;
                    }
                }
            }, 3 * 60 * 1000); // 延迟3分钟
        }
    }

    /**
     * 提交游戏下载任务到线程池
     * @param gameResourceBean 游戏资源信息
     * @param pos 在游戏列表中的位置
     */
    private void submitDownload(final GameResourceBean gameResourceBean, final int pos) {
        // 初始化线程池
        if (executor == null){
            // Three core and three maximum threads with an unbounded queue: at most three
            // downloads run at once and the rest wait in submission order.
            executor = new ThreadPoolExecutor(3,3,0,
                    TimeUnit.MILLISECONDS,new LinkedBlockingQueue<>());

            // new Handler() binds to the calling thread's Looper, so the first submitDownload must
            // come from a thread that has one, and the delayed shutdown later runs on that thread.
            cleanupHandler = new Handler();
        }
        // 移除延迟关闭的回调
        cleanupHandler.removeCallbacksAndMessages(null);
        // 提交下载任务
        executor.execute(new Runnable() {
            @Override
            public void run() {
                downloadResource(gameResourceBean, pos);
            }
        });
    }

    /**
     * 将游戏资源下载到指定路径
     * @param gameResourceBean 游戏资源信息
     * @param pos 在游戏列表中的位置
     */
    private void downloadResource(final GameResourceBean gameResourceBean, final int pos) {
        // au is used as the download URL and also as the key of pendingVersions and
        // downloadedVersions and as the preference key in recordVersion.
        String downloadUrl = gameResourceBean.au;
        String downloadPath = ResourceFiles.cachePathFor(downloadUrl);
        // Writes to the cache path derived from the URL, the same path
        // PreloadManager.downloadVersioned uses, so a game preloaded there and one queued here end
        // up in the same file.
        DownloadTask.start(""+gameResourceBean.code, downloadUrl, downloadPath, true, false,
                new DownloadCallback() {

                    @Override
                    public void onSuccess(long fileLength) {
                        // This locks the manager, so it excludes the synchronized manager
                        // methods.
                        synchronized(GameDownloadManager.this) {
                            // Dropping the pending mark and recording the version happen under one
                            // lock, so isDownloading and isDownloaded cannot observe the gap
                            // between the two steps.
                            pendingVersions.remove(downloadUrl);
                            // Stores the key built from code and gameVersion. isDownloaded
                            // rebuilds the key from the current bean, so if version 3 was recorded
                            // and the list now says 4, the keys differ and the game reads as not
                            // downloaded.
                            recordVersion(""+gameResourceBean.code, downloadUrl, gameResourceBean.gameVersion);
                        }
                        // 发送下载成功事件
                        EventBus.getDefault().post(new SlotEvent(0, ""+gameResourceBean.code, gameResourceBean.gameName, true, pos));
                        // 调度关闭线程池
                        scheduleShutdown();
                    }

                    @Override
                    public void onError(Exception e) {
                        synchronized(GameDownloadManager.this) {
                            // Only the pending mark is dropped and no version is recorded, so the
                            // game reads as neither downloading nor downloaded and can be queued
                            // again.
                            pendingVersions.remove(downloadUrl);
                        }
                        // 发送下载失败事件
                        EventBus.getDefault().post(new SlotEvent(0, ""+gameResourceBean.code, gameResourceBean.gameName, false, pos));
                        // 调度关闭线程池
                        scheduleShutdown();
                    }
                });
    }

    /**
     * 查询游戏是否正在下载中
     * @param gameCode 游戏code
     * @return true表示正在下载，false表示未下载
     */
    public boolean isDownloading(String gameCode) {
        // A code missing from the list, or one with an empty au, returns false before the lock is
        // taken.
        GameResourceBean gameResourceBean = gameResources.get(gameCode);
        if (gameResourceBean == null || TextUtils.isEmpty(gameResourceBean.au)) {
            return false;
        } else {
            synchronized(this) {
                // True from queueDownload until the download callback runs, whether that download
                // succeeds or fails.
                if(pendingVersions.containsKey(gameResourceBean.au)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 查询游戏是否已下载完成
     * @param gameCode 游戏code
     * @return true表示已下载，false表示未下载
     */
    public boolean isDownloaded(String gameCode) {
        GameResourceBean gameResourceBean = gameResources.get(gameCode);
        if (gameResourceBean == null || TextUtils.isEmpty(gameResourceBean.au)) {
            return false;
        } else {
            synchronized(this) {
                // Downloaded means the stored value for this URL equals the key for the bean's
                // current code and version; a missing entry gives null and the comparison is
                // false.
                String key = ResourceFiles.buildKey(""+gameResourceBean.code, gameResourceBean.gameVersion);
                if(key.equals(downloadedVersions.get(gameResourceBean.au))) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 记录游戏版本信息
     * @param gameCode 游戏code
     * @param downloadUrl 下载URL
     * @param gameVersion 游戏版本号
     */
    public synchronized void recordVersion(String gameCode, String downloadUrl, int gameVersion) {
        // The preference is written before the map, and any exception is only printed, so a failed
        // write also leaves this URL unrecorded in memory. Both GameDownloadManager's own callback
        // and PreloadManager's versioned preload call this method.
        try {
            String key = ResourceFiles.buildKey(gameCode, gameVersion);
            PrefsHelper.saveCocos2dxPref(downloadUrl, key);
            downloadedVersions.put(downloadUrl, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 队列下载游戏包
     * @param boxItemBean 游戏道具信息
     * @param pos 在游戏列表中的位置
     */
    public void queueDownload(final BoxItemBean boxItemBean, final int pos) {
        // gameCode is turned into the same string form used as the key when the list was loaded.
        GameResourceBean gameResourceBean = gameResources.get(""+boxItemBean.gameCode);
        if (gameResourceBean == null || TextUtils.isEmpty(gameResourceBean.au)) {
            return;
        }
        // 从预加载队列中移除
        PreloadManager.getInstance().removeFromQueue(gameResourceBean.au);
        synchronized(this) {
            // The URL is marked pending before submitting, so isDownloading reports true even
            // while the task still waits in the pool's queue.
            pendingVersions.put(gameResourceBean.au, gameResourceBean.gameVersion);
        }
        submitDownload(gameResourceBean, pos);
    }

    /**
     * 在游戏列表中标记已下载的游戏
     * @param boxItemBeanList 游戏道具列表
     */
    public void updateBoxStates(final ArrayList<BoxItemBean> boxItemBeanList) {
        // A null or empty list is left unchanged.
        if(boxItemBeanList != null && boxItemBeanList.size() > 0) {
            // The lock is held for the whole list, so every item is judged against one state of
            // the maps. isDownloading and isDownloaded take the same lock again, which Java allows
            // because monitors are reentrant.
            synchronized(this) {
                for(int i = 0; i < boxItemBeanList.size(); i++) {
                    BoxItemBean boxItemBean = boxItemBeanList.get(i);
                    // Only items of type "Interaction" are touched. Downloading takes precedence
                    // over downloaded, and an item that is neither keeps its current downloadState
                    // rather than being reset.
                    if ("Interaction".equals(boxItemBean.type)){
                        if (isDownloading(""+boxItemBean.gameCode)) {
                            boxItemBean.downloadState = 1;  // 下载中
                        } else if (isDownloaded(""+boxItemBean.gameCode)) {
                            boxItemBean.downloadState = 2;  // 下载完成
                        }
                    }
                }
            }
        }
    }

    /**
     * 清空游戏包缓存
     * 清空存储的游戏版本记录
     */
    public synchronized void clearCache() {
        // Clears the version records, both in preferences and in memory, so every game reads as
        // not downloaded afterwards; pending marks are left in place.
        PrefsHelper.clearCocos2dxPrefs();
        downloadedVersions.clear();
    }

    /**
     * 处理事件总线消息
     * @param event 事件对象，value为0时更新游戏资源列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(ValueEvent event) {
        // Only value 0 triggers a reload. The map is cleared and refilled under the lock, so
        // callers holding the lock, such as updateBoxStates, never see a half-built list.
        if(event.value == 0) {
            synchronized(this) {
                gameResources.clear();
                List<GameResourceBean> gameResourcesList = ResourceConstants.getJsonResourceList(GameResourceBean.class, "gameResources");
                for (GameResourceBean bean : gameResourcesList) {
                    gameResources.put(""+bean.code, bean);
                }
            }
        }
    }
}
