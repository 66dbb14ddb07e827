/*
 * Category browser that stacks levels inside one FrameLayout. show() installs the frame as the
 * content page, then loads the root category and lays it out as a table with two categories per
 * row. Tapping a non-leaf category fetches its children and adds a list on top. Tapping a leaf
 * ("1") embeds the root view of a CategorySearchResultPage. Each new level hides the visible group
 * and pushes it onto historyList. handleBack first gives the embedded result page a chance, then
 * pops one level, and only at the root defers to the superclass.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.item.CategoryRootItem;
import com.gt.yahoo.auctions.item.CategorySubItem;
import com.gt.yahoo.auctions.pojo.Category;
import com.gt.yahoo.auctions.pojo.SubCategory;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.util.AuctionsUtil;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.logging.Log_old;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryPage extends Page {
    private Map<String,ViewGroup> catGroupMap = new HashMap<String,ViewGroup>();
    /**
     * Hidden levels, most recent last. The visible level is currentGroup and is never in this
     * list.
     */
    private List<ViewGroup> historyList = new ArrayList<ViewGroup>();
    private ViewGroup currentGroup;
    private FrameLayout rootLayout;
    /**
     * Result page embedded for a leaf category. It is set to null whenever back pops a level.
     */
    private CategorySearchResultPage resultPage;
    /**
     * Last catid for which trackingCategory returned true. It stays null until that first happens.
     */
    private String trackedCatid;

    public CategoryPage(MainPage mainPage) {
        super(mainPage);
    }

    @Override
    public void show(Bundle bundle) {
        // initPage must run first, because the load callback adds its view to rootLayout.
        initPage();
        initRootCategoryPage(bundle);
    }

    

    private void initPage() {
        rootLayout = new FrameLayout(getContext());
        rootLayout.setBackgroundResource(android.R.color.white);
        mainPage.showHeader(null);
        mainPage.showContentPage(rootLayout);
    }

    private void initRootCategoryPage(final Bundle bundle) {
        Tracking.getInstance(getApplication().getYahooId()).addTracking(SpaceId.Category, 0);
        YI13N.getInstance().logEvent(SpaceId.Category, null, new PageParams());
        new AuctionAsyncTask<Void, Void, Category>(mainPage) {
            @Override
            protected Category doInBackground(Void t) throws ConnectionException,
                    ErrorException {
                Category category = mainPage.getRootCategory();
                Log_old.i("CategoryPage", " category >>>  " + category);
                if(category == null) {
                    ContentService contentService = getContentService();
                    category = contentService.getCategoryById(null);
                    mainPage.setRootCategory(category);
                }
                return category;
            }

            @Override
            protected void doOnSuccess(Category category) {
                LayoutInflater factory = LayoutInflater.from(getContext());
                ViewGroup viewGroup = (ViewGroup) factory.inflate(R.layout.page_category, null);
                ViewGroup categoryGroup = (ViewGroup)viewGroup.findViewById(R.id.page_category_list_group);
                View headerView = viewGroup.findViewById(R.id.page_category_header);
                // The root level hides the header; subcategory levels set it to the category name.
                headerView.setVisibility(View.GONE);
                // A null category still adds the inflated layout, just without a table.
                if(category != null) {
                    TableLayout tableLayout = new TableLayout(getContext());
                    List<SubCategory> categoryList = category.getSubcatList();
                    // Row numbering starts at 1, so the first row uses the odd background. For
                    // example, five categories give pairs (0,1), (2,3) and (4,none): three rows
                    // with odd, even and odd backgrounds, and a null right side on the last row.
                    int row = 1;
                    int categorySize = categoryList.size();
                    int i = 0;
                    // Two categories per table row
                    while(i < categorySize) {
                        SubCategory leftCategory = categoryList.get(i++);
                        SubCategory rightCategory = null;
                        if(i < categorySize) {
                            rightCategory = categoryList.get(i++);
                        }
                        String leftText = leftCategory.getName();
                        String rightText = null;
                        if(rightCategory != null) {
                            rightText = rightCategory.getName();
                        }
                        int backgroundId = (row%2 != 0) ?
                                R.drawable.item_category_background_odd :
                                R.drawable.item_category_background_even;
                        CategoryRootItem categoryItem = new CategoryRootItem(getContext(), leftText, rightText, backgroundId);
                        // Each side carries its SubCategory as a tag, which the click handler
                        // reads back with v.getTag().
                        categoryItem.setLeftTag(leftCategory);
                        categoryItem.setRightTag(rightCategory);
                        categoryItem.setOnItemClickListener(new CategoryRootItem.OnItemClickListener(){
                            @Override
                            public void onLeftItemClick(View v) {
                                onItemClick(v);
                            }

                            @Override
                            public void onRightItemClick(View v) {
                                onItemClick(v);
                            }
                            private void onItemClick(View v) {
                                SubCategory subCategory = (SubCategory)v.getTag();
                            	// Only an isLeaf of exactly "1" opens the goods list; any other
                            	// value, including null, drills down another level.
                            	if("1".equals(subCategory.getIsLeaf())) {
                            		showGoodsList(subCategory.getId(), subCategory.getName());
                            	} else {
                                    showSubCategory(subCategory.getId());
                            	}
                            }
                        });
                        tableLayout.addView(categoryItem, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        row++;
                    }
                    categoryGroup.addView(tableLayout,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                }
                rootLayout.addView(viewGroup, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                // The root level becomes currentGroup only once loading succeeds. No category item
                // exists before then, so no deeper level can be pushed earlier.
                currentGroup = viewGroup;
            };
        }.execute();
    }

    /**
     * If trackingCategory returns true for this catid, it becomes trackedCatid. Otherwise the
     * previously stored trackedCatid is reported again, which is null before the first stored id.
     */
    private void showSubCategory(String catid) {
    	//当点击类目项时才统计
    	if(AuctionsUtil.trackingCategory(getApplication().getYahooId(), catid) ){
    		// The id is stored only when trackingCategory accepts it; otherwise the previous
    		// trackedCatid is reported below.
    		trackedCatid = catid;
    	} else {
    		AuctionsUtil.trackingCategory(getApplication().getYahooId(), trackedCatid);
    	}
    	
        // catid is passed through execute() and arrives in doInBackground as t.
        new AuctionAsyncTask<String, Void, Category>(mainPage) {
            @Override
            protected Category doInBackground(String t) throws ConnectionException,
                        ErrorException {
                ContentService contentService = getContentService();
                Category category = contentService.getCategoryById(t);
                return category;
            }

            @Override
            protected void doOnSuccess(Category category) {
                LayoutInflater factory = LayoutInflater.from(getContext());
                ViewGroup viewGroup = (ViewGroup) factory.inflate(R.layout.page_category, null);
                ViewGroup categoryGroup = (ViewGroup)viewGroup.findViewById(R.id.page_category_list_group);
                TextView headerView = (TextView)viewGroup.findViewById(R.id.page_category_header);
                headerView.setText(category.getCateName());
                List<SubCategory> catList = category.getSubcatList();
                // row is incremented before use, so the first item is row 1 and gets the odd
                // background, as at the root level.
                int row = 0;
                for(SubCategory subCategroy : catList) {
                    row++;
                    String text = subCategroy.getName();
                	int number = subCategroy.getTotalItems();
                    int backgroundId = (row%2 != 0) ?
                            R.drawable.item_category_background_odd :
                            R.drawable.item_category_background_even;
                    CategorySubItem categorySubItem = new CategorySubItem(getContext(), text,number, backgroundId);
                    categorySubItem.setTag(subCategroy);
                    categorySubItem.setOnItemClickListener(new CategorySubItem.OnItemClickListener(){
                        @Override
                        public void onItemClick(CategorySubItem v) {
                            SubCategory subCategory = (SubCategory)v.getTag();
                            if("1".equals(subCategory.getIsLeaf())) {
                                showGoodsList(subCategory.getId(), subCategory.getName());
                            } else {
                                showSubCategory(subCategory.getId());
                            }
                        }
                    });
                    categoryGroup.addView(categorySubItem);
                }
                rootLayout.addView(viewGroup, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
                // The new view is added to the frame after the older ones and draws on top. The
                // previous level is also hidden and pushed, so back can restore it.
                historyList.add(currentGroup);
                currentGroup.setVisibility(View.GONE);
                currentGroup = viewGroup;

            };
        }.execute(catid);
    }
    /**
     * Reports the last stored trackedCatid, not catid. The result page's root view is stacked like a
     * category level, and resultPage keeps the page so back can reach it first.
     */
    private void showGoodsList(String catid,String catName) {
    	//在列表页必须等于上次点击的值
        AuctionsUtil.trackingCategory(getApplication().getYahooId(), trackedCatid) ;
    	Bundle bundle = new Bundle();
        bundle.putString("catid", catid);
        bundle.putString("catName", catName);
        // A new result page is created for each leaf tap. Its root group is stacked exactly like a
        // category level.
        resultPage = new CategorySearchResultPage(mainPage);
        resultPage.show(bundle);
        ViewGroup viewGroup = resultPage.getRootGroup();
        rootLayout.addView(viewGroup,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        historyList.add(currentGroup);
        currentGroup.setVisibility(View.GONE);
        currentGroup = viewGroup;
    }
    @Override
    public boolean handleBack() {
        // Trace: root, then subcategory A, then a leaf list gives history [root, A] with the
        // result view visible. If the result page declines the first back, the result view is
        // removed and A shows, leaving [root]. The second back shows root and empties the history.
        // The third back goes to super.handleBack().
        boolean handled = true;
    	int historySize = historyList.size();
    	if(resultPage!=null){
            if(resultPage.handleBack()) {
                return true;
            }
    	}
        if(historySize > 0) {
            ViewGroup viewGroup = historyList.get(historySize -1);
            historyList.remove(viewGroup);
            rootLayout.removeView(currentGroup);
            currentGroup = viewGroup;
            currentGroup.setVisibility(View.VISIBLE);
            resultPage = null;
        } else {
        	handled = super.handleBack();
        }
        return handled;
    }
    /**
     * Only the list is replaced. Hidden views stay in rootLayout and currentGroup is unchanged, so
     * the next back press goes to super.handleBack().
     */
    public void clearHistory() {
        historyList = new ArrayList<ViewGroup>();
    }


    @Override
    public void renew() {
        // Renewing this page selects the category tab on the main page.
        mainPage.selectTab(R.id.buttom_tab_category);
    }
}
