/*
 * Loads a bitmap off the main thread and shows it in an ImageView. doInBackground tries a local
 * image through AppManager first and, only if that yields nothing, downloads from the online path,
 * decodes it and saves it when a save path is set. onPostExecute then runs on the main thread and
 * sets the bitmap only if the task was not cancelled, a bitmap exists and the view is still
 * reachable.
 */
package com.talmedor.mercz.merchandising.system.common_model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.talmedor.mercz.merchandising.system.manager.AppManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

    private String mLocalPath = null;
    private String mOnlinePath = null;
    private String mSavePath = null;

    /**
     * Weak so a pending task does not keep the view alive; get() may return null by the time the
     * result arrives.
     */
    private WeakReference<ImageView> mImageViewReference = null;

    private final String DEBUG_TAG = "ImageDownloadTask";

    public ImageDownloadTask(ImageView imageView, String localPath, String onlinePath, String savePath) {
        mLocalPath = localPath;
        mOnlinePath = onlinePath;
        mSavePath = savePath;
        Log.i("jdslakjdklas", String.valueOf(mLocalPath));
        Log.i("jdslakjdklas", String.valueOf(mOnlinePath));
        Log.i("jdslakjdklas", String.valueOf(mSavePath));
        mImageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;

        //Try to load local image
        if (mLocalPath != null) {
            // A non-null local bitmap returns at once, skipping the network and the save.
            bitmap = AppManager.getImageFromInternal(mLocalPath);
            if (bitmap != null) {
                Log.d(DEBUG_TAG, "Loaded local image: " + mLocalPath);
                Log.i("loadlocalchannel", "yes");

                return bitmap;
            }
        }

        //Try to load online image
        if (mOnlinePath != null) {
            try {
                Log.i("loadonlinechannel", "online");
                URL url = new URL(mOnlinePath);
                URLConnection connection = url.openConnection();
                // 30 * 1000 ms gives 30 seconds each for connecting and for reading.
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                try (InputStream inputStream = connection.getInputStream()) {
                    // decodeStream returns null for data it cannot decode, in which case nothing
                    // is saved and null is returned.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }

                if (bitmap != null) {
                    Log.d(DEBUG_TAG, "Loaded online image: " + mOnlinePath);

                    if (mSavePath != null) {
                        AppManager.saveImageToPath(bitmap, mSavePath);
                    }
                }

            } catch (Exception ex) {
                // Failures are logged, not thrown; bitmap keeps whatever it held, null if the
                // failure came before decoding.
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task discards its result so nothing is set on the view.
        if (isCancelled()) {
            bitmap = null;
        }

        if (bitmap == null) {
            return;
        }

        if (mImageViewReference != null) {
            ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
