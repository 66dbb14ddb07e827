/*
 * A row that pairs a text label with a checkbox. The label comes from a "name" string resource in
 * the layout attributes. Tapping anywhere on the row flips the box. Every change to the check
 * state, whether it comes from a row tap, the box itself or setChecked, is reported to the
 * optional OnItemClickListener.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

public class SearchCheckboxItem extends FrameLayout {

    private String name;
    private CheckBox checkbox;
    private OnItemClickListener onItemClickListener;

    public SearchCheckboxItem(Context context) {
        super(context);
        init();
    }

    public SearchCheckboxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Looks through every layout attribute for one called "name" and resolves it as a string
        // resource. This must run before init(), because init copies name into the label once.
        // Without the attribute, name stays null and the label shows no text.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("name".equals(attrs.getAttributeName(i))) {
                int res = attrs.getAttributeResourceValue(i, -1);
                name = context.getString(res);
            }
        }
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_search_checkbox, null);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.item_search_checkbox);
        TextView nameView = (TextView) view.findViewById(R.id.item_search_checkbox_name);
        checkbox = (CheckBox) view.findViewById(R.id.item_search_checkbox_checkbox);

        nameView.setText(name);
        checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Passes the state the box already holds, and CompoundButton ignores a setChecked
                // that does not change its state, so this does not loop.
                setChecked(isChecked);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(SearchCheckboxItem.this);
                }
            }
        });

        viewGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap flips the box, and that change reaches the listener above, so each tap
                // gives one callback.
                setChecked(!isChecked());
            }
        });

        // The layout was inflated with no parent, so its size is given here when it is added.
        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public boolean isChecked() {
        return checkbox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkbox.setChecked(checked);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(SearchCheckboxItem view);
    }

}
