/*
 * Keeps one tracking buffer per Yahoo ID in a shared static registry. Each addTracking call
 * appends a colon-separated, CR LF terminated record. When the unsent buffer reaches
 * TRACKING_THRESHOLD_BYTES, or a record carries referral data, the buffer becomes the in-flight
 * batch and is posted by TrackingTask. TrackingTask's completion calls beaconSent. A failed batch
 * is kept and prepended to the next batch, and while a batch is in flight, new records only
 * accumulate.
 */
package com.yahoo.mobile.client.share.tracking;

import com.yahoo.mobile.client.share.logging.Log_old;
import com.yahoo.mobile.client.share.util.Util_old;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimerTask;

public class Tracking {

    protected static final String TAG = "tracking";

    /**
     * 24 * 60 * 1000 * 60 = 86,400,000 ms, which is one day.
     */
    public static final int TRACKING_CUSTOM_FIELD_BEACON_UPLOAD_INTERVAL_IN_MSEC = 24 * 60 * 1000 * 60;

    /**
     * Registry key for the anonymous instance; that instance is built with a null mYahooID.
     */
    public static final String NO_USER_NAME = "###NO_YAHOO_ID###";

    public static HashMap<Integer, String> sSpaceIDStringTable;

    public static HashMap<Integer, String> sActionIDStringTable;

    protected TimerTask customFieldsBeaconUploadTask = null;

    /**
     * The registry is a synchronized Hashtable, but get followed by put is not atomic, so this
     * lock stops two threads from creating separate instances for one ID.
     */
    private static final Object sTrackSync = new Object();
    private static Hashtable<String, Tracking> sInstances = new Hashtable<String, Tracking>(5);

    /**
     * Records not yet handed to a send.
     */
    private ByteArrayOutputStream mDataTrackingCurr = new ByteArrayOutputStream();
    /**
     * Batch currently being posted; while non-null, no new send is started.
     */
    private byte[] mDataTrackingSent;
    /**
     * Batch whose send failed; it is placed in front of the next batch so record order is kept.
     */
    private byte[] mDataTrackingStore;
    private String mYahooID;
    private long mLastCustomFieldTracking = 0;

    /**
     * Shared by all instances; the first record that writes it also clears it.
     */
    private static String sReferalData;

    public Tracking(String pUserId) {
        mYahooID = pUserId;
    }


    public static Tracking getInstance() {
        return getInstanceByYahooID(NO_USER_NAME);
    }

    /**
     * IDs that Util_old.isEmpty rejects share the anonymous instance.
     */
    public static Tracking getInstance(String pYahooID) {
        if (Util_old.isEmpty(pYahooID)) {
            return getInstanceByYahooID(NO_USER_NAME);
        }
        return getInstanceByYahooID(pYahooID);
    }

    public static void setReferralData(String pReferralData) {
        sReferalData = pReferralData;
    }

    public static Tracking getInstanceByYahooID(String pYahooID) {
        synchronized (sTrackSync) {
            Tracking instance = sInstances.get(pYahooID);
            if (instance == null) {
                instance = new Tracking(NO_USER_NAME.equals(pYahooID) ? null : pYahooID);
                sInstances.put(pYahooID, instance);
            }
            return instance;
        }
    }

    public void addTracking(int pSpaceId, int pActionId, String pCustomType,
            String pCustomValue) {
        addTracking(pSpaceId, pActionId, pCustomType, pCustomValue, null);
    }

    public void addTracking(int pSpaceId, int pActionId, String pErrorCode) {
        addTracking(pSpaceId, pActionId, null, null, pErrorCode);
    }

    public void addTracking(int pSpaceId, int pActionId) {
        addTracking(pSpaceId, pActionId, null, null, null);
    }

