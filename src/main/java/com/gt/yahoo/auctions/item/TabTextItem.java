/*
 * A strip of text tabs. Selecting a tab gives it its "on" text colour and background, while the
 * others get their normal ones. Six parallel lists describe the tabs: id, label, the two text
 * colours and the two background resources. They come either from numbered layout attributes,
 * where text and colours are resolved from resources during construction, or from the list
 * constructor. init builds a TabView for each entry, gives each an equal layout weight and selects
 * the first. A click selects by view id, then notifies the optional listener.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabTextItem extends LinearLayout {

    /**
     * Entry i of every list describes the same tab. The colour lists hold resolved colour values,
     * tabTextList holds resolved strings, and tabList and tabOnList hold background resource ids.
     */
    protected List<Integer> tabList;
    protected List<Integer> tabOnList;
    protected List<Integer> tabTextColorList;
    protected List<Integer> tabTextColorOnList;
    protected List<String> tabTextList;
    protected List<Integer> idList;
    protected LinearLayout tagGroup;
    protected OnTabClickListener onTabClickListener;

    protected List<TabView> tagViewList = new ArrayList<TabView>();

    protected int selectingTabId;

    public TabTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabList = new ArrayList<Integer>();
        tabTextList = new ArrayList<String>();
        tabTextColorList = new ArrayList<Integer>();
        tabTextColorOnList = new ArrayList<Integer>();
        tabOnList = new ArrayList<Integer>();
        idList = new ArrayList<Integer>();

        // Maps each attribute name to its position, so numbered attributes can be looked up by
        // name. A missing name gives null, and unboxing that throws, so every attribute up to
        // tab_size must be declared.
        Map<String, Integer> attrsMap = new HashMap<String, Integer>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            attrsMap.put(attrs.getAttributeName(i), i);
        }

        // For example, tab_size 3 reads tab_id_1 to tab_id_3 and the five other numbered
        // attributes for each tab, numbered from 1.
        int tabSize = attrs.getAttributeIntValue(attrsMap.get("tab_size"), 0);
        for (int i = 0; i < tabSize; i++) {

            int tabId = attrs.getAttributeResourceValue(attrsMap.get("tab_id_" + (i + 1)), 0);
            int tabText = attrs.getAttributeResourceValue(attrsMap.get("tab_text_" + (i + 1)), 0);
            int tabTextColor = attrs.getAttributeResourceValue(attrsMap.get("tab_text_color_" + (i + 1)), 0);
            int tabTextColorOn = attrs.getAttributeResourceValue(attrsMap.get("tab_text_color_on_" + (i + 1)), 0);
            int tabResource = attrs.getAttributeResourceValue(attrsMap.get("tab_resource_" + (i + 1)), 0);
            int tabResourceOn = attrs.getAttributeResourceValue(attrsMap.get("tab_resource_on_" + (i + 1)), 0);

            idList.add(tabId);
            // Text and colours are resolved here, matching the list constructor, which takes final
            // strings and colour values, while backgrounds stay as resource ids.
            tabTextList.add(getContext().getString(tabText));
            tabTextColorList.add(getContext().getResources().getColor(tabTextColor));
            tabTextColorOnList.add(getContext().getResources().getColor(tabTextColorOn));
            tabList.add(tabResource);
            tabOnList.add(tabResourceOn);
        }

        init();
    }

    public TabTextItem(Context context, List<Integer> idList, List<String> tabTextList, List<Integer> tabTextColorList,
                       List<Integer> tabTextColorOnList, List<Integer> tabList, List<Integer> tabOnList) {
        super(context);
        this.tabList = tabList;
        this.tabTextList = tabTextList;
        this.tabTextColorList = tabTextColorList;
        this.tabTextColorOnList = tabTextColorOnList;
        this.tabOnList = tabOnList;
        this.idList = idList;

        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_tab, this);
        tagGroup = (LinearLayout) view.findViewById(R.id.tag_group);

        // The loop length comes from tabList, so the other five lists must be at least as long.
        for (int i = 0; i < tabList.size(); i++) {
            TabView tabView = new TabView(getContext(), tabTextList.get(i), tabTextColorList.get(i),
                    tabTextColorOnList.get(i), tabList.get(i), tabOnList.get(i));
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
            // A weight of 1 on every tab shares the group's spare space equally among them.
            tagGroup.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        // With no tabs nothing is selected, and selectingTabId stays 0.
        if (idList.size() > 0) {
            selectTab(idList.get(0));
        }
    }

    /**
     * If no tab has this id, every tab takes its normal colour and background, and selectingTabId
     * keeps its earlier value.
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

    protected class TabView extends TextView {

        private int tagImage;
        private int tagOnImage;
        private int color;
        private int colorOn;
        private String text;

        public TabView(Context context, String text, int color, int colorOn, int tagImage, int tagOnImage) {
            super(context);
            this.text = text;
            this.color = color;
            this.colorOn = colorOn;
            this.tagImage = tagImage;
            this.tagOnImage = tagOnImage;
            setGravity(Gravity.CENTER_HORIZONTAL);
            setText(text);
            // Applies the normal colour and background at once; otherwise a tab would have neither
            // until it is first selected or cleared.
            setSelectStatus(false);
        }

        /**
         * Both the text colour and the background resource switch together, so a tab never mixes
         * the "on" and normal styles.
         */
        public void setSelectStatus(boolean isSelecting) {
            if (isSelecting) {
                setTextColor(colorOn);
                setBackgroundResource(tagOnImage);
            } else {
                setTextColor(color);
                setBackgroundResource(tagImage);
            }
        }
    }

    public interface OnTabClickListener {
        void onTabClick(View view);
    }

}
