/*
 * ImageView that loads a bitmap from a URL on the shared pool in CachedThreadPool, showing an
 * animated progress drawable meanwhile. Each setImageUrl call bumps a request counter that the
 * download task copies. The result comes back through a Handler that ignores any reply whose id no
 * longer matches, so only the latest URL can update the view. CachedThreadPool.init must have run
 * first; otherwise the task is dropped and the progress drawable stays.
 */
package com.gt.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.gt.common.Log;
import com.gt.http.GTHttpClient;
import com.gt.thread.CachedThreadPool;
import com.gt.yahoo.auctions.R;

public class HttpImageView extends ImageView {

	private static final int DOWNLOAD_IMAGE_SUCCESS = 1;
	private static final int DOWNLOAD_IMAGE_FAIL = 2;
	
	/**
	 * Drawable shown for a null or empty URL and after a failed download.
	 */
	private int errorResource = R.drawable.blank_pic;
	
	private Bitmap bitmap;
	
	private OnImageDownloadFinishListener onImageDownloadFinishListener;
	
	private boolean isDownloadFinish;
	
	public HttpImageView(Context context) {
		super(context);
	}

	public HttpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HttpImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Scale type in force before loading began. It is restored once the current request answers,
	 * because loading forces CENTER.
	 */
	private ScaleType scaleType;
	
	/**
	 * Counter of issued requests. Replies carrying an older value in arg1 are discarded.
	 */
	private int requestId;
	
	private boolean isLoading;
	

	/**
	 * Must be called on the thread that created the view, because requestId is read and written
	 * here and in the handler without synchronization.
	 */
	public void setImageUrl(String url) {
		if(url == null|| "".equals(url)){
			setImageResource(errorResource);
		}else{
			int index = url.indexOf("/http");
			if(index >= 0){
				url = url.substring(index + 1);
			}
			// Incremented before the task is built, so the task's taskId field captures this new
			// value.
			requestId++;
			DownImageTask downImageTask=new DownImageTask(url,imgReturnHandler);
			CachedThreadPool.addTask(downImageTask);
			// Only the first of several overlapping requests saves the scale type. A second call
			// while loading would otherwise save CENTER as the value to restore.
			if(!isLoading){
				scaleType = getScaleType();
			}
			isLoading = true;
			setBackgroundDrawable(null);
			setScaleType(ScaleType.CENTER);
			setImageResource(R.drawable.progress_medium);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_small);
			this.startAnimation(animation);
		}
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	/**
	 * Created with the view, so it runs on the view's thread. The counter check must come first so
	 * that stale replies change neither the scale type nor the animation.
	 */
	private Handler imgReturnHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 != requestId){
				return;
			}
			isLoading = false;
			setAnimation(null);
			setScaleType(scaleType);
			switch (msg.what) {
			// download success
			case DOWNLOAD_IMAGE_SUCCESS:
				Bitmap bitmap =(Bitmap)msg.obj;
				// A successful download with a null bitmap sets nothing and does not notify the
				// listener.
				if(bitmap!=null){
					HttpImageView.this.bitmap = bitmap;
					setImageBitmap(bitmap);
					if(onImageDownloadFinishListener!=null){
						onImageDownloadFinishListener.onImageDownloadFinish(HttpImageView.this, true);
					}
				}
				break;
			// download fail
			case DOWNLOAD_IMAGE_FAIL:
				Log.d("download img error ", "download img error ");
				setImageResource(errorResource);
				if(onImageDownloadFinishListener!=null){
					onImageDownloadFinishListener.onImageDownloadFinish(HttpImageView.this, false);
				}
				break;
			}
			// Set on both success and failure, and it is never reset to false by a later
			// setImageUrl.
			isDownloadFinish = true;
		}
	};
	
	// download bitmap task
	private class DownImageTask implements Runnable {

		private Handler h;
		private String imgUrl;
		/**
		 * Field initializers run during construction, on the caller's thread, so this captures
		 * requestId as it was right after the increment in setImageUrl.
		 */
		private final int taskId = requestId;

		public DownImageTask(String imgUrl,Handler h) {

			this.h = h;
			this.imgUrl = imgUrl;
		}

		public void run() {
			GTHttpClient httpClient = new GTHttpClient(imgUrl, getContext());
			try {
				Bitmap bitmap = httpClient.getBitmap();
				// The id is passed in arg1, which is where handleMessage compares it against
				// requestId.
				Message msg = h.obtainMessage(DOWNLOAD_IMAGE_SUCCESS, taskId, 0, bitmap);
				msg.sendToTarget();
			}catch(Exception e)  {
				// Any exception from the fetch becomes a failure reply with the same id, so the
				// view still leaves its loading state.
				Message msg = h.obtainMessage(DOWNLOAD_IMAGE_FAIL, taskId, 0);
				msg.sendToTarget();
			}
		}
	}
	
	public static interface OnImageDownloadFinishListener{
		void onImageDownloadFinish(HttpImageView httpImageView,boolean isSuccess);
	}
	
	public void setOnImageDownloadFinishListener(OnImageDownloadFinishListener onImageDownloadFinishListener){
		this.onImageDownloadFinishListener = onImageDownloadFinishListener;
	}
	
	public boolean isDownloadFinish(){
		return isDownloadFinish;
	}

}
