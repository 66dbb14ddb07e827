/*
 * Robolectric tests of the account picker, SSOActivity, built on the caller, manager, listener and
 * heard fields inherited from AccountTestBase. openPicker puts amy and ben on the device and makes
 * ben active. It then lets manager.signIn start the picker for a result, builds the picker from
 * that intent and populates its ListView so the rows exist as children. The tests tap rows, select
 * and remove accounts through the confirmation dialog, or add an account. They check the manager's
 * accounts, the picker's result and the next activity started. The last test goes through the app
 * instead, signing in again via NewLoginPage and the picker.
 */
package com.yahoo.mobile.client.share.account;

import static com.gt.yahoo.auctions.AppTestSupport.accountSignedIn;
import static com.gt.yahoo.auctions.AppTestSupport.idle;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.gt.yahoo.auctions.AppTestSupport;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.page.NewLoginPage;
import com.gt.yahoo.auctions.pojo.Account;
import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.activity.LoginActivity;
import com.yahoo.mobile.client.share.activity.SSOActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** The account picker (SSOActivity): the accounts on the device, picking one, removing some, adding one. */
@RunWith(RobolectricTestRunner.class)
public class AccountPickerTest extends AccountTestBase {

    @Test
    public void listsTheAccountsWithTheActiveOneFirstAndPickingOneSignsIn() {
        SSOActivity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.select_ids_listview);

        // ben was added second but is the active account, so he is row 0 and amy is row 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Ben Wong", text(list.getChildAt(0), R.id.sso_name));
        // The sso_email field shows the account's user id.
        assertEquals("ben", text(list.getChildAt(0), R.id.sso_email));
        assertEquals("Amy Chan", text(list.getChildAt(1), R.id.sso_name));

        // Tapping row 1, amy, must report success to the listener (recorded in heard), set
        // RESULT_OK with an account_yid extra, and make amy the active account.
        shadowOf(list).performItemClick(1);

        assertEquals("[success amy]", heard.toString());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("amy", shadowOf(picker).getResultIntent().getStringExtra("account_yid"));
        assertEquals("amy", manager.getCurrentActiveAccount());
    }

    /**
     * In edit mode a tap selects or unselects an account, and the remove button shows while one is selected.
     * Removing the active account clears it; removing the last one leaves the picker for the sign-in screen.
     */
    @Test
    public void removedAccountsLeaveTheDeviceAndTheLastOneLeadsToSignIn() {
        SSOActivity picker = openPicker();
        ListView list = (ListView) picker.findViewById(R.id.select_ids_listview);
        View removeButton = picker.findViewById(R.id.remove_account_button);
        // The long press turns on edit mode and selects row 0. The first click unselects it, which
        // makes the remove button INVISIBLE. The second click selects it again.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(list).performItemClick(0);
        assertEquals(View.INVISIBLE, removeButton.getVisibility());
        shadowOf(list).performItemClick(0);
        assertEquals(View.VISIBLE, removeButton.getVisibility());

        // Edit mode is already on, so the helper's long press adds no selection of its own. The
        // remove button then opens the confirmation dialog.
        AlertDialog confirm = remove(picker, list, 0);
        // The message is formatted with the app name "Auctions", and the uid field shows the
        // account being removed.
        assertEquals(picker.getString(R.string.account_sign_out_confirm_app, "Auctions"),
                text(confirm.getWindow().getDecorView(), R.id.sso_confirm_dlg_message));
        assertEquals("ben", text(confirm.getWindow().getDecorView(), R.id.sso_confirm_dlg_uid));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work queued by the removal before the manager and the list are checked.
        idle();

        // ben was the active account, so removing him leaves no active account.
        assertNull(manager.getCurrentActiveAccount());
        assertEquals("[amy]", manager.getAllAccountsName().toString());
        assertEquals(1, list.getChildCount());
        assertEquals("Amy Chan", text(list.getChildAt(0), R.id.sso_name));

        // amy is now the only account, so this removal empties the device.
        remove(picker, list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // With no accounts left, getAllAccounts returns null here rather than an empty collection.
        assertNull(manager.getAllAccounts());
        assertTrue(picker.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addAccountOpensTheSignInScreen() {
        SSOActivity picker = openPicker();

        // The add-account control starts LoginActivity for a result with request code 909 and an
        // empty account_yid extra.
        picker.findViewById(R.id.add_account).performClick();

        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(909, started.requestCode);
        assertEquals("", started.intent.getStringExtra("account_yid"));
    }

    /** The app signs in, signs out as its settings page does, and signs in again: the picker opens and one tap does it. */
    @Test
    public void theAppSignsInAgainThroughThePickerAfterSigningOut() {
        MainActivity activity = AppTestSupport.launch().get();
        final AuctionApplication application = (AuctionApplication) activity.getApplication();
        Account first = AppTestSupport.signIn(activity, "amy", "amy123");
        AccountManager accounts = application.getAccountManager();
        // Both steps are needed: the AccountManager drops the active account, and the application
        // drops its Account, which the later waitFor polls.
        accounts.signOut(accounts.getCurrentActiveAccount(), false);
        application.setAccount(null);

        // amy is still on the device, so showing the login page starts SSOActivity for a result
        // instead of the plain sign-in screen.
        new NewLoginPage(AppTestSupport.mainPage(activity)).show(null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SSOActivity.class.getName(), started.intent.getComponent().getClassName());
        SSOActivity picker = Robolectric.buildActivity(SSOActivity.class, started.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.select_ids_listview);
        assertEquals("Amy Chan", text(list.getChildAt(0), R.id.sso_name));
        shadowOf(list).performItemClick(0);
        // The sign-in finishes asynchronously, so the test polls until the application holds an
        // Account again.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return application.getAccount() != null;
            }
        });

        assertEquals("amy", application.getAccount().getUserName());
        // The second sign-in must produce a new session, so its yCookie must differ from the first
        // one's.
        assertNotEquals(first.getyCookie(), application.getAccount().getyCookie());
        assertEquals("amy", accounts.getCurrentActiveAccount());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    /** amy and ben on the device, ben the active one; the picker opened as AccountManager.signIn opens it. */
    private SSOActivity openPicker() {
        // amy is added first and ben second. ben is then made active, which is why he heads the
        // list.
        accountSignedIn(caller, "amy", "amy123");
        accountSignedIn(caller, "ben", "ben123");
        manager.setCurrentActiveAccount("ben");
        // With accounts on the device and null arguments, signIn must open the picker, using
        // request code 921, not LoginActivity.
        manager.signIn(caller, null, null, listener);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(SSOActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(921, started.requestCode);
        SSOActivity picker = Robolectric.buildActivity(SSOActivity.class, started.intent).setup().get();
        // populateItems turns the adapter's items into ListView children, so getChildCount and
        // getChildAt see the rows.
        shadowOf((ListView) picker.findViewById(R.id.select_ids_listview)).populateItems();
        return picker;
    }

    /** A long press on the row selects it for removal, unless edit mode is on already; the remove button asks first. */
    private static AlertDialog remove(SSOActivity picker, ListView list, int row) {
        // The row index is passed as both the position and the id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        View remove = picker.findViewById(R.id.remove_account_button);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // The confirmation is taken as the latest dialog shown, so only one removal should be in
        // progress at a time.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(confirm);
        return confirm;
    }
}
