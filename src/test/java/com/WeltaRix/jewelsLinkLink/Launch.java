/*
 * Drives one jewels activity from a script and prints its visible effects for a person to read.
 * play() hands each trimmed, non-blank line to step(). step() treats the first word as a command;
 * any other word is passed to onEvent as a game message, with the rest of the line as its data.
 * report() then idles the main looper and compares what is on screen with what the fields
 * remember, so each change is printed once. The fields also carry the sign-in intent that a signin
 * step answers and the dialog whose buttons a button step may press.
 */
package com.WeltaRix.jewelsLinkLink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: runs the app as the device does (TApplication, then jewels) and plays the game's
 * part from the file named by -Dplay, a step a line (see README). After each step it prints what
 * the player would see that is new. It asserts nothing.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class Launch {

    private ActivityController<jewels> app;
    /**
     * How many toasts have already been printed; only a higher shown count prints the latest one.
     */
    private int toasts;
    /**
     * The dialog last reported as showing, or null; a button step clicks only in this dialog.
     */
    private AlertDialog dialog;
    /**
     * The last printed banner line; it starts empty so the first report always prints one.
     */
    private String banner = "";
    /**
     * The last intent started with a request code, which a signin step answers once and then
     * clears.
     */
    private Intent asked;

    @Test
    public void play() throws Exception {
        // Log lines from the app and its Unity player go to standard output, mixed in order with
        // the report lines.
        ShadowLog.stream = System.out;
        app = Robolectric.buildActivity(jewels.class).setup();
        report("launch");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            if (line.trim().isEmpty()) continue;
            step(line.trim());
            report(line.trim());
        }
    }

    private void step(String line) throws Exception {
        // Splits at the first space only: "SubmitScore 500" gives the word "SubmitScore" and the
        // data "500", and a line with no space gives empty data.
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        jewels activity = app.get();
        switch (words[0]) {
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "button":
                // Matches buttons by their label, not their position, and does nothing when no
                // dialog is showing.
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = dialog == null || !dialog.isShowing() ? null : dialog.getButton(which);
                    if (button != null && button.getText().toString().equals(rest)) button.performClick();
                }
                break;
            case "signin":
                // Focus loss and pause come before the result and resume after it, as when the
                // sign-in screen covers the game; with no pending intent this is just a round
                // trip.
                app.windowFocusChanged(false).pause();
                if (asked != null) shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("account", rest));
                asked = null;
                app.resume().windowFocusChanged(true);
                break;
            case "resume":
                // A full stop and restart, as when the app goes to the background and returns.
                app.windowFocusChanged(false).pause().stop();
                app.restart().resume().windowFocusChanged(true);
                break;
            case "restart":
                // The new activity shares the app's files and preferences, and the remembered
                // dialog and banner are reset so the next report prints the new ones.
                app.pause().stop().destroy();
                app = Robolectric.buildActivity(jewels.class).setup();
                dialog = null;
                banner = "";
                break;
            case "offline":
                ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(connectivity).setActiveNetworkInfo(null);
                break;
            case "wait":
                // Seconds become milliseconds, for example 1.5 gives 1500. Real time passes for
                // timers, and the looper clock moves by the same amount so delayed main-thread
                // posts come due.
                long millis = (long) (Double.parseDouble(rest) * 1000);
                Thread.sleep(millis);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                break;
            default:
                // Any word that is not a command goes to jewels as a message from the game.
                activity.onEvent(words[0], rest);
        }
    }

    private void report(String step) {
        // Idling first lets the step's posted work finish before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step);
        jewels activity = app.get();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowActivity.IntentForResult started;
        // Drains every started intent, whether or not it was started for a result.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // startActivity records a request code of -1, so only a screen asked for with a
            // result, such as sign-in, is kept for a later signin step.
            if (started.requestCode >= 0) asked = intent;
            // A chooser is unwrapped so the printed line shows the SEND intent inside it.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("screen: " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData())
                    + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // A newly showing dialog is printed once with its three buttons; otherwise, once the
        // remembered dialog stops showing, "dialog closed" is printed and it is forgotten.
        if (latest != dialog && latest != null && latest.isShowing()) {
            dialog = latest;
            System.out.println("dialog: " + shadowOf(latest).getTitle() + ": " + shadowOf(latest).getMessage() + " ["
                    + latest.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + ", " + latest.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + ", " + latest.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        } else if (dialog != null && !dialog.isShowing()) {
            System.out.println("dialog closed");
            dialog = null;
        }
        String now = "no banner";
        // Looks for the AdView in both containers; isShown also checks the parents, so a hidden
        // container makes the banner print as hidden.
        for (int id : new int[] {R.id.topadlayout, R.id.butttonadlayout}) {
            ViewGroup container = activity.findViewById(id);
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof AdView) {
                    now = "banner " + (id == R.id.topadlayout ? "at the top" : "at the bottom") + ", " + (child.isShown() ? "shown" : "hidden");
                }
            }
        }
        // Prints only when the banner's place or visibility changed since the last report.
        if (!now.equals(banner)) System.out.println(now);
        banner = now;
        if (activity.isFinishing()) System.out.println("finished");
    }
}
