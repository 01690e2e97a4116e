/*
 * Records a room id, the first and last visible list positions and a play position as one set of
 * plain values.
 */
package com.alsania.show.bean;

public class TagBean {

    /**
     * roomId and playPosition start at -1, unlike the two visible positions, which start at 0.
     */
    private int roomId = -1;
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private int playPosition = -1;

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public int getLastVisiblePosition() {
        return lastVisiblePosition;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setFirstVisiblePosition(int firstVisiblePosition) {
        this.firstVisiblePosition = firstVisiblePosition;
    }

    public void setLastVisiblePosition(int lastVisiblePosition) {
        this.lastVisiblePosition = lastVisiblePosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
