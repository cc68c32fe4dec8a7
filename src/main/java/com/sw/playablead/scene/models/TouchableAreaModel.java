/*
 * Holds one touchable region of a scene, made of an index, four double values and a list of
 * GestureModel entries, and carries it through a Parcel or Java serialization.
 */
package com.sw.playablead.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * TouchableArea
 */
public class TouchableAreaModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 3704302965050797492L;

    public static final Creator<TouchableAreaModel> CREATOR = new Creator<TouchableAreaModel>() {
        @Override
        public TouchableAreaModel createFromParcel(Parcel in) {
            return new TouchableAreaModel(in);
        }

        @Override
        public TouchableAreaModel[] newArray(int size) {
            return new TouchableAreaModel[size];
        }
    };

    public int index;
    public double x;
    public double y;
    public double w;
    public double height;
    public List<GestureModel> gestures;

    public TouchableAreaModel() {
    }

    /**
     * Reads the index, then the doubles in the order x, y, w, height, then the gestures, which is
     * exactly the order writeToParcel uses; a new field has to be added at the same position on
     * both sides.
     */
    protected TouchableAreaModel(Parcel in) {
        index = in.readInt();
        x = in.readDouble();
        y = in.readDouble();
        w = in.readDouble();
        height = in.readDouble();
        // The gesture list is rebuilt through GestureModel.CREATOR, the counterpart of
        // writeTypedList in writeToParcel.
        gestures = in.createTypedArrayList(GestureModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(w);
        dest.writeDouble(height);
        dest.writeTypedList(gestures);
    }
}
