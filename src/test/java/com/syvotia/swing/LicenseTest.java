/*
 * Checks that every licence query answers unlicensed when no licence data is installed, and when
 * the data added is either malformed or well formed but unsigned. unsignedLicence builds licence
 * text in its pair format, with a SHA-1 digest entry that matches the rest of the text.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

import com.syvotia.license.LicenseManager;
import com.syvotia.license.LicenseUtils;

public class LicenseTest {

    /**
     * Base64 of s in the platform's default charset, used for each key and value below.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    /** Well-formed licence text whose hash checks out, but that no certificate signed. */
    private static String unsignedLicence() throws Exception {
        // Each pair is a base64 key, a dash and a base64 value, and the pairs are joined by
        // commas.
        String pairs = b64("libraryList") + "-" + b64("datagrid|coregrid") + "," + b64("date") + "-"
                + b64("01/01/2020") + "," + b64("product") + "-" + b64("JDataGrid") + ","
                + b64("version") + "-" + b64("3.1") + "," + b64("digest") + "-" + b64("signature");
        // The digest2 entry is the SHA-1 of every pair before it, so the hash matches while no
        // certificate signed the text.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(pairs.getBytes());
        String text = pairs + "," + b64("digest2") + "-" + Base64.getEncoder().encodeToString(sha1);
        // The whole text is MIME base64, which breaks the output into lines of 76 characters.
        return Base64.getMimeEncoder().encodeToString(text.getBytes("UTF-8"));
    }

    @Test
    public void withoutLicenceDataEveryCheckAnswersUnlicensed() {
        assertFalse(LicenseDataGrid.getInstance().verifyLicense());
        assertFalse(LicenseUtils.verifyLibrary("coregrid"));
        assertFalse(LicenseUtils.verifyProduct("JDataGrid", "3.1"));
    }

    @Test
    public void invalidLicenceDataIsRefused() throws Exception {
        LicenseManager manager = LicenseManager.getInstance();
        manager.addLicenseData("not a licence");
        manager.addLicenseData(unsignedLicence());
        // Neither string is accepted, so the manager holds no licence afterwards.
        assertFalse(manager.getAllLicense().hasNext());
        assertFalse(manager.containsLibrary("datagrid"));
        assertFalse(LicenseDataGrid.getInstance().verifyLicense());
    }
}
