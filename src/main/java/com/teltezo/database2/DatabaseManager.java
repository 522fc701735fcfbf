/*
 * Hands out one DatabaseManager per process from getInstance. Its constructor takes the
 * application's DatabaseHelper once and keeps it in a static field that later instances reuse.
 */
package com.teltezo.database2;

import android.content.Context;

import com.teltezo.ApplicationPlayer;
import com.teltezo.model.SongDetail;

public class DatabaseManager {
    public Context context;
    private static DatabaseManager instance;
    private static DatabaseHelper dbHelper = null;

    public static synchronized  DatabaseManager getInstance(Context context)
    {
        if (DatabaseManager.instance == null)
        {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public DatabaseManager(Context context){
        this.context = context;
        if (dbHelper == null)
        {
            // The cast requires the application class to be ApplicationPlayer; any other
            // application class throws ClassCastException here.
            dbHelper = ((ApplicationPlayer) this.context.getApplicationContext()).helper;
        }
    }

    public void notifyTrack(SongDetail track) {

    }
}
