package com.yahoo.mobile.client.share.accountmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.IAccountImageLoaderListener;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A multi-threaded image loader.
 * <ul>
 * <li>Images are first looked up in a memory cache.</li>
 * <li>If the image is not in the memory cache, a background task loads it from the file cache,
 * downloading it into the file cache if necessary.</li>
 * <li>When the task completes, the image is shown in its image view and/or passed to the listener
 * on the main thread.</li>
 * </ul>
 */
public class ImageLoader {
    /**
     * The memory cache is capped at 1024 * 1024 * 2 = 2,097,152 bytes, since sizeOf below counts
     * bytes rather than entries.
     */
    private static final int MEMORY_CACH_SIZE = 1024 * 1024 * 2;
    private static final String TAG = "ImageLoader";

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutorService;
    final int mUnavailable_id = R.drawable.account_profile_user_unknown;
    FileCache mFileCache;
    private LruCache<String, Bitmap> mBitmapMemoryCache = null;
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;

    static class Photo {
        public String mGuid;
        public ImageView mImageView;
        public IAccountImageLoaderListener mListener;

        public Photo(String pImageUrl, ImageView pImageView) {
            mGuid = pImageUrl;
            mImageView = pImageView;
        }

        public Photo(String pImageUrl, IAccountImageLoaderListener listener) {
            mGuid = pImageUrl;
            mListener = listener;
        }

        public boolean toShow() {
            return mImageView != null;
        }
    }

