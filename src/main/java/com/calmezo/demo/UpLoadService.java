/*
 * Android Service that starts or stops an UpLoadClass run according to the "start" extra of each
 * start command.
 */
package com.calmezo.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpLoadService extends Service {

    private UpLoadClass upLoadClass;

    public UpLoadService() {

    }


    @Override
    public IBinder onBind(Intent intent) {
        // 此服务不支持绑定
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {  //  获得数据
        // A missing extra counts as 1, a normal start.
        int start = intent.getIntExtra("start",1);
        switch(start){      //  0是强制停止，1为正常开始
            case 0:
                // A stop only reaches an upload created by an earlier start command on this same
                // service object.
                if (upLoadClass != null)
                    upLoadClass.HaveToStop();
                else stopSelf();            //  没有在上传（新建的服务），忽略这次停止
                break;
            case 1:
                String UserID = intent.getStringExtra("UserId");
                DataBase mybase = new DataBase(this);       //  获得用户标识和数据库
                // Each start builds a new DataBase and UpLoadClass, replacing any earlier
                // instance; UpLoadClass stops this service itself once it broadcasts an outcome.
                upLoadClass = new UpLoadClass(UserID, mybase, UpLoadService.this);
                upLoadClass.StartUpLoad();                  //  正常开始
                break;
        }
        //  不粘性：进程被杀后重启会带来空的intent，也就没有用户可上传
        return START_NOT_STICKY;
    }
}
