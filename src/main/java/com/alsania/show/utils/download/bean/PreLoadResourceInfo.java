package com.alsania.show.utils.download.bean;

/**
 * One resource to preload, as the "preloads" resource list and the preload broadcast describe it.
 * sourceType 1 is a versioned game package, anything else a plain file. The natural order puts
 * the higher priority first, so the queue downloads it first.
 */
public class PreLoadResourceInfo implements Comparable<PreLoadResourceInfo> {
    public int id;
    public String url;
    public String code;
    public int version;
    public int category;
    public int sourceType;
    public int priority;

    @Override
    public int compareTo(PreLoadResourceInfo other) {
        return Integer.compare(other.priority, priority);
    }
}
