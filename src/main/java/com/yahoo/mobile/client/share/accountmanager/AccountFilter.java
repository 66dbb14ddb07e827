/*
 * Holds a set of YIDs or user names and removes matching accounts from a collection in place. The
 * set travels between components as a string-list intent extra, written by writeToIntent and read
 * back by getFromIntentExtras.
 */
package com.yahoo.mobile.client.share.accountmanager;

import android.content.Intent;
import android.os.Bundle;

import com.yahoo.mobile.client.share.account.IAccount;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Removes accounts whose YID or user name is in the filter set.
 */
public class AccountFilter {

    public static final String EXTRA_ACCOUNT_FILTER = "ssoAccountFilter";

    /**
     * Duplicates collapse here, and order is lost when the set is written to the extra.
     */
    private final Set<String> yids = new HashSet<String>();

    public AccountFilter(Collection<String> yids) {
        if (yids != null) {
            this.yids.addAll(yids);
        }
    }

    /**
     * A null bundle or a missing extra yields an empty filter, which leaves accounts untouched.
     */
    public static final AccountFilter getFromIntentExtras(Bundle b) {
        List<String> yids = null;
        if (b != null) {
            yids = b.getStringArrayList(EXTRA_ACCOUNT_FILTER);
        }
        return new AccountFilter(yids);
    }

    /**
     * Removes through the iterator, so the collection must support removal; an account is dropped
     * when its YID or its user name equals any entry.
     */
    public void filter(Collection<IAccount> lAccountSet) {
        if (!Util.isEmpty(yids)) {
            for (Iterator<IAccount> iter = lAccountSet.iterator(); iter.hasNext();) {
                IAccount accnt = iter.next();
                for (String yid : yids) {
                    if (yid.equals(accnt.getYID()) || yid.equals(accnt.getUserName())) {
                        iter.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * An empty filter writes nothing, which getFromIntentExtras reads back as empty.
     */
    public void writeToIntent(Intent i) {
        if (!Util.isEmpty(yids)) {
            i.putStringArrayListExtra(EXTRA_ACCOUNT_FILTER, new ArrayList<String>(yids));
        }
    }

}
