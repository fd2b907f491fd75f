package com.zaltatro.kgmusicsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.KGMusicServer;

/** Runs the music service's stand-in for a test class and calls KGMusicSDK as an app does. */
public abstract class ServiceTestCase {

    static final String PAID_APP = "appid-paid";

    static KGMusicServer server;

    static final KGMusicSDK sdk = KGMusicSDK.sharedInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new KGMusicServer(0);
        server.markPaid(PAID_APP);
        System.setProperty("kgmusic.server", "http://localhost:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void register() {
        sdk.registerWithAppID("key-1", "appid-1", "mid-1", "Demo", "1.0");
    }

    /** One call of KGMusicSDK that answers resp. */
    interface Request {
        void send(IKGMusicHttpResp resp) throws Exception;
    }

    /** What the request hands its callback: a JSONObject on success, the message on failure. */
    static Object answer(Request request) throws Exception {
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        request.send(new IKGMusicHttpResp() {
            @Override
            public void onSuccess(JSONObject response) {
                answers.add(response);
            }

            @Override
            public void onFail(String errMsg) {
                answers.add(errMsg);
            }
        });
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    static JSONObject success(Request request) throws Exception {
        Object answer = answer(request);
        if (answer instanceof String) {
            fail((String) answer);
        }
        return (JSONObject) answer;
    }

    static String failure(Request request) throws Exception {
        Object answer = answer(request);
        assertTrue(String.valueOf(answer), answer instanceof String);
        return (String) answer;
    }

    /** Logs a new mobile user in as the app's user does; returns the login's data. */
    static JSONObject loginWithNewMobile() throws Exception {
        String mobile = String.format("139%08d", (int) (Math.random() * 1e8));
        success(resp -> sdk.requestVerifyCode(mobile, resp));
        return success(resp -> sdk.loginWithMobile(RuntimeEnvironment.getApplication(), mobile,
                server.lastCode(mobile), resp)).getJSONObject("data");
    }

    /** The list that a parser put under name: the parsers hand lists on as they built them. */
    @SuppressWarnings("unchecked")
    static List<JSONObject> list(JSONObject holder, String name) throws Exception {
        return (List<JSONObject>) holder.get(name);
    }

    /** data.info of a response. */
    static List<JSONObject> info(JSONObject response) throws Exception {
        return list(response.getJSONObject("data"), "info");
    }
}
