package norvirio.apps.rtvonline;

/**
 * Plain holder for one feed entry. Every field is a String kept exactly as supplied, and a field
 * whose setter was never called reads back as null.
 */
public class NewsItem {
    private String categoryId;
    private String subcategoryId;
    private String parentCategoryId;
    private String videoTitle;
    private String summary;
    /**
     * updateTime and entryTime are stored as raw text; nothing here parses or checks them.
     */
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
}
