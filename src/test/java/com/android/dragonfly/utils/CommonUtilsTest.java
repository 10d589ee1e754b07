package com.android.dragonfly.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilsTest {

    @Test
    public void newerVersionRule() {
        assertTrue(CommonUtils.needUpdateVersion("1.0", "1.1"));
        assertTrue(CommonUtils.needUpdateVersion("1.9", "1.10"));
        assertTrue(CommonUtils.needUpdateVersion("1.2", "1.2.1"));
        assertFalse(CommonUtils.needUpdateVersion("1.2", "1.2"));
        assertFalse(CommonUtils.needUpdateVersion("1.2.1", "1.2"));
        assertFalse(CommonUtils.needUpdateVersion("2.0", "1.9.9"));
    }
}
