package com.vellalor.app.ghori;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric: opens MainActivity and prints what its screen shows.
 * Run alone with `mvn -q test -Dtest=MainActivityStart`; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart {

    @Test
    public void start() {
        Activity screen = Robolectric.setupActivity(MainActivity.class);
        System.out.println("== " + screen.getTitle());
        // android.R.id.content holds the layout that setContentView put in.
        print(screen.findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth first. CompoundButton is tested before TextView because it is a
     * TextView; the other order would print it without its check mark.
     */
    private static void print(View view) {
        if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
