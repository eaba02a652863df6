package com.weltarex.bus.business.framework.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    @Test
    public void storesReadsAndRemovesValues() {
        SpUtil sp = SpUtil.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", sp.getString("user"));
        assertEquals(-1, sp.getLong("time"));
        sp.putString2("user", "{\"token\":\"t\"}");
        sp.putLong2("time", 42L);
        assertEquals("{\"token\":\"t\"}", sp.getString("user"));
        assertEquals(42L, sp.getLong("time"));
        sp.remove2("user");
        assertEquals("", sp.getString("user"));
    }
}
