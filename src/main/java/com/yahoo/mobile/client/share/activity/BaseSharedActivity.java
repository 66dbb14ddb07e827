/*
 * Base activity that manages a shared navigation header. Each helper looks up its header view by
 * id on every call. It shows, hides, relabels or enables that view, then asks the header root to
 * lay out again. onStart caches that root in _root and wires the back, left-cancel, edit and
 * right-cancel buttons to overridable hooks. Until onStart runs, the helpers still change views
 * but request no relayout. Each helper does nothing when its view is absent from the layout. One
 * static toast is shared by all instances, and mIsVisible records whether the activity is between
 * onResume and onPause.
 */
package com.yahoo.mobile.client.share.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.logging.Log;

public class BaseSharedActivity extends FragmentActivity {
    private static final String TAG = "BaseSharedActivity";
    /**
     * Shared by every instance and reused by showToast, so a new message replaces the text of the
     * existing toast instead of creating another. It is created from the Context passed to the
     * first showToast call.
     */
    static Toast sToast = null;

    /**
     * Header root found in onStart. It stays null before then, or when the layout has no
     * HeaderRoot view; in either case invalidateLayout does nothing.
     */
    protected View _root = null;
    /**
     * True only between onResume and onPause; read through isVisible.
     */
    private boolean mIsVisible = false;

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cached for invalidateLayout and looked up again on every start. The relayout below
        // applies any header changes a subclass made before this point.
        _root = findViewById(R.id.HeaderRoot);
        invalidateLayout();


