/*
 * Shows one auction item as a layer page and lets the user watch, bid on or buy it. show logs a
 * page event, selects the category tab and inflates a fresh layout, then showItem fetches the
 * goods detail for the "aid" in the bundle. On success, showItem fills the title, image gallery
 * and detail tab, and wires the watch-list, bidding-layer, quantity and submit buttons. The goods
 * field holds the last loaded detail; bidding, addToMyWatchList and refresh all read it. The
 * bidding layer, quantity button and bid-type item are looked up only after a load succeeds, so
 * the handlers that use them depend on that load. handleBack closes the bidding layer first and
 * then the web view group.
 */
package com.gt.yahoo.auctions.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gt.http.ConnectionException;
import com.gt.widget.HttpImageView;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.ImageActivity2;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.item.BidTypeItem;
import com.gt.yahoo.auctions.item.GoodsDetailTabItem;
import com.gt.yahoo.auctions.pojo.GoodsDetail;
import com.gt.yahoo.auctions.pojo.ImageInfo;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.util.AuctionsUtil;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.logging.Log_old;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品明细页
 *
 */
public class ItemDetailPage extends Page {

    /**
     * Last successfully loaded item, assigned inside showItem's background step; null until the
     * first load succeeds, which refresh checks before reloading.
     */
    private GoodsDetail goods;
    private View itemDetailView;
    /**
     * Looked up only in showItem's success step, so it stays null until an item has loaded;
     * handleBack guards against that null.
     */
    private View biddingLayer;
    private BidTypeItem bidTypeItem;
    /**
     * Its text holds the chosen quantity: the dialog in showBidCountLayer writes it and bidding
     * parses it as an int.
     */
    private Button bidCountButton;
    private WebView webView;
    /**
     * Container whose visibility decides whether the HTML web view is on screen; showWebViewLayer,
     * hidWebViewLayer and handleBack toggle it rather than the web view itself.
     */
    private ViewGroup webViewGroup;

    public ItemDetailPage(MainPage mainPage) {
        super(mainPage);
    }

    /**
     * Inflates a new detail view on each call and hands it to the main page, so every show starts
     * from an empty layout until showItem fills it.
     */
    private void initPage() {
        itemDetailView = LayoutInflater.from(getContext()).inflate(R.layout.page_item_detail, null);
        webViewGroup = (ViewGroup) itemDetailView.findViewById(R.id.page_item_detail_webview_group);
        webView = (WebView) itemDetailView.findViewById(R.id.page_item_detail_webview);
        webView.getSettings().setBuiltInZoomControls(true);
        // Starts the page at 100% scale while leaving pinch and built-in zoom controls available.
        webView.setInitialScale(100);
        mainPage.showLayerPage(itemDetailView);
    }

    @Override
    public void show(Bundle bundle) {
        YI13N.getInstance().logEvent(SpaceId.ItemDetail, null, new PageParams());
        mainPage.selectTab(R.id.buttom_tab_category);
        initPage();
        // The caller must put the item id under "aid"; the value is passed to showItem as is.
        String aid = bundle.getString("aid");
        showItem(aid);
    }

