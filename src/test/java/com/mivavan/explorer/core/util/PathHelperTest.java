/*
 * Robolectric unit tests for the string helpers behind the path bar; each calls a static method on
 * a literal input and asserts the exact output. ProtocolType.createProtocol picks the protocol
 * from a path's prefix, PathHelper strips login details and query strings for display, and
 * LocalServiceUtils turns an ls permission string into four octal digits.
 */
package com.mivavan.explorer.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.local.utils.LocalServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paths the path bar shows: the protocol read from a path, credentials hidden, ls modes as octal. */
@RunWith(RobolectricTestRunner.class)
public class PathHelperTest {
    @Test
    public void protocolIsReadFromThePath() {
        // A path without a scheme counts as a local file, while an empty string falls to OTHER.
        assertEquals(ProtocolType.FILE, ProtocolType.createProtocol("/sdcard/a.txt"));
        assertEquals(ProtocolType.FTPS, ProtocolType.createProtocol("ftps://u:p@host/dir"));
        assertEquals(ProtocolType.FTP, ProtocolType.createProtocol("ftp://host/"));
        assertEquals(ProtocolType.MIVAVAN, ProtocolType.createProtocol("mivavan://bookmarks"));
        assertEquals(ProtocolType.OTHER, ProtocolType.createProtocol(""));
    }

    @Test
    public void displayPathHidesCredentials() {
        assertEquals("smb://server/share/dir", PathHelper.getDisplayPath("smb://dom;user:pw@server/share/dir"));
        // user:pw@ is removed, %20 is decoded to a space and the ?e1=1 query is dropped.
        assertEquals("ftp://host/my dir/", PathHelper.getDisplayPath("ftp://user:pw@host/my%20dir/?e1=1"));
        assertEquals("pw", PathHelper.getPassword(PathHelper.getAuthenInfo("smb://user:pw@server/")));
        assertEquals("txt", PathHelper.getExtension("/a/b.txt?x=1"));
    }

    @Test
    public void lsModeBecomesOctal() {
        // Worked example: owner rws gives 7 with the setuid 4 in front, and each r-x gives 5,
        // hence 4755.
        assertEquals("4755", LocalServiceUtils.getPermissionHex("-rwsr-xr-x"));
        // rw- is 6 and r-- is 4; with no special bits the leading digit is 0.
        assertEquals("0644", LocalServiceUtils.getPermissionHex("-rw-r--r--"));
        assertNull(LocalServiceUtils.getPermissionHex("drwxr-xr-x."));
    }
}
