/*
 * Checks that SettingsStore gives back the caller's default for a key that has no value yet, and
 * gives back a saved int or boolean once one is stored.
 */
package com.vellalor.app.ghori.SpeakingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void missingKeyGivesDefaultAndSavedValueIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Each default differs from the value saved later (30 against 15, true against false), so
        // every assertion shows which of the two a load returned.
        assertEquals(30, SettingsStore.loadInt(context, "0", 30));
        assertTrue(SettingsStore.loadBoolean(context, "mode", true));

        SettingsStore.saveInt(context, "0", 15);
        SettingsStore.saveBoolean(context, "mode", false);
        assertEquals(15, SettingsStore.loadInt(context, "0", 30));
        assertEquals(false, SettingsStore.loadBoolean(context, "mode", true));
    }
}
