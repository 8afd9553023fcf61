package com.frank.ffmpeg.model;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * One saved audio file, stored through LitePal. duration holds milliseconds for exported files
 * and seconds for imported ones; audioTime is its "mm:ss" text. type 1 marks an exported file.
 */
public class AudioEntityVo extends LitePalSupport {

    private int id;
    private String name;
    private String filePath;
    private int duration;
    private String audioTime;
    private long fileSize;
    private int type;

    /**
     * Play state of the row in the saved-audio list; not stored.
     */
    @Column(ignore = true)
    private boolean playing;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
