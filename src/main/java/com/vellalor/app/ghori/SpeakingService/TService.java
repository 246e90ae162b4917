package com.vellalor.app.ghori.SpeakingService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;

import com.vellalor.app.ghori.R;

import java.util.Calendar;

/**
 * Background talking-clock service. A worker thread checks the time once a minute and, at matching
 * minutes, loads the Bangla clips and plays them at full music volume.
 */
public class TService extends Service
{
    int speakingEnabled = 1;
    boolean running;

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    // Soundpool values
    private SoundPool soundPool;
    private Handler handler;

    /**
     * These counters are static, so every instance and thread shares them. loadSounds sets
     * expectedLoads to the number of loads it issues and resets loadedCount before each batch.
     */
    static   int   expectedLoads = 0;
    static   int   loadedCount   = 0;

    static int hourNumberSoundId = 0;
    static int quarterSoundId = 0;
    static int reservedSoundId = 0;
    static int partOfDaySoundId = 0;
    static int nowSoundId = 0;
    SharedPreferences prefs;
    /**
     * hour is held on a 12-hour scale from 1 to 12, and amPm uses the Calendar.AM/Calendar.PM
     * values 0 and 1.
     */
    static int hour = 12, minute = 0, amPm = 0, second = 0, announceState;

    @Override
    public void onCreate()
    {
        super.onCreate();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU on so the minute loop goes on while the screen is off.
        // It is acquired here and released in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
        wakeLock.acquire();
        // The minute loop and the load callbacks run on this thread, never on the main thread.
        HandlerThread chimeThread = new HandlerThread("TService");
        chimeThread.start();
        handler = new Handler(chimeThread.getLooper());
    }


    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        prefs = getSharedPreferences("MyPeferenceTalkingClock", MODE_PRIVATE);
        running = true;

