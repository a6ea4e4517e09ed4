package com.prinono.netcam.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IccidUtilTest {

    @Test
    public void chinaIccidIsCutTo19AndOthersKept() {
        assertEquals("8986011234567890123", IccidUtil.getIccid("89860112345678901234"));
        assertEquals("89440112345678901234", IccidUtil.getIccid("89440112345678901234"));
        assertEquals("8986011234", IccidUtil.getIccid("8986011234"));
        assertEquals("", IccidUtil.getIccid(null));
    }
}
