package com.zaltatro.kgmusicsdk;

/**
 * 推荐类型
 */
public enum KGMusicMediaType {
    /**
     * 私人FM类型推荐
     */
    KGMusicMediaTypeRecommendFM,
    /**
     * 热门歌单类型推荐
     */
    KGMusicMediaTypeHotSpecial,
    /**
     * 排行类型推荐
     */
    KGMusicMediaTypeRank,
    /**
     * 每日推荐歌曲类型
     */
    KGMusicMediaTypeDailyRecommend,
    /**
     * 云端歌单详情
     */
    KGMusicMediaTypeCloudList
}
