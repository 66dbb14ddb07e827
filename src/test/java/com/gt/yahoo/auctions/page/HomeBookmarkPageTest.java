/*
 * Drives the saved-searches tab of MainActivity's home header through ScreenTestBase's launch and
 * AppTestSupport's sign-in and wait helpers, with two saved searches, Cheap watches and Laptops,
 * already held for amy. Each test opens the tab and then waits with awaitRows, which moves
 * Robolectric's clock on every poll so that delayed page delivery lands. The tests cover the
 * signed-out layer, paging in twenties, opening a search's results and going back, and edit mode's
 * multi-delete. The delete cases include a row already deleted elsewhere and a delete with nothing
 * chosen. The application's ContentService both seeds extra saved searches and checks what is held
 * afterwards.
 */
package com.gt.yahoo.auctions.page;

import static com.gt.yahoo.auctions.AppTestSupport.completeSignIn;
import static com.gt.yahoo.auctions.AppTestSupport.mainPage;
import static com.gt.yahoo.auctions.AppTestSupport.signIn;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gt.widget.ExpandScrollView;
import com.gt.yahoo.auctions.AppTestSupport;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.ScreenTestBase;
import com.gt.yahoo.auctions.service.ContentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The home header's saved searches (HomeBookmarkPage) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeBookmarkPageTest extends ScreenTestBase {

    private MainActivity activity;

    @Before
    public void setUp() {
        // Each test gets a fresh activity, and the test application clears shared state between
        // tests.
        activity = launch();
    }

    @Test
    public void signedOutTheLayerSignsInAndThenListsTheSavedSearches() {
        // Opening the tab while signed out shows the not-signed-in layer and starts the sign-in
        // screen at once.
        activity.findViewById(R.id.tab_bookmark).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_home_bookmark_not_login_layer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_home_bookmark_logined_layer).getVisibility());
        // the sign-in screen opened with the layer; the user left it, and the layer's button opens it again
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        // This uses the layer's own sign-in button, so completeSignIn finishes that flow and the
        // list then loads for amy.
        activity.findViewById(R.id.page_home_bookmark_login_button).performClick();
        completeSignIn(activity, "amy", "amy123");
        // The list is newest first, so Cheap watches comes before Laptops, as the paging test
        // confirms.
        ViewGroup list = awaitRows(2);
        assertEquals("Cheap watches", text(list.getChildAt(0), R.id.item_bookmark_name));
        assertEquals("Laptops", text(list.getChildAt(1), R.id.item_bookmark_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_home_bookmark_logined_layer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_home_bookmark_not_login_layer).getVisibility());
    }

    @Test
    public void theSavedSearchesComeTwentyAPageAndScrollingLoadsTheNext() throws Exception {
        signIn(activity, "amy", "amy123");
        ContentService service = application().getContentService();
        // Twenty more saved searches are added after sign-in. amy then holds 22, and the first
        // page of twenty holds only the new ones.
        for (int i = 1; i <= 20; i++) {
            service.addToBookmark("search", "Search " + i, null, null, null, null, null, "phone " + i);
        }
        activity.findViewById(R.id.tab_bookmark).performClick();
        ViewGroup list = awaitRows(20);
        // Newest first, so Search 20, the last one added, heads the page.
        assertEquals("Search 20", text(list.getChildAt(0), R.id.item_bookmark_name));

        // scrolled to the end: the next page loads below a loading row
        ExpandScrollView scroll = (ExpandScrollView) activity.findViewById(R.id.page_home_bookmark_scroll);
        // Scrolling to the list's height and running computeScroll lets ExpandScrollView see that
        // the end was reached and ask for page two.
        scroll.scrollTo(0, list.getHeight());
        scroll.computeScroll();
        // 21 rows: the twenty loaded plus the loading row, before the delayed page arrives.
        assertEquals(21, list.getChildCount());
        // The count reaches 22 once page two replaces the loading row with amy's two original
        // saved searches.
        awaitRows(22);
        // The oldest, Laptops, ends the second page at index 21.
        assertEquals("Laptops", text(list.getChildAt(21), R.id.item_bookmark_name));
    }

    @Test
    public void openingASavedSearchShowsItsResultsAndBackClosesThem() {
        signIn(activity, "amy", "amy123");
        activity.findViewById(R.id.tab_bookmark).performClick();
        // Opens the first row, Cheap watches.
        awaitRows(2).getChildAt(0).findViewById(R.id.item_bookmark_layout).performClick();

        // "Cheap watches": watch, in Fashion, at most HKD 500
        final ViewGroup results = (ViewGroup) activity.findViewById(R.id.page_search_result_list_group);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return results.getChildCount() > 0;
            }
        });
        // Only one item matches that saved search's query, category and price cap.
        assertEquals(1, results.getChildCount());
        assertEquals("Digital sports watch", text(results.getChildAt(0), R.id.itme_goods_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_home_bookmark_search_result_group).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_home_bookmark_logined_layer).getVisibility());
        // The results hide the main page's header as well as the saved-searches layer, and back
        // must restore both.
        assertEquals(View.GONE, mainPage(activity).getHeader().getVisibility());

        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.page_home_bookmark_search_result_group).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_home_bookmark_logined_layer).getVisibility());
        assertEquals(View.VISIBLE, mainPage(activity).getHeader().getVisibility());
    }

    @Test
    public void editDeletesTheChosenAndTellsWhichCouldNotBe() throws Exception {
        signIn(activity, "amy", "amy123");
        ContentService service = application().getContentService();
        // This adds a third saved search, the newest, so the list reads Phones, Cheap watches,
        // Laptops.
        service.addToBookmark("search", "Phones", null, null, null, null, null, "phone");
        activity.findViewById(R.id.tab_bookmark).performClick();
        ViewGroup list = awaitRows(3);

        activity.findViewById(R.id.page_home_bookmark_edit_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_home_bookmark_multi_button_layer).getVisibility());
        // Edit mode shows every row's checkbox, and all three are ticked.
        for (int i = 0; i < 3; i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.item_bookmark_checkbox);
            assertEquals(View.VISIBLE, box.getVisibility());
            box.setChecked(true);
        }
        // meanwhile "Laptops" is deleted elsewhere
        service.deleteBookmark("Laptops");
        // Submitting runs the delete as a task, and finishTasks runs it to the end before the
        // toast is read.
        activity.findViewById(R.id.page_home_bookmark_multi_submit_button).performClick();
        AppTestSupport.finishTasks();

        // The toast names the deleted searches in list order, joined by a full-width comma, and
        // then the one that could not be deleted.
        assertEquals(activity.getString(R.string.mytil_delete_bookmark_result, "Phones\uff0cCheap watches", "Laptops"),
                ShadowToast.getTextOfLatestToast());
        // The row that failed stays in the list, and edit mode ends, which hides its checkbox and
        // the multi-button layer.
        assertEquals(1, list.getChildCount());
        assertEquals("Laptops", text(list.getChildAt(0), R.id.item_bookmark_name));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_bookmark_checkbox).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_home_bookmark_multi_button_layer).getVisibility());
        // The service holds none: two were deleted here and Laptops already had been.
        assertEquals(0, service.getBookmark(1, 20).getTotal().intValue());
    }

    @Test
    public void deletingWithNoneChosenAsksToChooseAndDeletesNothing() throws Exception {
        signIn(activity, "amy", "amy123");
        activity.findViewById(R.id.tab_bookmark).performClick();
        ViewGroup list = awaitRows(2);

        activity.findViewById(R.id.page_home_bookmark_edit_button).performClick();
        // Submits with no box ticked.
        activity.findViewById(R.id.page_home_bookmark_multi_submit_button).performClick();
        AppTestSupport.finishTasks();
        assertEquals(activity.getString(R.string.bookmark_not_selected), ShadowToast.getTextOfLatestToast());
        // Nothing changes: both rows stay, edit mode stays open, and the service still holds two.
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_home_bookmark_multi_button_layer).getVisibility());
        assertEquals(2, application().getContentService().getBookmark(1, 20).getTotal().intValue());
    }

    /**
     * The content service hangs off the application, so the tests seed and inspect it through this
     * cast.
     */
    private AuctionApplication application() {
        return (AuctionApplication) activity.getApplication();
    }

    /** Waits, letting the paging's delayed delivery through, until the list holds that many saved searches. */
    private ViewGroup awaitRows(final int rows) {
        // Looked up once, because later pages land in the same ViewGroup and callers keep using
        // it.
        final ViewGroup list = (ViewGroup) activity.findViewById(R.id.page_home_bookmark_list_group);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Each poll moves Robolectric's clock 100 ms, so delivery that was posted with a
                // delay runs while the test waits.
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                // The count must be exact, not a minimum, so a loading row or a partial page keeps
                // the wait going.
                return list != null && list.getChildCount() == rows;
            }
        });
        return list;
    }
}
