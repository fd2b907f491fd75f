/*
 * Collects songs into the logged-in user's cloud list and removes them again, checking counts,
 * list versions, page order and refusals. Each test logs in anew, so the list starts empty.
 */
package com.zaltatro.kgmusicsdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The logged-in user's cloud list against the music service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudListTest extends ServiceTestCase {

    static final String PAPER_BOATS = "7E2B9C4D1A3F5E6B8C0D2E4F6A8B0C1D";

    /** The current user's cloud list id, as requestMedia lists it. */
    static int cloudListId() throws Exception {
        // The first entry of the listing is the user's cloud list.
        return info(success(resp -> sdk.requestMedia(KGMusicMediaType.KGMusicMediaTypeCloudList, resp)))
                .get(0).getInt("collection_id");
    }

    @Test
    public void collectSongThenCancelIt() throws Exception {
        loginWithNewMobile();
        String listId = String.valueOf(cloudListId());
        JSONObject collected = success(resp -> sdk.collectSong(listId, PAPER_BOATS, resp)).getJSONObject("data");
        assertEquals(1, collected.getInt("count"));
        // The first collect raises the list version to 2.
        assertEquals(2, collected.getInt("list_ver"));
        JSONObject again = success(resp -> sdk.collectSong(listId, PAPER_BOATS, resp)).getJSONObject("data");
        // Collecting the same hash again leaves the count at 1.
        assertEquals(1, again.getInt("count"));
        // An unknown hash is refused with status 0, and so is an unknown list id in the next line.
        assertEquals(0, success(resp -> sdk.collectSong(listId, "0000", resp)).getInt("status"));
        assertEquals(0, success(resp -> sdk.collectSong("999", PAPER_BOATS, resp)).getInt("status"));

        // The new login becomes the current one, so later calls work on this user's list.
        JSONObject user = loginWithNewMobile();
        int userid = user.getInt("userid");
        int ownListId = cloudListId();
        success(resp -> sdk.collectSong(String.valueOf(ownListId), PAPER_BOATS, resp));
        // listid_uid must be the owner's user id; the item's fileid is what cancelCollectSong
        // takes.
        String fileid = info(success(resp -> sdk.fetchCloudListDetail(ownListId, userid, 1, 30, resp))).get(0)
                .getString("fileid");
        assertEquals(1, success(resp -> sdk.cancelCollectSong(fileid, resp)).getJSONObject("data").getInt("removed"));
        assertEquals(0, success(resp -> sdk.fetchCloudListDetail(ownListId, userid, 1, 30, resp))
                .getJSONObject("data").getInt("count"));
    }

    @Test
    public void fetchCloudListDetailPagesTheListInCollectOrder() throws Exception {
        int userid = loginWithNewMobile().getInt("userid");
        int listId = cloudListId();
        for (String hash : new String[]{CatalogTest.SUMMER_RAIN, PAPER_BOATS}) {
            success(resp -> sdk.collectSong(String.valueOf(listId), hash, resp));
        }
        // Page 2 of size 1 is the second song collected, and its sort value is 2.
        JSONObject page = success(resp -> sdk.fetchCloudListDetail(listId, userid, 2, 1, resp));
        assertEquals(2, page.getJSONObject("data").getInt("count"));
        List<JSONObject> songs = info(page);
        assertEquals(PAPER_BOATS, songs.get(0).getString("hash"));
        assertEquals(2, songs.get(0).getInt("sort"));
        // Naming another user as the list's owner is refused with status 0.
        assertEquals(0, success(resp -> sdk.fetchCloudListDetail(listId, userid + 1, 1, 30, resp)).getInt("status"));
    }
}
