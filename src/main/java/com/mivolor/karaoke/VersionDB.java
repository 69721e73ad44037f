/*
 * Plain data holder of public fields for version and update messages, API settings and an optional
 * banner; Myapp.firebase_db keeps one instance.
 */
package com.mivolor.karaoke;

public class VersionDB {
    public String lastest_version_code;
    public String force_update_message;
    public String optional_update_message;
    public String youtube_api;
    public int maxresult;

    public String top_name;

    public boolean use_youtubeapi;

    public boolean show_banner;
    public String banner_type;
    public String banner_link;
    public String banner_title;
    public String banner_content;
    public String banner_img;

    /**
     * Lists only some fields; the update messages, maxresult and use_youtubeapi are left out, and
     * top_name is printed without quotes.
     */
    @Override
    public String toString() {
        return "VersionDB  {" +
                "lastest_version_code='" + lastest_version_code + '\'' +
                ", youtube_api='" + youtube_api + '\'' +
                ", top_name=" + top_name +
                ", show_banner=" + show_banner +
                ", banner_type='" + banner_type + '\'' +
                ", banner_link='" + banner_link + '\'' +
                ", banner_title='" + banner_title + '\'' +
                ", banner_content='" + banner_content + '\'' +
                ", banner_img='" + banner_img + '\'' +
                '}';
    }
}
