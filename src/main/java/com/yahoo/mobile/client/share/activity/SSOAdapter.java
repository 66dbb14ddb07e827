/*
 * A list adapter that shows one card per account, with the first row using the "active" layout and
 * the rest using the plain card. In edit mode each row shows a checkbox, and a set of selected
 * items is kept. The checkbox listener and changeItemEditCheckedMode both add or remove items and
 * publish the new selection count through an observable. exitEditMode clears the selection and
 * hides the checkboxes again.
 */
package com.yahoo.mobile.client.share.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.IAccount;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.accountmanager.ImageLoader;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * SSOAdapter displays a list of user accounts
 **/
public class SSOAdapter extends BaseAdapter {

    /**
     * SSOItem keeps Object identity for equals and hashCode, so selection is tracked per wrapper
     * instance, not per account.
     */
    public static class SSOItem {

        IAccount account;

        boolean isEditDeleteMode;

        SSOItem(IAccount account) {
            this.account = account;
        }
    }

    /**
     * The enum ordinals are used as view types (USER_CARD 0, USER_CARD_ACTIVE 1), so reordering
     * constants changes which layout each type inflates.
     */
    public enum ItemType {

        USER_CARD(R.layout.account_sso_user_card),
        USER_CARD_ACTIVE(R.layout.account_sso_user_card_active);

        int layoutResId;

        ItemType(int layoutresId) {
            layoutResId = layoutresId;
        }
    };

    private final List<SSOItem> items;

    private final Set<SSOItem> selectedItems;

    private final Observable selectedItemsObservable;

    private final ImageLoader imageLoader;

    private int imageRoundCornerRadius;

    private final LayoutInflater inflater;

    private boolean isEditMode;

    public SSOAdapter(Context ctx, List<IAccount> accounts, LayoutInflater inflater, ImageLoader imageLoader) {
        items = new ArrayList<SSOItem>();
        selectedItems = new HashSet<SSOItem>();
        // Always reports a change, and marks one before each notifyObservers call, so every call
        // reaches the observers
        selectedItemsObservable = new Observable() {
            @Override
            public boolean hasChanged() {
                return true;
            }

            @Override
            public void notifyObservers(Object data) {
                setChanged();
                super.notifyObservers(data);
            }
        };

        // Items are created once in the order of the given list; later changes to that list are
        // not reflected.
        for (final IAccount account : accounts) {
            items.add(new SSOItem(account));
        }

        this.imageLoader = imageLoader;

        imageRoundCornerRadius = ctx.getApplicationContext()
                .getResources()
                .getInteger(R.integer.account_sso_image_round_corner_radius);

        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    public void removeItem(SSOItem item) {
        // Views refresh only when the item was actually in the list.
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= items.size()) {
            throw new IndexOutOfBoundsException();
        }
        return items.get(position);
    }

