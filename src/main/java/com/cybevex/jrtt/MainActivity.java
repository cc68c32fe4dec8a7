/*
 * Bridges a Unity game to Android services: it checks and requests runtime permissions, builds
 * lists of audio and image file paths, pins a home-screen shortcut and drives the Bugly Beta
 * upgrade flow. The paths live in the static musics and images fields. LoadMusic and newclip
 * replace musics and newimage replaces images, while listcount, getMusic, imagecount and getImage
 * only read them, so a loader must run before the readers return anything. onCreate calls SetBeta
 * to configure and start Bugly. After that, NewVersion, VersionCode, FileSize and HaveNewVersion
 * read whatever upgrade info Beta holds and fall back to fixed defaults when it holds none.
 */
package com.cybevex.jrtt;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends UnityPlayerActivity{

    /**
     * Written by both the static scanners and the instance loaders. recursionFile appends here,
     * and getimages clears and returns this same list, so after LoadMusic the field and the
     * returned reference are one object. MediaStore instead swaps in a new list.
     */
    public static ArrayList<String> musics = new ArrayList<String>();
    /**
     * Filled only by MediaImages, which replaces the list object on each call.
     */
    public static ArrayList<String> images = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("Unity Java", "MainActivity On Create");
        super.onCreate(savedInstanceState);
        // Configures and starts the upgrade SDK each time this activity is created; see SetBeta.
        SetBeta();
    }
    /**
     * Returns a file under external storage only when WRITE_EXTERNAL_STORAGE is not granted and
     * the card is mounted. A granted permission, unmounted storage or a failing getCanonicalPath
     * each yield null.
     */
    private File getFile(Context context) {
        int permissionCheck = context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            /*内存卡可用*/
            File sd_dir = Environment.getExternalStorageDirectory();
            try {
                return new File(sd_dir
                        .getCanonicalPath(), ".UTSystemConfig/Global/Alvin2.xml");
            } catch (Exception e) {
                return null;
            }
        } else {
            /*内存卡不可用*/
            return null;
        }
    }
    /**
     * Reads the whole stream as text in 1024-char chunks with the platform default charset. The
     * caller keeps ownership and must close the stream, for example with safeClose.
     */
    private String readStreamToString(FileInputStream stream) throws IOException
    {
        InputStreamReader reader = new InputStreamReader(stream);
        char[] buf = new char[1024];
        StringWriter writer = new StringWriter();
        int len;
        while (-1 != (len=reader.read(buf)))
        {
            writer.write(buf,0,len);
        }
        return writer.toString();
    }
    /**
     * Accepts null, and swallows any close failure so that cleanup code never throws from here.
     */
    private void safeClose(FileInputStream stream)
    {
        if (null != stream)
        {
            try
            {
                stream.close();
            }
            catch (Exception e)
            {

            }
        }
    }
    /**
     * Asks for READ_EXTERNAL_STORAGE with request code 100 only when it is not yet granted. The
     * user's answer arrives later through the activity's permission-result callback, not as a
     * return value.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void myRequestPersmission(){

        int res = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (res != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},100);
        }

    }
    public boolean CheckPeimission(String per){
        // Any result other than PERMISSION_GRANTED gives false.
        int res = PermissionChecker.checkSelfPermission(this, per);
        if(res==PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Reports whether the user has blocked notifications for the app, which is a settings switch
     * rather than a runtime permission grant.
     */
    public boolean NotificationPermission(){
        return NotificationManagerCompat
                .from(this.getApplicationContext()).areNotificationsEnabled();
    }
    /**
     * Uses the same request code 100 as myRequestPersmission, so a result callback cannot tell the
     * two requests apart by code.
     */
    public void RequestPersmission(String per){
        int res = PermissionChecker.checkSelfPermission(this, per);
        if (res != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{per}, 100);
        }
    }
    public boolean GetPermission(){
        // Same check as CheckPeimission, fixed to READ_EXTERNAL_STORAGE.
        int res = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if(res==PackageManager.PERMISSION_GRANTED){
            return true;
        }else{
            return false;
        }

    }
    public static int listcount(){
        // Size of whichever list LoadMusic or newclip stored last.
        return musics.size();
    }
    public void LoadMusic(int root) throws IOException {
        // getimages clears and refills the static list itself, so this assignment keeps the same
        // list object.
        musics = getimages(root);
    }
    /**
     * Throws IndexOutOfBoundsException when index is outside 0 to listcount() - 1.
     */
    public static String getMusic(int index) {
        return musics.get(index);
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void newclip() throws IOException {
        musics = MediaStore(getApplicationContext());
    }
    public void newimage() throws IOException {
        // Must run before getImage or imagecount see anything newer than the previous list.
        images = MediaImages(getApplicationContext());
    }
    public static String getImage(int index) {
        return images.get(index);
    }
    public int imagecount() throws IOException {

        return images.size();
    }

    /**
     * Scans one of four fixed roots chosen by root (0 data, 1 public Music, 2 external storage, 3
     * system root) into the cleared list; any other value scans nothing and returns it empty.
     */
    public static ArrayList<String> getimages(int root) throws IOException {
        // recursionFile only appends, so clearing here is what keeps repeated scans from piling up
        // duplicate paths.
        musics.clear();
        File dir= null;
        switch(root){
            case 0:
                dir=Environment.getDataDirectory();
                recursionFile(dir);
                break;
            case 1:
                dir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                Log.e("di",dir.getName());
                recursionFile(dir);
                break;
            case 2:
                dir=Environment.getExternalStorageDirectory();
                Log.e("di",dir.getName());
                recursionFile(dir);
                break;
            case 3:
                dir=Environment.getRootDirectory();
                Log.e("di",dir.getName());
                recursionFile(dir);
                break;
        }
        return musics;
    }
    /**
     * Walks the tree depth first and appends to the static musics list, which getimages clears
     * first; unreadable directories return null from listFiles and are skipped.
     */
    public static void recursionFile(File dir ) throws IOException {
        File[] files = dir.listFiles();
        if(files==null) return ;
        Log.e("filepath",String.valueOf(files.length));
        for(File f: files){
            if(f.isDirectory()) {
                recursionFile(f);
            } else {
                Log.e("filename",f.getName());
                // Keeps only names ending in lowercase ".mp3" whose size passes isdax. For
                // example, a 4194304-byte file formats to "4.00.M" and is kept.
                if(f.getName().endsWith(".mp3")&& isdax(f.length())) {
                    musics.add(f.getAbsolutePath());
                    Log.e("path",musics.size()+"  "+f.getAbsolutePath());
                }
            }
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static ArrayList<String> MediaStore(Context context) throws IOException {
        musics = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        // Queries every column of external audio sorted by TITLE_KEY. A null cursor leaves the
        // fresh empty list in place.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
        MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is
                // absent.
                String music = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                if(music.endsWith(".mp3")){
                    musics.add(music);
                }

            }
            cursor.close();
        }
        return musics;
    }
    public static ArrayList<String> MediaImages(Context context) throws IOException {
        images = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        // Sorting by bucket display name groups images from the same folder together. Only paths
        // ending in lowercase ".png" or ".jpg" are kept.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String image = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if(image.endsWith(".png")||image.endsWith(".jpg")){
                    Log.e("path",image);
                    images.add(image);
                }

            }
            cursor.close();
        }
        return images;
    }

    /**
     * Compares only the number before the first dot of FormetFileSize, whatever the unit. 20480
     * bytes gives "20.00.K" and passes, 25600 gives "25.00.K" and fails, and 15728640 gives
     * "15.00.M" and passes. Rounding counts too: 21503 bytes is 20.999 K, which formats to
     * "21.00.K" and fails.
     */
    public static Boolean isdax(long size){
        Log.e("长度",Integer.toString(FormetFileSize(size).split("\\.").length));
        Log.e("大小",FormetFileSize(size));
        if(Integer.parseInt(FormetFileSize(size).split("\\.")[0])<=20) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * Formats a byte count with two decimals and a dot-joined unit, e.g. 1536 gives "1.50.K" and
     * 5242880 gives "5.00.M"; 0 gives "0.00.B". The dot does not follow the device's locale.
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String fileSizeString = "";
        // The thresholds are 1024, 1024² and 1024³, so the units are binary multiples and every
        // size from 1073741824 bytes up is shown in G.
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + ".B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + ".K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + ".M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + ".G";
        }
        return fileSizeString;
    }

    /**
     * Appends to Beta's list of activities allowed to show the upgrade dialog without clearing it
     * first, unlike BetaClass. The mapping here is 0 to MyAPPActivity and 1 to this class. Other
     * values do nothing.
     */
    public void ShowPop(int value) {
        switch (value){
            case 0:
                Beta.canShowUpgradeActs.add(MyAPPActivity.class);
                break;
            case 1:
                Beta.canShowUpgradeActs.add(this.getClass());
                break;
        }
    }

    public void InitTTAd() {

    }

    /**
     * Returns the caller's own version string whenever Beta holds no upgrade info.
     */
    public String NewVersion(String version) {
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo != null) {
            return upgradeInfo.versionName;
        }else{
            return version;
        }
    }

    public void CancelDown() {

    }

    /**
     * On API 23 and up, calls Context.checkSelfPermission through reflection and treats any thrown
     * error as not granted. Older versions ask PackageManager instead, where grants are fixed at
     * install time.
     */
    public static boolean checkPermission(Context context, String permission){
        boolean result = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if(rest == PackageManager.PERMISSION_GRANTED){
                    result = true;
                }else{
                    result = false;
                }
            } catch (Throwable e) {
                result = false;
            }
        } else{
            PackageManager pm = context.getPackageManager();
            if(pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED){
                result = true;
            }
        }
        return result;
    }
    /**
     * True only when the SIM's ISO country code, upper-cased, is "CN". An empty code, as with no
     * SIM, gives false.
     */
    public boolean HaveSimtogetIP(){
        TelephonyManager telManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);//取得相关系统服务
        String country = telManager.getSimCountryIso().toUpperCase();
        if("CN".equals(country)){
            return true;
        }else{
            return false;
        }
    }
    public boolean DeviceTogetIP(){

        // Uses the region of the device locale instead of the SIM, so on the same device it can
        // disagree with HaveSimtogetIP.
        String country = this.getResources().getConfiguration().locale.getCountry();
        if("CN".equals(country)){
            return true;
        }else{
            return false;
        }
    }
    public int DOWNType() {
        return 0;
    }
    public void creatShortCut(){
        addShortCutCompact(this,this.getClass());
    }
    /**
     * Acts only when the launcher supports pinning. It builds a shortcut that opens clazz with
     * ACTION_VIEW, labelled by getAppName and drawn by getBitmap. It also passes a broadcast to
     * SystemShortCutReceiver, which the launcher sends once the pin is accepted. Exceptions from
     * the request are ignored.
     */
    public static void addShortCutCompact(Context context, Class clazz) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Intent mIntent = new Intent(context, clazz);
            mIntent.setAction(Intent.ACTION_VIEW);
            IconCompat icon=IconCompat.createWithBitmap(getBitmap(context));
            ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "app icon")
                    .setIcon(icon)
                    .setShortLabel(getAppName(context))
                    .setIntent(mIntent)
                    .build();

            Intent backIntent = new Intent(context, com.cybevex.dancing.music.SystemShortCutReceiver.class);

            // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
            // rather than create new ones.
            PendingIntent mBackPendingIntent = PendingIntent.getBroadcast(context, 0, backIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                ShortcutManagerCompat.requestPinShortcut(context, info,mBackPendingIntent.getIntentSender());
            } catch (Exception e) {

            }
        }
    }
    /**
     * Falls back to the label "short cut" when the app's own package info cannot be found.
     */
    private static synchronized String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appName = "";
        try {
            appName = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo
                    .loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appName = "short cut";
        }
        return appName;
    }
    /**
     * Adaptive icons from API 26 on are not BitmapDrawables. For those, the background and
     * foreground layers are drawn into a new ARGB_8888 bitmap at the layer stack's intrinsic size.
     * Any other icon is cast to BitmapDrawable and its bitmap is returned directly.
     */
    public static synchronized Bitmap getBitmap(Context context) {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = null;
        try{
            packageManager = context.getApplicationContext().getPackageManager();
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        }catch (PackageManager.NameNotFoundException localNameNotFoundException){
        }

        Drawable drawable = packageManager.getApplicationIcon(appInfo);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(drawable instanceof AdaptiveIconDrawable){
                Drawable[] drs = new Drawable[2];
                drs[0] = ((AdaptiveIconDrawable) drawable).getBackground();
                drs[1] = ((AdaptiveIconDrawable) drawable).getForeground();
                LayerDrawable layerDrawable = new LayerDrawable(drs);
                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);
                return bitmap;
            }else{
                BitmapDrawable bd = (BitmapDrawable) drawable;
                return bd.getBitmap();
            }
        }else{
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }

    }
    /**
     * Applies the same settings as MyApplication.onCreate except adding to canShowUpgradeActs,
     * then calls Bugly.init again. Checks start after a 1000 ms delay, downloads may run on Wi-Fi
     * and 4G, and downloaded APKs are not installed automatically.
     */
    public void SetBeta() {
        Beta.autoInit=true;
        Beta.autoCheckUpgrade = true;
        Beta.initDelay = 1000;
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.showInterruptedStrategy = true;
        Beta.autoInstallApk = false;
        Beta.autoDownloadOnWifi = true;
        Beta.autoDownloadOn4g=true;
        Bugly.init(getApplicationContext(), MyApplication.APP_ID, true);
    }
    /**
     * Starts an upgrade check only when the active network is connected and is mobile or Wi-Fi.
     * Any other type, or no network, does nothing.
     */
    public void StartDown() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            switch (info.getType()){
                case ConnectivityManager.TYPE_MOBILE:
                    Beta.checkUpgrade();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    // Reads the first allowed activity for logging, so canShowUpgradeActs must
                    // hold at least one class when on Wi-Fi.
                    Log.e("",Beta.canShowUpgradeActs.get(0).getName());
                    Beta.checkUpgrade();
                    break;
            }
        }
    }
    public void CheckUpgrade() {
        Beta.checkUpgrade();
    }
    /**
     * Gives the text "1.0.0" without upgrade info, and otherwise the numeric versionCode as text,
     * so callers can receive either format.
     */
    public String VersionCode() {
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo == null) {
            return "1.0.0";
        }else{
            return String.valueOf(upgradeInfo.versionCode);
        }
    }

    public long FileSize() {
        // Returns 0 bytes when no upgrade info is held.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo != null) {
            return upgradeInfo.fileSize;
        }else{
            return 0;
        }
    }

    public boolean HaveNewVersion() {
        // The mere presence of upgrade info counts as a new version; no version numbers are
        // compared here.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo != null) {
           return true;
        }else{
            return false;
        }
    }
    public void AddClass() {
        Beta.canShowUpgradeActs.add(MyAPPActivity.class);
    }
    public void RemoveClass() {
        // Afterwards no activity is listed for the upgrade dialog until AddClass, ShowPop or
        // BetaClass adds one.
        Beta.canShowUpgradeActs.clear();
    }
    /**
     * Empties the list and then adds at most one class: 0 gives this class and 1 gives
     * MyAPPActivity, the reverse of ShowPop. Any other value leaves the list empty.
     */
    public void BetaClass(int value) {
        while(Beta.canShowUpgradeActs.size() > 0){
            Beta.canShowUpgradeActs.remove(0);
        }
        switch (value){
            case 0:
                Beta.canShowUpgradeActs.add(this.getClass());
                break;
            case 1:
                Beta.canShowUpgradeActs.add(MyAPPActivity.class);
                break;
        }
    }

    public void launchAppDetail(String appPackageName, String marketPackageName) {
        try {
            final Context context = this.getApplicationContext();
            if (TextUtils.isEmpty(appPackageName)) return;
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackageName))
                intent.setPackage(marketPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
