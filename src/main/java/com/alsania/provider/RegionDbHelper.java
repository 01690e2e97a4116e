/*
 * Supplies a single helper for a bundled region database named "china_Province_city_zone.db". The
 * constructor copies that file from the app assets to the path Android uses for app databases,
 * creating the parent folder first. getInstance builds the helper lazily, so the copy runs once
 * for each instance created. Reads happen through openDatabase, which SafeDatabaseHelper supplies
 * and RegionProvider calls.
 */
package com.alsania.provider;

import android.database.sqlite.SQLiteDatabase;

import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RegionDbHelper extends SafeDatabaseHelper {
    /**
     * Set by getInstance on the first call and reused afterwards.
     */
    private static RegionDbHelper instance;


    public RegionDbHelper() {
        super(ShowSelfApp.getInstance(), "china_Province_city_zone.db",
                null, 2);
        try {
            // copy the bundled region database from assets into the app's databases folder
            InputStream inputStream = ShowSelfApp.getInstance().getAssets().open
                    ("china_Province_city_zone.db");
            // The copy goes where the helper opens it: the app's databases folder.
            File dbFile = ShowSelfApp.getInstance().getDatabasePath("china_Province_city_zone.db");
            // The databases folder may not exist yet on a fresh install; without it the
            // FileOutputStream in copyStream would fail.
            File file = dbFile.getParentFile();
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!dbFile.exists()) {
                dbFile.createNewFile();
            }
            // The copy runs even when the file already exists, so the asset contents replace
            // whatever is on disk each time an instance is built.
            copyStream(inputStream, dbFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, writing exactly len bytes each pass so the
     * final partial chunk is not padded. Any exception is printed and swallowed.
     */
    public static void copyStream(InputStream is, File file) {
        try {
            OutputStream os = new FileOutputStream(file);
            byte[] data = new byte[8 * 1024];
            int len = 0;
            while ((len = is.read(data, 0, 8 * 1024)) != -1) {
                os.write(data, 0, len);
            }
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and copy the asset
     * twice.
     */
    public static synchronized RegionDbHelper getInstance() {
        if (instance == null) {
            instance = new RegionDbHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    /**
     * Left empty, so a version change does not touch the schema; the file's contents come only
     * from the asset copy.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
