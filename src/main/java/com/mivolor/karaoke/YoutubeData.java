package com.mivolor.karaoke;

/**
 * One video row: a search result, a favorite or a saved search. relatedVideo is the "list=" id of
 * the link, url the thumbnail and lockup the stats text.
 */
public class YoutubeData {
    public String videoId;
    public String relatedVideo;
    public String title;
    public String url;
    public String lockup;
    public String duration;
    public boolean favorite;

    public YoutubeData(String videoId, String relatedVideo, String title, String url, String lockup, String duration, boolean favorite) {
        this.videoId = videoId;
        this.relatedVideo = relatedVideo;
        this.title = title;
        this.url = url;
        this.lockup = lockup;
        this.duration = duration;
        this.favorite = favorite;
    }
}
