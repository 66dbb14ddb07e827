/*
 * Search result page that stores its root view instead of showing it, so the caller can fetch it
 * with getRootGroup() and place it.
 */
package com.gt.yahoo.auctions.page;

import android.view.ViewGroup;

public class BookmarkSearchResultPage extends SearchResultPage {

    private ViewGroup rootGroup;

    public BookmarkSearchResultPage(MainPage mainPage) {
        super(mainPage);
    }
    
    @Override
    protected void showToMainPage(ViewGroup v) {
        this.rootGroup = v;
    }
    
    public ViewGroup getRootGroup() {
        return rootGroup;
    }
    
}
