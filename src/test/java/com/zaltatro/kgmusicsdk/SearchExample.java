package com.zaltatro.kgmusicsdk;

import static com.zaltatro.kgmusicsdk.ServiceTestCase.info;
import static com.zaltatro.kgmusicsdk.ServiceTestCase.success;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's part, run by Robolectric against a running music service (README): it registers, searches
 * single songs for -Dword, prints what it finds and the first song's details, then the hot specials.
 * Its name keeps it out of `mvn -B test`.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchExample {

    @Test
    public void searchThenHotSpecials() throws Exception {
        KGMusicSDK sdk = KGMusicSDK.sharedInstance();
        sdk.registerWithAppID("example-key", "example-appid", "example-mid", "Example", sdk.version());
        String word = System.getProperty("word", "rain");

        JSONObject found = success(resp -> sdk.search(KGMusicSearchType.KGMusicSearchTypeSingleSong, word, resp));
        System.out.println("Songs for \"" + word + "\": " + found.getJSONObject("data").get("total"));
        for (JSONObject song : info(found)) {
            System.out.println("  " + song.getString("filename") + "  " + song.getString("hash"));
        }
        if (!info(found).isEmpty()) {
            String hash = info(found).get(0).getString("hash");
            System.out.println("First song: " + success(resp -> sdk.fetchSongInfo(hash, resp)).get("data"));
        }

        System.out.println("Hot specials:");
        for (JSONObject special : info(success(resp -> sdk.requestMedia(KGMusicMediaType.KGMusicMediaTypeHotSpecial, resp)))) {
            System.out.println("  " + special.getString("specialname") + "  played " + special.get("playcount"));
        }
    }
}
