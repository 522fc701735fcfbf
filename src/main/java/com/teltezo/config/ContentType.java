/*
 * Holds app-wide content settings: a shared notification background color and the kinds of
 * category that content can be listed under.
 */
package com.teltezo.config;

public class ContentType {

    private volatile static ContentType instance = null;
    /**
     * Read by MusicPlayerService as the background of both player notification layouts; it is 0
     * until something assigns it.
     */
    public static int backgroundColor = 0;
    /**
     * The theme's colorAccent, stored by BaseActivity when it applies the theme.
     */
    public static int accentColor = 0;
    public enum CategoryType {
        Production,
        Albums,
        Singer,
        NewMusic,
        OldMusic,
        PopMusic,
        WeddinMusic,
        RemixMusic,
        RequestMusic,
        AlbumsByID,
        SingerByIDSong,
        SearchSong,
        Download,
        Playlist
    }

}
