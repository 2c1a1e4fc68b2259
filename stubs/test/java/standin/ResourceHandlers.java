/*
 * Stand-in server: the resource files the game downloads. GET /res/<path> serves the file
 * src/main/res/<path> of this project (for example /res/drawable/icon.png); a missing file is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

final class ResourceHandlers {

    private ResourceHandlers() {
    }

    static void register() {
        StandInServer.handle("/res/", new StandInServer.Answer() {
            @Override
            public void answer(StandInServer.Request request, HttpExchange exchange) throws IOException {
                File file = new File("src/main", request.path);
                if (!file.isFile()) {
                    StandInServer.send(exchange, 404, "text/plain", "no such file: " + request.path);
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                StandInServer.send(exchange, 200, type == null ? "application/octet-stream" : type,
                        Files.readAllBytes(file.toPath()));
            }
        });
    }
}
