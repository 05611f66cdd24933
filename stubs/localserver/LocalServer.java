// Small working replacement for the maker's content server (it can't be had here). It serves,
// from the data files in stubs/content on this machine:
//   GET /list?appid=ID&page=P&size=N  one page (from 1) of the list in content/ID.json: {"data":[...]}
//   GET /ads?appid=ID                 the whole list in content/ID.json: {"data":[...]}
//   GET /files/NAME                   a file of content/files (preview images, theme files, GIFs)
// and stands in for the GIF service, over the GIFs listed in content/gifs.json:
//   GET /gif/trending?offset=O&limit=L      {"data":[...],"next":N}, the list in its order
//   GET /gif/search?q=Q&offset=O&limit=L    the same, of the GIFs whose title contains Q
// "{server}" in a data file stands for this server's address. An unknown list or file is a 404.
// Tests and the README's start command run it in-process on a free loopback port.
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {
    private final ServerSocket mSocket;
    private final File mContentDir;
    private final String mUrl;

    private LocalServer(ServerSocket socket, File contentDir) {
        mSocket = socket;
        mContentDir = contentDir;
        mUrl = "http://127.0.0.1:" + socket.getLocalPort();
    }

    /**
     * Starts serving contentDir on the given loopback port (0 picks a free one).
     */
    public static LocalServer start(int port, File contentDir) throws IOException {
        final LocalServer server = new LocalServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), contentDir);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "LocalServer");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /** The default content: stubs/content of the project. */
    public static LocalServer start() throws IOException {
        return start(0, new File("stubs/content"));
    }

    public String getUrl() {
        return mUrl;
    }

    public void stop() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    private void acceptLoop() {
        while (!mSocket.isClosed()) {
            try (Socket client = mSocket.accept()) {
                handle(client);
            } catch (IOException e) {
                // A closed socket ends the loop; a broken client is dropped.
            }
        }
    }

    private void handle(Socket client) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        String requestLine = reader.readLine();
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            // Headers are not needed.
        }
        OutputStream out = client.getOutputStream();
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        if (parts.length < 2 || !"GET".equals(parts[0])) {
            respond(out, 405, "text/plain", "method not allowed".getBytes("UTF-8"));
            return;
        }
        String target = parts[1];
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        Map<String, String> params = parseQuery(query < 0 ? "" : target.substring(query + 1));
        try {
            if ("/list".equals(path)) {
                int page = Integer.parseInt(params.get("page"));
                int size = Integer.parseInt(params.get("size"));
                respondJson(out, slice(readList(params.get("appid")), (page - 1) * size, size));
            } else if ("/gif/trending".equals(path) || "/gif/search".equals(path)) {
                String q = params.get("q");
                int offset = Integer.parseInt(params.get("offset"));
                int limit = Integer.parseInt(params.get("limit"));
                JSONArray all = readList("gifs");
                JSONArray found = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    String title = all.getJSONObject(i).getString("title").toLowerCase();
                    if (q == null || title.contains(q.toLowerCase())) {
                        found.put(all.get(i));
                    }
                }
                JSONArray pageItems = slice(found, offset, limit);
                JSONObject body = new JSONObject().put("data", pageItems).put("next", offset + pageItems.length());
                respond(out, 200, "application/json", body.toString().getBytes("UTF-8"));
            } else if ("/ads".equals(path)) {
                respondJson(out, readList(params.get("appid")));
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                File file = new File(new File(mContentDir, "files"), path.substring("/files/".length()));
                if (!file.isFile()) {
                    throw new IOException("no file " + file);
                }
                respond(out, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                respond(out, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (IOException e) {
            respond(out, 404, "text/plain", e.getMessage().getBytes("UTF-8"));
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            respond(out, 400, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
        }
    }

    /** The items from index from on, count at the most. */
    private static JSONArray slice(JSONArray all, int from, int count) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = from; i >= 0 && i < from + count && i < all.length(); i++) {
            items.put(all.get(i));
        }
        return items;
    }

    private JSONArray readList(String appId) throws IOException, JSONException {
        File file = new File(mContentDir, appId + ".json");
        if (appId == null || appId.contains("/") || !file.isFile()) {
            throw new IOException("no list " + appId);
        }
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("{server}", mUrl);
        return new JSONArray(text);
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    private static void respondJson(OutputStream out, JSONArray items) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("data", items);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        respond(out, 200, "application/json", body.toString().getBytes("UTF-8"));
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }
}
