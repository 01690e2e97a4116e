/*
 * An event with a type and a free-form argument list. Its meaning depends on the type.
 */
package com.entity;

/**
 * 开播画面与美颜面板之间的事件：布局切换、美颜参数、滤镜
 */
public class LayoutEvent {

    public enum LayoutType {
        RESET_BEAUTY, BEAUTY_RESET, BEAUTY_CHANGE, BEAUTY_FILTER_NAME, BEAUTY_FILTER_VALUE, BEAUTY_DIALOG_DISMISS,
        SHOW_RESET_DIALOG, CHANGE_LAYOUT_TO_PK_MODE, CHANGE_LAYOUT_TO_FULL_SCREEN, IF_H5_DIALOG_RESUME
    }

    private final LayoutType type;
    private final Object[] args;

    public LayoutEvent(LayoutType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public LayoutType getType() {
        return type;
    }

    public Object[] getArgs() {
        // Returns the stored array itself, not a copy.
        return args;
    }
}
