/*
 * Loads config.properties from the debug folder into a shared static Properties object, but only
 * after checking a per-entry DSA signature against the embedded public key. reload clears the
 * properties, checks that the file exists and calls verify. verify parses the file into key-value
 * lines paired with signature lines and checks each pair. The file is loaded with Properties.load
 * only when every entry verifies. The class initializer runs reload once, the constructor runs it
 * again, and the static getters read whatever the last reload left.
 */
package com.yahoo.mobile.client.share.logging;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.debug.DebugHelperBase;
import com.yahoo.mobile.client.share.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Searches for and reads the config file in the app data folder and reads in its properties.
 * <br><br>
 * All properties are stored in an internal Properties object with no guarantees on specific properties.
 */
public final class ExternalConfigBase {

    private static final String TAG = "ExternalConfig";

    // Debug config file name
    private static final String CONFIG_FILE_NAME = "config.properties";

    private static ExternalConfigBase sInstance;
    private static Properties sProps = new Properties();

    private static final String UTF8_ENCODING = "UTF-8";

    private static final String SHA1_WITH_DSA_ALGORITHM = "SHA1withDSA";

    private static final String KEY_VALUE_SEPARATOR = "=";

    private static final String DSA_ALGORITHM = "DSA";

    /**
     * Public key used to verify config.properties.
     */
    private static final String PUBLIC_KEY = "308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58" +
            "fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a1" +
            "69132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994" +
            "afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37" +
            "f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a03818500028181009af11a1229615bd856b32b1e0bfc" +
            "858b973bb5d677d8ee5b5dd3a06fca3331eadfbf92cb7263802de11c4d20bc7747113193274e2515c9b28ecd259d7ee89130bf865a54660f92f7bd3d70d01518e9c9" +
            "3be13ab86d858317a16934933999e43508e9565b5d733ae9ea855d2ee6444c6745a11d16fd4bd299a76eb611b00eb024";


    static {
        reload();
    }

    protected ExternalConfigBase() {
        // Constructing the singleton reloads the file a second time after the class initializer's
        // load.
        reload();
    }

