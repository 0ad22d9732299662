/*
 * Holds one video entry's fields as strings, with plain getters and setters and a list of related
 * items. Three getters read other fields: getCategoryId returns entryTime, getSubtitle returns
 * description and getSearchText returns coverPhoto, so for example setCoverPhoto("x") makes
 * getSearchText return "x".
 */
package norvirio.apps.rtvonline;

import java.util.ArrayList;

public class VideoItem {

    private String coverPhoto, embedUrl, embedCode, videoId, title, updateTime, parentCategoryId, entryTime, description;

    /**
     * Starts as an empty list, so getRelatedItems is non-null until setRelatedItems is passed
     * null.
     */
    private ArrayList<String> relatedItems = new ArrayList<String>();

    public String getCoverPhoto() {
        return this.coverPhoto;
    }

    public String getEmbedUrl() {
        return this.embedUrl;
    }

    public String getEmbedCode() {
        return this.embedCode;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public String getParentCategoryId() {
        return this.parentCategoryId;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this item.
     */
    public ArrayList<String> getRelatedItems() {
        return this.relatedItems;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public void setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
    }

    /**
     * The gallery feeds hand "cat_id" in here; getCategoryId reads it back.
     */
    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setOperator(String operator) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setRelatedItems(ArrayList<String> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public String getCategoryId() { return entryTime; }
    public String getSubtitle() { return description; }
    public String getSearchText() { return coverPhoto; }
}
