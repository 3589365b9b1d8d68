/*
 * Checks one round trip through every kind of DataManager store and read under Robolectric. It
 * also checks that strings are not kept in plain text and that clearing empties the store. setUp
 * gives DataManager the application context before any call.
 */
package com.torlanex.android.devlibs;

import android.app.Application;
import android.content.Context;

import com.torlanex.android.devlibs.utils.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DataManager.initContext(context);
    }

    @Test
    public void keepsEncryptedStringsNumbersFlagsAndLists() {
        DataManager.saveTempData("token", "abc123");
        HashMap<String, String> map = new HashMap<>();
        map.put("nickname", "小明");
        // Saving a map stores each entry under its own key, so nickname reads back on its own.
        DataManager.saveTempData(map);
        DataManager.saveNumberData("role", 3);
        DataManager.saveBooleanTempData("vip", true);
        DataManager.saveLongData("time", 42L);
        DataManager.saveArrayData("history", Arrays.asList("a", "b", "c"));

        assertEquals("abc123", DataManager.readTempData("token"));
        assertEquals("小明", DataManager.readTempData("nickname"));
        String stored = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("token", "");
        // The raw preference in the config file must not hold the plain value, which shows strings
        // are encoded before saving.
        assertFalse(stored.contains("abc123"));
        assertEquals(3, DataManager.readNumberData("role"));
        assertTrue(DataManager.readBooleanTempData("vip"));
        // A key that was never saved reads as true through this variant.
        assertTrue(DataManager.readBooleanTempDataDefaultTrue("unset"));
        assertEquals(42L, DataManager.readLongData("time"));
        // The limit caps how many items come back: 2 gives the first two, and 10, above the stored
        // 3, gives all three.
        assertEquals(Arrays.asList("a", "b"), DataManager.readArrayData("history", 2));
        assertEquals(Arrays.asList("a", "b", "c"), DataManager.readArrayData("history", 10));

        DataManager.clearData();
        // After clearing, a missing string reads as empty rather than null.
        assertEquals("", DataManager.readTempData("token"));
    }
}
