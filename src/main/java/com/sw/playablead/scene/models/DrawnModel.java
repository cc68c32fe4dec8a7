package com.sw.playablead.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Something drawn on a scene: an image file, or the one html page ("html"), at a place given in parts of the scene's
 * size.
 */
public class DrawnModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Creator<DrawnModel> CREATOR = new Creator<DrawnModel>() {
        @Override
        public DrawnModel createFromParcel(Parcel in) {
            return new DrawnModel(in);
        }

        @Override
        public DrawnModel[] newArray(int size) {
            return new DrawnModel[size];
        }
    };

    /**
     * Place and size are parts of the scene's size. For example, x 0.5 and w 0.25 on a 1000 px
     * wide scene start at 500 px and span 250 px.
     */
    public double x;
    public double y;
    public double w;
    public double h;
    public String type;
    public String name;
    /** 2 keeps the image's proportions inside its place; anything else stretches it. */
    public int scaleType;

    public DrawnModel() {
    }

    /**
     * Fields are read in the order writeToParcel writes them. A new field must go in at the same
     * spot in both methods.
     */
    protected DrawnModel(Parcel in) {
        x = in.readDouble();
        y = in.readDouble();
        w = in.readDouble();
        h = in.readDouble();
        type = in.readString();
        name = in.readString();
        scaleType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(w);
        dest.writeDouble(h);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeInt(scaleType);
    }
}
