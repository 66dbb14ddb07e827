/*
 * Wraps streams in AES/CBC/PKCS5Padding encryption or decryption when the ENABLE_CIPHER boolean
 * config is on, using one fixed key and initialization vector for every stream. Each wrap builds a
 * fresh Cipher, because a Cipher instance carries state across a stream. If the cipher cannot be
 * built, the error is logged and the caller gets its original stream back unchanged. Data written
 * through getCipherOutputStream is read back through getCipherInputStream, so changing
 * CIPHER_CONFIG, the key or the IV makes previously written data unreadable.
 */
package com.yahoo.mobile.client.crypto;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher implementation
 */
public class CipherTools implements ICipherTools {

    /**
     * Transformation string for Cipher.getInstance; PKCS5 padding lets input of any length be
     * encrypted and adds 1 to 16 bytes to each stream.
     */
    private static final String CIPHER_CONFIG = "AES/CBC/PKCS5Padding";

    private static final String TAG = CipherTools.class.getSimpleName();

    // Placeholder key (32 bytes, AES-256)
    private static final byte[] CACHE_KEY = { 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Sixteen bytes, the AES block size that CBC requires for an IvParameterSpec.
     */
    private static final byte[] CACHE_IV = { 4, (byte) (0xB4), (byte) (0xA8),
            100, 29, 52, (byte) (0xA7), (byte) (0x97), (byte) (0xAA), 5,
            (byte) (0xB1), 74, (byte) (0x95), 123, (byte) (0xC5), 48 };

    /**
     * Secret key spec to use for initializing our cipher
     */
    public static final SecretKeySpec CACHE_KEY_SPEC = new SecretKeySpec(
            CACHE_KEY, "AES");

    /**
     * Initialization vector spec to use for initializing our cipher
     */
    public static final IvParameterSpec CACHE_IV_SPEC = new IvParameterSpec(
            CACHE_IV);

    /**
     * Returns null instead of throwing when the provider lacks the algorithm or padding or rejects
     * the key or IV; getCipherInputStream checks for that null.
     */
    private Cipher getNewDecryptCipher() {
        Cipher lDecryptCipher = null;
        try {
            lDecryptCipher = Cipher.getInstance(CIPHER_CONFIG);
            lDecryptCipher.init(Cipher.DECRYPT_MODE, CACHE_KEY_SPEC,
                    CACHE_IV_SPEC);
        } catch (NoSuchAlgorithmException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        } catch (NoSuchPaddingException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        } catch (InvalidKeyException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        } catch (InvalidAlgorithmParameterException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        }
        return lDecryptCipher;
    }

    /**
     * Mirrors getNewDecryptCipher in ENCRYPT_MODE and likewise returns null on failure.
     */
    private Cipher getNewEncryptCipher() {
        Cipher lEncryptCipher = null;
        try {
            lEncryptCipher = Cipher.getInstance(CIPHER_CONFIG);
            lEncryptCipher.init(Cipher.ENCRYPT_MODE, CACHE_KEY_SPEC,
                    CACHE_IV_SPEC);
        } catch (NoSuchAlgorithmException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        } catch (NoSuchPaddingException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        } catch (InvalidKeyException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        } catch (InvalidAlgorithmParameterException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Error initalizing cipher", e);
            }
        }
        return lEncryptCipher;
    }

    @Override
    public OutputStream getCipherOutputStream(OutputStream pOutputStream) {
        // When the flag is off or no cipher could be made, the stream is returned as it is, so the
        // return value does not show whether data will be encrypted.
        if (ApplicationBase
                .getBooleanConfig("ENABLE_CIPHER")) {
            Cipher lCipher = getNewEncryptCipher();
            if (lCipher != null) {
                // Closing the returned stream writes the final padded block; flushing alone can
                // leave the output incomplete.
                pOutputStream = new CipherOutputStream(pOutputStream, lCipher);
            }
        }
        return pOutputStream;
    }

    @Override
    public InputStream getCipherInputStream(InputStream pInputStream) {
        if (ApplicationBase
                .getBooleanConfig("ENABLE_CIPHER")) {
            Cipher lCipher = getNewDecryptCipher();
            if (lCipher != null) {
                // Decryption happens as the caller reads, so a wrong key or corrupt data shows up
                // during reads, not here.
                pInputStream = new CipherInputStream(pInputStream, lCipher);
            }
        }
        return pInputStream;
    }
}