        // The interval in minutes is read from key "0": 15, 30 or 60 announce, 0 turns the clock
        // off. Any other value only keeps the loop polling.
        int intervalMinutes = SettingsStore.loadInt(this,"0",0);
        // Each start command replaces the running loop with a new ChimeRunnable for this interval.
        startAnnouncement(intervalMinutes);
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * Calendar.HOUR gives 0 to 11, so noon and midnight come back as 0 and are turned into 12. For
     * example, 00:30 gives hour 12, amPm AM, minute 30.
     */
    private void readCurrentTime()
    {
        Calendar cal = Calendar.getInstance();
        hour = cal.get(Calendar.HOUR);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);
        amPm = cal.get(Calendar.AM_PM);
        if (hour == 0) hour = 12;
    }



    /**
     * Plays the clips in a fixed order: the "now" phrase, the part of the day, the hour number,
     * then the quarter. Between clips it sleeps 6 × 250 ms = 1.5 s, and it blocks the calling
     * thread while doing so.
     */
    public void speakTime()
    {
        if (speakingEnabled == 1)
        {

            // The pool is built with maxStreams 1, so each play may cut off the clip before it.
            // The gaps are what let each one finish.
            soundPool.play(nowSoundId, 1, 1, 0, 0, 1);
            pause(6);

            soundPool.play(partOfDaySoundId, 1, 1, 0, 0, 1);
            pause(6);
            soundPool.play(hourNumberSoundId, 1, 1, 0, 0, 1);
            pause(6);
            soundPool.play(quarterSoundId, 1, 1, 0, 0, 1);

            // to stop those sound avoid garbage sound
            soundPool.stop(partOfDaySoundId);
            soundPool.stop(hourNumberSoundId);
            soundPool.stop(quarterSoundId);
        }
    }

    /**
     * Sleeps the given quarter-seconds, for example pause(8) = 2 s. An interrupt ends the sleep
     * early and is swallowed.
     */
    public void pause(int quarterSeconds)
    {
        try { Thread.sleep(quarterSeconds * 250); }
        catch (InterruptedException e) { }
    }
    /**
     * Starts asynchronous loads. Playback happens only in the load-complete listener once
     * loadedCount reaches expectedLoads.
     */
    public void loadSounds(Context context, int hour, int minute, int amPm)
    {

        // বর্তমান সময়
        nowSoundId = soundPool.load(context, R.raw.akhon_somoy, 1);

        // Part of the day
        expectedLoads = (minute == 15 || minute == 30 || minute == 45) ? 5 : 4;
        loadedCount = 0;
        // Hour 12 PM is noon and is caught by the 12 check. Every hour from 1 to 12 hits a branch,
        // so the no_sound fallbacks are reached only with out-of-range input.
        if (amPm == Calendar.PM) // PM
        {
            if (hour<4)partOfDaySoundId = soundPool.load(context, R.raw.dupur, 1); // দুপুর = PM 01-03
            else if (hour==12)partOfDaySoundId = soundPool.load(context, R.raw.dupur, 1); // দুপুর = PM 12
            else if (hour<6)partOfDaySoundId = soundPool.load(context, R.raw.bikal, 1); // বিকাল = PM 04-05
            else if (hour<8)partOfDaySoundId = soundPool.load(context, R.raw.shondhya, 1); // সন্ধ্যা = PM 06-07
            else if(hour>=8)partOfDaySoundId = soundPool.load(context, R.raw.rat, 1); // রাত PM 08-11
            else partOfDaySoundId = soundPool.load(context, R.raw.no_sound, 1); // nothing

        }
        else //AM
        {
            if (hour<4)partOfDaySoundId = soundPool.load(context, R.raw.rat, 1); // রাত = AM 01-03
            else if (hour<6)partOfDaySoundId = soundPool.load(context, R.raw.voor, 1); // ভোর = AM 04-05
            else if (hour<12)partOfDaySoundId = soundPool.load(context, R.raw.shokal, 1);// সকাল = AM 06-11
            else if (hour==12)partOfDaySoundId = soundPool.load(context, R.raw.rat, 1);//রাত AM 12
            else partOfDaySoundId = soundPool.load(context, R.raw.no_sound, 1); // nothing
        }

        // Hour number
        if (hour == 1)hourNumberSoundId = soundPool.load(context, R.raw.one, 1);// এক
        else if (hour == 2)hourNumberSoundId = soundPool.load(context, R.raw.two, 1);// দুই
        else if (hour == 3)hourNumberSoundId = soundPool.load(context, R.raw.three, 1);// তিন
        else if (hour == 4)hourNumberSoundId = soundPool.load(context, R.raw.four, 1);// চার
        else if (hour == 5)hourNumberSoundId = soundPool.load(context, R.raw.five, 1);// পাঁচ
        else if (hour == 6)hourNumberSoundId = soundPool.load(context, R.raw.six, 1);// ছয়
        else if (hour == 7)hourNumberSoundId = soundPool.load(context, R.raw.seven, 1);// সাত
        else if (hour == 8)hourNumberSoundId = soundPool.load(context, R.raw.eight, 1);// আট
        else if (hour == 9)hourNumberSoundId = soundPool.load(context, R.raw.nine, 1);// নয়
        else if (hour == 10)hourNumberSoundId = soundPool.load(context, R.raw.ten, 1);
        else if (hour == 11)hourNumberSoundId = soundPool.load(context, R.raw.eleven, 1);
        else if (hour == 12)hourNumberSoundId = soundPool.load(context, R.raw.twelve, 1);
        else hourNumberSoundId = soundPool.load(context, R.raw.no_sound, 1); // nothing


        // The quarter clip is always loaded as no_sound first, and at :15/:30/:45 a second clip is
        // loaded on top. Those minutes issue five loads and the on-the-hour case issues four, as
        // expectedLoads counts.
        quarterSoundId = soundPool.load(context, R.raw.no_sound, 1);// nothing
        // Minutes past the hour
        if(minute == 15)
            quarterSoundId = soundPool.load(context, R.raw.fifteen, 1);
        else if (minute == 30)
            quarterSoundId = soundPool.load(context, R.raw.thirty, 1);
        else if (minute == 45)
            quarterSoundId = soundPool.load(context, R.raw.fourtyfive, 1);


    }



    /**
     * Runs once a minute and reschedules itself on handler until running turns false or the
     * interval is 0.
     */
    class ChimeRunnable implements Runnable
    {
        int intervalMinutes;
        ChimeRunnable(int intervalMinutes)
        {
            this.intervalMinutes = intervalMinutes;
        }

        @Override
        public void run()
        {
            if (running)
            {
                readCurrentTime();
                // A new pool is made every minute, even when nothing is loaded. The one before it
                // is released first.
                if (soundPool != null) soundPool.release();
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);


                if (intervalMinutes == 15)
                {
                    if ( minute == 15 || minute == 30 || minute == 45 || minute==0)
                    {
                        // "mode" on means night silence: with the AM flag, hours 12 and 1 through
                        // 6 are skipped, which covers midnight up to 6:59.
                        if (!SettingsStore.loadBoolean(getApplicationContext(),"mode",false))
                        {
                            if (speakingEnabled == 1) loadSounds(TService.this, hour, minute, amPm);
                            announceState = 0;
                        }
                        else
                        {
                            // in this mode stay silent from 12 AM to 6 AM
                            if (amPm == Calendar.PM) // PM
                            {
                                if (speakingEnabled == 1) loadSounds(TService.this, hour, minute, amPm);
                                announceState = 0;
                            }
                            else // AM
                            {
                                if (hour == 12 || hour == 1 || hour == 2 || hour ==3 || hour == 4 || hour == 5 || hour == 6)
                                {
                                    // silent
                                }
                                else {
                                    if (speakingEnabled == 1) loadSounds(TService.this, hour, minute, amPm);
                                    announceState = 0;
                                }
                            }
                        }

                    }
                }
                else if (intervalMinutes == 30)
                {
                    if (minute == 30 || minute==0)
                    {
                        if (!SettingsStore.loadBoolean(getApplicationContext(),"mode",false))
                        {
                            if (speakingEnabled == 1) loadSounds(TService.this, hour, minute, amPm);
                            announceState = 0;
                        }
                        else
                        {
                            // in this mode stay silent from 12 AM to 6 AM
                            if (amPm == Calendar.PM) // PM
                            {
                                if (speakingEnabled == 1) loadSounds(TService.this, hour, minute, amPm);
                                announceState = 0;
                            }
                            else // AM
                            {
                                if (hour == 12 || hour == 1 || hour == 2 || hour ==3 || hour == 4 || hour == 5 || hour == 6)
                                {
                                    // silent
                                }
                                else {
                                    if (speakingEnabled == 1) loadSounds(TService.this, hour, minute, amPm);
                                    announceState = 0;
                                }
                            }
                        }

                    }
                }

                else if (intervalMinutes == 60)
                {
                    if (minute==0)
                    {
                        if (!SettingsStore.loadBoolean(getApplicationContext(),"mode",false))
                        {
                            if (speakingEnabled == 1) loadSounds(TService.this, hour, minute, amPm);
                            announceState = 0;
                        }
                        else
                        {
                            // in this mode stay silent from 12 AM to 6 AM
                            if (amPm == Calendar.PM) // PM
                            {

                                if (speakingEnabled == 1) loadSounds(TService.this, hour, minute, amPm);
                                announceState = 0;
                            }
                            else // AM
                            {
                                if (hour == 12 || hour == 1 || hour == 2 || hour ==3 || hour == 4 || hour == 5 || hour == 6)
                                {
                                    // silent
                                }
                                else {
                                    if (speakingEnabled == 1) loadSounds(TService.this, hour, minute, amPm);
                                    announceState = 0;
                                }
                            }
                        }

                    }
                }



                // Off the alarm
                else if (intervalMinutes == 0)
                {
                    running = false;
                    stopSelf();
                }

                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
                {

                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status)
                    {
                        // The listener fires once per sample. It runs on the thread that built the
                        // SoundPool, or on the main looper when that thread has none.
                        loadedCount++;

                        if (expectedLoads == loadedCount)   // once the expected number of sounds has loaded, play them
                        {

                            // Get the AudioManager

                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                            // The music volume is raised to maximum for the announcement and
                            // restored to its previous level after a 2 s tail.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                            speakTime();
                            pause(8);
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                            soundPool.release();
                            // This sleep of 220 × 250 ms = 55 s blocks whichever thread delivered
                            // the callback.
                            pause(220);
                        }
                    }
                });
                // The next tick is set for the start of the next minute, so ticks do not drift.
                handler.postDelayed(this,  (60 - second) * 1000);

            }
            else       // The alarm has been switched off
            {
                // Reached when onDestroy or interval 0 has cleared running. stopSelf is also
                // called on later ticks.
                stopSelf();
            }
        }
    }

    void startAnnouncement(int intervalMinutes)
    {
        handler.removeCallbacksAndMessages(null);
        handler.post(new ChimeRunnable(intervalMinutes));
    }

    @Override
    public void onDestroy()
    {
        running = false;
        handler.getLooper().quit();
        wakeLock.release();
        super.onDestroy();
    }

}
