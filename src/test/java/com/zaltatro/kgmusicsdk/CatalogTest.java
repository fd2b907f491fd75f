/*
 * Checks each catalog call's parsed reply against the fixed catalog on the test server: each media
 * type, paging, search for each type, and detail lookups. It also covers unknown ids, empty words
 * and pages past the end. list and info come from ServiceTestCase.
 */
package com.zaltatro.kgmusicsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.common.ResponseParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Recommendations, specials, ranks, albums, songs and search against the music service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends ServiceTestCase {

    /**
     * Also used by CloudListTest, which collects this song.
     */
    static final String SUMMER_RAIN = "3C6A1F0E9B2D4C7A8E5F1D2C3B4A5968";

    @Test
    public void requestMediaAnswersEachType() throws Exception {
        // The cloud list request sends the current login, so a login is needed first.
        loginWithNewMobile();
        List<JSONObject> fms = list(success(resp -> sdk.requestMedia(KGMusicMediaType.KGMusicMediaTypeRecommendFM, resp)), "data");
        assertEquals("Morning Light", fms.get(0).getString("fmname"));
        List<JSONObject> hot = info(success(resp -> sdk.requestMedia(KGMusicMediaType.KGMusicMediaTypeHotSpecial, resp)));
        assertEquals("Late Night Drive", hot.get(0).getString("specialname"));
        assertEquals(3, hot.size());
        List<JSONObject> ranks = info(success(resp -> sdk.requestMedia(KGMusicMediaType.KGMusicMediaTypeRank, resp)));
        assertEquals("Top Songs", ranks.get(0).getString("rankname"));
        List<JSONObject> daily = info(success(resp -> sdk.requestMedia(KGMusicMediaType.KGMusicMediaTypeDailyRecommend, resp)));
        assertEquals(3, daily.size());
        // Every daily song carries a real album id, as all album ids in this catalog are above
        // 300.
        assertTrue(daily.get(0).getInt("album_id") > 300);
        // A reply written by hand whose album_id is JSON null; the next line expects parseSongList
        // to turn that into 0.
        String noAlbum = "{\"status\":1,\"error_code\":0,\"data\":{\"song_list_size\":1,\"song_list\":[{\"file_size\":1,"
                + "\"bitrate\":128,\"filename\":\"a\",\"extname\":\"mp3\",\"hash\":\"H\",\"time_length\":60,\"album_id\":null}]}}";
        assertEquals(0, info(ResponseParser.parseSongList(noAlbum)).get(0).getInt("album_id"));
        List<JSONObject> lists = info(success(resp -> sdk.requestMedia(KGMusicMediaType.KGMusicMediaTypeCloudList, resp)));
        // A freshly logged-in user's cloud list is empty.
        assertEquals(0, lists.get(0).getInt("count"));
    }

    @Test
    public void requestMediaHotSpecialPagesByPlayCount() throws Exception {
        // Page 2 of size 2 covers items 3 and 4, but the total is 3, so only the third special by
        // play count comes back.
        JSONObject second = success(resp -> sdk.requestMediaHotSpecial(2, 2, resp));
        assertEquals(3, second.getJSONObject("data").getInt("total"));
        assertEquals("Seaside Morning", info(second).get(0).getString("specialname"));
    }

    @Test
    public void requestSpecialDetailPagesTheSpecialsSongs() throws Exception {
        // Page 1 of size 2 returns two of the three songs.
        JSONObject page = success(resp -> sdk.requestSpecialDetailWithSpecialID(701, 1, 2, resp));
        assertEquals(3, page.getJSONObject("data").getInt("total"));
        assertEquals("Lin Yue - Summer Rain", info(page).get(0).getString("filename"));
        assertEquals(2, info(page).size());
    }

    @Test
    public void requestRankDetailGivesTheRanksSongs() throws Exception {
        JSONObject rank = success(resp -> sdk.requestRankDetailWithRankID(23784, 1, 30, 1, resp));
        assertEquals("Harbor Lights - Lighthouse", info(rank).get(0).getString("filename"));
        assertEquals(2, rank.getJSONObject("data").getInt("total"));
    }

    @Test
    public void searchMatchesEachTypeIgnoringCase() throws Exception {
        // The encoded word is lin+yue, and it matches despite the lower case.
        List<JSONObject> songs = info(success(resp -> sdk.search(KGMusicSearchType.KGMusicSearchTypeSingleSong, "lin yue", resp)));
        assertEquals(2, songs.size());
        // Upper-case "RAIN" matches three lyrics.
        List<JSONObject> lyrics = info(success(resp -> sdk.search(KGMusicSearchType.KGMusicSearchTypeLyrics, "RAIN", resp)));
        assertEquals("Lin Yue - Summer Rain", lyrics.get(0).getString("filename"));
        assertEquals(3, lyrics.size());
        List<JSONObject> albums = info(success(resp -> sdk.search(KGMusicSearchType.KGMusicSearchTypeAlbum, "harbor", resp)));
        assertEquals("Open Sea", albums.get(0).getString("albumname"));
        List<JSONObject> specials = info(success(resp -> sdk.search(KGMusicSearchType.KGMusicSearchTypeSpecial, "night", resp)));
        // Only one special matches "night".
        assertEquals(702, specials.get(0).getInt("special_id"));
        assertEquals(1, specials.size());
    }

    @Test
    public void fetchSongInfoGivesTheSongsDetails() throws Exception {
        JSONObject song = success(resp -> sdk.fetchSongInfo(SUMMER_RAIN, resp)).getJSONObject("data");
        assertEquals("Summer Rain", song.getString("song_name"));
        assertEquals("Lin Yue", song.getString("singer_name"));
        assertEquals(501, song.getInt("singerid"));
    }

    @Test
    public void fetchAlbumInfoGivesTheAlbumsDetails() throws Exception {
        JSONObject album = success(resp -> sdk.fetchAlbumInfo(302, resp)).getJSONObject("data");
        assertEquals("Night Train", album.getString("album_name"));
        assertEquals(2, album.getInt("song_count"));
    }

    @Test
    public void fetchAlbumDetailPagesTheAlbumsSongs() throws Exception {
        // Page 2 of size 1 is the album's second song.
        List<JSONObject> songs = info(success(resp -> sdk.fetchAlbumDetail(303, 2, 1, resp)));
        assertEquals("Harbor Lights - Lighthouse", songs.get(0).getString("filename"));
        assertEquals(1, songs.size());
    }

    @Test
    public void unknownItemsEmptyWordsAndPagesPastTheEnd() throws Exception {
        // Unknown ids reach onSuccess with status 0 rather than onFail; the rank and album calls
        // that follow do the same.
        assertEquals(0, success(resp -> sdk.requestSpecialDetailWithSpecialID(999, 1, 30, resp)).getInt("status"));
        // Rank 23784 has no songs under ranktype 2.
        assertEquals(0, success(resp -> sdk.requestRankDetailWithRankID(23784, 1, 30, 2, resp)).getInt("status"));
        assertEquals(0, success(resp -> sdk.fetchAlbumDetail(999, 1, 30, resp)).getInt("status"));
        assertEquals(0, success(resp -> sdk.fetchSongInfo("0000", resp)).getInt("status"));
        // An unknown album gives data as an empty string rather than an object.
        assertEquals("", success(resp -> sdk.fetchAlbumInfo(999, resp)).get("data"));
        // The empty word is sent as keyword= and is answered with status 0.
        assertEquals(0, success(resp -> sdk.search(KGMusicSearchType.KGMusicSearchTypeSingleSong, "", resp)).getInt("status"));

        // Page 3 of size 2 starts at item 5, beyond the total of 3, so the list is empty while the
        // total stays 3.
        JSONObject past = success(resp -> sdk.requestMediaHotSpecial(3, 2, resp));
        assertEquals(3, past.getJSONObject("data").getInt("total"));
        assertEquals(0, info(past).size());
        assertEquals(0, info(success(resp -> sdk.fetchAlbumDetail(301, 2, 30, resp))).size());
    }
}
