/*
 * Holds one video row as GetVideoList.parseVideo fills it from the server's JSON, plus the live
 * download state a list screen attaches while the file downloads; Utils.shareVideo rebuilds the
 * saved file's name and folder from videoName, title and videoIdentifyer.
 */
package com.model;

import com.tonyodev.fetch2.Download;
import com.utils.Const;

import java.io.Serializable;

/**
 * One video row, or an ad placeholder when itemType is 4. The download fields belong to the
 * screen showing the row and are not carried along when the model is passed between screens.
 */
public class VideosModel implements Serializable {
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy holds null here.
     */
    public transient Download download;
    /**
     * Unlike download, eta, downloadedBytesPerSecond and downloadId are plain fields and are
     * written with the model when it is serialized.
     */
    public long eta;
    public long downloadedBytesPerSecond;
    public int downloadId;

    private String id;
    private String title;
    private String thumb;
    private String videoPath;
    private String videoName;
    private String views;
    private String tags;
    /**
     * Defaults to Const.ITEM, so a row counts as a video unless setItemType marks it otherwise.
     */
    private int itemType = Const.ITEM;
    /**
     * parseVideo overwrites this with the JSON "type" or the requested family; Utils.shareVideo
     * passes it to FileUtils.getVideoDir, so it decides which folder the saved file is looked up
     * in.
     */
    private int videoIdentifyer = Const.IS_FULLSCREEN_VIDEOS;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getVideoIdentifyer() {
        return videoIdentifyer;
    }

    public void setVideoIdentifyer(int videoIdentifyer) {
        this.videoIdentifyer = videoIdentifyer;
    }
}
