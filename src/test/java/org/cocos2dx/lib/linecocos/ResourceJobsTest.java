/*
 * Drives the RESOURCE bridge's download jobs against files served under game_server_url. request
 * sends one bridge call, waits for its reply through PurchaseJobsTest.awaitReplies and requires
 * exactly one new reply with flag 1. assertServed compares the local copy named in the reply with
 * the project file of the same path, and served counts the server hits for a path. The tests cover
 * the cache, repository deletion and error code 10004.
 */
package org.cocos2dx.lib.linecocos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.LGRGS.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.ShadowAppToCocos2dx;
import standin.ShadowAppToCocos2dx.Reply;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceJobsTest {

    @Before
    public void setUp() {
        Device.start();
    }

    private static String url(String path) {
        // Full URL on the game server, taken from the game_server_url string resource.
        return LineCocosApplication.getContext().getString(R.string.game_server_url) + path;
    }

    private static JsonObject request(String method, String json) {
        int before = ShadowAppToCocos2dx.replies().size();
        Device.request("RESOURCE", method, json);
        List<Reply> replies = PurchaseJobsTest.awaitReplies(before + 1);
        replies = replies.subList(before, replies.size());
        assertEquals(1, replies.size());
        assertEquals(1, replies.get(0).flag);
        return JsonParser.parseString(replies.get(0).json).getAsJsonObject();
    }

    private static String use(String url) {
        return "{\"url\":\"" + url + "\",\"useCache\":true}";
    }

    /** Checks a successful answer for the served file and returns the local copy. */
    private static File assertServed(JsonObject reply, String url, String served, boolean fromCache) throws Exception {
        // Checks the success fields first, then the bytes of the file at the reply's path against
        // the project file.
        assertTrue(reply.get("result").getAsBoolean());
        assertEquals(200, reply.get("resCode").getAsInt());
        JsonObject response = reply.getAsJsonObject("response");
        // useCache in the response shows whether the file came from the cache (true) or a fresh
        // download (false).
        assertEquals(fromCache, response.get("useCache").getAsBoolean());
        assertEquals(url, response.get("url").getAsString());
        File local = new File(response.get("path").getAsString());
        byte[] expected = Files.readAllBytes(new File(served).toPath());
        assertArrayEquals(expected, Files.readAllBytes(local.toPath()));
        // The reported length must equal the byte count of the served file.
        assertEquals(expected.length, response.get("length").getAsLong());
        return local;
    }

    private static int served(String path) {
        int count = 0;
        // Counts every request since the server started, not just this test's, so callers compare
        // against a count taken beforehand.
        for (StandInServer.Request request : StandInServer.requests()) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void useResourceDownloadsIntoTheCacheThenAnswersFromIt() throws Exception {
        String url = url("/res/values/strings.xml");
        int before = served("/res/values/strings.xml");
        // The first use downloads the file, which adds one request to the server's count.
        File first = assertServed(request("API_RESOURCE_USE_RESOURCE", use(url)), url, "src/main/res/values/strings.xml", false);
        assertEquals(before + 1, served("/res/values/strings.xml"));

        File second = assertServed(request("API_RESOURCE_USE_RESOURCE", use(url)), url, "src/main/res/values/strings.xml", true);
        // The second use answers from the cache with the same file and makes no new request.
        assertEquals(first, second);
        assertEquals(before + 1, served("/res/values/strings.xml"));
    }

    @Test
    public void useImageDownloadsTheImage() throws Exception {
        String url = url("/res/drawable/icon.png");
        File image = assertServed(request("API_RESOURCE_USE_IMAGE", use(url)), url, "src/main/res/drawable/icon.png", false);
        assertTrue(image.getName().endsWith(".png"));
    }

    @Test
    public void deleteRepositoryEmptiesTheCache() throws Exception {
        String url = url("/res/drawable/icon.png");
        File image = assertServed(request("API_RESOURCE_USE_IMAGE", use(url)), url, "src/main/res/drawable/icon.png", false);

        // After the repository is deleted, the cached file is gone and the next use downloads it
        // again, so useCache reads false.
        assertEquals("{\"result\":true,\"resCode\":200}", request("API_RESOURCE_DELETE_REPOSITORY", "").toString());
        assertFalse(image.exists());
        assertServed(request("API_RESOURCE_USE_IMAGE", use(url)), url, "src/main/res/drawable/icon.png", false);
    }

    @Test
    public void failedLoadsAndBadRequestsAnswer10004() {
        // A 404 is reported with the "http load success" text and errCode 404 and resCode 10004.
        assertEquals("{\"result\":false,\"error\":\"http load success, errCode = 404\",\"resCode\":10004}",
                request("API_RESOURCE_USE_RESOURCE", use(url("/res/none.txt"))).toString());

        // Connecting to port 1 on the loopback address fails, so the error starts with "http load
        // failure : ".
        JsonObject unreachable = request("API_RESOURCE_USE_RESOURCE", use("http://127.0.0.1:1/a.txt"));
        assertFalse(unreachable.get("result").getAsBoolean());
        assertTrue(unreachable.toString(), unreachable.get("error").getAsString().startsWith("http load failure : "));
        assertEquals(10004, unreachable.get("resCode").getAsInt());

        String formatError = "{\"result\":false,\"error\":\"request json format error\",\"resCode\":10004}";
        // Truncated JSON and a body without useCache both yield the same format error.
        assertEquals(formatError, request("API_RESOURCE_USE_RESOURCE", "{\"url\":").toString());
        assertEquals(formatError, request("API_RESOURCE_USE_IMAGE", "{\"url\":\"" + url("/res/a") + "\"}").toString());
    }
}
