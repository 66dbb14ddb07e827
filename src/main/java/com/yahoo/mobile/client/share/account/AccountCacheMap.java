/*
 * Keeps accounts in a concurrent map keyed by the string each was stored under, and lets callers
 * look them up, replace them or drop them by either YID or user name. Each of containsKey, get,
 * put and remove first tries the string as a direct key. If that fails, it scans the stored
 * accounts and compares the string with each account's getYID() and getUserName(). So an account
 * stored under its user name is still found by its YID, and the reverse. A null string makes each
 * of these four methods do nothing or return false or null.
 */
package com.yahoo.mobile.client.share.account;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class AccountCacheMap {

    /**
     * ConcurrentHashMap lets the scans below run while other threads change the map, and lets
     * remove() delete entries while iterating its own key set without a
     * ConcurrentModificationException. It rejects null keys and null values.
     */
    private Map<String, IAccount> cacheMap = new ConcurrentHashMap<String, IAccount>();

    /**
     * Returns true on a direct key hit, otherwise on the first stored account whose YID or user
     * name equals the string. Example: an account stored under "alice" with YID "a1" gives true
     * for both "alice" and "a1".
     */
    boolean containsKey(String pYidOrUserName) {

        boolean lResult = false;
        if(pYidOrUserName != null) {

            IAccount lCachedAccount = cacheMap.get(pYidOrUserName);
            if (lCachedAccount == null) {

                Collection<IAccount> lCacheCollection = cacheMap.values();
                for (IAccount lCacheItem : lCacheCollection) {
                    if(lCacheItem != null) {

                        if (pYidOrUserName.equals(lCacheItem.getYID()) || pYidOrUserName.equals(lCacheItem.getUserName())) {
                            return true;
                        }
                    }
                }
            } else {
                lResult = true;
            }

        }
        return lResult;
    }


    /**
     * Uses the same two-step search as containsKey and returns the match or null. When several
     * accounts match during the scan, the first one the map iteration yields is returned.
     */
    IAccount get(String pYidOrUserName) {
        IAccount lResult = null;
        if(pYidOrUserName != null) {

            IAccount lCachedAccount = cacheMap.get(pYidOrUserName);
            if (lCachedAccount == null) {

                Collection<IAccount> lCacheCollection = cacheMap.values();
                for (IAccount lCacheItem : lCacheCollection) {
                    if (lCacheItem != null && (pYidOrUserName.equals(lCacheItem.getYID()) || pYidOrUserName.equals(lCacheItem.getUserName()))) {
                        lResult = lCacheItem;
                        break;
                    }
                }

            } else {
                lResult = lCachedAccount;
            }
        }

        return lResult;
    }

    /**
     * When nothing is stored under the given key but a stored account matches it by YID or user
     * name, the new account replaces that one under its old key rather than adding a second entry
     * for the same account. Otherwise it is stored under the given key. Example: with "alice"
     * mapped to an account whose YID is "a1", put("a1", x) overwrites the "alice" entry. A null
     * account makes ConcurrentHashMap throw NullPointerException.
     */
    void put(String pYidOrUserName, IAccount pAccount) {

        if(pYidOrUserName != null) {

            IAccount lCachedAccount = cacheMap.get(pYidOrUserName);
            if (lCachedAccount == null) {

                Set<String> lCacheMapKeys = cacheMap.keySet();
                for (String lCacheMapKeyItem : lCacheMapKeys) {

                    IAccount lMapValueItem = cacheMap.get(lCacheMapKeyItem);

                    if(lMapValueItem != null) {

                        // The YID is checked before the user name, and the first hit returns, so
                        // at most one existing entry is replaced.
                        if (pYidOrUserName.equals(lMapValueItem.getYID())) {
                            cacheMap.put(lCacheMapKeyItem, pAccount);
                            return;
                        }

                        if (pYidOrUserName.equals(lMapValueItem.getUserName())) {
                            cacheMap.put(lCacheMapKeyItem, pAccount);
                            return;
                        }
                    }
                }
                cacheMap.put(pYidOrUserName, pAccount);
            } else {
                cacheMap.put(pYidOrUserName, pAccount);
            }
        }
    }

    /**
     * Unlike put, removal does not stop at the first hit. It drops the direct key and then every
     * entry whose account matches by YID or user name, so every key the account was stored under
     * is removed.
     */
    void remove(String pYidOrUserName) {

        if(pYidOrUserName != null ) {

            IAccount lCachedAccount = cacheMap.get(pYidOrUserName);
            if (lCachedAccount != null) {
                cacheMap.remove(pYidOrUserName);
            }

            Set<String> lCacheMapKeys = cacheMap.keySet();
            for (String lCacheMapKeyItem : lCacheMapKeys) {

                IAccount lMapValueItem = cacheMap.get(lCacheMapKeyItem);

                if (lMapValueItem == null) {
                    cacheMap.remove(lCacheMapKeyItem);
                    continue;
                }

                if (pYidOrUserName.equals(lMapValueItem.getYID())) {
                    cacheMap.remove(lCacheMapKeyItem);
                    continue;
                }

                if (pYidOrUserName.equals(lMapValueItem.getUserName())) {
                    cacheMap.remove(lCacheMapKeyItem);
                }
            }
        }
    }

    void clear() {
        cacheMap.clear();
    }


}
