/*
 * Stand-in for the four comic and anime sites and the remote config server, which cannot be had
 * here. One HTTPS server on 127.0.0.1:443 answers for every host in stubs/hosts, building its pages
 * from its data folder (-Dstub.data, else stubs/server/data: comics.tsv, genres.tsv) in the markup
 * the app's parsers read, and serving the folder's config.json (404 when it is missing). Image paths
 * listed in the folder's missing-images.txt, if any, answer 404.
 * Lists page by 12 (?page=N, the last one wins), searches filter the data by name, images are
 * solid-colour PNGs made from their path. Tests and the start command call ensureStarted().
 */
package stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * All state is static and shared by every request thread: the started flag in system properties
 * and the imageReferers map. Everything else is reread from the data folder per request.
 */
public final class StubSites {
    /**
     * Lists show items (N - 1) * 12 up to N * 12 - 1 for page N; page 2 of 30 comics covers
     * indices 12 to 23.
     */
    static final int PAGE_SIZE = 12;
    /**
     * Each chapter page lists this many images, slug-n-1.png to slug-n-4.png.
     */
    static final int IMAGES_PER_CHAPTER = 4;

    /** The Referer each image request carried (or ""), by image path. */
    public static final Map<String, String> imageReferers = new ConcurrentHashMap<>();

    /**
     * One row of comics.tsv: site, slug, name, chapter count and comma-separated genres, in that
     * column order.
     */
    static final class Comic {
        String site;
        String slug;
        String name;
        int chapters;
        List<String> genres;
    }

    private StubSites() {
    }

