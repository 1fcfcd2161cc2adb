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
        // A missing "start" extra counts as 1 (start). 0 stops the running download, so a start
        // command must have reached this service first.
        switch (intent.getIntExtra("start", 1)) {
            case 0:
                downLoadClass.HaveToStop();
                break;
            case 1:
                String UserID = intent.getStringExtra("UserId");
                DataBase dataBase = new DataBase(this);
                downLoadClass = new DownLoadClass(UserID, dataBase, this);
                downLoadClass.StartDownLoad();
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