    /**
     * 显示商品明细
     *
     * @param aid
     */
    private void showItem(String aid) {
        // The fetched detail is stored in the goods field rather than returned, which is why the
        // result type is Void; doOnSuccess then reads that field to build the UI.
        new AuctionAsyncTask<String, Void, Void>(mainPage) {

            @Override
            protected Void doInBackground(String aid) throws ConnectionException, ErrorException {
                goods = getContentService().getGoodsDetail(aid);
                return null;
            }

            @Override
            protected void doOnSuccess(Void resultBean) {

                // Two index-aligned URL lists: the S4 links feed the gallery thumbnails, and the
                // S3 links go to the full-image activity. A gallery position therefore selects the
                // big image at the same index.
                final ArrayList<String> imgList = new ArrayList<String>();
                final ArrayList<String> bigImgList = new ArrayList<String>();
                List<ImageInfo> images = ItemDetailPage.this.goods.getImageS4List();
                for (ImageInfo info : images) {
                    imgList.add(info.getLink());
                }

                List<ImageInfo> bigImages = ItemDetailPage.this.goods.getImageS3List();
                for (ImageInfo info : bigImages) {
                    bigImgList.add(info.getLink());
                }

                TextView itemNameView = (TextView) itemDetailView.findViewById(R.id.item_detail_name);
                itemNameView.setText(goods.getTitle());

                Gallery imageGallery = (Gallery) itemDetailView.findViewById(R.id.item_detail_gallery);
                // The adapter creates and starts loading every thumbnail view immediately, one per
                // S4 link.
                imageGallery.setAdapter(new ImageAdapter(getContext(), imgList));

                imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        HttpImageView httpImageView = (HttpImageView) view;
                        // Taps are ignored until that thumbnail's bitmap has downloaded, so the
                        // viewer only opens for images that have already arrived.
                        if (httpImageView.getBitmap() != null) {

                            httpImageView.getBitmap();
                            Log_old.i("position", "position >>>>  " + position);
                            Intent it = new Intent(mainPage.getContext(), ImageActivity2.class);
                            Bundle b = new Bundle();
                            b.putStringArrayList("imgList", bigImgList);
                            b.putInt("position", position);
                            it.putExtras(b);
                            // The intent is kept on the application object as well as being
                            // started, together with the big-image list and the tapped position.
                            getApplication().setImageIntent(it);
                            getContext().startActivity(it);
                        }
                    }
                });

                ViewGroup tabGroup = (ViewGroup) itemDetailView.findViewById(R.id.item_detail_tab_group);
                // Clears the tab group first, so a refresh replaces the old tab item instead of
                // adding a second one.
                tabGroup.removeAllViews();
                // The tab item receives the goods, the main page and this page.
                tabGroup.addView(new GoodsDetailTabItem(getContext(), ItemDetailPage.this.goods, mainPage, ItemDetailPage.this));

                biddingLayer = itemDetailView.findViewById(R.id.page_item_detail_bidding_layer);

