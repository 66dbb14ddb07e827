/*
 * Bottom tab bar built on TabItem. After the parent constructor builds the tab views, each tab
 * gets a click handler. The handler selects the tab by its view id and then notifies
 * onTabClickListener if one is set.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class ButtomBarItem extends TabItem {

	public ButtomBarItem(Context context, List<Integer> idList,
			List<Integer> tabList, List<Integer> tabOnList) {
		super(context, idList, tabList, tabOnList);
		init();
	}

	public ButtomBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		for (TabView tabView : tagViewList) {
			tabView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTab(v.getId());
					if (onTabClickListener != null) {
						onTabClickListener.onTabClick(v);
					}
				}
			});
		}
	}
}