        // Listeners are attached only to buttons the layout contains. Both cancel buttons lead to
        // the same onCancelPressed hook, which finishes the activity unless overridden.
        Button backButton = getBackButton();
        if (backButton != null) {
            backButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUpPressed();
                }
            });
        }

        Button leftCancelButton = getLeftCancelButton();
        if (leftCancelButton != null) {
            leftCancelButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelPressed();
                }
            });
        }
        Button editButton = getEditButton();
        if (editButton != null) {
            editButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditPressed();
                }
            });
        }
        Button cancelButton = getCancelButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelPressed();
                }
            });
        }
    }


    /**
     * The header images and title get no click handling until a subclass calls one of these
     * methods. That call must come after the content view exists, because the view lookup would
     * otherwise return null.
     */
    protected void makeHeaderRightImageClickable() {
        ImageView headerRightImageView = getTitleImageView();
        if(headerRightImageView != null) {
            headerRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderRightImageClicked();
                }
            });
        }
    }

    protected void makeHeaderLeftImageClickable() {
            ImageView headerLeftImageView = getLeftTitleImageView();
        if(headerLeftImageView != null) {
            headerLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderLeftImageClicked();
                }
            });
        }
    }

    protected void makeHeaderClickable() {
        final TextView headerTitle = getTitleTextView();
        if (headerTitle != null) {
            headerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderClicked();
                }
            });

            // Swaps the title's colour and shadow to the highlighted style on press and back to
            // the normal style on release. Only ACTION_DOWN and ACTION_UP change the style; other
            // actions, including cancel, leave it as it is. Returning false lets the event
            // continue, so the click listener above still fires.
            headerTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN ||
                            event.getAction() == MotionEvent.ACTION_UP) {
                        int styleId = (event.getAction() == MotionEvent.ACTION_DOWN)
                                ? R.style.NavHeaderTitleHighlightedStyle
                                : R.style.NavHeaderTitleStyle;

                        // The order of these attributes fixes the TypedArray indices read below: 0
                        // text colour, 1 shadow colour, 2 dx, 3 dy, 4 radius.
                        final TypedArray ta = obtainStyledAttributes(styleId, new int[]{
                                android.R.attr.textColor,
                                android.R.attr.shadowColor,
                                android.R.attr.shadowDx,
                                android.R.attr.shadowDy,
                                android.R.attr.shadowRadius
                        });

                        headerTitle.setTextColor(ta.getColor(0, android.R.color.primary_text_dark));
                        // setShadowLayer takes radius, dx, dy and colour in that order, so the
                        // indices read are 4, 2, 3 and 1.
                        headerTitle.setShadowLayer(
                                ta.getFloat(4, 0),
                                ta.getFloat(2, 0),
                                ta.getFloat(3, 0),
                                ta.getColor(1, android.R.color.black));
                        // The array is obtained again on every touch event, so it is recycled
                        // every time.
                        ta.recycle();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Empty hooks for subclasses; they are reached only after the matching make...Clickable method
     * has been called.
     */
    protected void onHeaderClicked() {
    }

    protected void onHeaderLeftImageClicked() {
    }

    protected void onHeaderRightImageClicked() {
    }

    //
    // Back Button
    //

    public Button getBackButton() {
        // The back button is the leftNavButton view. This returns null when the layout lacks it,
        // and every caller checks for that.
        return (Button) findViewById(R.id.leftNavButton);
    }

    public void showBackButton() {
        Button b = getBackButton();
        if (b != null) {
            // The icon is applied each time the button is shown, so an override of
            // setupBackButtonImage takes effect at the next show.
            setupBackButtonImage(b);
            b.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    public Button getLeftCancelButton() {
        return (Button) findViewById(R.id.leftCancelButton);
    }

    public void showLeftCancelButton() {
        Button b = getLeftCancelButton();
        if (b != null) {
            b.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    /**
     * By default the header back button acts like the system back key.
     */
    protected void onUpPressed() {
        onBackPressed();
    }

    public void setupBackButtonImage(Button backButton) {
        // Only the left drawable is set; the zeros clear the top, right and bottom drawables.
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_arrow, 0, 0, 0);
    }

    public void hideBackButton() {
        Button b = getBackButton();
        if (b != null) {
            b.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    //
    // Edit Button
    //

    public Button getEditButton() {
        // The edit button is the rightNavButton view. The text setters let it carry any right-side
        // action.
        return (Button) findViewById(R.id.rightNavButton);
    }

    public void setEditButtonText(CharSequence text) {
        Button b = getEditButton();
        if (b != null) {
            b.setText(text);
            invalidateLayout();
        }
    }

    public void setEditButtonText(int resourceId) {
        Button b = getEditButton();
        if (b != null) {
            b.setText(resourceId);
            invalidateLayout();
        }
    }

    public void showEditButton() {
        Button b = getEditButton();
        if (b != null) {
            // Resets the label to the default edit string, which overwrites any text set earlier
            // with setEditButtonText.
            b.setText(R.string.edit);
            b.setVisibility(View.VISIBLE);
            b.setFocusable(true);
            b.setEnabled(true);
            invalidateLayout();
        }
    }

    public void showEditButton(int buttonTextResourceId) {
        Button b = getEditButton();
        if (b != null) {
            // 0 is not a resource id, so it produces a blank label instead of being resolved as a
            // string resource.
            if (buttonTextResourceId != 0) {
                b.setText(buttonTextResourceId);
            } else {
                b.setText("");
            }
            b.setVisibility(View.VISIBLE);
            b.setFocusable(true);
            b.setEnabled(true);
            invalidateLayout();
        }
    }

    public void hideEditButton() {
        hideEditButton(View.GONE);
    }

    /**
     * Accepts View.INVISIBLE to keep the button's space in the header, or View.GONE, which the
     * no-argument overload passes.
     */
    public void hideEditButton(int visibility) {
        Button b = getEditButton();
        if (b != null) {
            b.setVisibility(visibility);
            invalidateLayout();
        }
    }

    /**
     * Keeps the button shown but disabled and unfocusable. The showEditButton overloads turn it
     * back on.
     */
    public void disableEditButton() {
        Button b = getEditButton();
        if (b != null) {
            b.setVisibility(View.VISIBLE);
            b.setFocusable(false);
            b.setEnabled(false);
            invalidateLayout();
        }
    }

    protected void onEditPressed() {
    }

    //
    // Cancel Button
    //

    public Button getCancelButton() {
        return (Button) findViewById(R.id.rightCancelButton);
    }

    public void setCancelButtonText(String text) {
        Button b = getCancelButton();
        if (b != null) {
            b.setText(text);
            invalidateLayout();
        }
    }

    public void setCancelButtonText(int resourceId) {
        Button b = getCancelButton();
        if (b != null) {
            b.setText(resourceId);
            invalidateLayout();
        }
    }

    public void showCancelButton() {
        Button b = getCancelButton();
        if (b != null) {
            // Resets the label to the default cancel string each time, so any text set earlier is
            // replaced.
            b.setText(R.string.cancel);
            b.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    public void hideCancelButton() {
        Button b = getCancelButton();
        if (b != null) {
            b.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    /**
     * By default both header cancel buttons end the activity.
     */
    protected void onCancelPressed() {
        finish();
    }

    //
    // Title
    //

    public TextView getTitleTextView() {
        return (TextView) findViewById(R.id.headerTitle);
    }

    public ImageView getTitleImageView() {
        return (ImageView) findViewById(R.id.headerImage);
    }

    public ImageView getLeftTitleImageView() {
        return (ImageView) findViewById(R.id.headerImageLeft);
    }

    /**
     * Captured once, from the title's own typeface, the first time a title is set. The initial
     * face is used for plain titles, and its NORMAL-style variant is used for SpannableString
     * titles. For example, a bold header title gives a bold initial face and a regular default
     * face.
     */
    private Typeface initialHeaderTypeface;
    private Typeface defaultHeaderTypeface;

    public void setTitleText(CharSequence text) {
        TextView tv = getTitleTextView();
        if (tv != null) {
            initHeaderTypefaces(tv);
            // Only SpannableString switches to the NORMAL face. Other CharSequence types, such as
            // SpannedString, get the initial face.
            if (text instanceof SpannableString) {
                tv.setTypeface(defaultHeaderTypeface);
            } else {
                tv.setTypeface(initialHeaderTypeface);
            }
            tv.setText(text);
        }
    }

    public void setTitleText(int resourceId) {
        TextView tv = getTitleTextView();
        if (tv != null) {
            initHeaderTypefaces(tv);
            tv.setTypeface(initialHeaderTypeface);
            tv.setText(resourceId);
        }
    }

    private void initHeaderTypefaces(TextView tv) {
        // The face is read only while nothing has been captured. A later read could pick up the
        // NORMAL face that an earlier spanned title applied. If the view reports no typeface, the
        // capture is tried again on the next call.
        if (initialHeaderTypeface == null) {
            initialHeaderTypeface = tv.getTypeface();
            defaultHeaderTypeface = Typeface.create(initialHeaderTypeface, Typeface.NORMAL);
        }
    }

    /**
     * The arguments are drawable resource ids, with 0 meaning no drawable. Unlike the show and
     * hide helpers, this requests no relayout.
     */
    public void setTitleImages(int left, int top, int right, int bottom) {
        TextView tv = getTitleTextView();
        if (tv != null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public void setLeftTitleImage(int resId) {
        ImageView iv = getLeftTitleImageView();
        if (iv != null) {
            iv.setImageResource(resId);
        }
    }

    public void showLeftTitleImage() {
        ImageView iv = getLeftTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    public void hideLeftTitleImage() {
        ImageView iv = getLeftTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    /**
     * Only changes the image; showTitleImage is needed to make it visible.
     */
    public void setTitleImage(int resId) {
        ImageView iv = getTitleImageView();
        if (iv != null) {
            iv.setImageResource(resId);
        }
    }

    public void showTitleImage() {
        ImageView iv = getTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    public void hideTitleImage() {
        ImageView iv = getTitleImageView();
        if (iv != null) {
            iv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    public void showTitle() {
        TextView tv = getTitleTextView();
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    public void hideTitle() {
        TextView tv = getTitleTextView();
        if (tv != null) {
            tv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    //
    // Subtitle
    //

    public TextView getSubtitleTextView() {
        return (TextView) findViewById(R.id.headerSubTitle);
    }

    /**
     * The subtitle text setters request no relayout; only the visibility changes below do.
     */
    public void setSubtitleText(String text) {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void setSubtitleText(int resourceId) {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setText(resourceId);
        }
    }

    public void showSubtitle() {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            invalidateLayout();
        }
    }

    public void hideSubtitle() {
        TextView tv = getSubtitleTextView();
        if (tv != null) {
            tv.setVisibility(View.GONE);
            invalidateLayout();
        }
    }

    /**
     * Asks the header root for a new layout pass so the other header views adjust to a view that
     * was shown, hidden or relabelled.
     */
    private void invalidateLayout() {
        if (_root != null) {
            _root.requestLayout();
        }
    }

    // The search key is consumed and never passed on.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) ? true : super.onKeyUp(keyCode, event);
    }


    /**
     * Reuses the shared toast. The first call creates it, and later calls only change its text, so
     * a toast already on screen is updated rather than stacked. An InflateException while building
     * or showing the toast is logged at error level and not rethrown.
     */
    protected static final void showToast(Context context, String displayText, boolean isShort) {
        try {
            if (sToast == null) {
                sToast = Toast.makeText(context, displayText, Toast.LENGTH_SHORT);
            } else {
                sToast.setText(displayText);
            }

            sToast.setDuration(isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            sToast.setDuration(Toast.LENGTH_LONG);
            sToast.show();
        } catch (InflateException e) {
            if (Log.sLogLevel >= Log.ERROR) {
                Log.e(TAG, "Error showing toast", e);
            }
        }
    }

    protected static final void showToast(Context context, int displayTextResID, boolean isShort) {
        // -1 stands for the default loading message; any other value is resolved as a string
        // resource id.
        if(displayTextResID == -1) {
            displayTextResID = R.string.loading;
        }
        String toastMsg = context.getString(displayTextResID);
        showToast(context, toastMsg, isShort);
    }

    /**
     * Hides the shared toast if one was ever created. The instance is kept for the next showToast
     * call.
     */
    protected static final void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
        }
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Showing or hiding the spinner does not request a header relayout.
     */
    public ProgressBar getSpinner(){
        return (ProgressBar) findViewById(R.id.spinner);
    }

    public void showSpinner(){
        ProgressBar spinner = getSpinner();
        if(spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpinner(){
        ProgressBar spinner = getSpinner();
        if(spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }
}
