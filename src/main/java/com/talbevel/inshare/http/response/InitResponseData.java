/*
 * Plain holder for startup data: an image reminder string and count, plus update details such as
 * an importance flag, release text, update URL, update notes and a version string.
 */
package com.talbevel.inshare.http.response;

public class InitResponseData {

    private String image_remind;
    private int remind_count;
    /**
     * important is an int defaulting to 0; this class gives no meaning to its values.
     */
    private int important;
    private String released;
    private String updateURL;
    private String update_info;
    /**
     * version is kept as a String and this class does no comparison between versions.
     */
    private String version;

    public String getImage_remind() {
        return image_remind;
    }

    public void setImage_remind(String image_remind) {
        this.image_remind = image_remind;
    }

    public int getRemind_count() {
        return remind_count;
    }

    public void setRemind_count(int remind_count) {
        this.remind_count = remind_count;
    }

    public void setImportant(int important) {
        this.important = important;
    }

    public int getImportant() {
        return this.important;
    }

    public void setReleased(String released) {
        this.released = released;
    }

    public String getReleased() {
        return this.released;
    }

    public void setUpdateURL(String updateURL) {
        this.updateURL = updateURL;
    }

    public String getUpdateURL() {
        return this.updateURL;
    }

    public void setUpdate_info(String update_info) {
        this.update_info = update_info;
    }

    public String getUpdate_info() {
        return this.update_info;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }
}
