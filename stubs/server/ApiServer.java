/*
 * A small working stand-in for the app's content server, which does not ship with the app.
 * It answers the calls the app makes through ApiHelper (a form POST to "/", a JSON reply) from
 * the tab-separated data files in stubs/server/data/, keeps favourites, ratings, reports and suggestions
 * in memory, and serves generated audio (GET /audio/<song id>.wav) and images (GET /image/<name>.png).
 * It listens on the loopback address only.
 *
 * Start it from the repository root:  java stubs/server/ApiServer.java PORT [DATA_DIR]
 * (DATA_DIR defaults to stubs/server/data) and point the app's string resource server_url at it;
 * tests call ApiServer.start(port, dataDir) and stop the returned server with server.stop(0).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    /** A report (songId set) or a suggestion (songId ""), as received. */
    public record Feedback(String userId, String songId, String message) {}

    public static final List<Feedback> REPORTS = Collections.synchronizedList(new ArrayList<>());
    public static final List<Feedback> SUGGESTIONS = Collections.synchronizedList(new ArrayList<>());

    private static final int PAGE_SIZE = 10;
    private static final Pattern AUDIO = Pattern.compile("/audio/([^/]+)\\.wav");
    private static final Pattern IMAGE = Pattern.compile("/image/([\\w-]+)\\.png");

    /** Rows of each data file by id (the first column), in file order. */
    private final Map<String, Map<String, String>> songs, artists, albums, categories, banners, playlists, users;
    private final Map<String, String> appDetails;
    private final Map<String, Set<String>> favourites = new HashMap<>(); // user id -> song ids
    private final Map<String, Map<String, Integer>> ratings = new HashMap<>(); // song id -> user id -> rate

    private ApiServer(Path dir) throws IOException {
        songs = table(dir, "songs");
        artists = table(dir, "artists");
        albums = table(dir, "albums");
        categories = table(dir, "categories");
        banners = table(dir, "banners");
        playlists = table(dir, "playlists");
        users = table(dir, "users");
        appDetails = table(dir, "app_details").values().iterator().next();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Content server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, Path dataDir) throws IOException {
        ApiServer api = new ApiServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        pool.allowCoreThreadTimeOut(true);
        server.setExecutor(pool);
        server.start();
        return server;
    }

    private static Map<String, Map<String, String>> table(Path dir, String name) throws IOException {
        List<String> lines = Files.readAllLines(dir.resolve(name + ".tsv"), UTF_8);
        String[] header = lines.get(0).split("\t");
        Map<String, Map<String, String>> rows = new LinkedHashMap<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
            rows.put(cells[0], row);
        }
        return rows;
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Matcher m;
            if (path.equals("/")) {
                String host = x.getRequestHeaders().getFirst("Host");
                InetSocketAddress local = x.getLocalAddress();
                String base = "http://" + (host != null && !host.isBlank() ? host : local.getAddress().getHostAddress() + ":" + local.getPort());
                Map<String, String> form = form(new String(x.getRequestBody().readAllBytes(), UTF_8));
                String json;
                synchronized (this) {
                    json = new Call(form, base).reply().text();
                }
                send(x, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
            } else if ((m = AUDIO.matcher(path)).matches() && songs.containsKey(m.group(1))) {
                send(x, 200, "audio/wav", wav(220 + 55 * new ArrayList<>(songs.keySet()).indexOf(m.group(1))));
            } else if ((m = IMAGE.matcher(path)).matches()) {
                send(x, 200, "image/png", png(m.group(1).hashCode() & 0xFFFFFF));
            } else {
                send(x, 404, "text/plain", "Not found".getBytes(UTF_8));
            }
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) { // a stray "%": keep the text as it came
            return s;
        }
    }

    /** One API call: the form fields and the base address for the urls in the reply. */
    private final class Call {
        private final Map<String, String> form;
        private final String base, user;

        Call(Map<String, String> form, String base) {
            this.form = form;
            this.base = base;
            this.user = f("user_id");
        }

        String f(String name) {
            return form.getOrDefault(name, "");
        }

        Json reply() {
            String id = f("item_id");
            return switch (f("method_name")) {
                case "home_new" -> ok("banners", items("banner", banners.values()), "albums", items("album", albums.values()),
                        "artists", items("artist", artists.values()), "songs", songs(trending()));
                case "cat_list" -> ok("items", page(items("category", categories.values())));
                case "artist_list" -> ok("items", page(items("artist", artists.values())));
                case "album_list" -> ok("items", page(items("album", albums.values())));
                case "artist_album_list" -> !artists.containsKey(id) ? fail("Unknown artist")
                        : ok("items", page(items("album", albums.values().stream().filter(a -> a.get("artist_id").equals(id)).toList())));
                case "playlist" -> ok("items", page(items("playlist", playlists.values())));
                case "playlist_songs" -> playlistSongs(playlists.get(f("playlist_id")));
                case "latest" -> ok("items", page(songs(latest())));
                case "all_songs" -> ok("items", page(songs(songs.values())));
                case "cat_songs" -> songsOf(categories, "category_ids", id);
                case "album_songs" -> songsOf(albums, "album_id", id);
                case "artist_songs" -> songsOf(artists, "artist_id", id);
                case "banner_songs" -> songsOf(banners, "banner_ids", id);
                case "get_favourite_post" -> !users.containsKey(user) ? fail("Please sign in to see your favourites")
                        : ok("items", page(songs(favourites.getOrDefault(user, Set.of()).stream().map(songs::get).toList())));
                case "song_search" -> search(f("search_text").replace("%20", " ").trim().toLowerCase(Locale.ROOT));
                case "single_song" -> songs.containsKey(id) ? ok("items", songs(List.of(songs.get(id)))) : fail("Unknown song");
                case "favourite_post" -> toggleFavourite(id);
                case "song_rating" -> rate(id, f("rate"));
                case "app_details" -> ok("version_code", appDetails.get("version_code"),
                        "update", Boolean.parseBoolean(appDetails.get("update")), "update_message", appDetails.get("update_message"),
                        "download_enabled", Boolean.parseBoolean(appDetails.get("download_enabled")),
                        "ad_network", appDetails.get("ad_network"), "native_ad", Boolean.parseBoolean(appDetails.get("native_ad")),
                        "native_ad_id", appDetails.get("native_ad_id"), "banner_ad_id", appDetails.get("banner_ad_id"));
                case "login" -> login(f("email").trim(), f("password"));
                case "profile" -> users.containsKey(user) ? ok("user", user(users.get(user))) : fail("Unknown user");
                case "report" -> songs.containsKey(id) ? feedback(REPORTS, id, "Thank you, your report was sent") : fail("Unknown song");
                case "suggestion" -> feedback(SUGGESTIONS, "", "Thank you for your suggestion");
                default -> reply("-1", "Unknown call");
            };
        }

        Json playlistSongs(Map<String, String> playlist) {
            if (playlist == null) return fail("Unknown playlist");
            return ok("items", page(songs(Stream.of(playlist.get("song_ids").split(",")).map(songs::get).toList())));
        }

        /** Songs whose column (one id or a comma-separated list) names the id of a row of table. */
        Json songsOf(Map<String, Map<String, String>> table, String column, String id) {
            if (!table.containsKey(id)) return fail("Nothing found for this id");
            return ok("items", page(songs(songs.values().stream().filter(s -> List.of(s.get(column).split(",")).contains(id)).toList())));
        }

        Json search(String text) {
            if (text.isEmpty()) return fail("Please type something to search for");
            Predicate<String> hit = s -> s.toLowerCase(Locale.ROOT).contains(text);
            List<Json> songHits = songs(songs.values().stream().filter(s -> hit.test(s.get("title")) || hit.test(artistName(s))).toList());
            List<Json> artistHits = items("artist", artists.values().stream().filter(a -> hit.test(a.get("name"))).toList());
            List<Json> albumHits = items("album", albums.values().stream().filter(a -> hit.test(a.get("name"))).toList());
            return switch (f("type")) {
                case "song" -> ok("items", page(songHits));
                case "artist" -> ok("items", page(artistHits));
                case "album" -> ok("items", page(albumHits));
                default -> ok("songs", songHits, "artists", artistHits, "albums", albumHits);
            };
        }

        Json toggleFavourite(String id) {
            if (!users.containsKey(user)) return fail("Please sign in to keep favourites");
            if (!songs.containsKey(id)) return fail("Unknown song");
            Set<String> mine = favourites.computeIfAbsent(user, k -> new LinkedHashSet<>());
            if (mine.remove(id)) return reply("0", "Removed from favourites");
            mine.add(id);
            return reply("1", "Added to favourites");
        }

        Json rate(String id, String rate) {
            if (!users.containsKey(user)) return fail("Please sign in to rate songs");
            if (!songs.containsKey(id)) return fail("Unknown song");
            if (!rate.matches("[1-5]")) return fail("Please choose a rating from 1 to 5");
            ratings.computeIfAbsent(id, k -> new HashMap<>()).put(user, Integer.parseInt(rate));
            return reply("1", "Thank you for rating", "rate", average(id));
        }

        Json login(String email, String password) {
            return users.values().stream()
                    .filter(u -> u.get("email").equalsIgnoreCase(email) && u.get("password").equals(password))
                    .findFirst().map(u -> ok("user", user(u)))
                    .orElseGet(() -> reply("0", "Wrong email or password"));
        }

        Json feedback(List<Feedback> list, String songId, String thanks) {
            if (f("message").isBlank()) return fail("Please write a message");
            list.add(new Feedback(user, songId, f("message")));
            return reply("1", thanks);
        }

        List<Map<String, String>> latest() {
            return songs.values().stream().sorted(Comparator.comparing((Map<String, String> s) -> s.get("added")).reversed()).toList();
        }

        /** The ten songs with the most favourites and ratings, the newest first among equals. */
        List<Map<String, String>> trending() {
            return latest().stream().sorted(Comparator.comparingLong((Map<String, String> s) -> -popularity(s.get("id"))))
                    .limit(PAGE_SIZE).toList();
        }

        long popularity(String id) {
            return favourites.values().stream().filter(set -> set.contains(id)).count() + ratings.getOrDefault(id, Map.of()).size();
        }

        String average(String id) {
            Collection<Integer> rates = ratings.getOrDefault(id, Map.of()).values();
            return String.valueOf(Math.round(rates.stream().mapToInt(Integer::intValue).average().orElse(0)));
        }

        <T> List<T> page(List<T> all) {
            int page;
            try {
                page = Integer.parseInt(f("page").trim());
            } catch (NumberFormatException e) {
                page = 0;
            }
            if (page <= 0) return all;
            int from = (page - 1) * PAGE_SIZE;
            return from >= all.size() ? List.of() : all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
        }

        String image(String name) {
            return base + "/image/" + name + ".png";
        }

        String artistName(Map<String, String> row) {
            return artists.get(row.get("artist_id")).get("name");
        }

        List<Json> songs(Collection<Map<String, String>> rows) {
            return rows.stream().map(s -> {
                String id = s.get("id");
                Map<String, Integer> rates = ratings.getOrDefault(id, Map.of());
                return obj("id", id, "title", s.get("title"), "artist", artistName(s), "description", s.get("description"),
                        "url", base + "/audio/" + id + ".wav", "image_small", image("song" + id), "image_big", image("song" + id),
                        "average_rating", average(id), "total_rate", String.valueOf(rates.size()),
                        "user_rating", String.valueOf(rates.getOrDefault(user, 0)),
                        "favourite", favourites.getOrDefault(user, Set.of()).contains(id));
            }).toList();
        }

        /** Albums, artists, banners, categories or playlists, by kind. */
        List<Json> items(String kind, Collection<Map<String, String>> rows) {
            return rows.stream().map(r -> {
                String image = image(kind + r.get("id"));
                return switch (kind) {
                    case "album" -> obj("id", r.get("id"), "name", r.get("name"), "image", image, "image_thumb", image, "artist", artistName(r));
                    case "artist" -> obj("id", r.get("id"), "name", r.get("name"), "image", image, "image_thumb", image);
                    default -> obj("id", r.get("id"), "name", r.get("name"), "image", image);
                };
            }).toList();
        }

        Json user(Map<String, String> u) {
            return obj("id", u.get("id"), "name", u.get("name"), "email", u.get("email"), "phone", u.get("phone"));
        }

        Json ok(Object... fields) {
            return reply("1", "", fields);
        }

        Json fail(String message) {
            return reply("-2", message);
        }

        Json reply(String status, String message, Object... fields) {
            List<Object> all = new ArrayList<>(List.of("status", status, "message", message));
            all.addAll(Arrays.asList(fields));
            return obj(all.toArray());
        }
    }

    /** JSON text, written by hand: obj() takes name/value pairs; values are String, Boolean, Json or a List of these. */
    private record Json(String text) {}

    private static Json obj(Object... pairs) {
        StringJoiner out = new StringJoiner(",", "{", "}");
        for (int i = 0; i < pairs.length; i += 2) out.add(quote((String) pairs[i]) + ":" + value(pairs[i + 1]));
        return new Json(out.toString());
    }

    private static String value(Object v) {
        if (v instanceof String s) return quote(s);
        if (v instanceof Json j) return j.text();
        if (v instanceof List<?> list) return list.stream().map(ApiServer::value).collect(Collectors.joining(",", "[", "]"));
        return String.valueOf(v); // Boolean
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                default -> out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }

    /** One second of a sine tone: PCM 16-bit mono at 8000 Hz, in a WAV file. */
    private static byte[] wav(double hertz) {
        int rate = 8000, samples = rate, dataBytes = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + dataBytes).put("WAVEfmt ".getBytes(UTF_8))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(UTF_8)).putInt(dataBytes);
        for (int i = 0; i < samples; i++) b.putShort((short) (12000 * Math.sin(2 * Math.PI * hertz * i / rate)));
        return b.array();
    }

    /** A 16 x 16 PNG of one colour (0xRRGGBB). */
    private static byte[] png(int rgb) throws IOException {
        int size = 16;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // filter type "none" for the row
                for (int x = 0; x < size; x++) z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array()); // 8-bit RGB
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(UTF_8);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
