/*
 * Keeps app-wide static values that any class reads directly: the screen size, and the private
 * files folder, which is set when the application is created.
 */
package com.WeltaRix.jewelsLinkLink;

import android.app.Application;

/**
 * The application object, created by the device before jewels. It holds the screen size that
 * jewels stores in onCreate and the folder of the star and score save files.
 */
public class TApplication extends Application {

    public static int stageWidth;
    public static int stageHeight;

    /**
     * The app's private files folder. SaveStarStringHandle, SaveScoreStringHandle and
     * ReadGameData write and read FilePath + "/" + name.
     */
    public static String FilePath;

    @Override
    public void onCreate() {
        super.onCreate();
        // FilePath stays null until this runs, so no save path may be built before it.
        FilePath = getFilesDir().getAbsolutePath();
    }
}
