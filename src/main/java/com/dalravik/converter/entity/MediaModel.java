/*
 * Holds one media file's path, name and duration, stored both as milliseconds and as whole
 * seconds. It is Parcelable, so it can travel in intents and bundles; all four fields are written
 * and read in one fixed order.
 */
package com.dalravik.converter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One picked media file: its path, display name and duration. */
public class MediaModel implements Parcelable {

    private String path;
    private String name;
    /** Whole seconds, as shown to the user ("12s"). */
    private long duration;
    /** Milliseconds. */
    private long durationV;

    public MediaModel(String path, String name, long durationV) {
        this.path = path;
        this.name = name;
        this.durationV = durationV;
        // Integer division drops the remainder: 12999 ms gives 12 s.
        this.duration = durationV / 1000;
    }

    /**
     * The reads must follow writeToParcel's order (path, name, duration, durationV); changing only
     * one side shifts the values into the wrong fields.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        duration = in.readLong();
        durationV = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeLong(durationV);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public long getDurationV() {
        return durationV;
    }
}
