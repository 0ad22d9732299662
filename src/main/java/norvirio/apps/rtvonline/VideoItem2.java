/*
 * Holds the strings of one feed item: category id and name, parent category, title, embed markup,
 * cover URL, operator, entry and update times, extra info and duration. It is a plain mutable
 * holder with no checks, and every field is null until a setter runs. Several accessors are
 * aliases for one field, so a write through one name shows up through the others.
 */
package norvirio.apps.rtvonline;

public class VideoItem2 {

    private String parentCatId;
    private String videoTitle;
    private String embedCode;
    private String coverPhoto;
    private String entryTime;
    private String updateTime;
    private String extraInfo;
    private String catId;
    private String catName;
    private String operator;
    private String duration;

    public VideoItem2(){}

    public String getEntryTime() {
        return this.entryTime;
    }

    /**
     * Stores into entryTime whatever the parameter is called. Every setter here stores into the
     * field its method name gives.
     */
    public void setEntryTime(String extraInfo) {
        this.entryTime = extraInfo;
    }

    public String getVideoTitle() {
        return this.videoTitle;
    }

    public void setVideoTitle(String newsTitle) {
        this.videoTitle = newsTitle;
    }


    public String getEmbedCode() {
        return this.embedCode;
    }

    public void setEmbedCode(String longDescription) {
        this.embedCode = longDescription;
    }


    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String shortDescription) {
        this.extraInfo = shortDescription;
    }



    public String getCoverPhoto() {
        return this.coverPhoto;
    }

    public void setCoverPhoto(String photoUrl) {
        this.coverPhoto=photoUrl;
    }





    public String getParentCatId() {
        return this.parentCatId;
    }

    public void setParentCatId(String parentTypeId) {
        this.parentCatId = parentTypeId;
    }


    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String postTime) {
        this.updateTime = postTime;
    }

    public void setCatId(String categoryId) {
        this.catId = categoryId;
    }

    public void setCatName(String categoryName) {
        this.catName = categoryName;
    }

    public void setOperator(String d) {
        this.operator = d;
    }

    public String getOperator() { return operator; }
    public String getCatId() { return catId; }
    /**
     * getCategoryId and setCategoryId share catId with getCatId and setCatId.
     */
    public String getCategoryId() { return catId; }
    public void setCategoryId(String categoryId) { this.catId = categoryId; }
    /**
     * Returns catName, which only setCatName writes.
     */
    public String getCategory() { return catName; }
    /**
     * getTitle, setTitle and setHeadline all use videoTitle, the same field as getVideoTitle and
     * setVideoTitle.
     */
    public String getTitle() { return videoTitle; }
    public void setTitle(String title) { this.videoTitle = title; }
    public void setHeadline(String title) { this.videoTitle = title; }
    public String getParentCategoryId() { return parentCatId; }
    public void setParentCategoryId(String parentCategoryId) { this.parentCatId = parentCategoryId; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
}