                Button addToWatchListButton = (Button) itemDetailView.findViewById(R.id.page_item_detail_add_to_my_watch_list);
                addToWatchListButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addToMyWatchList();
                    }
                });

                Button addToBilling = (Button) itemDetailView.findViewById(R.id.page_item_detail_add_to_billing);
                addToBilling.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showBiddingLayer();
                    }
                });

                View billingLayerHeader = itemDetailView.findViewById(R.id.page_item_detail_billing_layer_header);
                billingLayerHeader.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hidBiddingLayer();
                    }
                });

                bidCountButton = (Button) itemDetailView.findViewById(R.id.page_item_detail_bidcount_button);
                bidCountButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The clicked view is the same button as the field; it is passed on so the
                        // dialog writes the new quantity back into it.
                        Button bidCountButton = (Button) v;
                        showBidCountLayer(bidCountButton);
                    }
                });

                bidTypeItem = (BidTypeItem) itemDetailView.findViewById(R.id.page_item_detail_bidtype);
                // A positive buy price sets the direct price on the bid-type item. If the current
                // price already equals it (for example both are 5000), the highest-bid option is
                // hidden and the type is forced to a buy-price purchase. A buy price of 0 hides
                // the buy-now option instead.
                if (ItemDetailPage.this.goods.getHasbuyPrice() > 0) {
                    bidTypeItem.setDirectBidPrice(ItemDetailPage.this.goods.getHasbuyPrice());
                    if (ItemDetailPage.this.goods.getCurrentPrice() == ItemDetailPage.this.goods.getHasbuyPrice()) {
                        bidTypeItem.hidHighestBidPriceButton();
                        bidTypeItem.changeBidTypeStatus(BidTypeItem.BidType.HASBUYPRICE_BID);
                    }
                } else {
                    bidTypeItem.hidHasbuyPriceButton();
                }

                Button biddingSumbit = (Button) itemDetailView.findViewById(R.id.page_item_detail_bidding_sumbit);
                biddingSumbit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bidding();
                    }
                });
            }
        }.execute(aid);
    }

    /**
     * 显示竞标确认层
     */
    private void showBiddingLayer() {
        // Shows the confirmation layer together with the main page's cover; hidBiddingLayer undoes
        // both, so the two must stay paired.
        biddingLayer.setVisibility(View.VISIBLE);
        mainPage.showCover();
    }

    /**
     * 隐藏竞标确认层
     */
    private void hidBiddingLayer() {
        biddingLayer.setVisibility(View.GONE);
        mainPage.hidCover();
    }

    /**
     * 显示数量输入层
     */
    private void showBidCountLayer(final Button bidCountButton) {
        // Uses the button's current text as the dialog's starting value, falling back to "1" when
        // it is empty.
        String current = bidCountButton.getText().toString();
        if (current == null || "".equals(current)) {
            current = "1";
        }

        final EditText editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.layer_bid_count, null);
        editText.setText(current);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.buy_number));
        builder.setView(editText);
        builder.setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int whichButton) {
                // Clamps the entry to the range 1..goods quantity. With quantity 3, entering 0
                // gives 1 plus a "too less" toast, and entering 7 gives 3 plus a "too more" toast.
                // Non-numeric text hits the catch and silently becomes 1.
                int bidCount;
                try {
                    bidCount = Integer.parseInt(editText.getText().toString());
                    if (bidCount < 1) {
                        bidCount = 1;
                        Toast.makeText(getContext(), R.string.quantity_too_less, Toast.LENGTH_SHORT).show();
                    }

                    if (bidCount > goods.getQuantity()) {
                        bidCount = goods.getQuantity();
                        Toast.makeText(getContext(), R.string.quantity_too_more, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    bidCount = 1;
                }
                // The clamped value is written back to the button, which is where bidding reads
                // the quantity.
                bidCountButton.setText(String.valueOf(bidCount));
                d.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int whichButton) {
                d.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 竞标
     */
    private void bidding() {
        // The bid type chosen in the bid-type item decides whether a price bid or a buy-now
        // request is sent.
        BidTypeItem.BidType bidType = bidTypeItem.getBidType();

        // Reads the quantity from the button text, as last set by the quantity dialog.
        final int quantity = Integer.parseInt(bidCountButton.getText().toString());

        switch (bidType) {
            case HIGHEST_BID:
                // A highest bid needs an entered price; when it is null, only the
                // bidding_price_empty toast is shown and no request is made.
                final Integer bidPrice = bidTypeItem.getAutomaticBidPrice();
                if (bidPrice != null) {
                    // Maps the item's highest-bid mode to the service's bid-type constant. Any
                    // other mode leaves it null, and that null is sent as the type.
                    String biddingType = null;
                    BidTypeItem.HighestBidType highestBidType = bidTypeItem.getHighestBidType();
                    switch (highestBidType) {
                        case AUTOMATIC_BID:
                            biddingType = Constant.BID_TYPE_AUTOMATIC_BID_TO_THIS_AMOUNT;
                            break;
                        case DIRECT_BID:
                            biddingType = Constant.BID_TYPE_DIRECT_BID;
                            break;
                        default:
                            break;
                    }
                    // Price and type travel to the task in a bundle, while the quantity is
                    // captured as a final local.
                    Bundle bundle = new Bundle();
                    bundle.putString("bidType", biddingType);
                    bundle.putString("bidPrice", bidPrice.toString());

                    new AuctionAsyncTask<Bundle, Void, Response>(mainPage) {

                        @Override
                        protected Response doInBackground(Bundle bundle) throws ConnectionException, ErrorException {
                            String bidPrice = bundle.getString("bidPrice");
                            String bidType = bundle.getString("bidType");

                            return getContentService().submitBidding(goods.getAid(), bidPrice, bidType,
                                    quantity);
                        }

                        @Override
                        protected void doOnSuccess(Response resultBean) {
                            Toast.makeText(getContext(), R.string.bidding_success, Toast.LENGTH_SHORT).show();
                            refresh();
                            hidBiddingLayer();
                            mainPage.hidSoftInput();
                        }

                        @Override
                        protected boolean handleErrorMessage(Response response) {
                            boolean isHandle = true;
                            String message = response.getMessage();
                            String description = response.getDescription();
                            if ("BIDINCR".equals(message)) {
                                mainPage.showAlert(description);
                            } else if ("REDIRECT_SIGNUP".equals(message)) {
                                showRedirectSignupAlert(description);
                            } else if ("MB_CODE_BUYER_NOT_VERIFIED".equals(message)) {
                                showRedirectSignupAlert(description);
                            } else if ("MIN_BID_RATING".equals(message)) {
                                mainPage.showAlert(description);
                            } else if ("BID_FAILED_PLEA".equals(message)) {
                                mainPage.showAlert(description);
                            } else if ("BID_FAILED_PLEA_1".equals(message)) {
                                mainPage.showAlert(description);
                            } else if ("BIDSTART".equals(message)) {
                                mainPage.showAlert(description);
                            } else if ("BLACKLISTED_SELLER".equals(message)) {
                                mainPage.showAlert(description);
                            } else if ("NO_BUYNOW".equals(message)) {
                                mainPage.showAlert(description);
                            } else if ("INVALID_BUY_PRICE".equals(message)) {
                                mainPage.showAlert(description);
                            } else {
                                isHandle = false;
                            }
                            return isHandle;
                        }

                    }.execute(bundle);

                } else {
                    Toast.makeText(getContext(), R.string.bidding_price_empty, Toast.LENGTH_SHORT).show();
                }

                break;
            case HASBUYPRICE_BID:
                // Buy-now sends the item's stored buy price as a string, with the chosen quantity,
                // instead of a user-entered price.
                new AuctionAsyncTask<Void, Void, Response>(mainPage) {

                    @Override
                    protected Response doInBackground(Void param) throws ConnectionException, ErrorException {
                        return getContentService().buyNow(goods.getAid(),
                                String.valueOf(goods.getHasbuyPrice()), quantity);
                    }

                    @Override
                    protected void doOnSuccess(Response resultBean) {
                        Toast.makeText(getContext(), R.string.buy_success, Toast.LENGTH_SHORT).show();
                        refresh();
                        hidBiddingLayer();
                        mainPage.hidSoftInput();
                    }

                    @Override
                    protected boolean handleErrorMessage(Response response) {
                        boolean isHandle = true;
                        String message = response.getMessage();
                        String description = response.getDescription();
                        if ("BIDINCR".equals(message)) {
                            mainPage.showAlert(description);
                        } else if ("REDIRECT_SIGNUP".equals(message)) {
                            showRedirectSignupAlert(description);
                        } else if ("MB_CODE_BUYER_NOT_VERIFIED".equals(message)) {
                            showRedirectSignupAlert(description);
                        } else if ("MIN_BID_RATING".equals(message)) {
                            mainPage.showAlert(description);
                        } else if ("BID_FAILED_PLEA".equals(message)) {
                            mainPage.showAlert(description);
                        } else if ("BID_FAILED_PLEA_1".equals(message)) {
                            mainPage.showAlert(description);
                        } else if ("BIDSTART".equals(message)) {
                            mainPage.showAlert(description);
                        } else if ("BLACKLISTED_SELLER".equals(message)) {
                            mainPage.showAlert(description);
                        } else if ("NO_BUYNOW".equals(message)) {
                            mainPage.showAlert(description);
                        } else if ("INVALID_BUY_PRICE".equals(message)) {
                            mainPage.showAlert(description);
                        } else {
                            isHandle = false;
                        }
                        return isHandle;
                    }
                }.execute();
                break;
            // Any other bid type sends nothing.
            default:
                break;
        }
    }

    /**
     * 显示跳转注册提示
     *
     * @param description
     */
    private void showRedirectSignupAlert(String description) {
        // Shows the server's description. Submit opens the sign-up address from a string resource
        // in whatever app handles ACTION_VIEW for that URI, and cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        builder.setTitle(getContext().getString(R.string.my_auctions_lost));
        builder.setMessage(description);
        builder.setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int whichButton) {
                Uri uri = Uri.parse(getContext().getString(R.string.redirect_signup_url));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(it);
                d.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int whichButton) {
                d.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 增加到我的收藏
     */
    private void addToMyWatchList() {
        // Sends the item's aid with the seller's uid. Only the success toast is handled here, and
        // the button is wired only after goods has loaded.
        new AuctionAsyncTask<Void, Void, Response>(mainPage) {

            @Override
            protected Response doInBackground(Void param) throws ConnectionException, ErrorException {
                return getContentService().addToMyWatchList(goods.getAid(), goods.getSeller().getUid());
            }

            @Override
            protected void doOnSuccess(Response resultBean) {
                Toast.makeText(getContext(), R.string.add_to_my_watch_list_success, Toast.LENGTH_SHORT).show();
            }

        }.execute();
    }

    /**
     * 显示WebView层
     *
     * @param content
     */
    public void showWebViewLayer(String content) {
        // Null or empty content is ignored, leaving the group's visibility unchanged. Otherwise
        // the trimmed HTML is loaded with no base URL and the group is made visible.
        if (content != null && !"".equals(content)) {
            webView.loadDataWithBaseURL(null, content.trim(), "text/html", "utf-8", null);
            webViewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏WebView层
     */
    public void hidWebViewLayer() {
        webViewGroup.setVisibility(View.GONE);
    }

    @Override
    public boolean handleBack() {

        // Back first closes the bidding layer, which also removes the cover, and then the web view
        // group. It returns false when neither is visible, so the caller handles back itself.
        boolean handle = false;
        if (biddingLayer != null && biddingLayer.getVisibility() == View.VISIBLE) {
            hidBiddingLayer();
            handle = true;
        } else if (webViewGroup != null && webViewGroup.getVisibility() == View.VISIBLE) {
            webViewGroup.setVisibility(View.GONE);
            handle = true;
        }
        return handle;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public void refresh() {
        // Reloads using the aid of the last loaded goods; does nothing until a load has succeeded.
        if (goods == null) {
            return;
        }
        showItem(goods.getAid());
    }

    @Override
    public void renew() {
        // Only reselects the category tab; it does not reload the item.
        mainPage.selectTab(R.id.buttom_tab_category);
    }

    /**
     * Builds one HttpImageView per URL up front and serves those same instances from getView,
     * ignoring convertView. Each view is a square half the screen width, so a 720-pixel-wide
     * screen gives 360 by 360.
     */
    private class ImageAdapter extends BaseAdapter {

        private List<String> imgList;
        private List<HttpImageView> imageList = new ArrayList<HttpImageView>();

        public ImageAdapter(Context context, List<String> imgList) {
            this.imgList = imgList;
            int screenWidth = AuctionsUtil.getScreenWidth(context);
            int width = screenWidth * 50 / 100;
            int height = width;
            for (String imageUrl : imgList) {
                HttpImageView imageView = new HttpImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
                imageView.setTag(imageUrl);
                imageView.setImageUrl(imageUrl);
                imageView.setOnImageDownloadFinishListener(new HttpImageView.OnImageDownloadFinishListener() {

                    @Override
                    public void onImageDownloadFinish(HttpImageView view, boolean isDownloadSuccess) {
                        // Sets the frame background once a download finishes, whether or not it
                        // succeeded.
                        view.setBackgroundResource(R.drawable.hot_image_backgroup);
                    }
                });
                imageList.add(imageView);
            }
        }

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item, not the URL.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return imageList.get(position);
        }
    }

}
