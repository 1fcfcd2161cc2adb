package com.calmezo.demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * Loads a note's picture from a local file on a worker thread. The bitmap is shown only when the
 * ImageView's tag still equals the path, so a recycled row never shows another row's picture.
 */
public class NoteLoadImg {
    private static final int MAX_SIDE = 480;    //  列表里的图片不需要原图大小

    private ImageView imageView;
    private String path;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    public void showImgByThread(ImageView imageView, final String path) {
        this.imageView = imageView;
        this.path = path;
        if (path == null || path.equals("")) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.obj = decode(path);
                handler.sendMessage(message);
            }
        }.start();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;      //  先只读尺寸
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_SIDE || options.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
