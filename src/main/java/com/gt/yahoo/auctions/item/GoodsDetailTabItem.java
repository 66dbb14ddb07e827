/*
 * Shows an auction item's detail area: a strip of tab headers above one content pane. The pane
 * holds the goods summary, a paged Q&A list or a form for asking a question. The constructor's
 * init builds the header list once. A blocking count query decides whether the Q&A tab appears,
 * and buyers of a running item also get the question-asking tab. Clicking a header swaps the pane
 * and rebuilds the strip without the open tab. Network work goes through AuctionAsyncTask
 * subclasses that share the paging fields start, count and total with the click listeners. Seller
 * info, description and reporting open outside the pane, in a web view layer or a browser.
 */
package com.gt.yahoo.auctions.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gt.common.Log;
import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.page.ItemDetailPage;
import com.gt.yahoo.auctions.page.MainPage;
import com.gt.yahoo.auctions.pojo.Answer;
import com.gt.yahoo.auctions.pojo.GoodsDetail;
import com.gt.yahoo.auctions.pojo.Qanda;
import com.gt.yahoo.auctions.pojo.Question;
import com.gt.yahoo.auctions.pojo.Seller;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.util.AuctionsUtil;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailTabItem extends LinearLayout{

	private MainPage mainPage;
	private ItemDetailPage itemDetailPage;
	private GoodsDetail goods;
	private ViewGroup tabGroup;
	private ViewGroup detailContent;
	private View goodsInfoView;
	private View qandaView;
	private View questionsRaisedView;
	private ImageView pageLeft;
	private ImageView pageRight;
	private ImageView pageLeftBottom;
	private ImageView pageRightBottom;
	/**
	 * Pattern output is wrapped in parentheses, so a question time renders as a bracketed
	 * timestamp after the question text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("(yyyy-MM-dd HH:mm)");
	private EditText questionEditText;
	/**
	 * The Q&A row whose answer buttons are currently expanded, so that opening another row can
	 * collapse it and only one stays open.
	 */
	private QandADetailItem currentQandAItem;
	private GoodsDetailTabHeaderItem qandaheaderItem;
	
	/**
	 * Id of the header whose content is in the pane; stays -1 only until init sets it to the
	 * goods-info header.
	 */
	private int currentDetailId = -1;
	/**
	 * One-based page number passed to getQanda, not an offset; the first row number on a page is
	 * (start - 1) * count + 1.
	 */
	private int start = 1;
	private int count = Constant.pageCount;
	/**
	 * Total question count from the last Q&A fetch; it drives both whether the Q&A tab exists and
	 * when the forward arrows hide.
	 */
	private int total= 0;
	
	/**
	 * Order of insertion here is the order the headers reappear in tabGroup each time it is
	 * rebuilt.
	 */
	private List<GoodsDetailTabHeaderItem> headerItemList = new ArrayList<GoodsDetailTabHeaderItem>();
	
	private OnClickListener headerItemOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the three tabs that fill the content pane update currentDetailId. Lot info and
			// report open a web layer or a dialog, so the pane and its hidden header stay as they
			// were.
			switch (v.getId()) {
				case R.id.item_goods_detail_item_info:
					showGoodsInfo();
					currentDetailId = v.getId();
					break;
				case R.id.item_goods_detail_qanda:
					showQanda();
					currentDetailId = v.getId();
					break;
				case R.id.item_goods_detail_lot_info:
					showLotInfo();
					break;
				case R.id.item_goods_detail_report:
					showReportInfo();
					break;
				case R.id.item_goods_detail_questions_raised:
					showQuestionsRaised();
					currentDetailId = v.getId();
					break;
				default:
					break;
			}
			
			// Rebuilds the strip from headerItemList, leaving out the open tab's header, so the
			// strip always lists just the tabs you can switch to.
			tabGroup.removeAllViews();
			for(GoodsDetailTabHeaderItem headerItem : headerItemList){
				if(headerItem.getId() != currentDetailId){
					tabGroup.addView(headerItem);
				}
			}
		}
	};
	

	public GoodsDetailTabItem(Context context, GoodsDetail goods, MainPage mainPage, ItemDetailPage itemDetailPage) {
		super(context);

		this.goods = goods;
		this.mainPage = mainPage;
		this.itemDetailPage = itemDetailPage;

		init();
	}

	private void init() {
		// Anything other than the string "1" from the item data counts as a buyer view.
		boolean isSeller = true;
		if(!"1".equals(goods.getIsSeller())){
			isSeller = false;
		}
		
		// Inflates with this as root, so the layout is attached directly and the tab headers
		// defined in XML start inside tabGroup.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_goods_detail_tab, this);

		tabGroup = (ViewGroup) view.findViewById(R.id.item_goods_detail_tab_group);
		detailContent = (ViewGroup) view.findViewById(R.id.item_goods_detail_content);
		
		GoodsDetailTabHeaderItem itemInfo = (GoodsDetailTabHeaderItem) view.findViewById(R.id.item_goods_detail_item_info);
		headerItemList.add(itemInfo);
		
		qandaheaderItem = (GoodsDetailTabHeaderItem) view.findViewById(R.id.item_goods_detail_qanda);
	
		ContentService contentService = mainPage.getContentService();
		try {
			// Blocking call, made only to learn the question total, asking for page 0 of size 1.
			// Any exception is swallowed and leaves total at 0, which then removes the Q&A tab.
			Qanda qanda = contentService.getQanda(goods.getAid(), 0, 1);
			total = qanda.getQuestionPager().getTotal();
		} catch (Exception e) {
		}
		
		// qandaView is still null here, so this call has no effect; the count shown at this point
		// comes from the header's setNumber below.
		setQandaNumber(goods.getNumAnsweredQa());
		qandaheaderItem.setNumber(goods.getNumAnsweredQa());
		
		// The Q&A tab only joins headerItemList when questions exist; otherwise its XML header is
		// also taken out of the strip so it can never be clicked.
		if(total > 0){
			headerItemList.add(qandaheaderItem);
		}else{
			tabGroup.removeView(qandaheaderItem);
		}
		
		
		GoodsDetailTabHeaderItem questionsRaised = (GoodsDetailTabHeaderItem) view.findViewById(R.id.item_goods_detail_questions_raised);
		// The ask-a-question tab is for non-sellers on items that have not ended. When there are
		// no questions yet its label is replaced by the no-Q&A text.
		if(!isSeller && !AuctionsUtil.isItemEnd(goods)){
			headerItemList.add(questionsRaised);
			if(0 >= total){
				questionsRaised.setText(getContext().getString(R.string.no_qanda));
			}
			
		}else{
			tabGroup.removeView(questionsRaised);
		}
		
		GoodsDetailTabHeaderItem lotInfo = (GoodsDetailTabHeaderItem) view.findViewById(R.id.item_goods_detail_lot_info);
		headerItemList.add(lotInfo);
		
		GoodsDetailTabHeaderItem reportInfo = (GoodsDetailTabHeaderItem) view.findViewById(R.id.item_goods_detail_report);
		headerItemList.add(reportInfo);
		
		// Listeners go only on headers in headerItemList, so removed headers get none.
		for(GoodsDetailTabHeaderItem headerItem : headerItemList){
			headerItem.setOnClickListener(headerItemOnClickListener);
		}
		
		// Opens on the goods info tab and repeats the listener's strip rebuild, because
		// currentDetailId is set directly here rather than through a click.
		showGoodsInfo();
		currentDetailId = R.id.item_goods_detail_item_info;
		tabGroup.removeAllViews();
		for(GoodsDetailTabHeaderItem headerItem : headerItemList){
			if(headerItem.getId() != currentDetailId){
				tabGroup.addView(headerItem);
			}
		}
	}

	/**
	 * Replaces whatever the pane showed with the given view, full width and content height; the
	 * cached views are reattached on each switch.
	 */
	private void showDetailContent(View view) {
		detailContent.removeAllViews();
		detailContent.addView(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	private void showGoodsInfo() {
		// Inflated and filled only once. Later visits reuse the same view, so prices, bid count
		// and time left show the values from the first visit.
		if (goodsInfoView == null) {
			LayoutInflater factory = LayoutInflater.from(getContext());
			goodsInfoView = factory.inflate(R.layout.item_goods_info, null);
			
			View contentLayer = goodsInfoView.findViewById(R.id.item_goods_info_content_layer);
			TextView sellerView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_seller);
			TextView ratingNeutView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_rating_neut);
			TextView latestBidView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_latest_bid);
			TextView hasbuyPriceView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_hasbuy_price);
			TextView bidCountView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_bid_count);
			TextView quantityView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_quantity);
			TextView timeLeftView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_time_left);
			TextView winnerTitleView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_winner_title);
			TextView winnerView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_current_winner);
			TextView startPriceView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_start_price);
			TextView bidincView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_bid_inc);
			TextView conditionView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_item_condition);
			TextView locationView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_location);
			TextView startTimeView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_start_time);
			TextView endTimeView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_end_time);
			TextView goodsIdView = (TextView) goodsInfoView.findViewById(R.id.item_goods_info_goods_id);
			View hasPriceLayout = goodsInfoView.findViewById(R.id.item_goods_info_hasbuy_price_layout);
			
			Seller seller = goods.getSeller();
			// Seller line reads as uid followed by rating in parentheses.
			sellerView.setText(seller.getUid() + "(" + seller.getRating() + ")");
			ratingNeutView.setText(AuctionsUtil.formatPercentage(AuctionsUtil.getSellerRating(seller)));
			latestBidView.setText(AuctionsUtil.formatPrice(getContext(), goods.getCurrentPrice()));
			
			// A buy-now price of 0 or less hides the whole buy-now row; the fallback text set on
			// its TextView is then not visible.
			if(goods.getHasbuyPrice() > 0f){
				hasbuyPriceView.setText(AuctionsUtil.formatPrice(getContext(), goods.getHasbuyPrice()));
				hasPriceLayout.setVisibility(VISIBLE);
			}else{
				hasbuyPriceView.setText(getContext().getString(R.string.no_hasbuy_price));
				hasPriceLayout.setVisibility(GONE);
			}
			
			startPriceView.setText(AuctionsUtil.formatPrice(getContext(), goods.getStartPrice()));
			bidincView.setText(AuctionsUtil.formatPrice(getContext(), goods.getBidInc()));
			quantityView.setText("" + goods.getQuantity());
			bidCountView.setText("" + goods.getBidCount());
			timeLeftView.setText(AuctionsUtil.formatEndTime(getContext(), goods.getEndtime()));
			
			boolean isItemEnd = AuctionsUtil.isItemEnd(goods);
			// Only the title changes for ended items; the winner value below comes from the same
			// field in both cases.
			if(isItemEnd){
				winnerTitleView.setText(R.string.final_winner);
			}
			if(goods.getCurrentWinners() != null && !"".equals(goods.getCurrentWinners())){
				winnerView.setText(goods.getCurrentWinners());
			}else{
				winnerView.setText(getContext().getString(R.string.no_bidder));
			}
			conditionView.setText(goods.getCondition());
			locationView.setText(goods.getLocation());
			startTimeView.setText(AuctionsUtil.formatBuyTime(goods.getStarttime()));
			endTimeView.setText(AuctionsUtil.formatBuyTime(goods.getEndtime()));
			goodsIdView.setText(goods.getAid());
			
			// Tapping the summary block loads the seller's profile page.
			contentLayer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// show seller info
					showSellerInfo();
				}
			});
		}
		showDetailContent(goodsInfoView);
	}
	
	private void showSellerInfo(){
		String sellerUid = goods.getSeller().getUid();
		// Fetches the seller's about-me HTML off the UI thread, then shows it in the item page's
		// web view layer.
		AuctionAsyncTask<String, Void , String > task = new AuctionAsyncTask<String, Void, String>(mainPage) {

			@Override
			protected String doInBackground(String uid) throws ConnectionException, ErrorException {
				return mainPage.getContentService().aboutMe(uid);
			}

			@Override
			protected void doOnSuccess(String html) {
				// A null or empty response gets a short HTML paragraph holding the no-seller-info
				// string instead.
				if(html != null && !"".equals(html)){
					itemDetailPage.showWebViewLayer(html);
				}else{
					itemDetailPage.showWebViewLayer("<p>" + mainPage.getContext().getString(R.string.no_seller_info) + "<p>");
				}
			}
		};
		
		task.execute(sellerUid);
	}

	private void showQanda() {
		// Both tracking calls run on every visit to the Q&A tab, not only on the first inflate.
		Tracking.getInstance(mainPage.getApplication().getYahooId()).addTracking(SpaceId.Qanda, 0);
		YI13N.getInstance().logEvent(SpaceId.Qanda, null, new PageParams());
		if(qandaView == null){
			qandaView = LayoutInflater.from(getContext()).inflate(R.layout.item_qanda, null);
			
			pageLeft = (ImageView) qandaView.findViewById(R.id.item_qanda_page_left);
			pageRight = (ImageView) qandaView.findViewById(R.id.item_qanda_page_right);
			
			pageLeftBottom = (ImageView) qandaView.findViewById(R.id.item_qanda_page_left_bottom);
			pageRightBottom = (ImageView) qandaView.findViewById(R.id.item_qanda_page_right_bottom);
			
			// First guess at the forward arrow before any data arrives, based on the total from
			// init. GetNShowQandA later sets all four arrows using start * count. For example,
			// with count 10 and total 11, this hides pageRight (1 + 10 >= 11), while the later
			// check shows it (10 < 11).
			if(start + count >= total){
				pageRight.setVisibility(View.INVISIBLE);
			}
			
			pageLeft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Going back never goes below page 1. The arrow is hidden on page 1 anyway
					// once data has loaded.
					start --;
					if(start < 1){
						start = 1;
					}
					
					new GetNShowQandA(mainPage).execute();
				}
			});
			
			pageRight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// No upper bound here; the forward arrows are hidden after a fetch when start
					// * count reaches total.
					start ++;
					new GetNShowQandA(mainPage).execute();
				}
			});
			
			// Bottom arrows repeat the top arrows' logic on the same shared start field, so either
			// pair moves the same page.
			pageLeftBottom.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					start --;
					if(start < 1){
						start = 1;
					}
					
					new GetNShowQandA(mainPage).execute();
				}
			});
			
			pageRightBottom.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					start ++;
					new GetNShowQandA(mainPage).execute();
				}
			});
			
			// Only the first visit fetches; returning to the tab shows the cached page as it was
			// last loaded.
			new GetNShowQandA(mainPage).execute();
		}
		
		showDetailContent(qandaView);
	}
	
	/**
	 * Writes the answered-question count into the Q&A view's heading as the label followed by the
	 * number in parentheses. It is a no-op until qandaView has been inflated.
	 */
	private void setQandaNumber(int number){
		if(qandaView != null){
			TextView headerView = (TextView) qandaView.findViewById(R.id.item_qanda_header_text);
			if(null != headerView) {
				String str = headerView.getContext().getString(R.string.qanda);
				headerView.setText(str + "(" + number + ")");
			}
		}
	}
	
	private void showLotInfo(){
		// The item description is handed to the web view layer as is, so it may contain HTML
		// markup.
		String data = goods.getDescription();
		if(data != null && !"".equals(data)){
			itemDetailPage.showWebViewLayer(data);
		}else{
			itemDetailPage.showWebViewLayer(getContext().getString(R.string.no_log_info));
		}
		
	}
	
	private  void showReportInfo() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    builder.setTitle(getContext().getString(R.string.report_highlights_title));
	    builder.setMessage(R.string.report_highlights_message);
	    builder.setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface d, int whichButton) {
	        d.cancel();
	        // The report URL comes from a string resource formatted with the auction id and is
	        // opened through ACTION_VIEW, so an installed browser or handler shows it.
	        Uri uri = Uri.parse(getContext().getString(R.string.report_highlights_links, goods.getAid()));
			Log.i("uri"," uri >>>   " + uri.toString());
			
	        Intent it = new Intent(Intent.ACTION_VIEW, uri);
	        getContext().startActivity(it);
	      }
	    });

	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface d, int whichButton) {
	        d.cancel();
	      }
	    });

	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void showQuestionsRaised(){
		// Inflated once; text typed in the box stays there when switching tabs and coming back.
		if(questionsRaisedView == null){
			questionsRaisedView = LayoutInflater.from(getContext()).inflate(R.layout.item_questions_raised, null);
			
			questionEditText = (EditText) questionsRaisedView.findViewById(R.id.item_questions_raised_edittext);
			Button submit = (Button) questionsRaisedView.findViewById(R.id.item_questions_raised_submit);
			submit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String content = questionEditText.getText().toString();
					// Empty input is rejected locally with a toast. Whitespace-only text is not
					// empty and is submitted.
					if(!"".equals(content)){
						Bundle bundle = new Bundle();
						bundle.putString("aid", goods.getAid());
						bundle.putString("content", content);
						
						new SubmitQuestion(mainPage).execute(bundle);
					}else{
						Toast.makeText(mainPage.getContext(), R.string.question_not_empty, 5000).show();
					}
				}
			});
		}
		
		showDetailContent(questionsRaisedView);
		
		// Requests focus on the container after it is attached to the pane.
		questionsRaisedView.requestFocus();
	}
	
	
	/**
	 * Posts a new question for the item. Success shows a toast and clears the input box; failures
	 * are left to AuctionAsyncTask.
	 */
	private class SubmitQuestion extends AuctionAsyncTask<Bundle, Void, Void>{

		public SubmitQuestion(MainPage mainPage) {
			super(mainPage);
		}

		@Override
		protected Void doInBackground(Bundle bundle) throws ConnectionException, ErrorException {
			String aid = bundle.getString("aid");
			String content =  bundle.getString("content");
			ContentService contentService = mainPage.getContentService();
			contentService.submitQuestion(aid, content);
			return null;
		}
		
		@Override
		protected void doOnSuccess(Void result) {
			Toast.makeText(mainPage.getContext(), R.string.submit_question_success, Toast.LENGTH_LONG).show();
			if(questionEditText != null){
				questionEditText.setText("");
			}
		}
	}
	
	
	/**
	 * Sends a seller's answer to one question, passing the item's seller flag along with the
	 * auction and question ids.
	 */
	private class AnswerQuestions extends AuctionAsyncTask<Bundle, Void, String>{

		public AnswerQuestions(MainPage mainPage) {
			super(mainPage);
		}

		@Override
		protected String doInBackground(Bundle bundle) throws ConnectionException, ErrorException {
			String qid = bundle.getString("qid");
			String content =  bundle.getString("content");
			ContentService contentService = mainPage.getContentService();
			contentService.respondQuestion(goods.getAid(), qid, content, goods.getIsSeller());
			return content;
		}
		
		@Override
		protected void doOnSuccess(String content) {
			Toast.makeText(mainPage.getContext(), R.string.answer_question_success, Toast.LENGTH_LONG).show();
			
			//make sure the answer number is updated
			goods.setNumAnsweredQa(goods.getNumAnsweredQa() + 1);
			
			//refresh  qanda
			new GetNShowQandA(mainPage).execute();
			
			mainPage.hidSoftInput();
		}
	}
	
	
	/**
	 * Loads page start of size count for the item and renders it into the cached qandaView. Paging
	 * clicks, answers and the first Q&A visit all trigger it.
	 */
	private class GetNShowQandA extends AuctionAsyncTask<Void, Void, Qanda>{

		public GetNShowQandA(MainPage mainPage) {
			super(mainPage);
		}

		@Override
		protected Qanda doInBackground(Void params) throws ConnectionException, ErrorException {
			ContentService contentService = mainPage.getContentService();
			// Reads start and count when the background work runs, so it uses whatever page the
			// last arrow click set.
			return contentService.getQanda(goods.getAid(), start, count);
		}
		
		@Override
		protected void doOnSuccess(Qanda qanda) {
			if(qanda != null){
				Context context = mainPage.getContext();
				Pager<Question> questionPager = qanda.getQuestionPager();
				// Refreshes the shared total, which later paging checks rely on.
				total = questionPager.getTotal();
				qandaheaderItem.setNumber(goods.getNumAnsweredQa());
				setQandaNumber(goods.getNumAnsweredQa());
				List<Question> questionList = questionPager.getList();
				
				// Forward arrows hide once this page reaches the total. For example, with count
				// 10: start 2 and total 20 hides them (20 >= 20), while total 21 shows them.
				if(start * count >= total){
					pageRight.setVisibility(View.INVISIBLE);
					pageRightBottom.setVisibility(View.INVISIBLE);
				}else{
					pageRight.setVisibility(View.VISIBLE);
					pageRightBottom.setVisibility(View.VISIBLE);
				}
				
				if(start <= 1){
					pageLeft.setVisibility(View.INVISIBLE);
					pageLeftBottom.setVisibility(View.INVISIBLE);
				}else{
					pageLeft.setVisibility(View.VISIBLE);
					pageLeftBottom.setVisibility(View.VISIBLE);
				}
				
				// Clears the old rows and refills the same container rather than inflating a new
				// list.
				ViewGroup qandaListGroup = (ViewGroup) qandaView.findViewById(R.id.item_qanda_list_group);
				qandaListGroup.removeAllViews();// reuse
				// Row numbers continue across pages. For example, start 3 with count 10 numbers
				// the first row 21.
				int index = (start - 1) * count + 1;
				for(final Question questionObj : questionList){
					// Questions with an empty comment are skipped and do not consume a row number.
					if(!"".equals(questionObj.getComment())){
						Log.i("has answer","questionObj.isHasAnawer() >>>>  " + questionObj.getHasAnawer());
						String question = context.getString(R.string.question) + questionObj.getId() + "：" + questionObj.getPoster() + "：" + questionObj.getComment();
						// Question and answer times are multiplied by 1000 before formatting, so
						// the fields are treated as seconds and converted to the milliseconds
						// SimpleDateFormat expects.
						String questionTime = sdf.format(questionObj.getTime() * 1000L);
						String answer = "";
						String answerTime = "";
						Answer answerObj = questionObj.getAnswer();
						// An answer line is built only when the has-answer flag is "1" and an
						// Answer object is present; otherwise the row shows empty answer text and
						// time.
						if("1".equals(questionObj.getHasAnawer()) && answerObj != null){
							answer = context.getString(R.string.answer) + "：" + AuctionsUtil.formatAnswer(answerObj.getComment());
							answerTime = sdf.format(answerObj.getTime() * 1000L);
						}
						
						QandADetailItem qandaDetail = new QandADetailItem(getContext(), question, questionTime, answer, answerTime);
						qandaDetail.setIndex(index);
						// Only the seller's view gets clickable rows with answer and cancel
						// buttons; buyers see plain rows.
						if("1".equals(goods.getIsSeller())){
							qandaDetail.setClickable(true);
							qandaDetail.setOnItemClickListener(new QandADetailItem.OnItemClickListener() {
								
								@Override
								public void onItemClick(QandADetailItem qandADetailItem) {
									qandADetailItem.showButtonGroup();
									// Expands the tapped row and collapses the previously expanded
									// one, keeping currentQandAItem pointing at the open row.
									if(currentQandAItem != null && currentQandAItem != qandADetailItem){
										currentQandAItem.hidButtonGroup();
									}
									currentQandAItem = qandADetailItem;
								}
							});
							
							
							qandaDetail.setOnSubmitButtonClickListener(new QandADetailItem.OnSubmitButtonClickListener() {
								
								@Override
								public void onSubmitButtonClick(QandADetailItem qandADetailItem) {
									String content = qandADetailItem.getText().toString();
									if(!"".equals(content) ){
										Bundle bundle = new Bundle();
										bundle.putString("content", content);
										// The final loop variable lets this listener send the id
										// of the question its row belongs to.
										bundle.putString("qid", questionObj.getId());
										
										new AnswerQuestions(mainPage).execute(bundle);
									}else{
										Toast.makeText(mainPage.getContext(), R.string.answer_not_empty, 5000).show();
									}
								}
							});
							
							qandaDetail.setOnCancelButtonClickListener(new QandADetailItem.OnCancelButtonClickListener() {
								
								@Override
								public void onCancelButtonClick(QandADetailItem qandADetailItem) {
									// Cancel only collapses the row and hides the keyboard.
									// currentQandAItem still points at it, so collapsing it again
									// later is harmless.
									qandADetailItem.hidButtonGroup();
									mainPage.hidSoftInput();
								}
							});
							
							qandaDetail.setTag(questionObj);
						}
						
						qandaListGroup.addView(qandaDetail);
						index ++;
					}
				}
			}
		}
	}
}
