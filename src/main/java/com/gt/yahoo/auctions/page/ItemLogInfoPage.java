/*
 * Shows the HTML passed under "description" in a web view inside a new layer page. A null or empty
 * description leaves the web view blank, but the layer is shown either way; renew does nothing.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.gt.yahoo.auctions.R;

public class ItemLogInfoPage extends Page {

    public ItemLogInfoPage(MainPage mainPage) {
        super(mainPage);
    }

    @Override
    public void renew() {

    }

    @Override
    public void show(Bundle bundle) {

        String description = bundle.getString("description");

        View lotInfoView = LayoutInflater.from(getContext()).inflate(R.layout.item_lot_info, null);

        WebView lotInfoContentView = (WebView) lotInfoView.findViewById(R.id.item_lot_info_content);

        if (description != null && !"".equals(description)) {
            // The description is trimmed and loaded as UTF-8 HTML with no base URL.
            lotInfoContentView.loadDataWithBaseURL(null, description.trim(), "text/html", "utf-8", null);
        }

        mainPage.showLayerPage(lotInfoView);
    }
}
