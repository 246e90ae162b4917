/*
 * Runs MainActivity under Robolectric and checks that both choices are saved through
 * SettingsStore, that TService is started, and that a fresh instance shows the saved choices
 * again.
 */
package com.vellalor.app.ghori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.vellalor.app.ghori.SpeakingService.SettingsStore;
import com.vellalor.app.ghori.SpeakingService.TService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void savesTheChoiceStartsTheClockAndShowsItAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.setupActivity(MainActivity.class);
        // The click fires the interval group's change listener, which stores 30 under "0" and
        // starts the service; the next click stores true under "mode".
        screen.findViewById(R.id.every_30).performClick();
        screen.findViewById(R.id.night_silence).performClick();

        assertEquals(30, SettingsStore.loadInt(app, "0", 0));
        assertTrue(SettingsStore.loadBoolean(app, "mode", false));
        assertEquals(TService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A newly built activity has only the stored settings to go on, so its checked button and
        // check box show that the values were read back.
        Activity reopened = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.id.every_30, ((RadioGroup) reopened.findViewById(R.id.interval)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) reopened.findViewById(R.id.night_silence)).isChecked());
    }
}
