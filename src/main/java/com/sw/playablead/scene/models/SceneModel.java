/*
 * Holds one scene of a playable ad as a value that can travel through an Android Parcel or through
 * Java serialization, together with its lists of TouchableAreaModel and DrawnModel entries.
 */
package com.sw.playablead.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Scene
 */
public class SceneModel implements Parcelable, Serializable {

    private static final long serialVersionUID = -689528313391535138L;

    public static final Creator<SceneModel> CREATOR = new Creator<SceneModel>() {
        @Override
        public SceneModel createFromParcel(Parcel in) {
            return new SceneModel(in);
        }

        @Override
        public SceneModel[] newArray(int size) {
            return new SceneModel[size];
        }
    };

    public int index;
    public int type;
    public boolean isReward;
    public String name;
    public String path;
    public boolean isSkippable;
    public boolean isLooping;
    public List<TouchableAreaModel> touchableAreas;
    public List<DrawnModel> drawnModels;

    /**
     * A scene counts as terminal exactly when its type field is -3; no other field is checked.
     */
    public boolean isTerminal() {
        return type == -3;
    }

    public SceneModel() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so changing either order
     * without the other shifts every later value; each boolean comes back from one byte, with any
     * nonzero byte meaning true.
     */
    protected SceneModel(Parcel in) {
        index = in.readInt();
        type = in.readInt();
        isReward = in.readByte() != 0;
        name = in.readString();
        path = in.readString();
        isSkippable = in.readByte() != 0;
        isLooping = in.readByte() != 0;
        // The reader always creates this list first, so a null touchableAreas written by writeList
        // arrives as an empty list, while drawnModels arrives as whatever createTypedArrayList
        // builds.
        touchableAreas = new ArrayList<>();
        in.readList(touchableAreas, TouchableAreaModel.class.getClassLoader());
        drawnModels = in.createTypedArrayList(DrawnModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(type);
        dest.writeByte((byte) (isReward ? 1 : 0));
        dest.writeString(name);
        dest.writeString(path);
        dest.writeByte((byte) (isSkippable ? 1 : 0));
        dest.writeByte((byte) (isLooping ? 1 : 0));
        // writeList and writeTypedList here must stay paired with readList and
        // createTypedArrayList in the Parcel constructor, or decoding the other side fails.
        dest.writeList(touchableAreas);
        dest.writeTypedList(drawnModels);
    }
}
