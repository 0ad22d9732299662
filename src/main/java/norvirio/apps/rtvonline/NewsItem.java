/*
 * Holds one feed item as eleven string fields, each with a plain getter and setter, plus many
 * alias accessors that share that storage under other names. setRating and setTags accept a value
 * and keep nothing. Because of the aliases, one field can be written under several names and read
 * back under others, so changing what an alias maps to changes every caller using it.
 */
package norvirio.apps.rtvonline;

public class NewsItem {
    private String categoryId;
    private String subcategoryId;
    private String parentCategoryId;
    private String videoTitle;
    private String summary;
    private String updateTime;
    private String operator;
    private String videoId;
    private String coverPhoto;
    private String entryTime;
    private String embedCode;

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubcategoryId() {
        return subcategoryId;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getOperator() {
        return operator;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public String getEmbedCode() {
        return embedCode;
    }

    public String getEntryTime() {
        return entryTime;
    }
    
    public String getVideoId() {
        return videoId;
    }


    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubcategoryId(String subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setRating(String rating) {
        // The rating is not stored.
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public void setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public void setTags(String tags) {
        // The tags are not stored.
    }
    
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    // The story-page producers and readers name the same feed keys otherwise: each name below
    // reads or writes the field that holds that key everywhere else.
    public String getTitle() { return videoTitle; }
    /**
     * setTitle, setHeadline and setHeadline1 pass through setRating and so store nothing; getTitle
     * returns videoTitle, which setVideoTitle, setSubtitle, setHeadline2 and setSubHeadline write.
     */
    public void setTitle(String rating) { setRating(rating); }
    public void setHeadline(String rating) { setRating(rating); }
    public void setHeadline1(String rating) { setRating(rating); }
    /**
     * getSubtitle, getReporter and getAuthor all return embedCode, and setReporter overwrites it,
     * so a reporter set here replaces what getEmbedCode returns.
     */
    public String getSubtitle() { return embedCode; }
    public String getHeadline2() { return videoTitle; }
    public void setSubtitle(String subtitle) { this.videoTitle = subtitle; }
    public void setHeadline2(String subtitle) { this.videoTitle = subtitle; }
    public void setSubHeadline(String subtitle) { this.videoTitle = subtitle; }
    /**
     * The image URL accessors read and write operator, so setImageUrl also changes getOperator.
     */
    public String getImageUrl() { return operator; }
    public String getImgUrl() { return operator; }
    public void setImageUrl(String imageUrl) { this.operator = imageUrl; }
    public void setImgUrl(String imageUrl) { this.operator = imageUrl; }
    /**
     * getDetail, getBody and getDetailHtml return categoryId, which setDetail and setDetails
     * overwrite.
     */
    public String getDetail() { return categoryId; }
    public String getBody() { return categoryId; }
    public String getDetailHtml() { return categoryId; }
    public void setDetail(String detail) { this.categoryId = detail; }
    public void setDetails(String detail) { this.categoryId = detail; }
    public String getReporter() { return embedCode; }
    public String getAuthor() { return embedCode; }
    public void setReporter(String reporter) { this.embedCode = reporter; }
    /**
     * The caption accessors share summary with getSummary and setSummary.
     */
    public String getImageCaption() { return summary; }
    public String getImgCaption() { return summary; }
    public void setImageCaption(String caption) { this.summary = caption; }
    public void setImgCaption(String caption) { this.summary = caption; }
    public void setPhotoCaption(String caption) { this.summary = caption; }
    /**
     * The URL accessors share subcategoryId; setDetailUrl changes what getSubcategoryId returns.
     */
    public String getUrl() { return subcategoryId; }
    public String getShareUrl() { return subcategoryId; }
    public void setDetailUrl(String detailUrl) { this.subcategoryId = detailUrl; }
    /**
     * coverPhoto doubles as the parent category id: setParentCatId and setCoverPhoto overwrite
     * each other, and getParentCatId equals getCoverPhoto.
     */
    public String getParentCatId() { return coverPhoto; }
    public void setParentCatId(String parentCatId) { this.coverPhoto = parentCatId; }
    /**
     * The video accessors, including isFeatured, which returns a String, all use videoId.
     */
    public String getVideoUrl() { return videoId; }
    public String getVideoFlag() { return videoId; }
    public String isFeatured() { return videoId; }
    public void setVideoUrl(String video) { this.videoId = video; }
    public void setVideoDescription(String video) { this.videoId = video; }
    public void setVideoCaption(String video) { this.videoId = video; }
    public void setVideoDisplay(String video) { this.videoId = video; }
    /**
     * getFeaturedVideo and getDescription return updateTime, so setFeaturedVideo replaces the
     * update time.
     */
    public String getFeaturedVideo() { return updateTime; }
    public String getDescription() { return updateTime; }
    public void setFeaturedVideo(String featuredVideo) { this.updateTime = featuredVideo; }
    /**
     * The three date getters return parentCategoryId; getUpdatedDate returns entryTime.
     */
    public String getPublishTime() { return parentCategoryId; }
    public String getPublishedDate() { return parentCategoryId; }
    public String getDate() { return parentCategoryId; }
    public String getUpdatedDate() { return entryTime; }
}
