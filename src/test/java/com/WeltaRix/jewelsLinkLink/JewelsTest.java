/*
 * Runs the jewels activity under Robolectric and checks how it answers game messages, keys, focus
 * and lifecycle changes. Each test starts from launch(), which builds and resumes a fresh
 * activity. Helpers then feed messages through onEvent and idle the main looper, so work that was
 * posted finishes before any assertion. Results are read from what Android records: toasts, alert
 * dialogs, started intents, the banner's place in the view tree, and log lines under the tags
 * Unity and message. Tests that span two launches destroy the activity and call launch() again,
 * and the files and SharedPreferences written earlier are still there for the new activity.
 */
package com.WeltaRix.jewelsLinkLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JewelsTest {

    /**
     * Kept so tests can pause, resume and destroy the activity; launch() replaces it with a new
     * controller.
     */
    private ActivityController<jewels> app;
    private jewels activity;

    @Before
    public void launch() {
        // Takes the activity through create, start and resume and makes it visible, so views such
        // as the banner are attached before any check.
        app = Robolectric.buildActivity(jewels.class).setup();
        activity = app.get();
        // Runs work posted during start-up, such as AdRequest's answer to a load, so tests see the
        // state after those answers.
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper; a delayed task waits until the looper's
        // clock reaches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void event(String message, String data) {
        // Every message is followed by idle(), so any toast, view change or log line it causes
        // exists before the test checks.
        activity.onEvent(message, data);
        idle();
    }

    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        // Only the message texts are kept, in logging order; the log is not cleared between calls,
        // so a later call still sees earlier lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    private Intent started() {
        // Takes the next recorded started intent off the queue, so successive calls return
        // successive intents and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private View banner() {
        // The banner is the first child of whichever container is in use: the bottom one while it
        // is VISIBLE, otherwise the top one.
        return activity.findViewById(R.id.butttonadlayout).getVisibility() == View.VISIBLE
                ? ((ViewGroup) activity.findViewById(R.id.butttonadlayout)).getChildAt(0)
                : ((ViewGroup) activity.findViewById(R.id.topadlayout)).getChildAt(0);
    }

    /** The sign-in timer fires, the app asks for the sign-in screen, and the player signs in. */
    private void signIn(String name) throws InterruptedException {
        // Lets real time pass so the sign-in timer can fire; idle() then runs anything due on the
        // main thread, after which the sign-in intent must be the next one started.
        Thread.sleep(1500);
        idle();
        Intent screen = started();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", screen.getAction());
        // The result arrives while the activity is paused and is followed by a resume, as when the
        // sign-in screen has covered it; the "account" extra names the player, and GoogleSignIn
        // stores that name for later silent sign-ins.
        app.pause();
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("account", name));
        app.resume();
        idle();
    }

    private void resume() {
        // A pause and resume round trip, used where a test expects work that jewels does on
        // resume, as in aScoreFromBeforeSignInGoesWithTheNextSubmit.
        app.pause().resume();
        idle();
    }

    private void offline() {
        // With no active network, AdRequest answers every load made after this with
        // ERROR_CODE_NETWORK_ERROR.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private File saveFile(String kind) {
        // The file name is the MD5 of the trimmed developer_id, then "jewels", then the kind; for
        // example, kind "Star" hashes developer_id + "jewelsStar".
        return new File(activity.getFilesDir(), MD5.getMD5(activity.getString(R.string.developer_id).trim() + "jewels" + kind));
    }

    @Test
    public void launchShowsTheGameAndTheBannerAndCountsTheLaunch() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(((ViewGroup) activity.findViewById(R.id.gamelayout)).getChildAt(0) instanceof UnityPlayer);
        View banner = ((ViewGroup) activity.findViewById(R.id.butttonadlayout)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertTrue(banner.isShown());
        assertTrue(activity.mInterstitialLoad);
        // A fresh app has no stored count, so the launch just made counts as 1.
        assertEquals(1, activity.readLogTime());
    }

    @Test
    public void theUnityPlayerGetsLifecycleInputAndFocus() {
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        app.windowFocusChanged(false);
        assertFalse(banner().isShown());
        app.windowFocusChanged(true);
        assertTrue(banner().isShown());
        // After HideAds, regaining focus must not bring the banner back, so the hidden state
        // outlasts a change of focus.
        event("HideAds", "");
        app.windowFocusChanged(false).windowFocusChanged(true);
        assertFalse(banner().isShown());
        app.pause().stop().destroy();
        List<String> unity = log("Unity");
        int injected = 0;
        for (String line : unity) if (line.startsWith("injectEvent") || line.startsWith("configurationChanged")) injected++;
        // One configuration change plus one touch, one generic motion and one key event make the
        // four lines that begin with injectEvent or configurationChanged.
        assertEquals(4, injected);
        assertTrue(unity.contains("resume"));
        assertTrue(unity.contains("windowFocusChanged false"));
        assertTrue(unity.contains("pause"));
        assertTrue(unity.contains("quit"));
    }

    @Test
    public void backShowsTheQuitDialogAtOnceOnTheFirstLaunchAndMenuIsDropped() {
        // The menu key is reported as not handled and must not open the quit dialog.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back is sent as a down and up pair through dispatchKeyEvent, as a device delivers it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // On the first launch the dialog comes at once, with no onAdOpened line logged before it.
        assertFalse(log("message").contains("onAdOpened()"));

        // The positive button opens showAll_url and closes the dialog, the negative button only
        // closes it, and the neutral button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(jewels.showAll_url, started().getDataString());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSignedInPlayerIsSignedInSilentlyOnTheNextLaunchAndGetsTheStoredBestScore() throws InterruptedException {
        // Signing in stores Ann; after a destroy and a new launch, silentSignIn finds her, so no
        // sign-in screen is started and the best score of 500 from the earlier run is sent to the
        // game.
        signIn("Ann");
        event("SubmitScoreAuto", "500");
        app.pause().stop().destroy();
        launch();
        // The same wait as in signIn, so the new launch's sign-in timer has fired before started()
        // is checked.
        Thread.sleep(1500);
        idle();
        assertNull(started());
        assertTrue(log("Unity").contains("AndroidManager.LeaderBoardScoreCallback(500)"));
    }

    @Test
    public void aScoreFromBeforeSignInGoesWithTheNextSubmit() throws InterruptedException {
        // 700 is submitted while signed out, then a lower 100 after sign-in; by the next resume
        // the game is told 700, the score held from before sign-in.
        event("SubmitScore", "700");
        signIn("Ann");
        event("SubmitScore", "100");
        resume();
        assertTrue(log("Unity").contains("AndroidManager.LeaderBoardScoreCallback(700)"));
    }

    @Test
    public void showLeaderBoardWaitsForSignInThenOpensTheLeaderboard() throws InterruptedException {
        // Before sign-in, a leaderboard request only shows the wait1_msg toast; after sign-in it
        // starts the leaderboard screen for leaderboard_easy.
        event("ShowLeaderBoard", "");
        assertEquals(activity.getString(R.string.wait1_msg), ShadowToast.getTextOfLatestToast());
        signIn("Ann");
        event("ShowLeaderBoard", "");
        Intent screen = started();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", screen.getAction());
        assertEquals(activity.getString(R.string.leaderboard_easy), screen.getStringExtra("leaderboardId"));
    }

    @Test
    public void tostMessageShowsItsTextAndNothingForAnEmptyText() {
        event("TostMessage", "Well done");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
        // An empty text shows nothing, so the toast count stays at the 1 from "Well done".
        event("TostMessage", "");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pagesOpenTheirLinksAndNoSocialPagesInChina() {
        // Each page message must start exactly one intent, because started() takes the intents off
        // in order.
        event("MoreGame", "");
        assertEquals("https://play.google.com/store/search?q=pub:" + activity.getString(R.string.developer_id), started().getDataString());
        event("FeedBack", "");
        assertEquals(jewels.FeedBack_url, started().getDataString());
        event("FaceBook", "");
        assertEquals(jewels.Facebook_url, started().getDataString());
        event("Twitter", "");
        assertEquals(jewels.twitter_url, started().getDataString());
        event("OpenGooglePlay", "com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", started().getDataString());

        // The default locale is shared by the whole JVM, so it is restored in finally, and later
        // tests keep their locale even when an assertion fails.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            event("FaceBook", "");
            event("Twitter", "");
            // With the China locale neither FaceBook nor Twitter starts anything, so the queue of
            // started intents is empty.
            assertNull(started());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shareSendsTheGameNameAndStoreLink() {
        event("Share", "");
        // Share starts a chooser; the SEND intent inside it carries "Game #", the ad_name string,
        // "#" and this package's store link.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Game #" + activity.getString(R.string.ad_name) + "#https://play.google.com/store/apps/details?id="
                + activity.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anInterstitialShowsOnceThenTheGateIsClosed() {
        event("Interstitial", "");
        event("Interstitial", "");
        int opened = 0;
        // Counts the lines instead of using contains, because a second onAdOpened line is exactly
        // what must not happen.
        for (String line : log("message")) if (line.equals("onAdOpened()")) opened++;
        assertEquals(1, opened);
        assertTrue(log("message").contains("onAdClosed()"));
    }

    @Test
    public void bannerHidesShowsAndMoves() {
        event("HideAds", "");
        // HideAds makes the banner INVISIBLE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, banner().getVisibility());
        event("ShowAds", "");
        assertTrue(banner().isShown());
        // Position 1 moves the banner into topadlayout and position 2 moves it back into
        // butttonadlayout; it stays shown after each move, and banner() follows it by checking
        // which container is visible.
        event("showAdPostion", "1");
        assertEquals(activity.findViewById(R.id.topadlayout), banner().getParent());
        assertTrue(banner().isShown());
        event("showAdPostion", "2");
        assertEquals(activity.findViewById(R.id.butttonadlayout), banner().getParent());
        assertTrue(banner().isShown());
    }

    @Test
    public void saveDataIsWrittenEncodedAndAnEmptyTextSavesNothing() throws Exception {
        // An empty text must not create the file at all.
        event("SaveStarString", "");
        assertFalse(saveFile("Star").exists());
        event("SaveStarString", "3|2|1");
        event("SaveScoreString", "120|80");
        // The file holds jiaMi of the text with KeyStr, stored as UTF-8, so it can be compared
        // with a fresh encoding of the same text.
        assertEquals(activity.jiaMi("3|2|1", jewels.KeyStr), new String(Files.readAllBytes(saveFile("Star").toPath()), StandardCharsets.UTF_8));
        assertEquals(activity.jiaMi("120|80", jewels.KeyStr), new String(Files.readAllBytes(saveFile("Score").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void savedDataIsSentToTheGameOnTheNextLaunchWhenItHoldsABar() {
        event("SaveStarString", "3|2|1");
        event("SaveScoreString", "120|80");
        app.pause().stop().destroy();
        launch();
        // The data saved by the destroyed activity is read back from the files by the new one.
        event("RequestGameData", "");
        assertTrue(log("Unity").contains("AndroidManager.LoadStarDataCallBack(3|2|1)"));
        assertTrue(log("Unity").contains("AndroidManager.LoadScoreDataCallBack(120|80)"));
        // Star data "3" holds no bar while the score "120|80" still does, so only one of the two
        // is sent and the cleared log gets a single Unity line.
        event("SaveStarString", "3");
        // Clearing first makes size() count only the lines from the request below.
        ShadowLog.clear();
        event("RequestGameData", "");
        assertEquals(1, log("Unity").size());
    }

    @Test
    public void verifyPackageIdSendsThePackageName() {
        event("VerifyPackageId", "");
        assertTrue(log("Unity").contains("AndroidManager.LoadVerifyInfo(com.WeltaRix.jewelsLinkLink)"));
    }

    @Test
    public void offlineAdLoadsLogANetworkErrorAndAClosedInterstitialLoadsAgain() {
        offline();
        event("Interstitial", "");
        // The ad loaded at launch came while online; showing it opens and closes it, and the load
        // that follows the close runs offline, so the last message line is the network error.
        assertEquals("onAdFailedToLoad=Network Error", log("message").get(log("message").size() - 1));
    }

    @Test
    public void adEventListenerLogsEachErrorCodeAndEachEvent() {
        AdEventListener listener = new AdEventListener(activity);
        // Cleared after construction so only the calls below are compared.
        ShadowLog.clear();
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        // 9 is none of the four known codes and logs an empty text after the equals sign;
        // onAdLoaded logs nothing, which is why the expected list has no line for it.
        listener.onAdFailedToLoad(9);
        listener.onAdLoaded();
        listener.onAdOpened();
        listener.onAdClosed();
        listener.onAdLeftApplication();
        List<String> expected = new ArrayList<>();
        for (String line : new String[] {"onAdFailedToLoad=Internal error", "onAdFailedToLoad=Invalid request",
                "onAdFailedToLoad=Network Error", "onAdFailedToLoad=No fill", "onAdFailedToLoad=", "onAdOpened()",
                "onAdClosed()", "onAdLeftApplication()"}) expected.add(line);
        assertEquals(expected, log("message"));
    }

    @Test
    public void jiaMiAndJieMiRoundTripAndWrapAndAnEmptyKeyKeepsTheText() {
        // Encoding and then decoding with KeyStr gives the text back, bars and semicolons
        // included.
        assertEquals("3|2|1;10|20", activity.jieMi(activity.jiaMi("3|2|1;10|20", jewels.KeyStr), jewels.KeyStr));
        String high = "\uFFF0";
        // A char as high as 0xFFF0 encodes to a smaller char, so the value wraps within 16 bits
        // instead of leaving the char range, and decoding undoes the wrap.
        assertTrue(activity.jiaMi(high, "Y").charAt(0) < 0xFFF0);
        assertEquals(high, activity.jieMi(activity.jiaMi(high, "Y"), "Y"));
        // An empty key leaves the text unchanged in both directions.
        assertEquals("abc", activity.jiaMi("abc", ""));
        assertEquals("abc", activity.jieMi("abc", ""));
    }

    @Test
    public void onlyDigitsCountAsALaunchCount() {
        assertTrue(jewels.isNumeric("12"));
        // A sign or an empty string is not a count; only digits pass.
        assertFalse(jewels.isNumeric("-1"));
        assertFalse(jewels.isNumeric(""));
        // A stored count of "2x" fails isNumeric and reads as 0, and saveLogTime then stores 1.
        activity.getSharedPreferences("logTime", Context.MODE_PRIVATE).edit().putString("Times", "2x").commit();
        assertEquals(0, activity.readLogTime());
        activity.saveLogTime();
        assertEquals(1, activity.readLogTime());
    }
}
