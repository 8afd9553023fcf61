package com.dalravik.converter.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** One picked media file: its MediaStore uri and id, path, display name, size and duration. */
public class MediaModel implements Parcelable {

    private long id;
    private Uri uri;
    private String path;
    private String name;
    /** Bytes. */
    private long size;
    /** Whole seconds, as shown to the user ("12s"). */
    private long duration;
    /** Milliseconds. */
    private long durationV;

    public MediaModel(long id, Uri uri, String path, String name, long size, long durationV) {
        this.id = id;
        this.uri = uri;
        this.path = path;
        this.name = name;
        this.size = size;
        this.durationV = durationV;
        this.duration = durationV / 1000;
    }

    protected MediaModel(Parcel in) {
        id = in.readLong();
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        duration = in.readLong();
        durationV = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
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

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public long getDurationV() {
        return durationV;
    }
}