    public ImageLoader(Context pContext, Set<String> pProfileImageUrls) {
        mFileCache = new FileCache(pContext);
        mFileCache.clearUselessFile(pProfileImageUrls);
        // At most four loads run at once; any further tasks wait in the pool's queue.
        mExecutorService = Executors.newFixedThreadPool(4);
        mBitmapMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACH_SIZE) {
            protected int sizeOf(String key, Bitmap bitmap) {
                // Cost is the bitmap's pixel bytes. For example, a 100x100 ARGB_8888 bitmap has
                // 400 row bytes, so it costs 400 * 100 = 40,000 bytes, and about 52 such bitmaps
                // fit.
                return bitmap.getRowBytes() * bitmap.getHeight();
            };
        };
    }

    public void getImageBitmap(String imageUrl, final IAccountImageLoaderListener listener) {
        if (imageUrl == null) {
            // A null URL still gets a callback, with a null bitmap, on the main thread.
            notifyBitmapMainThread(listener, null);
        } else {
            Bitmap bmp = mBitmapMemoryCache.get(imageUrl);
            if (bmp != null) {
                notifyBitmapMainThread(listener, bmp);
            } else {
                Photo p = new Photo(imageUrl, listener);
                mExecutorService.submit(new PhotoLoader(p));
            }
        }
    }

    /**
     * Get the image.
     *
     * @param pImageUrl
     * @param pImageView
     */
    public void showImage(String pImageUrl, ImageView pImageView, float roundRadius) {
        Bitmap bmp = null;
        if (pImageUrl != null) {
            bmp = mBitmapMemoryCache.get(pImageUrl);
        }

        if (bmp != null) {
            pImageView.setImageBitmap(bmp);
        } else {
            preparePhoto(pImageUrl, pImageView,roundRadius);
        }
    }

    private void notifyBitmapMainThread(final IAccountImageLoaderListener listener, Bitmap bitmap) {
        if (listener != null) {
            // The listener gets a copy, so changes it makes never reach the bitmap held in the
            // memory cache.
            final Bitmap bmp = (bitmap == null) ? null : bitmap.copy(bitmap.getConfig(),
                    bitmap.isMutable());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.complete(bmp);
                }
            });
        }
    }

    /**
     * Prepare a photo by queueing a download task in a new background thread.
     *
     * @param pImageUrl
     * @param pImageView image view
     */
    private void preparePhoto(String pImageUrl, ImageView pImageView, float roundRadius) {
        Photo p = new Photo(pImageUrl, pImageView);
        mExecutorService.submit(new PhotoLoader(p,roundRadius));
        // show the placeholder while the image is loading
        if(pImageView.getDrawable() == null) {
            pImageView.setImageResource(mUnavailable_id);
        }
    }

    class PhotoLoader implements Runnable {
        Photo mPhotoToLoad;
        float mRoundRadius;

        PhotoLoader(Photo lPhotoToLoad) {
            mPhotoToLoad = lPhotoToLoad;
            mRoundRadius = 0;
        }

        PhotoLoader(Photo lPhotoToLoad, float roundRadius) {
            mPhotoToLoad = lPhotoToLoad;
            mRoundRadius = roundRadius;
        }

        @Override
        public void run() {
            Bitmap lBitmap = getBitmap(mPhotoToLoad.mGuid);
            if (lBitmap != null) {
                // Rounding happens before caching, so the memory cache holds the rounded bitmap
                // under the plain image URL.
                if(mRoundRadius > 0) lBitmap = AccountUtils.getRoundedCornerBitmap(lBitmap,mRoundRadius);
                mBitmapMemoryCache.put(mPhotoToLoad.mGuid, lBitmap);
            }
            // Only a Photo built with an image view is displayed. The listener is notified
            // separately, with null when loading failed.
            if (mPhotoToLoad.toShow()) {
                BitmapDisplayer lBitmapDisplayer = new BitmapDisplayer(lBitmap, mPhotoToLoad);
                mHandler.post(lBitmapDisplayer);
            }
            notifyBitmapMainThread(mPhotoToLoad.mListener, lBitmap);
        }
    }

    private Bitmap getBitmap(String pImageUrl) {
        File lFile = mFileCache.getFile(pImageUrl);
        // With no cache file, nothing is decoded or downloaded.
        if (lFile == null) {
            return null;
        }

        // The file cache is tried first. A download happens only when the file is missing or does
        // not decode.
        Bitmap lBitmap = decodeFile(lFile);
        if (lBitmap != null) {
            return lBitmap;
        }

        try {
            // The image URL is also the memory and file cache key.
            URL lImageUrl = new URL(pImageUrl);
            HttpURLConnection lConn = (HttpURLConnection) lImageUrl.openConnection();
            lConn.setConnectTimeout(CONNECT_TIMEOUT);
            lConn.setReadTimeout(READ_TIMEOUT);
            lConn.setInstanceFollowRedirects(true);

            InputStream lIs = lConn.getInputStream();
            OutputStream lOs = new FileOutputStream(lFile);
            AccountUtils.copyStream(lIs, lOs);
            lOs.close();
            lConn.disconnect();
            // The bitmap is decoded from the written file, so the downloaded bytes stay in the
            // file cache for later loads.
            lBitmap = decodeFile(lFile);
            return lBitmap;
        } catch (IOException ex) {
            // Any I/O failure ends in null, which the displayer turns into the placeholder.
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, ex.getMessage());
            }
        }

        return null;
    }

    /**
     * Decodes the image file into a bitmap
     */
    private Bitmap decodeFile(File pFile) {
        FileInputStream lStream = null;
        try {
            lStream = new FileInputStream(pFile);
            Bitmap bitmap = BitmapFactory.decodeStream(lStream);
            lStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException ex) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, ex.getMessage());
            }
        }
        return null;
    }

    // Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap mBitmap;
        Photo mPhotoToLoad;

        public BitmapDisplayer(Bitmap pBitmap, Photo pPhotoToLoad) {
            mBitmap = pBitmap;
            mPhotoToLoad = pPhotoToLoad;
        }

        public void run() {
            if (mBitmap != null) {
                mPhotoToLoad.mImageView.setImageBitmap(mBitmap);
            } else {
                // A failed load resets the view to the unknown-user placeholder.
                mPhotoToLoad.mImageView.setImageResource(mUnavailable_id);
            }
        }
    }
}
