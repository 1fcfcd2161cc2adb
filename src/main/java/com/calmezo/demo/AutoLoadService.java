package com.calmezo.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AutoLoadService extends Service {
    /**
     * Android creates the service itself, so this public no-argument constructor must stay.
     */
    public AutoLoadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
