/*
 * Robolectric tests for the music activity: a storage scan followed by a pinned shortcut, and a
 * parcel round trip of a notification action.
 */
package com.cybevex.dancing.music;

import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void otherVersionScansStorageAndPinsItsShortcut() throws Exception {
        // A 12-byte song in a subfolder and a zero-byte file at the root; both are expected in the
        // list, so neither an empty size nor folder depth excludes a file.
        File song = new File(Environment.getExternalStorageDirectory(), "Download/song.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[12]);
        }
        File empty = new File(Environment.getExternalStorageDirectory(), "empty.mp3");
        empty.createNewFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Locale locale = Locale.getDefault();
        // The scan runs twice under a German locale, which writes decimals with a comma. The
        // default locale is restored in finally so that later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            activity.LoadMusic();
            activity.LoadMusic();
        } finally {
            Locale.setDefault(locale);
        }
        // Two entries after two scans means the second scan does not add the same files again.
        assertEquals(2, MainActivity.listcount());
        assertTrue(MainActivity.musics.containsAll(Arrays.asList(song.getAbsolutePath(), empty.getAbsolutePath())));
        assertEquals("Hello Unity", activity.test2());
        activity.creatShortCut();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        assertEquals(MainActivity.class.getName(),
                shortcuts.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void notificationActionComesBackWholeFromAParcel() {
        NotificationAction action = new NotificationAction();
        action.setTitle("t");
        action.setText("x");
        action.setSubText("s");
        action.setEnabled(true);
        action.setIntentAction("a");
        action.setIconResource("i");
        Parcel parcel = Parcel.obtain();
        action.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is reset to zero before
        // reading back.
        parcel.setDataPosition(0);
        NotificationAction back = (NotificationAction) NotificationAction.CREATOR.createFromParcel(parcel);
        // Joining the strings checks all five text fields in one assertion, in the order they were
        // set.
        assertEquals("t|x|s|a|i", back.getTitle() + "|" + back.getText() + "|" + back.getSubText() + "|"
                + back.getIntentAction() + "|" + back.getIconResource());
        assertTrue(back.isEnabled());
    }
}
