/*
 * Drives TService under Robolectric and sets the time of day by swapping the JVM's default time
 * zone. The tests read the service's private soundPool and handler fields by reflection. Each tick
 * stores the interval and night-silence settings the way the main screen does, starts the service
 * and runs its looper up to the first tick. Whether the first clip was loaded into the pool then
 * shows whether the service spoke. The default zone is global state, so it is saved when the test
 * class is built and put back after every test.
 */
package com.vellalor.app.ghori.SpeakingService;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.vellalor.app.ghori.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TServiceTest {
    /**
     * Milliseconds in a day: the modulus for zone offsets.
     */
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Built once per test and reused, so a second tick starts the same service again, as a
     * repeated startService does.
     */
    private ServiceController<TService> clock;
    private TService service;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets a default zone whose offset makes "now" read as hourOfDay:minute:30. */
    private void setClock(int hourOfDay, int minute) {
        // floorMod gives the gap between the wanted time and the UTC time of day, kept in 0 up to
        // DAY. For example, at 10:00:00 UTC with 15:15 wanted, the offset is 54,930,000 −
        // 36,000,000 = 18,930,000 ms, which is 5 h 15 min 30 s.
        long offset = Math.floorMod((hourOfDay * 60L + minute) * 60_000L + 30_000L - System.currentTimeMillis(), DAY);
        // An offset over half a day is moved back by a day, which keeps it within twelve hours
        // either side and within int range. For example, 20 h becomes −4 h, which gives the same
        // time of day.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > DAY / 2 ? offset - DAY : offset), "clock"));
    }

    /** Starts TService as the main screen does, at the given time of day, and waits for its first tick. */
    private SoundPool tick(int interval, boolean nightSilence, int hourOfDay, int minute) {
        SettingsStore.saveInt(app, "0", interval);
        SettingsStore.saveBoolean(app, "mode", nightSilence);
        setClock(hourOfDay, minute);
        if (clock == null) clock = Robolectric.buildService(TService.class).create();
        // Delivers onStartCommand with flags 0 and start id 1, then returns the service instance.
        service = clock.startCommand(0, 1).get();
        // idle() runs only the messages already due on the service's own looper, which is the
        // first tick; later ticks stay queued until the looper's clock is moved on.
        shadowOf(loop().getLooper()).idle();
        return ReflectionHelpers.getField(service, "soundPool");
    }

    private Handler loop() {
        return ReflectionHelpers.getField(service, "handler");
    }

    /**
     * The shadow throws IllegalArgumentException for a resource the pool never loaded, so catching
     * it turns the call into a check of whether the clip was loaded.
     */
    private static boolean loaded(SoundPool pool, int clip) {
        try {
            shadowOf(pool).notifyResourceLoaded(clip, true);
            return true;
        } catch (IllegalArgumentException notLoaded) {
            return false;
        }
    }

    @Test
    public void speaksNowPartOfDayHourAndQuarterAtFullVolume() throws InterruptedException {
        // 15:15 falls on a 15-minute interval, so this tick loads the clips.
        ShadowSoundPool sounds = shadowOf(tick(15, false, 15, 15));
        // The minute loop, and the announcement's minute of sleeps, keep off the main thread.
        assertNotSame(Looper.getMainLooper(), loop().getLooper());
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set below the maximum, so the test can see it raised while the clips play
        // and then set back to 4.
        audio.setStreamVolume(STREAM_MUSIC, 4, 0);
        int[] clips = {R.raw.akhon_somoy, R.raw.dupur, R.raw.three, R.raw.fifteen};
        // The loads are reported in the order the tick issues them, no_sound included, although
        // no_sound is not among the clips checked as played.
        int[] issued = {R.raw.akhon_somoy, R.raw.dupur, R.raw.three, R.raw.no_sound, R.raw.fifteen};
        // The listener plays once every load completes, with pauses that each interrupt ends.
        AtomicInteger completed = new AtomicInteger();
        Thread loads = new Thread(() -> {
            for (int clip : issued) {
                // The counter goes up before each notify, so the first play can be checked to come
                // only after all five loads were reported.
                completed.incrementAndGet();
                sounds.notifyResourceLoaded(clip, true);
            }
        });
        loads.start();
        int played = 0, volumeWhilePlaying = -1;
        // Polls until the load thread ends. Each time the next expected clip shows as played, it
        // checks that the clip after it has not played yet, then interrupts the thread to cut the
        // current pause short. Once all four clips have played, it keeps interrupting.
        while (loads.isAlive()) {
            if (played < clips.length && sounds.wasResourcePlayed(clips[played])) {
                if (played + 1 < clips.length) assertFalse(sounds.wasResourcePlayed(clips[played + 1]));
                if (played == 0) {
                    assertEquals(issued.length, completed.get());
                    volumeWhilePlaying = audio.getStreamVolume(STREAM_MUSIC);
                }
                played++;
                loads.interrupt();
            } else if (played == clips.length) {
                loads.interrupt();
            }
            Thread.sleep(5);
        }
        // All four clips played, the volume stood at the maximum during playback, and the earlier
        // volume was restored afterwards.
        assertEquals(clips.length, played);
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), volumeWhilePlaying);
        assertEquals(4, audio.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void loadsThePartOfDayAndHourClips() {
        // The service is created but never started, so no tick runs, and loadSounds is called
        // directly.
        service = Robolectric.buildService(TService.class).create().get();
        int[] parts = {R.raw.dupur, R.raw.bikal, R.raw.shondhya, R.raw.rat, R.raw.voor, R.raw.shokal};
        // For example, the row for 5 PM expects bikal and five to be loaded, and the row for 12 AM
        // expects rat and twelve.
        int[][] cases = { // amPm, hour, part of day, hour clip
                {Calendar.PM, 12, R.raw.dupur, R.raw.twelve}, {Calendar.PM, 5, R.raw.bikal, R.raw.five},
                {Calendar.PM, 7, R.raw.shondhya, R.raw.seven}, {Calendar.PM, 9, R.raw.rat, R.raw.nine},
                {Calendar.AM, 12, R.raw.rat, R.raw.twelve}, {Calendar.AM, 2, R.raw.rat, R.raw.two},
                {Calendar.AM, 5, R.raw.voor, R.raw.five}, {Calendar.AM, 11, R.raw.shokal, R.raw.eleven}};
        for (int[] c : cases) {
            SoundPool pool = new SoundPool(1, STREAM_MUSIC, 0);
            // A fresh pool for each case keeps clips loaded by earlier cases from counting.
            ReflectionHelpers.setField(service, "soundPool", pool);
            // Called with the hour, 0 and the AM or PM marker taken from the row.
            service.loadSounds(service, c[1], 0, c[0]);
            String at = c[1] + (c[0] == Calendar.AM ? " AM" : " PM");
            // Of the six part-of-day clips, only the expected one may be loaded.
            for (int part : parts) assertEquals(at, part == c[2], loaded(pool, part));
            assertTrue(at, loaded(pool, c[3]));
        }
    }

    @Test
    public void staysSilentOffTheIntervalAndAtNight() {
        // A 30-minute interval at 15:15 and an hourly interval at 15:30 are both off the interval.
        // An hourly interval with night silence stays quiet at 2:00 but speaks at 14:00, so the
        // setting alone does not silence it.
        assertFalse(loaded(tick(30, false, 15, 15), R.raw.akhon_somoy));
        assertFalse(loaded(tick(60, false, 15, 30), R.raw.akhon_somoy));
        assertFalse(loaded(tick(60, true, 2, 0), R.raw.akhon_somoy));
        assertTrue(loaded(tick(60, true, 14, 0), R.raw.akhon_somoy));
    }

    @Test
    public void aNewIntervalReplacesTheRunningLoop() {
        // 3:14 is off the 15-minute interval, so this first tick stays silent, and the loop is
        // then moved on 10 seconds.
        tick(15, false, 3, 14);
        shadowOf(loop().getLooper()).idleFor(Duration.ofSeconds(10));
        SoundPool hourly = tick(60, false, 3, 14);
        // The every-15-minutes loop, had it gone on, would tick at 3:15, 30 s after its first tick,
        // and load the clips into a new pool; the hourly loop's next tick is 30 s after its own.
        setClock(3, 15);
        shadowOf(loop().getLooper()).idleFor(Duration.ofSeconds(25));
        // The pool is still the hourly tick's own, so the 15-minute loop did not tick at 3:15 and
        // did not keep running next to the new loop.
        assertEquals(hourly, ReflectionHelpers.getField(service, "soundPool"));
    }

    @Test
    public void intervalZeroStopsTheServiceAndDestroyReleasesTheWakeLock() {
        // An interval of 0 must make the service stop itself.
        tick(0, false, 10, 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        clock.destroy();
        // After destroy, the app's newest wake lock must no longer be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void bootCompletedStartsTheClock() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast; some receiver must then start TService.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
