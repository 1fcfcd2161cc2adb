/*
 * Reads the saved user profile from the "User" preferences once, at construction, and returns the
 * name, blood and user id strings through getters. SetHead fills a CircleImageView. With no stored
 * URL it shows the app icon. Otherwise it blanks the view and starts a worker thread that decodes
 * the avatar from the local path, or from the network URL if that fails, and posts the bitmap to
 * the handler. When the local file is missing, a second thread asks Bmob for the avatar file name,
 * downloads it, and stores its path under "localURL" for a later instance to read.
 */
package com.calmezo.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DownloadListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从共享参数中获取用户信息
 * 顺便获取用户头像
 */
public class HeadInfro {

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object; message 1 carries a Bitmap, possibly null, which replaces the image on
     * headIcon.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    headIcon.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }
    };
    private Context context;
    private CircleImageView headIcon;
    private SharedPreferences preferences;
    private String theName, blood, localURL, URL, userID;

    public HeadInfro(Context context) {
        this.context = context;
        GetInfro();
    }

    /**
     * 从xml文件中读取数据
     */
    private void GetInfro() {
        // Every field is filled only here, so later writes to these preferences, such as the
        // localURL saved by DownloadHead, are seen only by a new instance.
        preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        theName = preferences.getString("UserName", "登录/注册");
        blood = preferences.getString("Blood", "颠覆自己");
        URL = preferences.getString("URL", "");
        localURL = preferences.getString("localURL", "");
        userID = preferences.getString("UserId", "0");
    }

    /**
     * getter
     */
    public String GetName() {
        return theName;
    }

    public String GetBlood() {
        return blood;
    }

    public String GetUserID() {
        return userID;
    }

    /**
     * 根据是否登录来判断头像显示什么
     */
    public void SetHead(CircleImageView headIcon) {
        // headIcon must be stored before the worker starts, since handleMessage writes to this
        // field.
        this.headIcon = headIcon;
        //头像路径有数据说明登陆过
        if (!URL.equals("")) {
            this.headIcon.setImageBitmap(null);
            new Thread(new GetUserHead(URL, localURL)).start();
        } else {
            this.headIcon.setImageResource(R.mipmap.app_icon);
        }
    }

    /**
     * 从地址获取头像
     */
    private class GetUserHead implements Runnable {
        private String URL;
        private String localURL;

        public GetUserHead(String URL, String localURL) {
            this.URL = URL;
            this.localURL = localURL;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            //在本地取头像
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills the size fields of options and returns no bitmap. The
            // sample size below is fixed at 3 either way: a 900x900 file decodes to 300x300, about
            // 180,000 bytes at two bytes per pixel in ARGB_4444.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localURL, options);
            options.inSampleSize = 3;
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            try {
                // A null result is taken to mean there is no usable local file, which includes an
                // empty localURL.
                Bitmap back = BitmapFactory.decodeFile(localURL, options);
                //本地没有头像的情况
                if (back == null) {
                    //下载头像到本地
                    new Thread(new DownloadHead()).start();
                    //从网络获取头像文件
                    URL url = new URL(URL);
                    // The background download runs alongside this fetch; the bitmap shown now
                    // comes only from this connection.
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    //选择线程内运行，耗时操作执行完才更改UI
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    connection.disconnect();
                } else {
                    //本地加了inSampleSize
                    bitmap = BitmapFactory.decodeFile(localURL, options);
                    //释放第一次解码的图片
                    back.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError er) {
            } finally {
                //返回运行结果
                Message message = new Message();
                // Sent from finally so the handler gets a message even when an IOException or
                // OutOfMemoryError left bitmap null; the view then shows nothing.
                message.what = 1;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 下载用户头像到本地
     */
    private class DownloadHead implements Runnable {
        @Override
        public void run() {
            //从BMOB获取头像名字
            final BmobQuery<Users> query = new BmobQuery<>();
            // Looks up the Users record by the userID read at construction; onFailure is empty, so
            // no path is stored in that case.
            query.getObject(context, userID, new GetListener<Users>() {
                @Override
                public void onSuccess(Users users) {
                    String headName = users.getUserHeadName();
                    BmobProFile.getInstance(context).download(headName, new DownloadListener() {
                        @Override
                        public void onSuccess(String s) {
                            //保存头像存储路径
                            SharedPreferences.Editor editor = preferences.edit();
                            // A later GetInfro reads this path as localURL, so the next SetHead
                            // decodes from disk instead of the network.
                            editor.putString("localURL", s);
                            editor.apply();
                        }

                        @Override
                        public void onProgress(String s, int i) {
                        }

                        @Override
                        public void onError(int i, String s) {
                        }
                    });
                }
                @Override
                public void onFailure(int i, String s) {
                }
            });

        }
    }
}
