package com.calmezo.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
    private DownLoadClass downLoadClass;

    public DownloadService() {
    }

    /**
     * Binding isn't supported; the service is driven only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing "start" extra counts as 1 (start). 0 stops the running download; with none
        // running here (a fresh service), the stop is ignored and the service stops itself.
        switch (intent.getIntExtra("start", 1)) {
            case 0:
                if (downLoadClass != null)
                    downLoadClass.HaveToStop();
                else stopSelf();
                break;
            case 1:
                String UserID = intent.getStringExtra("UserId");
                DataBase dataBase = new DataBase(this);
                downLoadClass = new DownLoadClass(UserID, dataBase, this);
                downLoadClass.StartDownLoad();
                break;
        }
        // Not sticky: a restart after the process was killed would bring a null intent, and with it
        // no user to download for.
        return START_NOT_STICKY;
    }
}
