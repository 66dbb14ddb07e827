package com.yahoo.mobile.client.share.apps;

import com.gt.yahoo.auctions.ApplicationConfig;

/**
 * The application of the library tests: an ApplicationBase given the app's config map the way
 * AuctionApplication gives it, when its class loads.
 */
public class TestApplication extends ApplicationBase {
    static {
        ApplicationBase.setConfig(ApplicationConfig.sAppConfig);
    }
}
