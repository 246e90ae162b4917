package com.vellalor.app.ghori;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.vellalor.app.ghori.SpeakingService.SettingsStore;
import com.vellalor.app.ghori.SpeakingService.TService;

/**
 * The app's start: sets the interval the clock reads under key "0" and night silence under key
 * "mode", and starts TService so a new interval takes effect.
 */
public class MainActivity extends Activity
{
    // Each choice of the interval group and the minutes it saves; 0 turns the clock off.
    private static final int[] CHOICES = {R.id.every_15, R.id.every_30, R.id.every_60, R.id.off};
    private static final int[] MINUTES = {15, 30, 60, 0};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RadioGroup interval = findViewById(R.id.interval);
        // A saved value that matches no choice leaves the group unchecked; with nothing saved, 0
        // checks "off".
        int saved = SettingsStore.loadInt(this, "0", 0);
        // The saved choice is checked before the listener is set, so restoring it neither saves
        // again nor starts TService.
        for (int i = 0; i < CHOICES.length; i++)
            if (MINUTES[i] == saved) interval.check(CHOICES[i]);
        interval.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < CHOICES.length; i++)
                if (CHOICES[i] == checkedId) SettingsStore.saveInt(this, "0", MINUTES[i]);
            // Runs for every pick, including off (0), so the service also sees a switch to off.
            startService(new Intent(this, TService.class));
        });

        CheckBox nightSilence = findViewById(R.id.night_silence);
        nightSilence.setChecked(SettingsStore.loadBoolean(this, "mode", false));
        // Unlike the interval, this only saves and does not start TService.
        nightSilence.setOnCheckedChangeListener((button, checked) -> SettingsStore.saveBoolean(this, "mode", checked));
    }
}
