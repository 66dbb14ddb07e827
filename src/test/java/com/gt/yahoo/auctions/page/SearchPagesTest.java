/*
 * Exercises the category tab, the keyword search results and the advanced-search form by clicking
 * through MainActivity and checking the views they fill. CategoryPage keeps its levels as a stack
 * in the main content group with only one visible, which level finds. search and listing wait for
 * a results list to fill, and names reads its row titles for order checks. Saving a search as a
 * bookmark is checked three ways: success, an empty name refused before any call, and a taken name
 * the service refuses. Failures show in the latest AlertDialog, read by alertMessage.
 */
package com.gt.yahoo.auctions.page;

import static com.gt.yahoo.auctions.AppTestSupport.finishTasks;
import static com.gt.yahoo.auctions.AppTestSupport.mainPage;
import static com.gt.yahoo.auctions.AppTestSupport.signIn;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.gt.widget.ExpandScrollView;
import com.gt.yahoo.auctions.AppTestSupport;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.ScreenTestBase;
import com.gt.yahoo.auctions.pojo.Bookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The category, search and advanced-search screens, opened from MainActivity against the auction stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchPagesTest extends ScreenTestBase {

    /**
     * Launched anew in setUp for every test.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = launch();
    }

    @Test
    public void theCategoryTabDrillsDownToALeafListingAndBackUp() {
        activity.findViewById(R.id.buttom_tab_category).performClick();
        finishTasks();
        // the root categories, two to a row
        ViewGroup rows = (ViewGroup) ((ViewGroup) level().findViewById(R.id.page_category_list_group)).getChildAt(0);
        // Five root categories at two per row make three rows, so the last row's right cell is
        // empty.
        assertEquals(3, rows.getChildCount());
        View computers = rows.getChildAt(0).findViewById(R.id.item_category_level1_left_text);
        // Each cell takes half the row's width by integer division; for example, a 481 px row
        // gives 240.
        assertEquals(rows.getWidth() / 2, computers.getWidth());
        assertEquals("Computers", text(rows.getChildAt(0), R.id.item_category_level1_left_text));
        assertEquals("Mobile Phones", text(rows.getChildAt(0), R.id.item_category_level1_right_text));
        assertEquals("Toys and Games", text(rows.getChildAt(2), R.id.item_category_level1_left_text));
        assertEquals("", text(rows.getChildAt(2), R.id.item_category_level1_right_text));

        // The second row's right cell is Collectibles, as the header checked next confirms.
        rows.getChildAt(1).findViewById(R.id.item_category_level1_right_text).performClick();
        finishTasks();
        // Tapping a category pushes a new level. The root level stays hidden in the stack, which
        // the back-press checks below rely on.
        View collectibles = level();
        assertEquals("Collectibles", text(collectibles, R.id.page_category_header));
        ViewGroup subs = (ViewGroup) collectibles.findViewById(R.id.page_category_list_group);
        assertEquals("Stamps", text(subs.getChildAt(0), R.id.item_category_sub_cat_name));
        // The item count is shown in brackets beside the sub-category name.
        assertEquals("(23)", text(subs.getChildAt(1), R.id.item_category_sub_number));

        // This sub-category is a leaf, so tapping it shows a listing, and listing waits for its
        // first page of 20.
        subs.getChildAt(1).findViewById(R.id.item_category_sub_layout).performClick();
        ViewGroup list = listing();
        assertEquals(20, list.getChildCount());
        // The first three rows in the default sort order.
        assertEquals(List.of("Hong Kong 10 cent coin 1982", "Hong Kong 20 cent coin 1975", "Hong Kong 1 dollar coin 1960"), names(list).subList(0, 3));

        // Each back press pops one level: first back to Collectibles, then to the root, which
        // still holds the same row views as before.
        activity.onBackPressed();
        assertEquals(collectibles, level());
        activity.onBackPressed();
        assertEquals(rows, ((ViewGroup) level().findViewById(R.id.page_category_list_group)).getChildAt(0));
    }

    @Test
    public void aKeywordSearchSortsLoadsTheNextPageOnScrollAndARowOpensTheItem() {
        ViewGroup list = search("coin");
        assertEquals(20, list.getChildCount());
        assertEquals("Hong Kong 10 cent coin 1982", names(list).get(0));

        ((Spinner) activity.findViewById(R.id.header_search_result_sort_by)).setSelection(2);
        waitFor(() -> names(list).get(0).equals("Hong Kong 1000 dollar gold coin 1975"));
        assertEquals("Queen Victoria silver dollar coin 1890", names(list).get(1));

        // a frame after scrolling to the bottom: the next page is appended below
        ExpandScrollView scroll = (ExpandScrollView) activity.findViewById(R.id.page_search_result_scroll);
        scroll.scrollTo(0, list.getHeight());
        scroll.computeScroll();
        // Each poll idles the main looper 100 ms until the next page's three rows are appended
        // after the first 20.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getChildCount() == 23;
        });
        // The 23rd row is the 10 cent coin that headed the list before the sort.
        assertEquals("Hong Kong 10 cent coin 1982", names(list).get(22));

        // A tap on the row's item_goods view opens its detail page on the main page's layer.
        list.getChildAt(0).findViewById(R.id.item_goods).performClick();
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof ItemDetailPage);
    }

    @Test
    public void theStarSavesTheSearchUnderItsName() throws Exception {
        // Signed in first, because saving the bookmark makes a call.
        signIn(activity, "amy", "amy123");
        search("coin");
        // The star opens the add-to-bookmark layer with the name filled in from the keyword.
        activity.findViewById(R.id.page_search_result_start_button).performClick();
        View layer = activity.findViewById(R.id.page_search_result_add_to_bookmark_layer);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals("Search: coin", text(activity, R.id.page_search_result_category_name));

        // finishTasks lets the save call finish before the toast and the hidden layer are checked.
        activity.findViewById(R.id.page_search_result_add_to_bookmark_sumbit).performClick();
        finishTasks();
        assertEquals(activity.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, layer.getVisibility());
        // Reads back page 1 of amy's bookmarks at 20 per page. The saved bookmark keeps the title
        // typed in the layer, with the bare keyword as its pattern.
        Bookmark saved = application().getContentService().getBookmark(1, 20).getList().get(0);
        assertEquals("Search: coin", saved.getTitle());
        assertEquals("coin", saved.getPattern());
    }

    @Test
    public void anAdvancedSearchWithAPriceRangeAndABoxOpensItsResults() {
        ((EditText) activity.findViewById(R.id.item_search_bar_input)).setText("coin");
        // The advanced button opens AdvancedSearchPage as a layer and carries the typed keyword
        // across.
        activity.findViewById(R.id.item_search_bar_advanced_search_button).performClick();
        finishTasks();
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof AdvancedSearchPage);
        assertEquals("coin", text(activity, R.id.item_advance_search_keyword_text));
        View categories = activity.findViewById(R.id.page_advanced_search_categorys);
        // Category and location start at their all values.
        assertEquals(activity.getString(R.string.all_categories), text(categories, R.id.item_search_select_value));
        View location = activity.findViewById(R.id.page_advanced_search_location);
        assertEquals(activity.getString(R.string.uloc0_all), text(location, R.id.item_search_select_value));

        // The price range text opens its editor; submitting writes the range back as $min - $max.
        activity.findViewById(R.id.item_price_range_text).performClick();
        ((EditText) activity.findViewById(R.id.item_price_range_min_price)).setText("100");
        ((EditText) activity.findViewById(R.id.item_price_range_max_price)).setText("500");
        activity.findViewById(R.id.item_price_range_submit).performClick();
        assertEquals("$100 - $500", text(activity, R.id.item_price_range_number));
        // Ticks the has-buy-price option by clicking its checkbox view.
        activity.findViewById(R.id.page_advanced_search_hasbuyPrice).findViewById(R.id.item_search_checkbox).performClick();
        categories.findViewById(R.id.item_search_select).performClick();
        // Item 4 of the category dialog and item 1 of the location dialog are the choices the
        // assertions that follow confirm.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        assertEquals("Collectibles", text(categories, R.id.item_search_select_value));
        location.findViewById(R.id.item_search_select).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("Hong Kong", text(location, R.id.item_search_select_value));
        // Searching closes the layer, so the current layer page becomes null and the results show
        // in the search result list.
        activity.findViewById(R.id.page_advanced_search_search_button).performClick();

        ViewGroup list = (ViewGroup) activity.findViewById(R.id.page_search_result_list_group);
        waitFor(() -> list.getChildCount() > 0);
        assertNull(mainPage(activity).getCurrentLayerPage());
        // Only three items match the keyword, price range, box, category and location together.
        assertEquals(List.of("Hong Kong 5 cent coin 1866", "King George V 50 cent coin 1935", "Hong Kong dragon dollar coin 1997"), names(list));

        // the form opened again from the results keeps the search's category
        activity.findViewById(R.id.item_search_bar_advanced_search_button).performClick();
        finishTasks();
        assertEquals("Collectibles", text(activity.findViewById(R.id.page_advanced_search_categorys), R.id.item_search_select_value));
    }

    @Test
    public void anEmptyBookmarkNameIsRefusedWithoutACall() {
        search("coin");
        activity.findViewById(R.id.page_search_result_start_button).performClick();
        ((EditText) activity.findViewById(R.id.page_search_result_category_name)).setText("");
        activity.findViewById(R.id.page_search_result_add_to_bookmark_sumbit).performClick();
        // The empty name is caught before any call: an alert shows and the layer stays open.
        assertEquals(activity.getString(R.string.name_not_empty), alertMessage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_search_result_add_to_bookmark_layer).getVisibility());

        // the category listing makes the same check; no call means no sign-in is asked for
        activity.findViewById(R.id.buttom_tab_category).performClick();
        finishTasks();
        // The root's first right cell is Mobile Phones, whose listing opens directly with no
        // sub-category level between.
        level().findViewById(R.id.item_category_level1_right_text).performClick();
        listing();
        level().findViewById(R.id.page_search_result_start_button).performClick();
        // A category listing prefixes its name with Category: where a keyword search uses Search:.
        assertEquals("Category: Mobile Phones", text(level(), R.id.page_search_result_category_name));
        ((EditText) level().findViewById(R.id.page_search_result_category_name)).setText("");
        level().findViewById(R.id.page_search_result_add_to_bookmark_sumbit).performClick();
        finishTasks();
        assertEquals(activity.getString(R.string.name_not_empty), alertMessage());
        // This test runs signed out, so a started activity here would mean a call was tried.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aSearchWithNoResultShowsTheNoResultViewAndOneThatFailsTheConnectionAlert() {
        // zeppelin matches nothing, so the result layer hides and the no-result layer shows its
        // text.
        search("zeppelin");
        assertEquals(View.GONE, activity.findViewById(R.id.page_search_result_result_layer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_search_result_no_result_layer).getVisibility());
        assertEquals(activity.getString(R.string.search_no_result), text(activity, R.id.page_search_result_no_result_layer));

        // With no active network, the next search fails its connection check; the alert comes
        // instead of results, and the no-result layer is hidden again.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.item_search_bar_input)).setText("coin");
        activity.findViewById(R.id.item_search_bar_search_button).performClick();
        finishTasks();
        assertEquals(activity.getString(R.string.connect_not_open), alertMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.page_search_result_no_result_layer).getVisibility());
    }

    @Test
    public void aTakenBookmarkNameIsRefusedByTheStandInAndItsMessageShown() {
        signIn(activity, "amy", "amy123");
        // the keyword search shows its own text for this refusal
        search("watch");
        activity.findViewById(R.id.page_search_result_start_button).performClick();
        ((EditText) activity.findViewById(R.id.page_search_result_category_name)).setText("Cheap watches");
        activity.findViewById(R.id.page_search_result_add_to_bookmark_sumbit).performClick();
        finishTasks();
        assertEquals(activity.getString(R.string.add_bookmark_fail), alertMessage());

        // the category listing shows the reply's own message
        activity.findViewById(R.id.buttom_tab_category).performClick();
        finishTasks();
        // The root's first left cell opens a level whose first sub-category is a leaf with a
        // listing.
        level().findViewById(R.id.item_category_level1_left_text).performClick();
        finishTasks();
        ((ViewGroup) level().findViewById(R.id.page_category_list_group)).getChildAt(0).findViewById(R.id.item_category_sub_layout).performClick();
        listing();
        level().findViewById(R.id.page_search_result_start_button).performClick();
        ((EditText) level().findViewById(R.id.page_search_result_category_name)).setText("Laptops");
        level().findViewById(R.id.page_search_result_add_to_bookmark_sumbit).performClick();
        finishTasks();
        assertEquals("A saved search needs a new name.", alertMessage());
        // The refused layer is left open.
        assertEquals(View.VISIBLE, level().findViewById(R.id.page_search_result_add_to_bookmark_layer).getVisibility());
    }

    /** Searches from the search bar and waits for the first page, which the sort spinner's first selection loads. */
    private ViewGroup search(String keyword) {
        ((EditText) activity.findViewById(R.id.item_search_bar_input)).setText(keyword);
        activity.findViewById(R.id.item_search_bar_search_button).performClick();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.page_search_result_list_group);
        View noResult = activity.findViewById(R.id.page_search_result_no_result_layer);
        // Waits for either outcome, rows or the no-result layer, so the helper also serves
        // searches that find nothing.
        waitFor(() -> list.getChildCount() > 0 || noResult.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The listing CategoryPage shows for a leaf, once its first page is in. */
    private ViewGroup listing() {
        // Looked up inside the visible level, since each listing level has its own list group
        // under this id.
        ViewGroup list = (ViewGroup) level().findViewById(R.id.page_search_result_list_group);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** The level of CategoryPage on show: the one visible view of its stack. */
    private View level() {
        // Treats the first child of the main content group as the stack and returns its first
        // visible child, failing the test if none is visible.
        ViewGroup stack = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_page_content_group)).getChildAt(0);
        for (int i = 0; i < stack.getChildCount(); i++) {
            if (stack.getChildAt(i).getVisibility() == View.VISIBLE) {
                return stack.getChildAt(i);
            }
        }
        throw new AssertionError("no level shown");
    }

    private static List<String> names(ViewGroup list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every listing checked here uses the itme_goods_name id for the row title.
            names.add(text(list.getChildAt(i), R.id.itme_goods_name));
        }
        return names;
    }

    private static String alertMessage() {
        // Message of the most recently shown dialog; a dialog that is not an AlertDialog would
        // fail the cast.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private AuctionApplication application() {
        // The application owns the content service used to read saved bookmarks back.
        return (AuctionApplication) activity.getApplication();
    }
}
