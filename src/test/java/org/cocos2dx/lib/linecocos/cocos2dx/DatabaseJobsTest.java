/*
 * Checks the DATABASE requests through Device.request: excute and select on a SQLite file named by
 * path, the refused purge calls, and removeDBFile. Every request must give exactly one reply with
 * flag 0, so success or failure shows only in the reply's JSON. The file is game.db in the files
 * directory of the activity that Device.start returns.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.ShadowAppToCocos2dx.Reply;

@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {

    private String path;

    @Before
    public void start() {
        path = new File(Device.start().getFilesDir(), "game.db").getPath();
    }

    /**
     * Failed requests pass these asserts too. They still give one flag-0 reply and differ only in
     * the returned JSON.
     */
    private static String answer(String method, String json) {
        List<Reply> replies = Device.request("DATABASE", method, json);
        assertEquals(1, replies.size());
        assertEquals(0, replies.get(0).flag);
        return replies.get(0).json;
    }

    /**
     * queryJson goes in unquoted, so it can be one JSON string statement or a JSON array of
     * statements run together.
     */
    private String excute(String queryJson) {
        return answer("excute", "{\"path\":\"" + path + "\",\"query\":" + queryJson + "}");
    }

    private JsonObject select(String query) {
        return JsonParser.parseString(answer("select", "{\"path\":\"" + path + "\",\"query\":\"" + query + "\"}")).getAsJsonObject();
    }

    @Test
    public void excuteThenSelectGivesTheRowsByColumnType() {
        assertEquals("{\"result\":true}", excute("[\"create table unit(id integer, power real, name text, icon blob, memo text)\","
                + "\"insert into unit values(1, 2.5, 'brown', x'6869', null)\",\"insert into unit values(2, 1234.56789, 'grey', null, null)\"]"));

        JsonObject selected = select("select * from unit");

        assertTrue(selected.get("result").getAsBoolean());
        // Values come back typed by column: integer, real and text. The blob column comes back as
        // a string. Null columns are left out of the row, not given as null.
        assertEquals("[{\"id\":1,\"power\":2.5,\"name\":\"brown\",\"icon\":\"hi\"},{\"id\":2,\"power\":1234.56789,\"name\":\"grey\"}]",
                selected.get("response").toString());
    }

    @Test
    public void anAssetsPathNamesTheSameFileForExcuteAndSelect() {
        excute("\"create table unit(id integer)\"");

        // assets/game.db reaches the same file as the full path, since the insert lands in the
        // table created through that path.
        assertEquals("{\"result\":true}", answer("excute", "{\"path\":\"assets/game.db\",\"query\":\"insert into unit values(7)\"}"));
        assertEquals("{\"result\":true,\"response\":[{\"id\":7}]}", answer("select", "{\"path\":\"assets/game.db\",\"query\":\"select * from unit\"}"));
    }

    @Test
    public void aBadStatementRollsBackItsWholeTransaction() {
        excute("\"create table unit(id integer)\"");

        // The first insert is valid and the second fails. The empty select afterwards shows the
        // first insert was undone too.
        String failed = excute("[\"insert into unit values(1)\",\"insert into nowhere values(2)\"]");

        assertTrue(failed, failed.startsWith("{\"result\":false,\"error\":\"no such table: nowhere"));
        assertEquals(0, select("select * from unit").getAsJsonArray("response").size());
    }

    @Test
    public void selectPagesThroughMoreThan300Rows() {
        StringBuilder inserts = new StringBuilder("[\"create table unit(id integer)\"");
        for (int i = 0; i < 650; i++) {
            inserts.append(",\"insert into unit values(").append(i).append(")\"");
        }
        // 650 inserts go in one excute. The select must return every one of them in order, the
        // last with id 649.
        excute(inserts.append("]").toString());

        JsonArray rows = select("select id from unit order by id").getAsJsonArray("response");

        assertEquals(650, rows.size());
        assertEquals(649, rows.get(649).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void aBadQueryAnswersAnEmptyFailure() {
        excute("\"create table unit(id integer)\"");

        // A failed select gives result false and an empty response with no error text, unlike a
        // failed excute.
        assertEquals("{\"result\":false,\"response\":[]}", select("select * from nowhere").toString());
        // A bare array in place of the path/query object is answered as a failure with an error
        // message.
        assertTrue(answer("excute", "[]").startsWith("{\"result\":false,\"error\":"));
    }

    @Test
    public void purgeIsRefusedAndRemoveDBFileDeletesTheFile() {
        excute("\"create table unit(id integer)\"");
        assertTrue(new File(path).exists());

        assertEquals("{\"result\":false,\"error\":\"DO NOT USE PURGE ANYMORE\"}", answer("purgeDatabase", "{}"));
        assertEquals("{\"result\":false,\"error\":\"DO NOT USE PURGE ANYMORE\"}", answer("purgeAllDatabase", "{}"));
        assertEquals("{\"result\":true}", answer("removeDBFile", "{\"path\":\"" + path + "\"}"));
        assertFalse(new File(path).exists());
    }
}
