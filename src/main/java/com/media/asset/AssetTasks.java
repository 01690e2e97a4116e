package com.media.asset;

/**
 * Base of the asset copy tasks: a task copies when its copy isn't up to date, and tells its
 * listener when a copy starts.
 */
public class AssetTasks {

    /** Told when a task starts copying; nothing in the app watches the copy yet. */
    public static class TaskListener {
        public void notifyStart() {
        }
    }

    public abstract static class AssetTaskBase {
        private final TaskListener taskListener = new TaskListener();

        public TaskListener getTaskListener() {
            return taskListener;
        }

        public abstract boolean isUpToDate();

        public boolean needsCopy() {
            return !isUpToDate();
        }
    }
}
