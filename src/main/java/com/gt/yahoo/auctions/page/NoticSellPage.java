/*
 * Shows the seller notification list, using the same layout ids and the same buyer-info tracking
 * id as the buyer page. show logs tracking, displays the header, inflates the layout and starts
 * the load. The load runs a NoticTask whose getNotification fetches "Seller" notifications, and on
 * the first page it stores the newest entry's creation time under that same "Seller" key. Without
 * a login, the no-login layer is shown instead, and reflash repeats the load after login.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gt.http.ConnectionException;
import com.gt.widget.ExpandScrollView;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.pojo.Notification;
import com.gt.yahoo.auctions.pojo.Setting;
import com.gt.yahoo.auctions.service.ContentService;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

public class NoticSellPage extends NotificationPage {

	public NoticSellPage(MainPage mainPage){
		super(mainPage);
	}
	/**
	 * These fields are set in initPage from the buyer layout's ids and read by the task and the
	 * login layer.
	 */
	private ExpandScrollView scrollView;
	private ViewGroup contentGroup;
	private Button loginButton;
	private ViewGroup noLoginGroup;
	
	public ExpandScrollView getScrollView(){
		return scrollView;
	}
	public ViewGroup getContentGroup(){
		return contentGroup;
	}
	
	@Override
	public void show(Bundle bundle){
		// Logs the buyer-info container id to both tracking libraries on every show, whether the
		// user is logged in or not.
		Tracking.getInstance(getApplication().getYahooId()).addTracking(R.id.container_buyerInfo, 0);
		YI13N.getInstance().logEvent(R.id.container_buyerInfo, null, new PageParams());
		showHeader();
		initPage();
	}
	protected void initPage() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.page_notic_buy, null);
		scrollView =(ExpandScrollView)view.findViewById(R.id.page_notic_buy_scroll);
		contentGroup = (ViewGroup)view.findViewById(R.id.page_notic_buy_list_group);
		noLoginGroup = (ViewGroup)view.findViewById(R.id.page_notic_buy_no_login_layer);
		loginButton = (Button)view.findViewById(R.id.page_notic_buy_login_button);
		// The load starts before the inflated view is handed to mainPage; the fields it reads are
		// already set by then.
		showNoticSell();
		mainPage.showContentPage(view);
	}
	
	private void showNoticSell(){
		// Without a login no task starts, and the no-login layer is shown.
		if(mainPage.getApplication().isLogined()){
			new NoticTask(mainPage){

				@Override
				public Pager<Notification> getNotification(int start, int count) throws ConnectionException, ErrorException {
					ContentService service = getContentService();
					// The type string is "Seller" with a capital S, and the same spelling keys the
					// saved time below.
					Pager<Notification> pager = service.getNotification("Seller", start, count);
					// The first page's first entry is taken as the newest. Its creation time becomes
					// the latest seller time; later pages and an empty list save nothing.
					if(start == 1 && pager.getList().size()>0){
						Notification notice = pager.getList().get(0);
						if(notice != null){
							// The setting is read before the seller time is stored, and is then
							// saved back through the application.
							Setting s = mainPage.getApplication().getSetting();
							getApplication().saveLastestTime(notice.getCreateTime(), "Seller");
							mainPage.getApplication().saveSetting(s);
						}	
					}
					return pager;
				}
				
			}.execute();
		}else{
			showLoginPage();
		}
	}
	@Override
	public Button getLoginButton() {
		return loginButton;
	}
	@Override
	public ViewGroup getNoLoginGroup() {
		return noLoginGroup;
	}
	@Override
	public void reflash() {
		// Reloads the seller list, for example after login.
		showNoticSell();
	}
}