    /**
     * Record layout is time:action:space[:type[:value[:error[:referral]]]]. Trailing empty fields
     * are dropped, but an empty field before a present one leaves an empty slot. For example,
     * action 7, space 5 and error "E1" alone give "<time>:7:5:::E1".
     */
    public void addTracking(int pSpaceId, int pActionId, String pCustomType,
            String pCustomValue, String pErrorCode) {
        Log_old.i(TAG, "addTracking >>>>>>>>>>>  ");
        if (System.currentTimeMillis() - mLastCustomFieldTracking >
                TRACKING_CUSTOM_FIELD_BEACON_UPLOAD_INTERVAL_IN_MSEC) {
            mLastCustomFieldTracking = System.currentTimeMillis();
        }
        Log_old.v(TAG, new StringBuilder("Tracking spaceID:").append(pSpaceId)
                .append(" action:").append(pActionId).append(" cusType:").append(
                        pCustomType).append(" cusVal: ").append(pCustomValue).append(
                        " errCode: ").append(pErrorCode).append(" referalCode: ").append(
                        sReferalData).toString());

        // The low 32 bits of the epoch seconds are split big-endian into four bytes and written as
        // hex, giving an 8-character time field.
        long lTimestamp = System.currentTimeMillis() / 1000; // seconds
        byte[] lTimestampBytes = new byte[] { (byte) (lTimestamp >> 24), (byte) (lTimestamp >> 16),
                (byte) (lTimestamp >> 8), (byte) (lTimestamp & 0xff) };

        boolean lFlushDataToServer = false;
        
        try {
            mDataTrackingCurr.write(Util_old.toHexString(lTimestampBytes, 0, 4).getBytes());
            mDataTrackingCurr.write(':');
            mDataTrackingCurr.write(Integer.toString(pActionId).getBytes());
            mDataTrackingCurr.write(':');
            mDataTrackingCurr.write(Integer.toString(pSpaceId).getBytes());

            final boolean lHasCustType = !Util_old.isEmpty(pCustomType) ? true : false;
            final boolean lHasCustVal = !Util_old.isEmpty(pCustomValue) ? true : false;
            final boolean lHasErrCode = !Util_old.isEmpty(pErrorCode) ? true : false;
            final boolean lHasReferalData = !Util_old.isEmpty(sReferalData) ? true : false;
            if (lHasCustType || lHasCustVal || lHasErrCode || lHasReferalData) {
                mDataTrackingCurr.write(':');
                if (lHasCustType) {
                    mDataTrackingCurr.write(pCustomType.getBytes());
                }
                if (lHasCustVal || lHasErrCode || lHasReferalData) {
                    mDataTrackingCurr.write(':');
                    if (lHasCustVal) {
                        mDataTrackingCurr.write(pCustomValue.getBytes());
                    }

                    if (lHasErrCode || lHasReferalData) {
                        mDataTrackingCurr.write(':');
                        if (lHasErrCode) 
                            mDataTrackingCurr.write(pErrorCode.getBytes());
                        
                        // Referral data is written once, then cleared, and forces an immediate
                        // send regardless of buffer size.
                        if (lHasReferalData)
                        {
                            mDataTrackingCurr.write(':');
                            mDataTrackingCurr.write(sReferalData.getBytes());
                            sReferalData = null;
                            lFlushDataToServer = true;
                        }
                    }
                }
            }
            // CR LF ends each record.
            mDataTrackingCurr.write(13);
            mDataTrackingCurr.write(10);
        } catch (IOException e) {
            Log_old.e(TAG, "IOException in addTracking(): ", e);
        }

        // With a batch in flight the size check is skipped, so records keep piling up until
        // beaconSent clears the batch and a later call checks again.
        if (mDataTrackingSent == null) {
            int lSize = mDataTrackingCurr.size();
            Log_old.v(TAG, "Checking if beacon should be sent out");
            System.out.println("tracking=lSize=" + lSize);
            // A minimal record such as "<8 hex>:7:5\r\n" is 14 bytes, so seven of them make 98
            // bytes and the eighth, reaching 112, triggers a send.
            if (lSize >= TRACKING_THRESHOLD_BYTES || lFlushDataToServer) {
                Log_old.v(TAG, "Beacon is being prepared to send out...");
                byte[] lData = mDataTrackingCurr.toByteArray();
                mDataTrackingCurr.reset();

                System.out.println("tracking=" + new String(lData));

                // mDataTrackingStore is non-null only after a failure, so the old records go
                // first.
                if (mDataTrackingStore == null) {
                    mDataTrackingSent = lData;
                } else {
                    mDataTrackingSent = new byte[mDataTrackingStore.length + lData.length];
                    System
                            .arraycopy(mDataTrackingStore, 0, mDataTrackingSent, 0,
                                    mDataTrackingStore.length);
                    System.arraycopy(lData, 0, mDataTrackingSent, mDataTrackingStore.length,
                            lData.length);
                    mDataTrackingStore = null;
                }

                // The task posts mDataTrackingSent in the background and reports back through
                // beaconSent.
                TrackingTask lTrackingTask = new TrackingTask(Tracking.this);
                lTrackingTask.execute(mDataTrackingSent, mYahooID);
            }
        }
    }

    /**
     * Called from TrackingTask.onPostExecute. On failure the batch is kept, but it is only resent
     * when a later addTracking meets the threshold or carries referral data. Either way, clearing
     * mDataTrackingSent allows the next send.
     */
    public void beaconSent(boolean pSuccess) {
        if (!pSuccess) {
            // Keep tracking info
            mDataTrackingStore = mDataTrackingSent;
        }

        mDataTrackingSent = null;
    }

    public static final int TRACKING_THRESHOLD_BYTES = 100;
}
