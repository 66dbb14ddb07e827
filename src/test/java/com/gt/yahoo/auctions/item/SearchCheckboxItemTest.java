/*
 * Checks through Robolectric that SearchCheckboxItem keeps its checked state, its inner CheckBox
 * and its click listener in step, whether the row or the box itself is tapped.
 */
package com.gt.yahoo.auctions.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;

import com.gt.yahoo.auctions.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchCheckboxItemTest {

    @Test
    public void tappingTheRowTogglesTheBoxAndTellsTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        // Built straight from the application context, with no activity around it.
        SearchCheckboxItem item = new SearchCheckboxItem(context);
        final List<SearchCheckboxItem> heard = new ArrayList<SearchCheckboxItem>();
        item.setOnItemClickListener(new SearchCheckboxItem.OnItemClickListener() {
            @Override
            public void onItemClick(SearchCheckboxItem view) {
                heard.add(view);
            }
        });
        CheckBox box = (CheckBox) item.findViewById(R.id.item_search_checkbox_checkbox);

        // A new item starts unchecked.
        assertFalse(item.isChecked());
        // Clicking the row view, not the box, must flip both the item's state and the box's state,
        // and must pass the item itself to the listener.
        item.findViewById(R.id.item_search_checkbox).performClick();
        assertTrue(item.isChecked());
        assertTrue(box.isChecked());
        assertFalse(heard.isEmpty());
        assertEquals(item, heard.get(0));

        // Tapping the box directly toggles the item back, so the two states stay in step from
        // either side.
        box.performClick();
        assertFalse(item.isChecked());
    }
}
