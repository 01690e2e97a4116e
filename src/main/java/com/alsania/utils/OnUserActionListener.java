/*
 * Receives true after the left button of a NoticeDialog is tapped, and false otherwise.
 */
package com.alsania.utils;

public interface OnUserActionListener
{
    public void userAction(boolean isok);
}
