/*
 * A labelled row that shows the current choice from a list and opens a single-choice dialog to
 * change it. Display labels (items) and stored values (itemsValues) are parallel arrays matched by
 * index. They come from string-array layout attributes, from the setters, or from an ItemAdapter
 * that is asked on the first tap if items is still null. value holds the chosen stored value, and
 * setValueIndex keeps it and the shown label in step. It shows emptyValue when nothing matches.
 * The dialog is built on the first tap and then reused.
 */
package com.gt.yahoo.auctions.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gt.common.Log;
import com.gt.yahoo.auctions.R;

public class SearchSelectItem extends FrameLayout {

    private TextView valueView;
    private AlertDialog alert;
    /**
     * Entry i of items is the label shown for entry i of itemsValues, so the two arrays need the
     * same length and order.
     */
    private CharSequence[] items;
    private CharSequence[] itemsValues;
    private String name;
    private String value;
    private String emptyValue;
    private String title;

    private ItemAdapter itemAdapter;

    /**
     * Supplies both arrays lazily. It is only asked on a tap, while the dialog is not yet built
     * and items is still null.
     */
    public interface ItemAdapter {
        CharSequence[] getItems();

        CharSequence[] getItemsValues();
    }

    public SearchSelectItem(Context context) {
        super(context);
        init();
    }

    public SearchSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each recognised attribute is read as a resource id. This must run before init(), which
        // uses name and value straight away.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("items".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, -1);
                items = context.getResources().getStringArray(res);
            } else if ("itemsValues".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, -1);
                itemsValues = context.getResources().getStringArray(res);
            } else if ("name".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, -1);
                name = context.getString(res);
            } else if ("value".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, -1);
                value = context.getString(res);
            } else if ("empty_value".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, -1);
                emptyValue = context.getString(res);
            } else if ("title".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, -1);
                title = context.getString(res);
            }
        }
        init();
    }

    private void init() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.item_search_select, null);
        final View select = viewGroup.findViewById(R.id.item_search_select);
        TextView nameView = (TextView) viewGroup.findViewById(R.id.item_search_select_name);
        valueView = (TextView) viewGroup.findViewById(R.id.item_search_select_value);
        nameView.setText(name);
        // Turns the initial value into an index. A null value, null itemsValues or no match gives
        // -1, which leaves value null and shows emptyValue.
        setValueIndex(getValueIndex(value));
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and cached, so later changes to items, itemsValues or
                // the adapter do not reach it after the first tap.
                if (alert == null) {
                    if (items == null && itemAdapter != null) {
                        items = itemAdapter.getItems();
                        itemsValues = itemAdapter.getItemsValues();
                    }
                    // With no match, the first entry is highlighted, but value stays unchanged
                    // until the user picks one.
                    int selectedIndex = getValueIndex(value);
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(title);
                    builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The picked position sets both the stored value and the shown label,
                            // then the dialog closes.
                            setValueIndex(item);
                            dialog.cancel();
                        }
                    });
                    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int whichButton) {
                            d.cancel();
                        }
                    });
                    alert = builder.create();
                }
                alert.show();
            }
        });
        this.addView(viewGroup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // For example, with itemsValues {"a","b"}, the value "b" gives index 1 and selects the
        // second label. An unknown value gives -1 and clears the selection.
        int index = getValueIndex(value);
        Log.i("select", "value >> " + value + "  index >>  " + index);
        setValueIndex(index);
    }

    public void setValueIndex(int index) {
        Log.i("setValueIndex", " index >> " + index);
        // A non-negative index must be inside both arrays, and both must be set.
        if (index >= 0) {
            Log.i("setValueIndex", " itemsValues >> " + itemsValues);
            Log.i("setValueIndex", " itemsValues[index] >> " + itemsValues[index]);
            value = itemsValues[index].toString();
            valueView.setText(items[index].toString());
        } else {
            value = null;
            valueView.setText(emptyValue);
        }
    }

    /**
     * Linear search that returns the first position whose entry's text equals value. Null entries
     * are skipped, and a duplicate value always resolves to its earliest position.
     */
    public int getValueIndex(String value) {
        int index = -1;
        if (value != null && itemsValues != null) {
            for (int i = 0; i < itemsValues.length; i++) {
                CharSequence v = itemsValues[i];
                if (v != null && v.toString().equals(value)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Replacing the arrays does not refresh the shown label; only a later setValue or
     * setValueIndex does.
     */
    public void setItems(CharSequence[] items) {
        this.items = items;
    }

    public void setItemsValues(CharSequence[] itemsValues) {
        this.itemsValues = itemsValues;
    }

    public void setItemAdapter(ItemAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
    }
}
