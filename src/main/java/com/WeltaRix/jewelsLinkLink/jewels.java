/*
 * Hosts a Unity game view in a portrait activity and links the game to Android services: banner
 * and interstitial ads, Play Games sign-in with one leaderboard, store and social links, and star
 * and score strings saved to local files. Requests from the game arrive through onEvent, which
 * mostly packs them into Messages numbered by kind and posts them to myHandler, so the work runs
 * on the handler's thread. Results go back to the game by UnitySendMessage to the "AndroidManager"
 * object. onCreate must set enableLeaderBoard and googleserviceFlag before
 * delayCheckGoogleService, whose timer posts message 1 to build the sign-in client. A launch
 * counter in shared preferences gates the exit interstitial, and adTimer re-enables interstitials
 * after a growing number of unpaused ticks.
 */
package com.WeltaRix.jewelsLinkLink;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class jewels extends AppCompatActivity {

    public static String amazonStorePath = "http://www.amazon.com/gp/mas/dl/android";

    public static String googleStorePath = "https://play.google.com/store";

    /**
     * Selects which store initPath builds links for: only "Amazon" picks the Amazon paths, and any
     * other value picks the Google Play ones.
     */
    public static String ChannelName = "GooglePlay";

    /**
     * Both start empty and are filled by initPath in onCreate, so ShowMore and shareHandle read
     * the built links only after onCreate has run.
     */
    public static String showAll_url = "";
    public static String detail_url = "";
    public static String Facebook_url = "http://www.facebook.com/examplestudio";
    public static String FeedBack_url = "http://www.studio.example/contact.html";
    public static String twitter_url = "https://twitter.com/examplestudio";

    /**
     * jiaMi uses this key to encode the saved star and score strings, and ReadGameData passes the
     * same key to jieMi.
     */
    public static String KeyStr = "YOUR_KEY_HERE";

    /**
     * Set in onCreate and used as the Activity for the sign-in and leaderboard clients and for
     * scoping their listeners, so those calls need onCreate to have run first.
     */
    private static jewels instance;

    private boolean isDebug = true;
    private static String TAG = "PipeConnect";
    private UnityPlayer mUnityPlayer;
    private Context mcontext;

    /**
     * googleserviceFlag is true only when an app id is configured and Play services report
     * SUCCESS. Messages 2, 3 and 14 check it before touching the leaderboard.
     */
    private boolean googleserviceFlag = false;
    private boolean enableLeaderBoard = false;
    private boolean loadScoreSuccess = false;
    /**
     * Holds the best score known this session. It stays -1 until a score is submitted or loaded,
     * and pushAccomplishments sends nothing while it is negative.
     */
    private final AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * timer drives the one-time sign-in setup through message 1, and adTimer runs the interstitial
     * cooldown from construction until onDestroy.
     */
    private final Timer timer = new Timer();
    private final Timer adTimer = new Timer();
    private TimerTask task;
    private LinearLayout gameLayout;
    private LinearLayout topAdLayout;
    private LinearLayout bottomAdLayout;

    /**
     * onActivityResult checks RC_SIGN_IN. The leaderboard screen is started with RC_UNUSED, and
     * its result falls through the switch and is ignored.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_UNUSED = 5001;

    private LeaderboardsClient mLeaderboardsClient;

    /**
     * randNum runs from 1 to 100 and is compared with <, so 29 of the 100 values pass. For
     * example, 29 passes and 30 fails.
     */
    private static final int exitAdChance = 30; //显示退出插屏广告的概率

    /**
     * volatile because the adTimer thread reads it. It starts true, so no cooldown ticks are
     * counted until the first onResume.
     */
    private volatile boolean GamePaused = true;

    private boolean exitAdTried = false; //退出广告标志

    private boolean adCanShow = true; //广告显示标志

    private boolean showExit = false; //是否点击返回键 退出的广告

    boolean mInterstitialLoad = false;

    /**
     * A value of 1 means the top container, and any other value means the bottom one.
     * CreateAdsView sets it to 2 once a banner exists.
     */
    private int ad_position = 1;

    /**
     * Cooldown state shared with the adTimer task under the activity's lock. After a show,
     * InterWaitNum restarts at 0, and the next show is allowed once it passes InterWaitSpeed*20.
     * At speed 1 that takes 21 unpaused ticks of 2 s, about 42 s. The speed then rises to 2, so
     * the next wait is 41 ticks.
     */
    private boolean canShowInterstitial = true;
    private int InterWaitNum = 0;
    private int InterWaitSpeed = 1;

    /**
     * Builds the store links from the package name. The Google branch also uses the developer_id
     * string resource to list all of the publisher's apps.
     */
    private void initPath(){
        if(ChannelName.equals("Amazon")){
            showAll_url = amazonStorePath+"?p="+getPackageName()+"&showAll=1";

            detail_url = amazonStorePath+"?p="+getPackageName();
        }else{
            showAll_url = googleStorePath+"/search?q=pub:"+getString(R.string.developer_id);

            detail_url = googleStorePath+"/apps/details?id="+getPackageName();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks the activity to portrait, so onConfigurationChanged only forwards other kinds of
        // changes to Unity.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mcontext = this;
        instance = this;
        initPath();
        // Stores the screen size in pixels in TApplication's static fields for other code to read.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        TApplication.stageWidth = metrics.widthPixels;
        TApplication.stageHeight = metrics.heightPixels;

        // The ad containers are looked up from this layout, so CreateAdsView must run after
        // setContentView.
        setContentView(R.layout.mainlayout);
        gameLayout = findViewById(R.id.gamelayout);
        topAdLayout = findViewById(R.id.topadlayout);
        bottomAdLayout = findViewById(R.id.butttonadlayout);
        // The Unity view is added to gamelayout, so it shares the screen with the two ad
        // containers found above.
        mUnityPlayer = new UnityPlayer(this);
        // Goes fullscreen when Unity's settings ask for it, and the default is true when the
        // setting is missing.
        if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View unityPlayerView = mUnityPlayer.getView();
        gameLayout.addView(unityPlayerView);
        mUnityPlayer.requestFocus();

        // Order matters here. CheckGoogleAppId sets enableLeaderBoard, and
        // checkGoogleServiceAvailability reads it to set googleserviceFlag. delayCheckGoogleService
        // needs both flags.
        CheckGoogleAppId();

        // Builds the banner, or does nothing when the ad unit id resource is "empty".
        CreateAdsView();

        // Builds the interstitial and starts loading it, so it may be ready by the time the game
        // asks for it.
        CreateInterstitialAd();

        // This counts the current launch before anything reads the count. showExitWindows needs
        // a count of at least 2.
        saveLogTime();

        checkGoogleServiceAvailability();

        delayCheckGoogleService();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banner and Unity are resumed together, matching the pauses in onPause.
        if(adsView!=null)adsView.resume();
        if (mUnityPlayer != null){
            mUnityPlayer.resume();
        }

        // Lets adTimer start counting ticks toward the next interstitial.
        GamePaused = false;


        // mGoogleSignInClient is set only by message 1, about a second after onCreate, so the
        // first resume returns early, and message 1 signs in silently a player who is already
        // signed in. Later resumes, including the one after the sign-in screen, sign in silently
        // and attach the leaderboard client.
        signInSilently();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null){
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }

        // Gaining focus shows the banner only if the game has not hidden it with a HideAds
        // message. Losing focus always hides it.
        if (hasFocus){
            if (adCanShow)ShowAds();
        }else HideAds();
    }

    @Override protected void onDestroy ()
    {
        super.onDestroy();
        // Stops the cooldown thread started in the constructor.
        adTimer.cancel();

        if(adsView!=null)adsView.destroy();

        RemoveAds();

        if (mUnityPlayer != null){
            mUnityPlayer.quit();
        }

        GamePaused = true;
    }

    @Override protected void onPause()
    {
        super.onPause();

        if(adsView!=null)adsView.pause();
        if (mUnityPlayer != null){
            mUnityPlayer.pause();
        }

        GamePaused = true;
        // When finishing, the banner is destroyed here. RemoveAds then nulls adsView, so the later
        // destroy call in onDestroy is skipped.
        if (isFinishing()){
            if (adsView!=null){
                adsView.destroy();
                RemoveAds();
            }
        }

    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE key events go straight to Unity. The others go through the normal
        // dispatch to onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {   if (mUnityPlayer != null)return mUnityPlayer.onKeyUp(keyCode, event);
        return false;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back never reaches Unity. It always starts the exit flow, which ends in an interstitial
        // or the quit dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showExitWindows();
            return false;

        }
        // The menu key is swallowed and never forwarded to Unity.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            return false;

        }

        if (mUnityPlayer != null)
            return mUnityPlayer.onKeyDown(keyCode, event);
        return false;
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return false;
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        return false;
    }

    /**
     * The exit interstitial is tried at most once per activity instance, only from the second
     * launch on (readLogTime of at least 2), and only when the random draw passes and an ad is
     * loaded. In every other case the quit dialog shows at once.
     */
    void showExitWindows() {
        if(!exitAdTried&&readLogTime()>=2){
            exitAdTried = true;
            // Math.random()*100 lies in [0,100), so the cast gives 0 to 99, and adding 1 gives 1
            // to 100.
            int randNum = (int)(Math.random()*100)+1;
            if(randNum<exitAdChance){
                if (mInterstitial != null && mInterstitial.isLoaded()) {
                    // When the ad closes, onAdClosed sees showExit and posts message 22, which
                    // calls this method again. exitAdTried is already set by then, so the quit
                    // dialog follows.
                    showExit = true;
                    mInterstitial.show();

                    return;
                }
            }
        }

        NormalExit();
    }

    /**
     * Confirm finishes the activity, More opens the publisher listing and leaves the dialog's
     * outcome to the user, and Cancel only dismisses the dialog.
     */
    void NormalExit() {

        Drawable icon = getResources().getDrawable(R.drawable.ic_launcher);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(icon)
                .setTitle(getString(R.string.app_name))
                .setMessage("Are you sure Quit Program?")
                .setNeutralButton("Confirm", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("More", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShowMore();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.show();

    }

    /**
     * Opens the link built by initPath in any app that handles ACTION_VIEW. startActivity throws
     * if no app can handle it.
     */
    void showMoreNor(){

        Uri uri = Uri.parse(showAll_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }

    void ShowMore(){
        showMoreNor();
    }

    void FeedBack() {

        Uri uri = Uri.parse(FeedBack_url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);

    }

    /**
     * Skipped when the default locale's country is CN, so nothing is opened there.
     */
    void faceBookHandle() {
        if(localUnpublished())return;
        Uri uri = Uri.parse(Facebook_url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);

    }

    void twitterHandle() {
        if(localUnpublished())return;
        Uri uri = Uri.parse(twitter_url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);

    }

    /**
     * The shared text joins the ad_name string, wrapped in # marks, with detail_url. The chooser
     * is titled with the activity's title.
     */
    void shareHandle() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBody = "Game #"+getString(R.string.ad_name)+"#";
        shareBody += detail_url;
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share - "+getString(R.string.ad_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent, this.getTitle()));

    }

    /**
     * Entry point for requests from the game. Most are posted to myHandler with a message number
     * and an optional Bundle. VerifyPackageId is answered directly on the caller's thread, and
     * unknown names are ignored.
     */
    protected void onEvent(String message, String data) {

        if(isDebug)
            Log.w(TAG,"unity==="+message+"=="+data);

        if(message.equals("SubmitScore")){  //提交分数

            // Integer.parseInt throws NumberFormatException on any data that is not an integer,
            // and the exception escapes this method.
            int score = Integer.parseInt(data);
            Message msg = new Message();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putInt("Score",score);
            msg.setData(bundle);
            myHandler.sendMessage(msg);

        }else if(message.equals("ShowLeaderBoard")){  //显示排行榜
            Message msg = new Message();
            msg.what = 3;
            myHandler.sendMessage(msg);
        }else if(message.equals("TostMessage")){
            Message msg = new Message();
            msg.what = 4;
            Bundle bundle = new Bundle();
            bundle.putString("Message", data);
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }else if(message.equals("MoreGame")){
            Message msg = new Message();
            msg.what = 5;
            myHandler.sendMessage(msg);
        }else if(message.equals("FeedBack")){
            Message msg = new Message();
            msg.what = 6;
            myHandler.sendMessage(msg);
        }else if(message.equals("FaceBook")){
            Message msg = new Message();
            msg.what = 7;
            myHandler.sendMessage(msg);
        }else if(message.equals("Twitter")){
            Message msg = new Message();
            msg.what = 8;
            myHandler.sendMessage(msg);
        }else if(message.equals("Share")){
            Message msg = new Message();
            msg.what = 9;
            myHandler.sendMessage(msg);
        }else if(message.equals("Interstitial")){
            if (readLogTime()<0)return;
            Message msg = new Message();
            msg.what = 10;
            myHandler.sendMessage(msg);
        }else if(message.equals("HideAds")){
            Message msg = new Message();
            msg.what = 11;
            myHandler.sendMessage(msg);
        }else if(message.equals("ShowAds")){
            Message msg = new Message();
            msg.what = 12;
            myHandler.sendMessage(msg);
        }else if(message.equals("showAdPostion")){ //显示广告位置

            // parseInt here fails the same way as for SubmitScore. Position 1 means the top
            // container and any other number the bottom one.
            int position = Integer.parseInt(data);
            Message msg = new Message();
            msg.what = 13;
            Bundle bundle = new Bundle();
            bundle.putInt("position",position);
            msg.setData(bundle);
            myHandler.sendMessage(msg);

        }else if(message.equals("SubmitScoreAuto")){ //提交分数

            int score = Integer.parseInt(data);
            Message msg = new Message();
            msg.what = 14;
            Bundle bundle = new Bundle();
            bundle.putInt("Score",score);
            msg.setData(bundle);
            myHandler.sendMessage(msg);

        }else if(message.equals("SaveStarString")){  //保存星级

            Message msg = new Message();
            msg.what = 15;
            Bundle bundle = new Bundle();
            bundle.putString("StarString", data);
            msg.setData(bundle);
            myHandler.sendMessage(msg);

        }else if(message.equals("SaveScoreString")){  //保存分数

            Message msg = new Message();
            msg.what = 18;
            Bundle bundle = new Bundle();
            bundle.putString("ScoreString", data);
            msg.setData(bundle);
            myHandler.sendMessage(msg);

        }else if(message.equals("RequestGameData")){  //请求游戏存储数据

            Message msg = new Message();
            msg.what = 20;
            myHandler.sendMessage(msg);

        }else if(message.equals("MyInterstitial")){

            Message msg = new Message();
            msg.what = 23;
            myHandler.sendMessage(msg);

        }else if(message.equals("VerifyPackageId")){ //验证包名

            SendPackInfo();

        }else if(message.equals("OpenGooglePlay")){ //打开其他的游戏

            Message msg = new Message();
            msg.what = 24;
            Bundle bundle = new Bundle();
            bundle.putString("PackID", data);
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Every UI
     * and service call posted from onEvent and the timers runs there.
     */
    Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The timer is cancelled on the first tick, so the sign-in setup runs once even
                // though the task was scheduled to repeat every 1.5 s.
                case 1:
                    timer.cancel();
                    createGoogleServiceHandle();
                    break;
                case 2: //submitscore

                    // Without Play services the score is dropped. It is not kept in the outbox for
                    // later.
                    if (googleserviceFlag){
                        int score = msg.getData().getInt("Score");
                        SubmitScore(score);
                    }

                    break;
                // Only the easy leaderboard id is used. Without services the player sees the
                // account_noexist toast instead.
                case 3: //显示排行榜   easy
                    if (googleserviceFlag){
                        showLeaderboard(getString(R.string.leaderboard_easy));
                    }else{
                        ShowToastMessage(getString(R.string.account_noexist));
                    }
                    break;
                case 4: //显示信息

                    ShowToastMessage(msg.getData().getString("Message"));

                    break;
                case 5: //显示更多游戏

                    ShowMore();

                    break;
                case 6: //feedback

                    FeedBack();

                    break;
                case 7: //Facebook

                    faceBookHandle();
                    break;
                case 8: //twitter

                    twitterHandle();
                    break;
                case 9: //share
                    shareHandle();
                    break;
                case 10://Interstitial

                    showInterstitial();

                    break;
                case 11: //HideAds

                    // adCanShow also stops onAdLoaded and window focus from showing the banner
                    // again until ShowAds or showAdPosition runs.
                    adCanShow = false;

                    HideAds();

                    break;
                case 12: //showAds

                    adCanShow = true;

                    ShowAds();

                    break;
                case 13:  //显示广告位置

                    int position = msg.getData().getInt("position");
                    showAdPosition(position);
                    break;
                // Same handling as case 2.
                case 14:

                    if (googleserviceFlag){
                        int score = msg.getData().getInt("Score");
                        SubmitScore(score);
                    }

                    break;
                case 15: //存储星级数据

                    SaveStarStringHandle(msg.getData().getString("StarString"));
                    break;
                case 18: //存储分数数据

                    SaveScoreStringHandle(msg.getData().getString("ScoreString"));

                    break;
                case 20: //读取存储数据

                    ReadGameData();

                    break;
                // Posted by the interstitial's onAdClosed after an exit ad. By then exitAdTried is
                // set, so showExitWindows goes straight to the quit dialog.
                case 22:
                    showExitWindows();
                    break;
                case 24:
                    String packId = msg.getData().getString("PackID");
                    OpenGooglePlay(packId);
                    break;
                case 25:
                    String userInfo = msg.getData().getString("UserInfo");
                    ShowToastMessage(userInfo);
                    break;
            }
        }
    };

    /**
     * Only toggles the containers' visibility. The banner view is moved between containers by
     * showAdPosition.
     */
    private void resetAdView(){
        // Position 1 shows the top container, and any other value shows the bottom one. The unused
        // container is INVISIBLE, not GONE, so it keeps its space.
        if(ad_position!=1){
            bottomAdLayout.setVisibility(View.VISIBLE);
            topAdLayout.setVisibility(View.INVISIBLE);
        }else{
            topAdLayout.setVisibility(View.VISIBLE);
            bottomAdLayout.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Stays null when the ad unit id is "empty" and is nulled again by RemoveAds. Every user
     * checks for null first.
     */
    private AdView adsView = null;

    /**
     * Runs only once while adsView is set, and never when the ad unit id resource is "empty". The
     * banner is placed in the bottom container and starts loading at once.
     */
    public void CreateAdsView(){

        if(adsView!=null)return;

        String ad_unit_id = getResources().getString(R.string.ad_unit_id);
        if(ad_unit_id.equals("empty")){
            if(isDebug)Log.w("ad_unit_id=","empty");
            return;
        }

        adsView = new AdView(this);
        adsView.setAdUnitId(ad_unit_id);
        adsView.setAdSize(AdSize.BANNER);
        // Each load shows the banner, unless the game has hidden it with HideAds.
        adsView.setAdListener(new AdEventListener(this) {
            @Override
            public void onAdLoaded() {
                if (isDebug) {
                    Log.w("message", "onAdLoaded()======2222");
                }
                if(adCanShow)
                ShowAds();
            }
        });

        bottomAdLayout.addView(adsView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adsView.loadAd(adRequest);
        // The banner starts in the bottom container, so ad_position is set to 2 to match.
        ad_position = 2;

        resetAdView();
    }


    private InterstitialAd mInterstitial;


    /**
     * Like CreateAdsView, it does nothing when an interstitial exists or the resource is "empty".
     * The first load starts here, and later loads are started by onAdClosed.
     */
    public void CreateInterstitialAd(){

        if(mInterstitial!=null)return;

        String ad_Interstitial_id = getResources().getString(R.string.ad_Interstitial_id);
        if(ad_Interstitial_id.equals("empty")){
            if(isDebug)Log.w("ad_unit_id=","empty");
            return;
        }

        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(ad_Interstitial_id);
        mInterstitial.setAdListener(new AdEventListener(this) {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialLoad = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                if(isDebug){
                    Log.w("message", "onAdClosed()");
                }
                // An exit ad sends message 22 and is not reloaded. Any other close loads the next
                // ad, so a new one is ready for later requests.
                if(showExit){
                    showExit = false;
                    Message msg = new Message();
                    msg.what = 22;
                    myHandler.sendMessage(msg);

                }else{

                    mInterstitial.loadAd(new AdRequest.Builder().build());

                }
            }

            @Override
            public void onAdLeftApplication() {
                if(isDebug){
                    Log.w("message","onAdLeftApplication()");
                }
            }

        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitial.loadAd(adRequest);
    }

    /**
     * synchronized on the activity, the same lock the adTimer task takes, so the cooldown fields
     * change together. A show needs both the cooldown open and an ad loaded. If no ad is ready,
     * nothing changes and the cooldown stays open.
     */
    synchronized void showInterstitial(){
        if(!canShowInterstitial)return;

        if(mInterstitial==null)return;

        if(mInterstitial.isLoaded()){
            canShowInterstitial = false;
            InterWaitNum = 0;
            mInterstitial.show();
        }else{
            if(isDebug)Log.d( "message", "Interstitial ad was not ready to be shown.");

        }

    }

    /**
     * INVISIBLE keeps the banner's space in the layout, so the game view does not resize when ads
     * toggle.
     */
    void ShowAds(){
        if(adsView!=null)adsView.setVisibility(View.VISIBLE);
    }

    void HideAds(){
        if(adsView!=null)adsView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only detaches the banner and drops the reference. Destroying it is left to the caller, as
     * onPause and onDestroy do first.
     */
    void RemoveAds(){
        if(adsView!=null){
            topAdLayout.removeAllViews();
            bottomAdLayout.removeAllViews();
            adsView = null;
        }
    }

    /**
     * Sets adCanShow to true even when there is no banner. For example, pos 1 with ad_position 2
     * moves the banner to the top container. pos 2 with ad_position 2 only makes it visible.
     */
    void showAdPosition(int pos){

        adCanShow = true;

        if(adsView==null)return;

        if(pos==ad_position){
            ShowAds();
            return;
        }

        ad_position = pos;

        ShowAds();

        if(ad_position==1){
            resetAdView();
            // Both containers are cleared first because a view can have only one parent. addView
            // throws IllegalStateException if the banner is still attached elsewhere.
            bottomAdLayout.removeAllViews();
            topAdLayout.removeAllViews();
            topAdLayout.addView(adsView);

        }else{
            resetAdView();
            bottomAdLayout.removeAllViews();
            topAdLayout.removeAllViews();
            bottomAdLayout.addView(adsView);

        }

    }

    /**
     * Builds the client with the games sign-in options. With no signed-in account it opens the
     * interactive sign-in screen, and otherwise it tries a silent sign-in.
     */
    public void createGoogleServiceHandle(){

        if(!enableLeaderBoard)return;

        mGoogleSignInClient = GoogleSignIn.getClient(instance,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        if (!isSignedIn()) {
            startSignInIntent();
        } else {
            signInSilently();
        }
    }

    private void startSignInIntent() {
        if(mGoogleSignInClient!=null)startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Only the sign-in request is handled here. Other request codes, including RC_UNUSED, are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        switch (requestCode) {
            case RC_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                handleSignInResult(task);
                break;
        }
    }

    /**
     * Only logs a failure. On success the leaderboard client is attached by the signInSilently
     * call in the onResume that follows the sign-in screen.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            completedTask.getResult(ApiException.class);
        } catch (ApiException apiException) {
            if(isDebug)Log.w(TAG, "signInResult:failed code=" + apiException.getStatusCode());

        }
    }

    /**
     * Does nothing until createGoogleServiceHandle has built the client. On success it attaches
     * the leaderboard client and, until a score has loaded, fetches the player's stored score. On
     * failure it clears the client, so later submits are skipped.
     */
    private void signInSilently() {

        if(mGoogleSignInClient==null)return;

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(instance,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            if(isDebug)Log.d(TAG, "signInSilently(): success");
                            onConnected(task.getResult());
                            if(!loadScoreSuccess){
                                getScoreFromLeaderboard(getString(R.string.leaderboard_easy));
                            }
                        } else {
                            if(isDebug)Log.d(TAG, "signInSilently(): failure" +  task.toString(), task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {

        if(isDebug)Log.d(TAG, "onConnected(): connected to Google APIs");

        mLeaderboardsClient = Games.getLeaderboardsClient(instance, googleSignInAccount);

    }

    private void onDisconnected() {

        if(isDebug)Log.d(TAG, "onDisconnected()");

        mLeaderboardsClient = null;

    }

    // Are we currently signed in?
    private boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    /**
     * Keeps the highest score. For example, with 120 in the outbox, submitting 90 leaves 120, and
     * 120 is sent again.
     */
    public void SubmitScore(int score){
        if(mOutbox.mEasyModeScore < score){
            mOutbox.mEasyModeScore = score;
        }
        pushAccomplishments();
    }

    /**
     * When not ready, the wait1_msg toast is shown through message 4 rather than the leaderboard.
     */
    public void showLeaderboard(String leaderboardId){
        if(isSignedIn() && mLeaderboardsClient != null){
            mLeaderboardsClient.getLeaderboardIntent(leaderboardId).addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    instance.startActivityForResult(intent,RC_UNUSED);
                }
            });
        }else{
            Message msg = new Message();
            msg.what = 4;
            Bundle bundle = new Bundle();
            bundle.putString("Message", getString(R.string.wait1_msg));
            msg.setData(bundle);
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Holds pending leaderboard data. A score of -1 means nothing is waiting to be sent.
     */
    private class AccomplishmentsOutbox {


        int mEasyModeScore = -1;

    }

    /**
     * Sends nothing unless there is a cached account, a non-negative score and an attached client.
     * A score held back this way is sent with the next successful submit.
     */
    private void pushAccomplishments(){

        if(!isSignedIn())return;

        if(mOutbox.mEasyModeScore < 0 ||                      //mEasyModeScore = -1
                mLeaderboardsClient  == null){
            return;
        }

        mLeaderboardsClient.submitScore(getString(R.string.leaderboard_easy),
                mOutbox.mEasyModeScore);
    }

    /**
     * Loads the player's all-time public score and casts the long raw score to int. It merges that
     * score into the outbox by maximum and passes it to the game. loadScoreSuccess stops
     * signInSilently from loading it again.
     */
    public void getScoreFromLeaderboard(String leaderboardId){
        if(mLeaderboardsClient == null) return;

        mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardId,LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(instance,new OnSuccessListener<AnnotatedData<LeaderboardScore>>(){


                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData == null || leaderboardScoreAnnotatedData.get() == null){
                            return;
                        }
                        loadScoreSuccess = true;
                        int score = (int)leaderboardScoreAnnotatedData.get().getRawScore();

                        if(mOutbox.mEasyModeScore < score)mOutbox.mEasyModeScore = score;
                        if(isDebug)Log.d(TAG, "score_tmp"+score);
                        UnityPlayer.UnitySendMessage("AndroidManager", "LeaderBoardScoreCallback", String.valueOf(score));
                    }
                });

    }

    /**
     * Returns the stored launch count, or 0 when the value is missing, empty or not made only of
     * digits. parseInt still throws on a digit string too large for an int.
     */
    public int readLogTime() {
        int result = 0;
        String key = "logTime";
        SharedPreferences sharedPref = getSharedPreferences(key, Context.MODE_PRIVATE);
        String times = sharedPref.getString("Times", "");

        if(times == null || times.equals("")) return result;

        if(isNumeric(times))result = Integer.parseInt(times);

        return result;
    }

    /**
     * Increments the count before anything reads it. For example, the first launch reads 0 and
     * writes "1". commit writes the value synchronously.
     */
    public void saveLogTime(){

        int times = readLogTime()+1;

        String key = "logTime";

        SharedPreferences.Editor sharedPref = getSharedPreferences(key, Context.MODE_PRIVATE).edit();

        sharedPref.putString("Times", String.valueOf(times));

        sharedPref.commit();
    }

    /**
     * Accepts only strings whose every character is a digit, so "-1" and "1.5" fail.
     * Character.isDigit also accepts digits from other scripts.
     */
    public static boolean isNumeric(String str){
        if (str == null) return false;

        if(str.equals("")) return false;

        int i = str.length();
        while (--i >= 0){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    /**
     * Decides only by the default locale's country code, not by the device's location.
     */
    boolean localUnpublished(){
        String country = Locale.getDefault().getCountry();		//获取 国家代号

        if(country.equals("CN"))return true;

        return false;
    }

    /**
     * Null and empty messages are skipped, so no blank toast appears.
     */
    void ShowToastMessage(String message){
        if(message==null)return;
        if(message.equals(""))return;
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The id is appended to the details URL without escaping.
     */
    public void OpenGooglePlay(String id){
        id = "https://play.google.com/store/apps/details?id="+id;
        Uri uri = Uri.parse(id);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    /**
     * Overwrites one file under TApplication.FilePath, named by the MD5 of the trimmed
     * developer_id, TAG and "Star". TAG is "jewels" once the constructor has run. Null or empty
     * data leaves the existing file unchanged.
     */
    public void SaveStarStringHandle(String data){
        if(isDebug)Log.w(TAG,"SaveStarStringHandle: "+data);
        if(data==null)return;
        if(data.equals(""))return;
        saveFile(jiaMi(data,KeyStr), TApplication.FilePath+"/"+MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Star"));
    }

    /**
     * Same as SaveStarStringHandle, but the file name ends in "Score", so the two saves never
     * overwrite each other.
     */
    public void SaveScoreStringHandle(String data){
        if(isDebug)Log.w(TAG,"SaveScoreStringHandle====================="+data);
        if(data==null)return;
        if(data.equals(""))return;
        saveFile(jiaMi(data, KeyStr), TApplication.FilePath+"/"+MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Score"));
    }

    // 按密钥逐字符移位加密
    public String jiaMi(String str1, String str2) {

        // Adds each character's code to the matching key character's code, reusing the key from
        // its start when it runs out. For example, 'A' (65) with key char 'B' (66) gives 131. Sums
        // above 65535 are reduced modulo 65535.
        String newStr = "";

        if(str2.length()==0)return str1;

        for (int i = 0, strIndex = 0; i < str1.length(); i++, strIndex++) {
            if (strIndex > str2.length() - 1)
                strIndex %= str2.length();
            int strValue = str1.codePointAt(i);
            int keyValue = str2.codePointAt(strIndex);
            strValue += keyValue;
            if (strValue > 65535)
                strValue %= 65535;
            newStr += (char) strValue;

        }

        return newStr;
    }

    // jiaMi 的逆运算
    public String jieMi(String str1, String str2) {
        // Reverses jiaMi by adding 65535 before subtracting the key code, so the result stays
        // positive. For example, 131 with key 66 gives 65600, which is above 65535 and reduces to
        // 65, that is 'A'. Input equal to the key returns an empty string.
        String newStr = "";

        if(str2.length()==0)return str1;

        if (!str1.equals(str2)) {
            for (int i = 0, strIndex = 0; i < str1.length(); i++, strIndex++) {
                if (strIndex > str2.length() - 1)
                    strIndex %= str2.length();
                int strValue = str1.codePointAt(i);
                int keyValue = str2.codePointAt(strIndex);
                strValue = 65535 + strValue - keyValue;
                if (strValue > 65535)
                    strValue %= 65535;
                newStr += (char) strValue;

            }
        }

        return newStr;
    }

    /**
     * Replaces the file's contents (append is false) with the string's bytes in the default
     * charset. Any failure is printed and swallowed, so callers cannot tell a save failed.
     */
    private void saveFile(String fileStr, String fileName){
        try {

            FileOutputStream fileoutputStream = new FileOutputStream(fileName, false);
            fileoutputStream.write(fileStr.getBytes());
            fileoutputStream.close();

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the two files is decoded and passed to the game only if the result contains '|'. A
     * missing or unreadable file sends no callback.
     */
    public void ReadGameData(){
        String readStr = readFile(TApplication.FilePath+"/"+MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Star"));
        if(readStr!=null&&!readStr.equals("")){
            readStr = jieMi(readStr,KeyStr);
            if(readStr.indexOf("|")!=-1){
                UnityPlayer.UnitySendMessage("AndroidManager", "LoadStarDataCallBack", readStr);
            }
        }

        readStr = readFile(TApplication.FilePath+"/"+MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Score"));
        if(readStr!=null&&!readStr.equals("")){
            readStr = jieMi(readStr,KeyStr);
            if(readStr.indexOf("|")!=-1){
                UnityPlayer.UnitySendMessage("AndroidManager", "LoadScoreDataCallBack", readStr);
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until end of file and decodes with the default charset. Any
     * exception, such as a missing file, gives "".
     */
    private String readFile(String fileName){
        String res="";
        try{

            FileInputStream fileinputStream = new FileInputStream(fileName);

            byte [] buffer = new byte[1024];

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int len = 0;

            while( (len = fileinputStream.read(buffer)) != -1 ){
                outStream.write(buffer, 0, len);
            }
            buffer = outStream.toByteArray();

            outStream.close();
            fileinputStream.close();

            res = new String(buffer);

        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Runs on the thread that called onEvent, not through myHandler.
     */
    public void SendPackInfo(){
        UnityPlayer.UnitySendMessage("AndroidManager", "LoadVerifyInfo", getPackageName());
    }

    /**
     * Without an app id it never asks Play services and leaves the flag false.
     */
    public void checkGoogleServiceAvailability(){

        if(!enableLeaderBoard){
            googleserviceFlag = false;
            return;
        }

        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mcontext);

        if(result == ConnectionResult.SUCCESS){
            googleserviceFlag = true;
        }else{
            googleserviceFlag = false;
        }


    }

    /**
     * The app_id resource set to "empty" turns off all leaderboard and sign-in work. Any other
     * value turns it on.
     */
    public void CheckGoogleAppId(){
        String appid = getResources().getString(R.string.app_id);

        if(appid.equals("empty")){
            enableLeaderBoard = false;
        }else{
            enableLeaderBoard = true;
        }
    }

    /**
     * Needs both flags and a connected network at onCreate time. If any is missing, no sign-in is
     * started for this activity instance.
     */
    private void delayCheckGoogleService(){
        if(!enableLeaderBoard)return;
        if(!googleserviceFlag)return;

        if(!isNetworkAvailable(mcontext))return;

        task = new TimerTask(){
            public void run(){

                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);
            }
        };
        // First run after 1 s, then every 1.5 s until message 1 cancels the timer.
        timer.schedule(task, 1000, 1500);
    }

    /**
     * Needs an active network that reports both isConnected and the CONNECTED state. A null
     * ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if (activeNetwork != null &&
                    activeNetwork.isConnected() &&
                    activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs before onCreate. It sets the static TAG to "jewels", which the saved file names and log
     * lines use, and starts adTimer at construction.
     */
    public jewels()
    {
        TAG = "jewels";

        TimerTask adTask = new TimerTask(){
            public void run(){
                // Ticks every 2 s but counts only while not paused. Passing the limit reopens
                // interstitials and raises InterWaitSpeed, so each wait is 20 ticks longer than
                // the last.
                synchronized (jewels.this) {
                    if (!GamePaused){
                        InterWaitNum++;
                        if (InterWaitNum > InterWaitSpeed*20){
                            InterWaitSpeed++;
                            canShowInterstitial = true;
                            InterWaitNum = 0;
                        }
                    }
                }
            }
        };
        adTimer.schedule(adTask, 1000, 2000);

    }

}
