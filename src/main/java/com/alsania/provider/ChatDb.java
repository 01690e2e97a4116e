/*
 * Abstract Room database whose only accessor returns the MessageDao.
 */
package com.alsania.provider;

import androidx.room.RoomDatabase;

public abstract class ChatDb extends RoomDatabase {


    public abstract MessageDao getChatDao();

}
