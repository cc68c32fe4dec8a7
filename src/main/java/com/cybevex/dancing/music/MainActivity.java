/*
 * Runs the Unity player activity and collects the absolute paths of small .mp3 files found
 * anywhere under external storage into one static list. LoadMusic or getimages clears and refills
 * that list by a recursive directory walk, which passes each file through isdax and
 * FormetFileSize. listcount and getMusic only read the list, so a scan must run before they return
 * anything.
 */
package com.cybevex.dancing.music;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ListView;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends UnityPlayerActivity {

    private ListView mListView;

    private String path = Environment.getExternalStorageDirectory().getPath();
    String music = "/Music";
    String mp3 = "/mp3";

    public static final String TAG = "";

    /**
     * Shared by every caller and every instance; recursionFile only appends, so each scan must
     * clear it first.
     */
    public static ArrayList<String> musics = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getIntent();
    }

    public static int listcount(){

        Log.e("长度", "有长度");
        return musics.size();
    }

    public void LoadMusic(){

        musics =getimages();
    }

    /**
     * id must be in 0 to listcount() minus 1, otherwise ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public static String getMusic(int id){

        Log.e("id","进来了");
        return musics.get(id);
    }

    /**
     * Walks the whole external storage tree into the cleared static list and returns it.
     */
    public static ArrayList<String> getimages(){
        // Cleared here because recursionFile only appends; without it a second scan would list
        // every path twice.
        musics.clear();

        // 递归导入所有的Music文件最后存入musics中
        recursionFile(Environment.getExternalStorageDirectory());

        return musics;
    }

    // 遍历目录中的所有文件递归调用
    // 将符合大小条件的mp3格式文件 加到musics链表里面
    public static void recursionFile(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable directory or a non-directory, which ends this
        // branch quietly.
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                recursionFile(file);
            } else if (file.getName().endsWith(".mp3")) {

                if(isdax(file.length())){

                    musics.add(file.getAbsolutePath());
                    Log.e("path", musics.size()+ "  "+file.getAbsolutePath());
                }
            }
        }
    }

    public static Boolean isdax(long size){  //判断文件大小的整数部分（不论单位）是否不超过20

        Log.e("长度",Integer.toString(FormetFileSize(size).split("\\.").length) );
        Log.e("大小",FormetFileSize(size));
        // Only the part before the first dot counts. 30000 bytes formats as 29.30.K, so 29 fails,
        // while 5000000 bytes gives 4.77.M, so 4 passes.
        if(Integer.parseInt(FormetFileSize(size).split("\\.")[0]) <= 20){

            return true;
        }
        else{

            return false;
        }
    }

    public static String FormetFileSize(long size){
        // Locale.US fixes the decimal separator as a dot, which isdax relies on when it splits the
        // result.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String fileSizeString;
        if (size<1024) {
            fileSizeString = df.format((double) size) + ".B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + ".K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + ".M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + ".G";
        }
        return fileSizeString;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void creatShortCut() {
        com.cybevex.jrtt.MainActivity.addShortCutCompact(this,getClass());
    }

    public String test2()   //带有返回值、无参数的方法
    {
        Log.v("Android_Unity", "have return value and no parameter");
        return "Hello Unity";
    }

}
