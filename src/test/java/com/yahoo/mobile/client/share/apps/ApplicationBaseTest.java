/*
 * Checks that static config lookups return typed values from two sources: a code map and the XML
 * file that the manifest's meta-data names. Where both hold a key the code map wins, and where
 * neither does a fixed default for the type comes back.
 */
package com.yahoo.mobile.client.share.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationBaseTest {

    @Test
    public void settingsComeTypedFromTheCodeMapAndTheManifestsXmlWithTheCodeMapWinning() {
        ApplicationBase app = (ApplicationBase) RuntimeEnvironment.getApplication();

        // only in res/xml/ylibconfig_yapps.xml, named by the manifest's meta-data
        assertTrue(app.getUserAgent(true).startsWith("YahooMobile/1.0 (Android Auctions; 1.0) (" + Build.DEVICE + ";"));
        // 6 in the XML, 0 in the code map
        assertEquals(0, ApplicationBase.getIntConfig("DEBUG_LEVEL"));
        // With false the user agent starts with a different product prefix than with true.
        assertTrue(app.getUserAgent(false).startsWith("YahooMobileTemplate/1.0 "));

        assertTrue(ApplicationBase.getBooleanConfig("ENABLE_CIPHER"));
        assertEquals(2014, ApplicationBase.getIntConfig("YEAR_BUILT"));
        assertEquals("yhkauction", ApplicationBase.getStringConfig("APP_ID"));
        // Each module's hash is put on its own line, as a newline and a tab, then the module path,
        // a colon and the hash.
        assertTrue(ApplicationBase.formatGITHashes().contains("\n\tFoundationSDK/common/yui: c6bb989c"));

        // A missing key yields -1, false or null, depending on the type asked for.
        assertEquals(-1, ApplicationBase.getIntConfig("NO_SUCH_KEY"));
        assertFalse(ApplicationBase.getBooleanConfig("NO_SUCH_KEY"));
        assertNull(ApplicationBase.getStringConfig("NO_SUCH_KEY"));
    }
}
