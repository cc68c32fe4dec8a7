/*
 * Bridges Android code and a Unity player through reflection: it finds Unity's current activity
 * and sends string messages to a named game object and method with UnitySendMessage. showToast
 * shows a short toast on the UI thread, then sends a fixed message. getGaId looks up the
 * advertising ID off the caller's thread and reports it to the AndroidCallback object.
 */
package com.syvivia.getgaidlib;

import android.app.Activity;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Unity2Android {

    Activity getActivity() {
        // The activity is cached only once found; if reflection fails, null is returned and the
        // lookup is tried again on the next call.
        if(_unityActivity == null) try {
                Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
                Field activity = clazz.getDeclaredField("currentActivity");
                _unityActivity = (Activity) activity.get(clazz);
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            }
        return _unityActivity;
    }

    /**
     * Returns false only when reflection fails; true means the message was sent, not that any
     * Unity object received it.
     */
    boolean callUnity(String gameObjectName, String methodName, String parameter) {
        boolean flag = true;
        try {
            Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
            clazz.getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(clazz, gameObjectName, methodName, parameter);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            flag = false;
        }
        return flag;
    }

    public boolean showToast(final String text) {
        final Activity activity = this.getActivity();
        // Needs a Unity activity, since getActivity returns null when none is found.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
        callUnity("Main Camera", "FromAndroid", "hello unity i'm android");
        return true;
    }

    public boolean getGaId(final String text) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The lookup blocks, so it runs on a single-thread executor, shut down once the
                    // task ends, instead of the caller's thread.
                    String id = AdvertisingIdClient.getGoogleAdId(getActivity().getApplicationContext());//此方法有耗时操作，需异步执行
                    // A null or empty ID, or a failed lookup, is sent as the text "null", since Unity
                    // always receives a string.
                    if (id == null || id.length() == 0) {
                        id = "null";
                    }
                    callUnity("AndroidCallback", "getGaIdFromAndroid", id);
                } catch (Exception e) {
                    e.printStackTrace();
                    callUnity("AndroidCallback", "getGaIdFromAndroid", "null");
                }
            }
        });
        executor.shutdown();
        // Returns before the lookup finishes; the ID arrives later through getGaIdFromAndroid.
        return true;
    }

    private Activity _unityActivity;
}
