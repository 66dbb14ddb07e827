/*
 * Single callback for a profile image load, so implementers check for null before drawing.
 */
package com.yahoo.mobile.client.share.account;

import android.graphics.Bitmap;

/**
 * Receives a profile image; the bitmap is null when it could not be loaded.
 */
public interface IAccountImageLoaderListener {
    public void complete(Bitmap bitmap);
}
