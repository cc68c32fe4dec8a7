package com.sw.playablead.scene.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One playable ad: how its screen is laid out and timed, its scenes, banner and music (files in resourceDir), where
 * a click goes, the trackers to ping, and the receiver action its events are sent under.
 */
public class PlayableAdModel implements Parcelable, Serializable {

    /**
     * Kept fixed so saved forms stay readable after compatible changes. Change it only when the
     * saved form can no longer be read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Parcelable needs this public static field, and Android finds it by the name CREATOR.
     */
    public static final Creator<PlayableAdModel> CREATOR = new Creator<PlayableAdModel>() {
        @Override
        public PlayableAdModel createFromParcel(Parcel in) {
            return new PlayableAdModel(in);
        }

        @Override
        public PlayableAdModel[] newArray(int size) {
            return new PlayableAdModel[size];
        }
    };

    /** The background music; loop 1 plays it again and again. */
    public static class MusicModel implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public int loop;
    }

    /** 1 portrait, 0 landscape. */
    public int orientation;
    /** "FIT_XY" fills the screen; anything else keeps aspectRatio within the scaled screen. */
    public String scaleType;
    public double aspectRatio;
    public double widthScale;
    public double heightScale;
    /** 1 reward (its own screen with close and mute), else interstitial. */
    public int adType;
    /**
     * Keeps the placement's own type (1 to 4), while adType holds only 1 or 2.
     */
    public int playableType;
    public String adKey;
    public String receiverAction;
    public int closeDelay;
    public int playDuration;
    public int minPlaySeconds;
    public BannerModel banner;
    public List<SceneModel> scenes = new ArrayList<>();
    public MusicModel music;
    public String clickUrl;
    public List<String> clickTrackers;
    public List<String> impressionTrackers;
    public String traceConfig;
    public int traceTarget;
    public String traceExtra;
    public String packageName;
    public String resourceId;
    public String configVersion;
    public String affkey;
    public String name;
    /** The name of the ad's resource folder, and the recommended ad it was picked from. */
    public String fileName;
    public String recommendAdId;
    /** How long a loaded ad stays valid, in seconds. */
    public int validSeconds;
    /** The offer's parameters, a JSON object. */
    public String extraParams;
    /** The resource archive's size in bytes, and where it is downloaded from. */
    public String fileSize;
    public String resourceUrl;
    public long loadTime;
    /** The folder of the scene files. */
    public String resourceDir;
    /** Where the resource archive is downloaded to. */
    public String tempDir;

    public PlayableAdModel() {
    }

    /**
     * Reads every field in exactly the order writeToParcel writes it. Adding, removing or moving a
     * field on one side shifts every field that follows on the other side.
     */
    protected PlayableAdModel(Parcel in) {
        orientation = in.readInt();
        scaleType = in.readString();
        aspectRatio = in.readDouble();
        widthScale = in.readDouble();
        heightScale = in.readDouble();
        adType = in.readInt();
        playableType = in.readInt();
        adKey = in.readString();
        receiverAction = in.readString();
        closeDelay = in.readInt();
        playDuration = in.readInt();
        minPlaySeconds = in.readInt();
        // Passing BannerModel's class loader lets the parcel build this app class when reading.
        banner = in.readParcelable(BannerModel.class.getClassLoader());
        // scenes reads back null if it was written as null, even though new models start with an
        // empty list.
        scenes = in.createTypedArrayList(SceneModel.CREATOR);
        // MusicModel is not Parcelable, so it goes through Java serialization. It must stay
        // Serializable, and a null music reads back as null.
        music = (MusicModel) in.readSerializable();
        clickUrl = in.readString();
        // A null tracker list is written as null and read back as null, not as an empty list.
        clickTrackers = in.createStringArrayList();
        impressionTrackers = in.createStringArrayList();
        traceConfig = in.readString();
        traceTarget = in.readInt();
        traceExtra = in.readString();
        packageName = in.readString();
        resourceId = in.readString();
        configVersion = in.readString();
        affkey = in.readString();
        name = in.readString();
        fileName = in.readString();
        recommendAdId = in.readString();
        validSeconds = in.readInt();
        extraParams = in.readString();
        fileSize = in.readString();
        resourceUrl = in.readString();
        loadTime = in.readLong();
        resourceDir = in.readString();
        tempDir = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orientation);
        dest.writeString(scaleType);
        dest.writeDouble(aspectRatio);
        dest.writeDouble(widthScale);
        dest.writeDouble(heightScale);
        dest.writeInt(adType);
        dest.writeInt(playableType);
        dest.writeString(adKey);
        dest.writeString(receiverAction);
        dest.writeInt(closeDelay);
        dest.writeInt(playDuration);
        dest.writeInt(minPlaySeconds);
        // writeParcelable writes the class name first, so a null banner reads back as null.
        dest.writeParcelable(banner, flags);
        dest.writeTypedList(scenes);
        dest.writeSerializable(music);
        dest.writeString(clickUrl);
        dest.writeStringList(clickTrackers);
        dest.writeStringList(impressionTrackers);
        dest.writeString(traceConfig);
        dest.writeInt(traceTarget);
        dest.writeString(traceExtra);
        dest.writeString(packageName);
        dest.writeString(resourceId);
        dest.writeString(configVersion);
        dest.writeString(affkey);
        dest.writeString(name);
        dest.writeString(fileName);
        dest.writeString(recommendAdId);
        dest.writeInt(validSeconds);
        dest.writeString(extraParams);
        dest.writeString(fileSize);
        dest.writeString(resourceUrl);
        dest.writeLong(loadTime);
        dest.writeString(resourceDir);
        dest.writeString(tempDir);
    }
}
