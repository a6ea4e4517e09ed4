/*
 * Robolectric tests that need no servers. They check that the manifest's application starts with
 * its resources, that a reply code and session are read back from a packed MsgPack header and
 * mapped to messages, and that time zone ids map to names from the app's list.
 */
package com.prinono.netcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prinono.netcam.util.ErrorCodeUtils;
import com.prinono.netcam.util.TimeZoneUtils;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromManifestWithResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApp);
        // ContextUtils must hold the very Application instance Robolectric created, not a copy.
        assertEquals(app, ContextUtils.getContext());
        assertEquals("NetCam", app.getString(R.string.app_name));
    }

    @Test
    public void serverCodesMapToMessages() throws Exception {
        RspMsgHeader rsp = new RspMsgHeader();
        rsp.msgId = 1013;
        rsp.ret = 161;
        rsp.callee = "session-1";
        // The header is packed and then parsed back, so the parsers are checked against real
        // MsgPack bytes.
        byte[] bytes = MsgPackUtils.pack(rsp);
        assertEquals(161, ErrorCodeUtils.parseRetCodeFromMsgpack(bytes));
        assertEquals("session-1", ErrorCodeUtils.parseSessionFromMsgpack(bytes));
        // bytes that are no reply count as an invalid session
        assertEquals(122, ErrorCodeUtils.parseRetCodeFromMsgpack(new byte[]{1, 2}));
        // 161 must map to the text of the RET_ELOGIN_ERROR string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.RET_ELOGIN_ERROR),
                ErrorCodeUtils.errorCodeToString(161));
        // 122 has no message, so errorCodeToString returns null for it.
        assertNull(ErrorCodeUtils.errorCodeToString(122));
    }

    @Test
    public void timeZoneNamesComeFromTheXmlList() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("London, Dublin, Lisbon", TimeZoneUtils.getLocalTimeZoneName(app, "Europe/London"));
        // An id without an entry in the list comes back unchanged as its own name.
        assertEquals("Mars/Base", TimeZoneUtils.getLocalTimeZoneName(app, "Mars/Base"));
        // An empty id gives null rather than a time zone.
        assertNull(TimeZoneUtils.getLocalTimeZoneByid(app, ""));
    }
}
