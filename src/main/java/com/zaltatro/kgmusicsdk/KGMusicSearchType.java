package com.zaltatro.kgmusicsdk;

/**
 * 搜索类型
 */
public enum KGMusicSearchType {
    /**
     * 单曲搜索
     */
    KGMusicSearchTypeSingleSong,
    /**
     * 专辑搜索
     */
    KGMusicSearchTypeAlbum,
    /**
     * 歌单搜索
     */
    KGMusicSearchTypeSpecial,
    /**
     * 歌词搜索
     */
    KGMusicSearchTypeLyrics
}
