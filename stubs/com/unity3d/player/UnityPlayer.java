// Stand-in for the Unity engine's player view (the engine itself is not part of this project).
// It shows nothing; UnitySendMessage prints each message the Java side sends to the game and keeps it.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends View {
    public static Activity currentActivity;

    /** Every message sent to the game, as "object.method(message)". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * No game object receives the message, unlike in Unity.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String text = object + "." + method + "(" + message + ")";
        messages.add(text);
        System.out.println("UnitySendMessage " + text);
    }
}
