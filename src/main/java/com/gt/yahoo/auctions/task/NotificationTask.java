/*
 * Polls the buyer and seller notification lists once a minute on a background thread and posts a
 * device notification when new entries match the user's enabled notification types. A single
 * shared instance holds the run flag and the thread. startTask sets the flag and starts a thread
 * only when no live one exists, and stopTask clears the flag so the loop ends after its current
 * pass. Each pass compares create times against the times saved per role in the application,
 * filters the entries by Setting and sends either one summary or one specific notification. It
 * then saves the first listed entry's time for each role.
 */
package com.gt.yahoo.auctions.task;

import com.gt.common.Log;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.pojo.Notification;
import com.gt.yahoo.auctions.pojo.Setting;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.util.AuctionsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知Task
 */
public class NotificationTask implements Runnable {

    /**
     * Loop condition of run, set and cleared from other threads through startTask and stopTask.
     */
    private boolean flag = false;

    private AuctionApplication application;

    private Thread thread;

    /**
     * Created by the first startTask and reused afterwards, so the application passed on later
     * calls is ignored.
     */
    private static NotificationTask notificationTask = null;

    private NotificationTask(AuctionApplication application) {
        this.application = application;
    }

    /**
     * Sets the flag and starts the polling thread, unless the last one is still running.
     */
    public static void startTask(AuctionApplication application) {
    	if(notificationTask == null) {
    		notificationTask = new NotificationTask(application);
    	}
    	// A flag that is already set means polling is on, so nothing changes.
    	if(!notificationTask.isFlag()) {
    		Setting setting = application.getSetting();
    		// Polling starts only if at least one of the twelve notification types is enabled;
    		// with all of them off the flag stays false.
    		if(setting.isNotiNCC() || 
    		   setting.isNotiNRA() ||
   		       setting.isNotiNRR() ||
   		       setting.isNotiNOB() ||
   		       setting.isNotiNBI() ||
   		       setting.isNotiNBC() ||
   		       setting.isNotiNBM() ||
   		       setting.isNotiNWL() ||
   		       setting.isNotiNCN() ||
   		       setting.isNotiNAN() ||
   		       setting.isNotiNNW() ||
   		       setting.isNotiNQA()) {
    			notificationTask.setFlag(true);
    			// If stopTask cleared the flag while the old thread was still sleeping, that
    			// thread is still alive and is reused: setting the flag back to true keeps its
    			// loop going, and no second thread starts.
    			if(notificationTask.thread == null || !notificationTask.thread.isAlive()) {
    				notificationTask.thread = new Thread(notificationTask);
    				notificationTask.thread.start();
    			}
    		}
    	}
    }

    /**
     * Only clears the flag, so the thread stops after it finishes its current check and up to one
     * minute of sleep.
     */
    public static void stopTask() {
        if (notificationTask != null) {
        	notificationTask.setFlag(false);
        }
    }

    @Override
    public void run() {
        while (flag) {
            // Any exception, including an interrupt of the sleep, is swallowed, and the loop then
            // checks the flag again.
            try {
            	Log.d("task", " tast start  >> ");
            	// 检测是否有新通知
            	checkNotification();
            	// Waits 60,000 ms, one minute, between checks, and the flag is read only after the
            	// sleep.
            	Thread.sleep(1 * 60 * 1000);
            	Log.d("task", " tast end  >> ");
            } catch (Exception e) {
            }
        }
    }

