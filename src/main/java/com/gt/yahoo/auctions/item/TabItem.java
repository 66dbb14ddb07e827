/*
 * A strip of image tabs. Selecting a tab swaps it to its "on" image and the others back to their
 * normal images. Tab ids and their two image resources arrive as three parallel lists, either from
 * numbered layout attributes or from the list constructor. init builds a TabView for each entry
 * and selects the first. A click selects the tab by its view id and then notifies the optional
 * listener. selectingTabId remembers the last id that matched.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gt.yahoo.auctions.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabItem extends LinearLayout {

    /**
     * Entry i of tabList, tabOnList and idList together describe one tab.
     */
    protected List<Integer> tabList;
    protected List<Integer> tabOnList;
    protected List<Integer> idList;
    protected LinearLayout tagGroup;
    protected OnTabClickListener onTabClickListener;

    protected List<TabView> tagViewList = new ArrayList<TabView>();

    protected int selectingTabId;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabList = new ArrayList<Integer>();
        tabOnList = new ArrayList<Integer>();
        idList = new ArrayList<Integer>();

        // Maps each attribute name to its position, so numbered attributes such as "tab_id_1" can
        // be looked up by name.
        Map<String, Integer> attrsMap = new HashMap<String, Integer>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            attrsMap.put(attrs.getAttributeName(i), i);
        }

        // A missing name gives null from the map, and unboxing that to int throws, so tab_size and
        // every numbered attribute up to it must be declared. For example, tab_size 2 reads
        // tab_id_1, tab_id_2 and the matching resource attributes, numbered from 1.
        int tabSize = attrs.getAttributeIntValue(attrsMap.get("tab_size"), 0);
        for (int i = 0; i < tabSize; i++) {
            int tabId = attrs.getAttributeResourceValue(attrsMap.get("tab_id_" + (i + 1)), 0);
            int tabResource = attrs.getAttributeResourceValue(attrsMap.get("tab_resource_" + (i + 1)), 0);
            int tabResourceOn = attrs.getAttributeResourceValue(attrsMap.get("tab_resource_on_" + (i + 1)), 0);

            idList.add(tabId);
            tabList.add(tabResource);
            tabOnList.add(tabResourceOn);
        }

        init();
    }

    public TabItem(Context context, List<Integer> idList, List<Integer> tabList, List<Integer> tabOnList) {
        super(context);
        this.tabList = tabList;
        this.tabOnList = tabOnList;
        this.idList = idList;

        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_tab, this);
        tagGroup = (LinearLayout) view.findViewById(R.id.tag_group);

        // The loop length comes from tabList, so idList and tabOnList must be at least as long.
        for (int i = 0; i < tabList.size(); i++) {
            TabView tabView = new TabView(getContext(), tabList.get(i), tabOnList.get(i));
            // The view id is what selectTab matches on. Tabs that share an id would all show as
            // selected together.
            tabView.setId(idList.get(i));
            tabView.setFocusable(true);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(v.getId());
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(v);
                    }
                }
            });

            tagViewList.add(tabView);
            tagGroup.addView(tabView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // With no tabs nothing is selected, and selectingTabId stays 0.
        if (idList.size() > 0) {
            selectTab(idList.get(0));
        }
    }

    /**
     * If no tab has this id, every tab shows its normal image and selectingTabId keeps its earlier
     * value.
     */
    public void selectTab(int tabId) {
        for (TabView tabView : tagViewList) {
            if (tabView.getId() == tabId) {
                selectingTabId = tabId;
                tabView.setSelectStatus(true);
            } else {
                tabView.setSelectStatus(false);
            }
        }
    }

    public int getSelectingTabId() {
        return selectingTabId;
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    protected class TabView extends ImageView {

        private int tagImage;
        private int tagOnImage;

        /**
         * A tab starts with its normal image; only setSelectStatus switches it to the "on" image.
         */
        public TabView(Context context, int tagImage, int tagOnImage) {
            super(context);
            this.tagImage = tagImage;
            this.tagOnImage = tagOnImage;
            setImageResource(tagImage);
        }

        public void setSelectStatus(boolean isSelecting) {
            if (isSelecting) {
                setImageResource(tagOnImage);
            } else {
                setImageResource(tagImage);
            }
        }
    }

    public interface OnTabClickListener {
        void onTabClick(View view);
    }

}