    /** Starts the server once per JVM; the guard is a system property, so it holds across Robolectric's class loaders. */
    public static void ensureStarted() throws Exception {
        // Properties is a synchronized Hashtable, so putIfAbsent lets exactly one caller through.
        // Later callers return at once, even while the first is still binding the socket.
        if (System.getProperties().putIfAbsent("stub.sites.started", "starting") != null) {
            return;
        }
        // The trust store file doubles as the key store: the same PKCS12 file and password must
        // hold the server's own key and certificate.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        // Robolectric puts Conscrypt first among the JVM's providers, after which the JDK's own TLS
        // engine fails; the server does TLS with a Conscrypt instance of its own.
        SSLContext tls = SSLContext.getInstance("TLS",
                (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance());
        tls.init(keys.getKeyManagers(), null, null);
        // A plain HTTP/1.1 loop over a TLS server socket: the JDK's HttpsServer cannot route the
        // app's "//search.html" (it reads "//search.html" as an authority and answers 404 itself).
        ServerSocket server = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        // Daemon threads, so the endless accept loop never keeps the JVM alive after the tests
        // end.
        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-sites");
            thread.setDaemon(true);
            return thread;
        });
        // One pool thread runs the accept loop for good; each accepted socket goes to another pool
        // thread, so a slow client holds up only itself.
        workers.execute(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    workers.execute(() -> handle(socket));
                } catch (IOException e) {
                    // a failed accept or handshake; keep serving
                }
            }
        });
        System.setProperty("stub.sites.started", "started");
    }

    /** Answers one request and closes the connection. */
    private static void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            // A request line such as "GET /genre/action?page=2 HTTP/1.1" splits into method,
            // target and version; only the target is used.
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            // Headers run until the blank line. Names are lower-cased so the lookups below can use
            // lower case, and a repeated name keeps its last value. A line without a colon throws,
            // and the outer catch drops the connection unanswered.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            // Reads exactly Content-Length bytes of body, or none when the header is absent; a
            // non-numeric length throws and the connection is dropped.
            byte[] form = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            String target = request[1];
            int q = target.indexOf('?');
            // Leading slashes collapse to one, so "//search.html" becomes "/search.html".
            String path = "/" + (q < 0 ? target : target.substring(0, q)).replaceFirst("^/+", "");
            Map<String, String> params = parseForm(q < 0 ? "" : target.substring(q + 1));
            // Body fields are added after query fields, so a form field overrides a query field of
            // the same name.
            params.putAll(parseForm(new String(form, StandardCharsets.UTF_8)));
            OutputStream out = s.getOutputStream();
            try {
                Path missing = data().resolve("missing-images.txt");
                // Lines must equal the path exactly, for example "/img/slug-1-2.png", with no host
                // or query.
                if (path.startsWith("/img/") && Files.exists(missing) && Files.readAllLines(missing).contains(path)) {
                    send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/img/")) {
                    // Recorded before answering and keyed by path only, so a later request for the
                    // same image overwrites it. Image paths are served on any host.
                    imageReferers.put(path, headers.getOrDefault("referer", ""));
                    send(out, 200, "image/png", png(path));
                } else if (host.equals("config-store.example")) {
                    Path config = data().resolve("config.json");
                    if (path.endsWith("/config.json") && Files.exists(config)) {
                        send(out, 200, "application/json", Files.readAllBytes(config));
                    } else {
                        send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    String body = page(host, path, params);
                    if (body == null) {
                        send(out, 404, "text/html", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(out, 200, body.startsWith("[") ? "application/json" : "text/html", body.getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (Exception e) {
                // A failure while building the answer, such as a bad page number or a missing data
                // file, becomes a 500 with the exception text; if that send fails too, the outer
                // catch ends it.
                send(out, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /**
     * Reads one byte at a time up to LF and drops every CR, so both CRLF and bare LF endings work.
     * Each byte becomes one char, so bytes above 127 come out as Latin-1. The stream ending before
     * LF throws.
     */
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** The body for a page of a site, or null when there is no such page. */
    static String page(String host, String path, Map<String, String> params) throws IOException {
        // Maps the host to a site key: "www26.gogoanimes.tv" gives gogoanimes, "manganelo.com"
        // gives manganato, and any other host loses ".com", so "x.com" gives "x". A host with no
        // rows in the data gets empty lists.
        String site = host.equals("www26.gogoanimes.tv") ? "gogoanimes"
                : host.equals("manganelo.com") ? "manganato" : host.replace(".com", "");
        String base = "https://" + host;
        int pageNo = Integer.parseInt(params.getOrDefault("page", "1"));
        List<Comic> comics = comics(site);
        // The search term comes from keyword, else searchword, else s; it is null when none is
        // present.
        String query = params.get("keyword") != null ? params.get("keyword")
                : params.get("searchword") != null ? params.get("searchword") : params.get("s");
        // Search routes. One reached with none of the three parameters throws on the null query
        // below, which answers 500.
        if (path.equals("/getstorysearchjson") || path.equals("/search.html") || (site.equals("mangakatana") && path.equals("/") && query != null)) {
            List<Comic> found = new ArrayList<>();
            for (Comic comic : comics) {
                // Case-insensitive substring match on the name, so "red" matches "The Red Fox".
                if (comic.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                    found.add(comic);
                }
            }
            // HTML results always show page 1, so at most 12 of them; the JSON route lists every
            // match.
            return path.equals("/getstorysearchjson") ? searchJson(base, found) : html(list(site, base, found, 1));
        }
        if (path.startsWith("/genre/")) {
            // The slug is taken as it stands, not URL-decoded, and must equal a genres entry
            // exactly: "/genre/action" finds comics whose genres hold "action".
            String genre = path.substring("/genre/".length());
            List<Comic> inGenre = new ArrayList<>();
            for (Comic comic : comics) {
                if (comic.genres.contains(genre)) {
                    inGenre.add(comic);
                }
            }
            return html(list(site, base, inGenre, pageNo));
        }
        // Routes on "site path": manganelo.com with /advanced_search gives "manganato
        // /advanced_search". Anything unmatched goes to comicPage, whose null means 404.
        switch (site + " " + path) {
            case "gogoanimes /popular.html":
            case "manganato /advanced_search":
            case "mangakatana /manga/":
                return html(list(site, base, comics, pageNo));
            case "gogo-stream /":
                return html(list(site, base, comics, pageNo) + genreMenu(site, base));
            case "gogoanimes /":
            case "manganato /":
            case "mangakatana /genres":
                return html(genreMenu(site, base));
            default:
                return comicPage(site, base, comics, path);
        }
    }

    /**
     * Rereads comics.tsv on every call and keeps file order, which is the order of every list and
     * search; a row with fewer than five columns throws.
     */
    static List<Comic> comics(String site) throws IOException {
        List<Comic> comics = new ArrayList<>();
        for (String[] row : rows("comics.tsv")) {
            if (row[0].equals(site)) {
                Comic comic = new Comic();
                comic.site = row[0];
                comic.slug = row[1];
                comic.name = row[2];
                comic.chapters = Integer.parseInt(row[3]);
                comic.genres = List.of(row[4].split(","));
                comics.add(comic);
            }
        }
        return comics;
    }

    /** The data folder, read on each request so that a test can point it at its own copy. */
    static Path data() {
        return Paths.get(System.getProperty("stub.data", "stubs/server/data"));
    }

    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        // Blank lines and lines starting with # are skipped. String.split drops trailing empty
        // fields, so a row whose last columns are empty comes out shorter than the file shows.
        for (String line : Files.readAllLines(data().resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    /**
     * comicPage recognises a comic page by comparing base + path with this URL, so links and
     * routing stay in step only while both use this method.
     */
    static String comicUrl(String site, String base, Comic comic) {
        switch (site) {
            case "gogoanimes":
                return base + "/category/" + comic.slug;
            case "gogo-stream":
                return base + "/videos/" + comic.slug;
            default:
                return base + "/manga/" + comic.slug;
        }
    }

    /**
     * For slug x and n = 3: gogoanimes gives /x-episode-3, gogo-stream /videos/x-episode-3,
     * mangakatana /manga/x/c3, and any other site /manga/x/chapter-3, each after base.
     */
    static String chapterUrl(String site, String base, Comic comic, int n) {
        switch (site) {
            case "gogoanimes":
                return base + "/" + comic.slug + "-episode-" + n;
            case "gogo-stream":
                return base + "/videos/" + comic.slug + "-episode-" + n;
            case "mangakatana":
                return base + "/manga/" + comic.slug + "/c" + n;
            default:
                return base + "/manga/" + comic.slug + "/chapter-" + n;
        }
    }

    /** One page of a list, in the markup of the site's list pages, as a fragment of a body. */
    static String list(String site, String base, List<Comic> comics, int pageNo) {
        StringBuilder items = new StringBuilder();
        // With 30 comics, page 3 runs i from 24 to min(30, 36) = 30, six items; page 4 starts at
        // 36 and yields an empty container. Page 0 or below starts at a negative index and throws.
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(comics.size(), pageNo * PAGE_SIZE); i++) {
            Comic c = comics.get(i);
            String url = comicUrl(site, base, c);
            String name = esc(c.name);
            String img = base + "/img/" + c.slug + ".png";
            String latest = "Chapter " + c.chapters;
            switch (site) {
                case "gogoanimes":
                    items.append("<li><div class=\"img\"><a href=\"").append(url).append("\" title=\"").append(name)
                            .append("\"><img src=\"").append(img).append("\"></a></div><p class=\"name\">").append(name)
                            .append("</p><p class=\"released\">Episodes: ").append(c.chapters).append("</p></li>");
                    break;
                case "gogo-stream":
                    items.append("<li><a href=\"").append(url).append("\"><div class=\"picture\"><img src=\"").append(img)
                            .append("\" alt=\"").append(name).append("\"></div></a><span class=\"date\">Episodes: ")
                            .append(c.chapters).append("</span></li>");
                    break;
                case "manganato":
                    items.append("<div class=\"content-genres-item\"><a href=\"").append(url).append("\" title=\"").append(name)
                            .append("\"><img src=\"").append(img).append("\"></a><p><span class=\"genres-item-view\">")
                            .append(c.chapters * 100).append("</span><span class=\"genres-item-time\">").append(latest)
                            .append("</span><span class=\"genres-item-author\">Stand-in</span></p><a href=\"")
                            .append(chapterUrl(site, base, c, c.chapters)).append("\" title=\"").append(latest)
                            .append("\">").append(latest).append("</a><div class=\"genres-item-description\">About ")
                            .append(name).append(".</div></div>");
                    break;
                default:
                    items.append("<div class=\"item\"><div class=\"media\"><div class=\"wrap_img\"><a href=\"").append(url)
                            .append("\"><img src=\"").append(img).append("\"></a></div></div><div class=\"d-cell text\"><h3><a href=\"")
                            .append(url).append("\">").append(name).append("</a></h3><div class=\"chapter\"><a href=\"")
                            .append(chapterUrl(site, base, c, c.chapters)).append("\">").append(latest)
                            .append("</a></div><div class=\"author\">Stand-in</div><span class=\"date\">").append(latest)
                            .append("</span></div></div>");
            }
        }
        // A page past the end still returns the container, only with no items.
        switch (site) {
            case "gogoanimes":
                return "<div class=\"last_episodes\"><ul>" + items + "</ul></div>";
            case "gogo-stream":
                return "<div class=\"wpb_wrapper\"><ul>" + items + "</ul></div>";
            case "manganato":
                return "<div class=\"panel-content-genres\">" + items + "</div>";
            default:
                return "<div id=\"book_list\">" + items + "</div>";
        }
    }

    /** The site's genre menu; gogoanimes shows its first two genres as the series and movies links. */
    static String genreMenu(String site, String base) throws IOException {
        // Builds links from genres.tsv rows: site, genre slug, display name. The slug goes into
        // the href as it stands; only the name is escaped.
        StringBuilder links = new StringBuilder();
        String special = "";
        int count = 0;
        for (String[] row : rows("genres.tsv")) {
            if (!row[0].equals(site)) {
                continue;
            }
            String link = "<a href=\"" + base + "/genre/" + row[1] + "\" title=\"" + esc(row[2]) + "\">" + esc(row[2]) + "</a>";
            // count++ runs only for gogoanimes, because of &&. The first row makes count 1 and
            // becomes "seri", the second makes it 2 and becomes "movies"; from the third on the
            // test fails and rows go to the plain menu.
            if (site.equals("gogoanimes") && count++ < 2) {
                special += "<li class=\"" + (count == 1 ? "seri" : "movies") + "\">" + link + "</li>";
            } else {
                links.append("<li>").append(link).append("</li>");
            }
        }
        switch (site) {
            case "gogoanimes":
                return "<ul>" + special + "</ul><ul class=\"menu_series genre right\">" + links + "</ul>";
            case "gogo-stream":
                return "<ul id=\"menu-header-menu\">" + links + "</ul>";
            case "manganato":
                return "<div class=\"panel-category\">" + links + "</div>";
            default:
                return "<ul id=\"genre_side\">" + links + "</ul>";
        }
    }

    /** A comic's page (its cover and chapters, newest first), one of its chapter pages, or null. */
    static String comicPage(String site, String base, List<Comic> comics, String path) {
        // Walks comics in file order and, for each, tries its comic URL and then its chapter URLs;
        // the first match wins, so overlapping URLs go to the earlier comic.
        for (Comic c : comics) {
            String url = comicUrl(site, base, c);
            if ((base + path).equals(url)) {
                StringBuilder chapters = new StringBuilder();
                String label = site.startsWith("gogo") ? " Episode " : " Chapter ";
                // Newest first: a comic with 3 chapters lists 3, 2, 1.
                for (int n = c.chapters; n >= 1; n--) {
                    String link = "<a href=\"" + chapterUrl(site, base, c, n) + "\">" + esc(c.name) + label + n + "</a>";
                    chapters.append(site.equals("mangakatana") ? "<div class=\"chapter\">" + link + "</div>" : "<li>" + link + "</li>");
                }
                String cover = "<img src=\"" + base + "/img/" + c.slug + ".png\">";
                switch (site) {
                    case "gogoanimes":
                        return html("<div class=\"anime_info_body_bg\">" + cover + "</div><ul id=\"episode_related\">" + chapters + "</ul>");
                    case "gogo-stream":
                        return html("<div class=\"video-details\">" + cover + "</div><ul class=\"listing items lists\">" + chapters + "</ul>");
                    case "manganato":
                        return html("<div class=\"story-info-left\">" + cover + "</div><ul class=\"row-content-chapter\">" + chapters + "</ul>");
                    default:
                        return html("<div class=\"cover\">" + cover + "</div><div class=\"chapters\">" + chapters + "</div>");
                }
            }
            for (int n = 1; n <= c.chapters; n++) {
                if ((base + path).equals(chapterUrl(site, base, c, n))) {
                    String title = esc(c.name) + " Chapter " + n;
                    StringBuilder images = new StringBuilder();
                    // Image paths are slug-n-i.png, e.g. /img/x-2-1.png to /img/x-2-4.png for
                    // chapter 2; missing-images.txt can list single ones to make them 404.
                    for (int i = 1; i <= IMAGES_PER_CHAPTER; i++) {
                        images.append("<img src=\"").append(base).append("/img/").append(c.slug).append("-").append(n)
                                .append("-").append(i).append(".png\">");
                    }
                    switch (site) {
                        case "manganato":
                            return html("<div class=\"panel-chapter-info-top\"><h1>" + title + "</h1></div><div class=\"container-chapter-reader\">" + images + "</div>");
                        case "mangakatana":
                            return html("<h1 id=\"chapter_title\">" + title + "</h1><div id=\"imgs\">" + images + "</div>");
                        default:
                            return html("<h1>" + title + "</h1><video src=\"" + base + "/img/" + c.slug + ".png\"></video>");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lists every match, unpaged, as a JSON array of objects with name, nameunsigned (the slug),
     * lastchapter, image and author.
     */
    static String searchJson(String base, List<Comic> found) {
        StringBuilder json = new StringBuilder("[");
        for (Comic c : found) {
            // A comma goes before every object but the first, which is known by the builder
            // holding only "[".
            json.append(json.length() > 1 ? "," : "").append("{\"name\":\"").append(c.name).append("\",\"nameunsigned\":\"")
                    .append(c.slug).append("\",\"lastchapter\":\"Chapter ").append(c.chapters).append("\",\"image\":\"")
                    .append(base).append("/img/").append(c.slug).append(".png\",\"author\":\"Stand-in\"}");
        }
        return json.append("]").toString();
    }

    static String html(String body) {
        return "<!DOCTYPE html><html><head><title>stand-in</title></head><body>" + body + "</body></html>";
    }

    static String esc(String text) {
        // & is replaced first so the entities added after it are not escaped again: "A&B" gives
        // "A&amp;B", "<b>" gives "&lt;b>".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Splits on & into name=value pairs and URL-decodes both, so + becomes a space. Pairs with no
     * = or an empty name are dropped, so an empty string gives an empty map; a repeated name keeps
     * its last value.
     */
    static Map<String, String> parseForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** A 60 x 90 PNG of one colour, chosen by the path. */
    static byte[] png(String path) throws IOException {
        // The low 24 bits of the path's hashCode give the RGB colour, so the same path always
        // draws the same colour.
        int rgb = path.hashCode() & 0xFFFFFF;
        int width = 60;
        int height = 90;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib-wrapped data, the form PNG's IDAT chunk needs; closing
        // it finishes the stream before raw is read.
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                // Each scanline opens with filter type 0 (none), then 60 RGB triples: 181 bytes a
                // row, 16290 bytes for all 90 rows before compression.
                deflate.write(0);
                for (int x = 0; x < width; x++) {
                    deflate.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width and height go in as the low byte of a 4-byte big-endian field, which holds values
        // only up to 255. Then come bit depth 8, colour type 2 (RGB), and default compression,
        // filter and interlace.
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * Writes a PNG chunk: data length, type, data, then a CRC-32 over the type and data but not
     * the length.
     */
    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int32(data.length));
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    /**
     * Big-endian: 90 gives bytes 0, 0, 0, 90, and 16290 gives 0, 0, 63, 162 read unsigned.
     */
    static byte[] int32(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        // The reason text is OK only for 200 and Error otherwise, and the charset is appended to
        // every type, images included. Content-Length is the byte count, so the client knows where
        // the body ends before the socket closes.
        String head = "HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\nContent-Type: " + type
                + "; charset=utf-8\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
