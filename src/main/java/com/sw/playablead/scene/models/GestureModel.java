package com.sw.playablead.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * What a gesture on a touch area does. type: 0 a tap, 1 a horizontal swipe, 2 a vertical swipe. action: -4 shows the
 * privacy info, -3 nothing, -2 closes, -1 opens the click URL, any other value jumps to the scene of that index.
 */
public class GestureModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Creator<GestureModel> CREATOR = new Creator<GestureModel>() {
        @Override
        public GestureModel createFromParcel(Parcel in) {
            return new GestureModel(in);
        }

        @Override
        public GestureModel[] newArray(int size) {
            return new GestureModel[size];
        }
    };

    public int type;
    /**
     * Non-negative actions are scene indexes, so a new special action needs a negative value below
     * -4.
     */
    public int action;

    public GestureModel() {
    }

    /**
     * Reads type, then action, the order writeToParcel writes them. Swapping one side swaps the
     * two values.
     */
    protected GestureModel(Parcel in) {
        type = in.readInt();
        action = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(action);
    }
}