    public void checkNotification() {
    	try {
    		ContentService contentService = application.getContentService(); 
    		Setting setting = application.getSetting();
    		
    		// 取得最后一次买家新通知时间
        	// 取得最后一次卖家新通知时间
        	long lastestBuyTime = application.getLastestTime("buyer");
            // The role keys are "buyer" and "Seller", spelled the same as the values passed to
            // getNotification below.
            long lastestSellTime = application.getLastestTime("Seller");
            
            List<Notification> newNoticList = new ArrayList<Notification>();
           
            
            // 取得买家通知
            Pager<Notification> noticBuyPager;
            try {
            	// A failed fetch falls back to a new Pager, so the seller list is still checked in
            	// the same pass.
            	noticBuyPager = contentService.getNotification("buyer", 1, Constant.pageCount);
            } catch (Exception e) {
            	noticBuyPager = new Pager<Notification>(); 
            }
            // Keeps only the entries newer than the saved buyer time whose type is enabled.
            List<Notification> newBuyList = getNewNoticficationList(noticBuyPager.getList(), lastestBuyTime, setting);
            
        	// 取得卖家通知
        	 Pager<Notification> noticSellPager;
             try {
            	 noticSellPager = contentService.getNotification("Seller", 1, Constant.pageCount);
             } catch (Exception e) {
            	 noticSellPager = new Pager<Notification>(); 
             }
            List<Notification> newSellList = getNewNoticficationList(noticSellPager.getList(), lastestSellTime, setting);
        	
        	newNoticList.addAll(newBuyList);
        	newNoticList.addAll(newSellList);
        	
        	if(newNoticList.size() > 0) {
        		// More than one new entry gives one count message tagged "buyer", even when some
        		// entries come from the seller list; for example, 2 buyer entries and 1 seller
        		// entry send a single message with the number 3.
        		if(newNoticList.size() > 1){
                	// 大于1 有数量
                	String msg = application.getString(R.string.number_of_new_notification,
                			newNoticList.size());
                	application.sendNotification(application.getString(R.string.hk_app_name),
                			msg, "buyer");
                }else {
                	// With exactly one new entry, its event type is turned into text and sent
                	// under its own role.
                	if(newBuyList.size() > 0){
                		Notification notic = newBuyList.get(0);
                		application.sendNotification(application.getString(R.string.hk_app_name),
                    			AuctionsUtil.getNoticTypeByCode(application, notic.getEventType()), "buyer");
                	}else if(newSellList.size() > 0){
                		Notification notic = newSellList.get(0);
                		application.sendNotification(application.getString(R.string.hk_app_name),
                    			AuctionsUtil.getNoticTypeByCode(application, notic.getEventType()), "Seller");
                	}
                }
        	}
        	
        	 // 保存最后一次通知时间
        	if(noticBuyPager.getList().size() > 0) {
            	// The first listed entry's create time becomes the new threshold whether or not
            	// its type passed the Setting filter, so entries that are not newer than it are
            	// never reported later.
            	Notification notic = noticBuyPager.getList().get(0);
            	if(notic!=null){
            		application.saveLastestTime(notic.getCreateTime(), "buyer");
            	}
        	}
        	if(noticSellPager.getList().size() > 0){
            	Notification notic = noticSellPager.getList().get(0);
            	if(notic!=null){
            		application.saveLastestTime(notic.getCreateTime(), "Seller");
            	}
        	}
        	
    	} catch (Exception e) {
    	}
    }
    
    /**
     * Uses a strict greater-than test: with a saved time of 1000, an entry created at 1000 is
     * dropped, and one created at 1001 of type "nqa" is kept only if isNotiNQA is true. Types
     * outside the twelve known codes are always dropped.
     */
    private List<Notification> getNewNoticficationList(
    		List<Notification> list, long lastestTime, Setting setting) {
		List<Notification> newNoticList = new ArrayList<Notification>();
		
    	for (Notification notic : list) {
    		long createTime = notic.getCreateTime();
    		Log.d("task", " createTime >> " + createTime + "  , lastestTime >> " + lastestTime);
    		if(createTime > lastestTime) {
    			String noticTag = notic.getEventType();
    			if("ncc".equals(noticTag)) {
    				if(setting.isNotiNCC()){
    					newNoticList.add(notic);
    				}
    			}else if("nra".equals(noticTag)){
    				if(setting.isNotiNRA()){
    					newNoticList.add(notic);
    				}
    			}else if("nrr".equals(noticTag)){
    				if(setting.isNotiNRR()){
    					newNoticList.add(notic);
    				}
    			}else if("nob".equals(noticTag)){
    				if(setting.isNotiNOB()){
    					newNoticList.add(notic);
    				}
    			}else if("nbi".equals(noticTag)){
    				if(setting.isNotiNBI()){
    					newNoticList.add(notic);
    				}
    			}else if("nbc".equals(noticTag)){
    				if(setting.isNotiNBC()){
    					newNoticList.add(notic);
    				}
    			}else if("nbm".equals(noticTag)){
    				if(setting.isNotiNBM()){
    					newNoticList.add(notic);
    				}
    			}else if("nwl".equals(noticTag)){
    				if(setting.isNotiNWL()){
    					newNoticList.add(notic);
    				}
    			}else if("ncn".equals(noticTag)){
    				if(setting.isNotiNCN()){
    					newNoticList.add(notic);
    				}
    			}else if("nan".equals(noticTag)){
    				if(setting.isNotiNAN()){
    					newNoticList.add(notic);
    				}
    			}else if("nnw".equals(noticTag)){
    				if(setting.isNotiNNW()){
    					newNoticList.add(notic);
    				}
    			}else if("nqa".equals(noticTag)){
    				if(setting.isNotiNQA()){
    					newNoticList.add(notic);
    				}
    			}
    		}
    		
    	}
		
		return newNoticList;
	}

	public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
