/*
 * Robolectric tests for the jrtt activity: the storage and media scans, its size rule,
 * permissions, the Bugly upgrade check, Beta's dialog list, a pinned shortcut, the region checks
 * and the store page. Test files are written to emulated external storage. Each release is
 * described by a JSON file whose path goes in a system property, and that property is cleared
 * after each test.
 */
package com.cybevex.jrtt;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cybevex.dancing.music.SystemShortCutReceiver;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The lists are static on MainActivity, so without clearing them one test's scan results would
     * carry into the next.
     */
    @Before
    public void clearLists() {
        MainActivity.musics.clear();
        MainActivity.images.clear();
    }

    @After
    public void clearUpgrade() {
        System.clearProperty("bugly.upgrade.file");
    }

    /**
     * setup() takes the activity through create, start and resume before returning it.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static File write(String path, int bytes) throws Exception {
        return write(new File(Environment.getExternalStorageDirectory(), path), bytes);
    }

    /**
     * setLength creates the file if needed and sizes it to exactly the given byte count; the
     * parent folders are made first.
     */
    private static File write(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(bytes);
        }
        return f;
    }

    /**
     * Writes versionName 1.n, versionCode n and fileSize 2048. For example, release(3) gives 1.3,
     * 3 and 2048, the values the upgrade assertions read back.
     */
    private static void release(int versionCode) throws Exception {
        File json = File.createTempFile("release", ".json");
        Files.write(json.toPath(), ("{\"versionName\":\"1." + versionCode + "\",\"versionCode\":" + versionCode
                + ",\"fileSize\":2048}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("bugly.upgrade.file", json.getPath());
    }

    @Test
    public void startRunsThePlayerAndChecksForAnUpgradeAfterTheDelay() throws Exception {
        // MyAPPActivity is already in the list before any activity is launched.
        assertTrue(Beta.canShowUpgradeActs.contains(MyAPPActivity.class));
        release(2);
        // Bugly's context and Beta's auto check are static fields, so they are reset here. The
        // upgrade assertion waits until the main looper has run one second of delayed work.
        Bugly.applicationContext = null;
        Beta.autoCheckUpgrade = false;
        MainActivity activity = launch();
        assertEquals(activity, UnityPlayer.currentActivity);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(activity.HaveNewVersion());
    }

    @Test
    public void musicScanKeepsMp3sWhoseSizeNumberIsAtMostTwenty() throws Exception {
        // The files are 10 bytes deep under Music, 100 bytes in Music, a 10-byte wav, a 15 MiB mp3
        // at the root, and 20 bytes in the public Music folder.
        File small = write("Music/deep/a.mp3", 10);
        write("Music/b.mp3", 100);
        write("Music/c.wav", 10);
        File big = write("d.mp3", 15 * 1048576);
        File music = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "m.mp3"), 20);
        MainActivity activity = launch();
        // Mode 2 keeps a.mp3 and d.mp3, whose size numbers 10 and 15 are at most 20, and drops
        // b.mp3 at 100 and the wav.
        activity.LoadMusic(2);
        assertEquals(2, MainActivity.listcount());
        assertTrue(MainActivity.musics.containsAll(Arrays.asList(small.getAbsolutePath(), big.getAbsolutePath())));
        // Mode 1 leaves only the public Music folder's file; an unknown mode such as 7 leaves the
        // list empty.
        activity.LoadMusic(1);
        assertEquals(Arrays.asList(music.getAbsolutePath()), MainActivity.musics);
        assertEquals(music.getAbsolutePath(), MainActivity.getMusic(0));
        activity.LoadMusic(7);
        assertEquals(0, MainActivity.listcount());
    }

    @Test
    public void sizeRuleComparesTheIntegerPartWhateverTheUnit() {
        // 1536 bytes is 1.5 KiB, which comes back as the text 1.50.K.
        assertEquals("1.50.K", MainActivity.FormetFileSize(1536));
        // Only the number before the unit counts: 20 passes and 21 fails, 900 KiB fails since 900
        // exceeds 20, 3 GiB passes with 3, and zero passes.
        assertTrue(MainActivity.isdax(20));
        assertFalse(MainActivity.isdax(21));
        assertFalse(MainActivity.isdax(900 * 1024));
        assertTrue(MainActivity.isdax(3 * 1073741824L));
        assertTrue(MainActivity.isdax(0));
        Locale locale = Locale.getDefault();
        // The same text is expected under a German locale, so the formatting ignores the locale's
        // decimal comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1.50.K", MainActivity.FormetFileSize(1536));
            assertTrue(MainActivity.isdax(20));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void mediaLibraryListsAudioAndImagesFromTheMediaStore() throws Exception {
        // Registers a MediaStore provider class under the media authority, so the activity's media
        // queries have a provider to answer them.
        Robolectric.setupContentProvider(device.MediaStoreProvider.class, "media");
        File b = write("Music/b.mp3", 10);
        File a = write("Ringtones/a.mp3", 10);
        write("Music/c.ogg", 10);
        File png = write("Pictures/x.png", 10);
        File jpg = write("DCIM/y.jpg", 10);
        write("DCIM/z.gif", 10);
        MainActivity activity = launch();
        // newclip is expected to list the two mp3 files, a before b, and to skip the ogg; newimage
        // keeps the jpg and then the png, and skips the gif.
        activity.newclip();
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), MainActivity.musics);
        activity.newimage();
        assertEquals(2, activity.imagecount());
        assertEquals(jpg.getAbsolutePath(), MainActivity.getImage(0));
        assertEquals(png.getAbsolutePath(), MainActivity.getImage(1));
    }

    @Test
    public void permissionsAreCheckedAndRequested() {
        MainActivity activity = launch();
        // Nothing is granted at first. RequestPersmission asks for the permission it is given, and
        // myRequestPersmission asks for read access to storage.
        assertFalse(activity.GetPermission());
        activity.RequestPersmission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.myRequestPersmission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Granting read access alone makes GetPermission true, while the camera permission, never
        // granted, stays false.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(activity.GetPermission());
        assertTrue(activity.CheckPeimission(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertTrue(MainActivity.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE));
        assertFalse(MainActivity.checkPermission(activity, Manifest.permission.CAMERA));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(activity.NotificationPermission());
    }

    @Test
    public void upgradeReportsOnlyANewerRelease() throws Exception {
        MainActivity activity = launch();
        // Release 1 is not newer than the app: NewVersion returns its argument, and VersionCode
        // and FileSize stay at 1.0.0 and 0.
        release(1);
        activity.CheckUpgrade();
        assertFalse(activity.HaveNewVersion());
        assertEquals("1.0", activity.NewVersion("1.0"));
        assertEquals("1.0.0", activity.VersionCode());
        assertEquals(0, activity.FileSize());
        release(3);
        activity.CheckUpgrade();
        assertTrue(activity.HaveNewVersion());
        assertEquals("1.3", activity.NewVersion("1.0"));
        assertEquals("3", activity.VersionCode());
        assertEquals(2048, activity.FileSize());
    }

    @Test
    public void startDownChecksOnlyOnWifiOrMobile() throws Exception {
        MainActivity activity = launch();
        // The check starts from a release that is not newer, and release 2 is then made available.
        release(1);
        activity.CheckUpgrade();
        release(2);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On ethernet, StartDown is expected not to check again, so HaveNewVersion stays false; on
        // wifi it checks and finds release 2.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        activity.StartDown();
        assertFalse(activity.HaveNewVersion());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.StartDown();
        assertTrue(activity.HaveNewVersion());
    }

    @Test
    public void upgradeDialogListFollowsTheCalls() {
        MainActivity activity = launch();
        // These three calls leave MainActivity and then MyAPPActivity in Beta's list. BetaClass(1)
        // keeps only MyAPPActivity, and BetaClass(2) empties the list.
        activity.RemoveClass();
        activity.ShowPop(1);
        activity.AddClass();
        assertEquals(Arrays.asList(MainActivity.class, MyAPPActivity.class), Beta.canShowUpgradeActs);
        activity.BetaClass(1);
        assertEquals(Arrays.asList(MyAPPActivity.class), Beta.canShowUpgradeActs);
        activity.BetaClass(2);
        assertTrue(Beta.canShowUpgradeActs.isEmpty());
    }

    @Test
    public void shortcutIsPinnedWithTheReceiverAsItsCallback() {
        MainActivity activity = launch();
        activity.creatShortCut();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("app icon", pinned.get(0).getId());
        assertEquals(MainActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals("jrtt", pinned.get(0).getShortLabel().toString());
        // The pin request's callback is recorded as the first broadcast and is aimed at
        // SystemShortCutReceiver.
        Intent callback = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(SystemShortCutReceiver.class.getName(), callback.getComponent().getClassName());
    }

    @Test
    public void regionComesFromTheSimAndFromTheLocale() {
        // The qualifier sets a Chinese locale before launch. DeviceTogetIP is true at once, while
        // HaveSimtogetIP turns true only after the SIM country is set to cn.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        MainActivity activity = launch();
        assertFalse(activity.HaveSimtogetIP());
        assertTrue(activity.DeviceTogetIP());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
        assertTrue(activity.HaveSimtogetIP());
    }

    @Test
    public void storePageOpensTheMarketIntent() {
        MainActivity activity = launch();
        // An empty package name starts nothing; a real one starts a market details intent for it,
        // sent to the package given second.
        activity.launchAppDetail("", "com.android.vending");
        assertNull(shadowOf(app).getNextStartedActivity());
        activity.launchAppDetail("com.cybevex.jrtt", "com.android.vending");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.cybevex.jrtt", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }
}
