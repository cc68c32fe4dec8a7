/*
 * Holds the banner's drawn items and touch areas for parcels or Java serialization; in a parcel
 * the two lists go in a fixed order.
 */
package com.sw.playablead.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * The banner shown over the looping scenes: its images and touch areas.
 */
public class BannerModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };

    public List<DrawnModel> drawnModels;
    public List<TouchableAreaModel> touchableAreas;

    public BannerModel() {
    }

    /**
     * Reads in the same order that writeToParcel writes, drawn items first and then touch areas;
     * swapping either side would misread the parcel.
     */
    protected BannerModel(Parcel in) {
        drawnModels = in.createTypedArrayList(DrawnModel.CREATOR);
        touchableAreas = in.createTypedArrayList(TouchableAreaModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker and comes back as null, not as an empty list.
        dest.writeTypedList(drawnModels);
        dest.writeTypedList(touchableAreas);
    }
}
