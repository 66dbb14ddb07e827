/*
 * ScrollView that forwards each computeScroll pass, first to an optional listener and then to an
 * optional ScrollAdapter, before doing the normal scrolling work. The adapter turns those passes
 * into paged loading. Once the user nears the bottom of a container, it shows a loading row,
 * fetches the next batch on a new thread and appends one view per item back on the handler's
 * thread.
 */
package com.gt.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.gt.yahoo.auctions.R;

import java.util.List;

public class ExpandScrollView extends ScrollView{
	private ScrollAdapter<?> scrollAdapter;
	private OnComputeScrollListener onComputeScrollListener;
	
	
	
	public ExpandScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExpandScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandScrollView(Context context) {
		super(context);
	}
	
	public void setScrollAdapter(ScrollAdapter<?> scrollAdapter){
		this.scrollAdapter = scrollAdapter;
	}
	
	public void setOnComputeScrollListener(OnComputeScrollListener onComputeScrollListener){
		this.onComputeScrollListener = onComputeScrollListener;
	}
	
    /**
     * The framework calls this repeatedly while scrolling, so both callbacks must be cheap. super
     * is still called last so that fling and smooth-scroll animation keep working.
     */
    @Override
    public void computeScroll() {
    	if(onComputeScrollListener!=null){
    		onComputeScrollListener.onComputeScroll(this);
    	}
    	if(scrollAdapter!=null){
    		scrollAdapter.onComputeScroll(this);
    	}
        super.computeScroll();
    }

	public static interface OnComputeScrollListener{
    	void onComputeScroll(ExpandScrollView expandScrollView);
    }
	
	/**
	 * Subclasses supply four things: the batch fetch, view creation per item, the end-of-data test
	 * and the distance from the bottom that triggers a load. The container passed in receives the
	 * loading row and every new item view.
	 */
	public static abstract class ScrollAdapter<T>{
		private ViewGroup viewGroup;
    	private View loadingView;
    	
    	/**
    	 * Guards against starting a second load while one is in flight. It is set before the
    	 * thread starts and cleared only in handleMessage.
    	 */
    	private boolean isGetterGoods = false;
    	
    	/**
    	 * The no-argument Handler binds to the looper of the thread that constructs the adapter,
    	 * so the adapter must be built on the UI thread for addView to be legal here.
    	 */
    	private Handler handler = new Handler(){

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// A null batch adds nothing but still removes the loading row and clears the flag,
				// so later scrolls can try again.
				List<T> goodsModelList = (List<T>) msg.obj;
				if(goodsModelList!=null){
		    		for(T t:goodsModelList){
		    			View view = getView(t);
		    			if(view!=null)
		    				viewGroup.addView(view);
		    		}
		    	}
	    		viewGroup.removeView(loadingView);
	    		isGetterGoods = false;
			}
    	};
		
		public ScrollAdapter(ViewGroup viewGroup){
			this.viewGroup = viewGroup;
		}
		
    	/**
    	 * Example: the container is 3000 px tall, scrollY is 2200 and getViewHeight returns 800.
    	 * Then 3000 − 2200 = 800 ≤ 800, so a load starts. At scrollY 2100 the remainder is 900 and
    	 * nothing happens.
    	 */
    	public void onComputeScroll(ExpandScrollView v){
    		if(!isAll()){
    			int y = v.getScrollY();  
        		int maxY = viewGroup.getHeight();
        		if ((maxY - y) <= getViewHeight() && !isGetterGoods) {
        			isGetterGoods = true;
        			// A fresh loading row is inflated each time, because the previous one was
        			// removed when its batch arrived.
        			loadingView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading_indicator, null);
        			viewGroup.addView(loadingView);
        			try{
        				(new Thread(new Runnable() {
    						@Override
    						public void run() {
    							List<T> goodsModelList = doInBackground();
    							Message msg = handler.obtainMessage(1,goodsModelList);
    							// The result reaches the UI thread through the handler and is held
    							// back a further 1000 ms after the fetch completes, so the loading
    							// row stays visible at least that long.
    							handler.sendMessageDelayed(msg, 1000);
    						}
    					})).start();;
        			}catch(Exception e){
        				
        			}
        		}
    		}
    	}
		
		/**
    	 * 生成要添加到ScrollView容器中的View
    	 */
    	public abstract View getView(T t);
    	public abstract List<T> doInBackground();
    	/**
    	 * Once this returns true, onComputeScroll skips every check and no further loads start.
    	 */
    	public abstract boolean isAll();
    	/**
    	 * Pixel distance from the container's bottom edge at which the next load is started,
    	 * compared against height minus scrollY.
    	 */
    	public abstract int getViewHeight();
	}
}
