/*
 * Keeps a current id, name and area list in static fields, so every caller in the process shares
 * one copy. The setters overwrite the values and the getters read them, with no locking. Until
 * set, the id is 0 and the name and list are null.
 */
package com.alsania.ui;

import com.alsania.domain.AreaInfo;

import java.util.List;

public class RoomState {

    private static int currentId;

    private static String currentName;

    private static List<AreaInfo> currentList;

    public static String getCurrentName() {
        return currentName;
    }

    public static void setCurrentId(int currentId) {
        RoomState.currentId = currentId;
    }

    public static void setCurrentName(String currentName) {
        RoomState.currentName = currentName;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getCurrentList.
     */
    public static void setCurrentList(List<AreaInfo> list) {
        RoomState.currentList = list;
    }

    public static int getCurrentId() {
        return currentId;
    }

    public static List<AreaInfo> getCurrentList() {
        return currentList;
    }
}
