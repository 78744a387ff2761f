package server;

import cn.caltania.utils.JsonUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HazeServerTest {
    private static final String URL = "http://localhost:" + HazeServer.PORT;
    private HazeServer server;

    @Before
    public void start() throws Exception {
        server = new HazeServer(HazeServer.PORT).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static JSONObject save(String content) throws Exception {
        return JsonUtil.postContent(URL + "/bbs/save",
                Collections.singletonList(new BasicNameValuePair("content", content)), null, null);
    }

    private static JSONArray list(int pageSize, int pageNo) throws Exception {
        JSONObject result = JsonUtil.getContent(URL + "/bbs/list?pageSize=" + pageSize + "&pageNo=" + pageNo);
        assertEquals("success", result.getString("status"));
        return result.getJSONArray("bbsList");
    }

    @Test
    public void savesAndListsRepliesNewestFirstByPage() throws Exception {
        assertEquals(0, list(15, 1).length());
        assertEquals("success", save("第一条 \"引号\"").getString("status"));
        assertEquals("success", save("second & more").getString("status"));
        JSONArray all = list(15, 1);
        assertEquals(2, all.length());
        assertEquals("second & more", all.getJSONObject(0).getString("content"));
        assertEquals("第一条 \"引号\"", all.getJSONObject(1).getString("content"));
        assertTrue(all.getJSONObject(0).getString("insertTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        JSONArray second = list(1, 2);
        assertEquals(1, second.length());
        assertEquals(all.getJSONObject(1).getInt("id"), second.getJSONObject(0).getInt("id"));
        assertEquals(0, list(15, 2).length());
    }

    @Test
    public void refusesAnEmptyReply() throws Exception {
        assertEquals("fail", save("").getString("status"));
        assertEquals(0, list(15, 1).length());
    }

    @Test
    public void servesTheRankAndHotsPages() throws Exception {
        for (String page : new String[] {"rank", "hots"}) {
            try (InputStream in = new URL(URL + "/" + page).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html, html.startsWith("<!DOCTYPE html>"));
            }
        }
    }
}