    public static ExternalConfigBase getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalConfigBase();
        }
        return sInstance;
    }

    /**
     * Reloads the external configuration file.
     */
    public static void reload() {
        // Cleared before any check, so a missing file, a failed verification or a read error each
        // leave the properties empty rather than holding an earlier load.
        sProps.clear();

        InputStream inputStream = null;
        try {
            if (Log.sLogLevel <= Log.INFO) {
                Log.i(TAG, "com.yahoo.log." + ApplicationBase.getStringConfig("APP_ID") + ": Loading external properties");
            }

            String file = DebugHelperBase.getDebugFilePath() + "/" + CONFIG_FILE_NAME;

            if (!new File(file).exists()) {
                if (Log.sLogLevel <= Log.INFO) {
                    Log.i(TAG, "No external config");
                }
                return;
            }

            // The whole file is verified before any of it is loaded, so one bad entry rejects
            // every property.
            boolean isValid = verify(PUBLIC_KEY, new File(file));

            if (!isValid) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "The external config file could not be verified.");
                }
                return;
            }

            inputStream = new FileInputStream(file);
            sProps.load(inputStream);

            for (Object k : sProps.keySet()) {
                if (Log.sLogLevel <= Log.INFO) {
                    Log.i(TAG, "com.yahoo.log." + ApplicationBase.getStringConfig("APP_ID") + ": k=" + k + ", v=" + sProps.get(k));
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here; verify handles its own failures and reports them as
            // false.
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "com.yahoo.log." + ApplicationBase.getStringConfig("APP_ID") + ": " ,e);
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }


    /**
     * Verifies that every entry of the specified properties file carries a valid signature for the given key.
     *
     * @param key The string key representing the public key used for
     * signature verification.
     * @param file The properties file to be verified.
     * @return A Boolean value whose <b>true</b> value means the
     * contents of the properties file are signed with the given key and are not corrupt.
     */
    private static boolean verify(String key, File file) {
        // An empty key is a caller error and throws, unlike file or signature problems, which are
        // caught below and yield false.
        if (Util.isEmpty(key)) {
            throw new IllegalArgumentException("The key can not be null or empty.");
        }

        boolean isValid = false;

        try {
            List<Content> contents = readLinesFromFile(file);

            // A file with no key-value lines counts as unverified, so an empty config file is
            // never loaded.
            if (contents == null || contents.size() == 0) {
                return false;
            }

            KeyFactory keyFactory = KeyFactory.getInstance(DSA_ALGORITHM);

            if (keyFactory != null && key != null && key.length() > 0) {
                // The hex key string is turned into bytes and parsed as an X.509
                // SubjectPublicKeyInfo encoding to build the DSA public key.
                X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Util.hexStringToByteArray(key));
                PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

                Signature signature = Signature.getInstance(SHA1_WITH_DSA_ALGORITHM);

                signature.initVerify(publicKey);
                isValid = verifyContent(contents, null, signature);
            }
        } catch (Exception e) {
            // Any exception, such as the IOException for a second signature line or a signature
            // that cannot be parsed, lands here and leaves isValid false.
            if(Log.sLogLevel <= Log.DEBUG) {
                Log.d(TAG, "config.properties ignored. Either the file does not exist or the signature is not valid!");
            }
        }
        return isValid;
    }

    /**
     * Checks each key-value line against its own signature with the same Signature object and
     * stops at the first mismatch. This works because Signature.verify resets the object to its
     * just-initialized verification state, so bytes from one line never carry into the next. For
     * example, with two entries the second is checked only if the first verified.
     */
    private static boolean verifyContent(List<Content> contents, String encoding, Signature signature) throws IOException, SignatureException {
        if (contents == null || contents.isEmpty()) {
            throw new IllegalArgumentException("The contents object can not be null.");
        }

        if (Util.isEmpty(encoding)) {
        }

        if (signature == null) {
            throw new IllegalArgumentException("The Signature object can not be null.");
        }

        boolean isValid = true;
        for (Content content : contents) {
            // The verified bytes are the key-value line's text in UTF-8 without a line terminator;
            // the signature line itself is never fed in.
            signature.update(readBytesFromString(content.getKeyValuePair(), null));

            if (!signature.verify(Util.hexStringToByteArray(content.getSignature()))) {
                isValid = false;
                break;
            }
        }

        return isValid;
    }

    /**
     * Groups the file into Content entries: a line containing '=' starts a new entry, and the next
     * non-empty line without '=' becomes that entry's signature. For example, the lines
     * "logLevel=3" then "Xab12" give one entry whose key-value pair is logLevel=3 and whose
     * signature is ab12, with the first character dropped. Blank lines after an entry are ignored,
     * and a second signature line for the same entry throws IOException.
     */
    private static List<Content> readLinesFromFile(File file) throws IOException, FileNotFoundException {
        List<Content> contents = new ArrayList<Content>();
        if (file != null) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // Any '=' anywhere in the line, including inside a value, makes it a key-value
                    // line.
                    if (line.toLowerCase(Locale.US).contains(KEY_VALUE_SEPARATOR)) {
                        Content content = new Content(line, null);
                        contents.add(content);
                    } else {
                        Content content = contents.get(contents.size() - 1);

                        if (!Util.isEmpty(line)) {
                            if (content.getSignature() != null) {
                                throw new IOException("Unexpected line after the signature line.");
                            }
                            // Skip the leading character of the signature line.
                            content.setSignature(line.substring(1));

                            contents.set(contents.size() - 1, content);
                        }
                    }
                }
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return contents;
    }

    /**
     * Returns null for an empty input and otherwise the bytes in the given encoding, defaulting to
     * UTF-8 when none is given; every caller passes null, so UTF-8 is used.
     */
    private static byte[] readBytesFromString(String input, String encoding) throws UnsupportedEncodingException {
        byte[] bytes = null;

        if (!Util.isEmpty(input)) {
            bytes = input.getBytes(Util.isEmpty(encoding) ? UTF8_ENCODING : encoding);
        }

        return bytes;
    }

    public static int getIntValue(String propName, int defValue) {
        String strValue = sProps.getProperty(propName);
        if (strValue != null) {
            // A non-numeric value makes parseInt throw NumberFormatException; the default applies
            // only when the property is absent, as after a rejected or missing file.
            return Integer.parseInt(strValue);
        }
        return defValue;
    }

    /**
     * Returns the string value for the property with the specified name.
     * @param propName The name of the property to get the value.
     * @return The property value.
     */
    public static String getProperty(String propName) {
        return sProps.getProperty(propName);
    }

    /**
     * Returns the string value for the property with the specified name.
     * If the property doesn't exist then return the specified default string.
     * @param propName The name of the property to get the value.
     * @param defaultValue The default value for the property if it doesn't exist.
     * @return The property value.
     */
    public static String getProperty(String propName, String defaultValue) {
        return sProps.getProperty(propName, defaultValue);
    }

    /**
     * Returns the properties object containing all the external config properties.
     * @return The properties object containing all the external config properties.
     */
    public static Properties getProperties() {
        // Returns the live shared object, so callers see later reloads, and any change they make
        // affects every getter.
        return sProps;
    }
}
