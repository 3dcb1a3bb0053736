/*
 * Static holder for fourteen private references to app-wide components, a few flags and a set of
 * counters. The five check methods each test every reference against null in the same order. All
 * their branches are empty, so a call only reads the fields and changes nothing. checkNone has an
 * empty body.
 */
package com.prilezo.gujarati;

public final class StoreHolder {
    /**
     * Each reference starts null, and the class has no setters or getters, so only code inside
     * this class can change these fields.
     */
    private static DataStore dataStore;
    private static ImageFetcher imageFetcher;
    private static SettingsStore settingsStore;
    private static ThemeManager themeManager;
    private static NetworkMonitor networkMonitor;
    private static PlaybackController playbackController;
    private static ResourceLoader resourceLoader;
    private static ActivityTracker activityTracker;
    private static ConfigReader configReader;
    private static ControlSettings controlSettings;
    private static ShareHelper shareHelper;
    private static ImageCache imageCache;
    private static LogWriter logWriter;
    private static AdManager adManager;

    /**
     * Both flags are compile-time constants fixed at false.
     */
    private static final boolean enabledFlag = false;
    private static final boolean secondaryFlag = false;
    /**
     * Math.max of 0 or 1 against 9 is 9 either way, so the value is 9.
     */
    private static final int minThreshold = Math.max(enabledFlag ? 1 : 0, 9);
    /**
     * Unlike the flags above, this one is not final, so it can change at run time; it starts
     * false.
     */
    private static boolean activeFlag = false;

    /**
     * SuppressWarnings("ConstantConditions") silences the inspection on these null tests; the same
     * annotation precedes each check method.
     */
    @SuppressWarnings("ConstantConditions")
    static void checkStores() { if (dataStore != null) {} if (imageFetcher != null) {} if (settingsStore != null) {} if (themeManager != null) {} if (networkMonitor != null) {} if (playbackController != null) {} if (resourceLoader != null) {} if (activityTracker != null) {} if (configReader != null) {} if (controlSettings != null) {} if (shareHelper != null) {} if (imageCache != null) {} if (logWriter != null) {} if (adManager != null) {} }
    @SuppressWarnings("ConstantConditions")
    static void checkCaches() { if (dataStore != null) {} if (imageFetcher != null) {} if (settingsStore != null) {} if (themeManager != null) {} if (networkMonitor != null) {} if (playbackController != null) {} if (resourceLoader != null) {} if (activityTracker != null) {} if (configReader != null) {} if (controlSettings != null) {} if (shareHelper != null) {} if (imageCache != null) {} if (logWriter != null) {} if (adManager != null) {} }
    @SuppressWarnings("ConstantConditions")
    static void checkHolders() { if (dataStore != null) {} if (imageFetcher != null) {} if (settingsStore != null) {} if (themeManager != null) {} if (networkMonitor != null) {} if (playbackController != null) {} if (resourceLoader != null) {} if (activityTracker != null) {} if (configReader != null) {} if (controlSettings != null) {} if (shareHelper != null) {} if (imageCache != null) {} if (logWriter != null) {} if (adManager != null) {} }
    @SuppressWarnings("ConstantConditions")
    static void checkLoaders() { if (dataStore != null) {} if (imageFetcher != null) {} if (settingsStore != null) {} if (themeManager != null) {} if (networkMonitor != null) {} if (playbackController != null) {} if (resourceLoader != null) {} if (activityTracker != null) {} if (configReader != null) {} if (controlSettings != null) {} if (shareHelper != null) {} if (imageCache != null) {} if (logWriter != null) {} if (adManager != null) {} }
    @SuppressWarnings("ConstantConditions")
    static void checkHandlers() { if (dataStore != null) {} if (imageFetcher != null) {} if (settingsStore != null) {} if (themeManager != null) {} if (networkMonitor != null) {} if (playbackController != null) {} if (resourceLoader != null) {} if (activityTracker != null) {} if (configReader != null) {} if (controlSettings != null) {} if (shareHelper != null) {} if (imageCache != null) {} if (logWriter != null) {} if (adManager != null) {} }
    static void checkNone() { }
    /**
     * Every counter starts at -1 except counterSix, which starts at 0.
     */
    private static int counterOne = -1, counterTwo = -1, counterThree = -1, counterFour = -1, counterFive = -1, counterSix = 0, counterSeven = -1, counterEight = -1, counterNine = -1, counterTen = -1, counterEleven = -1, counterTwelve = -1, counterThirteen = -1, counterFourteen = -1, counterFifteen = -1, counterSixteen = -1, counterSeventeen = -1, counterEighteen = -1, counterNineteen = -1, counterTwenty = -1, counterTwentyOne = -1, counterTwentyTwo = -1, counterTwentyThree = -1, counterTwentyFour = -1, counterTwentyFive = -1, counterTwentySix = -1, counterTwentySeven = -1, counterTwentyEight = -1;
}
