/*
 * Maps a list of scenes onto a cumulative integer timeline in which each scene covers a span
 * ending at the value stored for it in endTimes. The constructor builds the spans once from the
 * scene list. findSegment and getStartTime then only read endTimes. The Parcel form carries
 * totalTime and endTimes, so a copy keeps its timeline without the scene list.
 */
package com.sw.playablead.scene.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.sw.playablead.scene.models.SceneModel;

import java.util.List;

import unnamed.IntArraySearch;

/**
 * 视频时长
 */
public final class SceneVideoTimeLine implements Parcelable {
    public static final Creator<SceneVideoTimeLine> CREATOR = new Creator<SceneVideoTimeLine>() {
        @Override
        public SceneVideoTimeLine createFromParcel(Parcel in) {
            return new SceneVideoTimeLine(in);
        }

        @Override
        public SceneVideoTimeLine[] newArray(int size) {
            return new SceneVideoTimeLine[size];
        }
    };

    private int totalTime;
    private int[] endTimes;

    public SceneVideoTimeLine(List<SceneModel> scenes) {
        buildTimeline(scenes);
    }

    /**
     * Each reward scene adds 10,000,000 and every other scene adds 1. For example, normal, reward,
     * normal gives endTimes [1, 10000001, 10000002] and totalTime 10000002. An empty list gives an
     * empty array and totalTime 0. As an int, totalTime stays in range for at most 214 reward
     * scenes.
     */
    private void buildTimeline(List<SceneModel> playSceneList) {
        endTimes = new int[playSceneList.size()];
        for (int i = 0; i < playSceneList.size(); i++) {
            SceneModel scene = playSceneList.get(i);
            if (scene.isReward) {
                totalTime += 1000 * 1000 * 10;
            } else {
                totalTime += 1;
            }
            endTimes[i] = totalTime;
        }
    }

    /**
     * 根据当前视频播放位置，查找对应的索引
     *
     * @param position 当前播放位置
     */
    public int findSegment(int position) {
        // The search runs over the ascending cumulative end values built in buildTimeline, and the
        // helper's index is shifted up by one before it is returned.
        return IntArraySearch.binarySearchIndex(endTimes, position, true, false) + 1;
    }

    /**
     * 根据索引查找开始的事件秒
     *
     * @param index 所在段落中的索引位置
     */
    public int getStartTime(int index) {
        // Index 0 starts at 0, and any later index starts where the previous span ended, so in the
        // example above getStartTime(2) is 10000001; an index above endTimes.length, or below 0,
        // throws ArrayIndexOutOfBoundsException.
        if (index == 0) {
            return 0;
        } else {
            return endTimes[index - 1];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalTime);
        dest.writeIntArray(endTimes);
    }

    /**
     * Reads totalTime before endTimes, the same order writeToParcel writes them.
     */
    protected SceneVideoTimeLine(Parcel in) {
        totalTime = in.readInt();
        endTimes = in.createIntArray();
    }
}