    /**
     * The search returns the first item whose user name or YID equals the argument. It returns
     * null for an empty argument or when no item matches.
     */
    public Object getItem(String username) {
        if (!Util.isEmpty(username)) {
            for (final SSOItem item : items) {
                if (username.equals(item.account.getUserName()) || username.equals(item.account.getYID())) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so IDs shift when an earlier item is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row at position 0 uses the active card layout; all other rows use the plain
        // card.
        return position == 0 ? ItemType.USER_CARD_ACTIVE.ordinal() : ItemType.USER_CARD.ordinal();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SSOItem item = (SSOItem) getItem(position);

        View rowview = convertView;

        final ItemType itemType = ItemType.values()[getItemViewType(position)];

        // A recycled view is reused as is; it comes from the same view type, so its layout
        // matches.
        if (rowview == null) {
            rowview = inflater.inflate(itemType.layoutResId, null);
        }

        TextView tvDisplayName = (TextView) rowview.findViewById(R.id.sso_name);
        TextView tvLoginName = (TextView) rowview.findViewById(R.id.sso_email);
        ImageView imgProfile = (ImageView) rowview.findViewById(R.id.imageProfile);
        CompoundButton checkbox = (CompoundButton) rowview.findViewById(R.id.checkbox);

        // The checkbox's touch area is expanded on all four sides. The work is posted so it runs
        // after layout, once the view bounds are known.
        rowview.post(Util.getTouchDelegateAction(inflater.getContext(), rowview, checkbox, R
                .dimen.account_sso_checkbox_tap_area_expansion,
                R.dimen.account_sso_checkbox_tap_area_expansion,
                R.dimen.account_sso_checkbox_tap_area_expansion,
                R.dimen.account_sso_checkbox_tap_area_expansion));

        final String imageUri = item.account.getImageUri();
        if (!Util.isEmpty(imageUri)) {
            imageLoader.showImage(imageUri, imgProfile, imageRoundCornerRadius);
        }
        else {
            imgProfile.setImageResource(R.drawable.account_profile_user_unknown);
        }

        String userName = item.account.getUserName();
        // With no user name, the Android account name is shown instead.
        if (Util.isEmpty(userName)) {
            userName = item.account.getAccount().name;
        }

        String displayName = AccountUtils.getDisplayName(item.account);
        if (Util.isEmpty(displayName)) {
            displayName = userName;
        }

        tvDisplayName.setText(displayName);
        // The second line appears only when it adds information. For example, display "Ann" with
        // user "ann@x" shows both; if they are equal, the login line is hidden.
        if (!Util.isEqual(displayName, userName)) {
            tvLoginName.setText(userName);
            tvLoginName.setVisibility(View.VISIBLE);
        }
        else {
            tvLoginName.setVisibility(View.GONE);
        }

        if (checkbox != null) {
            if (!isEditMode) {
                // INVISIBLE rather than GONE keeps the row layout the same in and out of edit
                // mode.
                checkbox.setVisibility(View.INVISIBLE);
            }
            else {
                checkbox.setVisibility(View.VISIBLE);

                // The old listener is removed first. Otherwise setChecked on a recycled row would
                // fire the listener bound to the previous item and change its selection.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selectedItems.contains(item));
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Observers hear only real changes, because add and remove return false
                        // when the set is already in that state.
                        if (isEditMode) {
                            if (isChecked) {
                                if (selectedItems.add(item)) {
                                    selectedItemsObservable.notifyObservers(selectedItems.size());
                                }
                            }
                            else {
                                if (selectedItems.remove(item)) {
                                    selectedItemsObservable.notifyObservers(selectedItems.size());
                                }
                            }
                        }
                    }
                });
            }
        }

        return rowview;
    }

    public void setAllItemsEditDeleteMode(boolean editDelete) {
        for (final SSOItem item : items) {
            item.isEditDeleteMode = editDelete;
        }

        notifyDataSetChanged();
    }

    public Set<SSOItem> getSelectedItems() {
        // The returned set is a read-only live view, so it reflects later selection changes.
        return Collections.unmodifiableSet(selectedItems);
    }

    /**
     * A null item throws. If edit mode is already on, nothing happens; otherwise the item is
     * selected without notifying observers.
     */
    public void enterEditModeWith(SSOItem longPressedItem) {
        if (longPressedItem == null) {
            throw new NullPointerException("Null long-pressed item");
        }

        if (!isEditMode) {
            isEditMode = true;

            selectedItems.add(longPressedItem);

            notifyDataSetChanged();
        }
    }

    /**
     * A null item throws. In edit mode, the item's selection is toggled, the new count is
     * published, and rows are redrawn; outside edit mode nothing happens.
     */
    public void changeItemEditCheckedMode(SSOItem pressedItem) {
        if (pressedItem == null) {
            throw new NullPointerException("Null pressed item");
        }

        if (isEditMode) {
            if (selectedItems.contains(pressedItem)) {
                if (selectedItems.remove(pressedItem)) {
                    selectedItemsObservable.notifyObservers(selectedItems.size());
                }
            }
            else {
                if (selectedItems.add(pressedItem)) {
                    selectedItemsObservable.notifyObservers(selectedItems.size());
                }
            }

            notifyDataSetChanged();
        }
    }

    public void exitEditMode() {
        // Leaving edit mode drops all selections without notifying observers of the new count.
        if (isEditMode) {
            isEditMode = false;

            if (!selectedItems.isEmpty()) {
                selectedItems.clear();
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Unlike enterEditModeWith, this keeps the current selection and redraws even when already in
     * edit mode.
     */
    public void enterEditMode() {
        isEditMode = true;
        notifyDataSetChanged();
    }

    /**
     * Observers receive the selection size as an Integer after each change made through a checkbox
     * or changeItemEditCheckedMode.
     */
    public Observable getSelectedItemsObservable() {
        return selectedItemsObservable;
    }
}
