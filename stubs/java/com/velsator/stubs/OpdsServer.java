/*
 * Stand-in for the servers the app talks to, which can't be had here: the online OPDS catalogs
 * (Feedbooks, Flibusta) and, under /opds/*.html, the rating/comments service (CommunityService).
 * It serves on localhost at a free port and computes every feed from the books in a folder
 * (stubs/books: FB2, zipped FB2, EPUB) and the request. Start it with OpdsServer.start(folder, 0)
 * or main([folder [port]]), which prints its address; the app reaches it when the system
 * property foliant.server holds that address (config.Urls.at).
 */
package com.velsator.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class OpdsServer implements HttpHandler {
    static final int PAGE = 2;
    static final String ACQ = "application/atom+xml;profile=opds-catalog;kind=acquisition";
    static final String NAV = "application/atom+xml;profile=opds-catalog;kind=navigation";
    private final File dir;
    private final CommunityService community = new CommunityService();

    static final class Entry {
        String file, id, title = "", summary = "", mime, cover, coverType;
        byte[] coverBytes;
        final List<String> authors = new ArrayList<>(), genres = new ArrayList<>();
    }

    OpdsServer(File dir) {
        this.dir = dir;
    }

    public static HttpServer start(File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new OpdsServer(dir));
        server.start();
        return server;
    }

    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/books"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(address(server));
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = params(x.getRequestURI().getRawQuery());
            if ("POST".equals(x.getRequestMethod())) {
                // Form fields from a POST body are merged over the query, so a name present in
                // both takes the body's value.
                q.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String base = "http://" + x.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/opds/") && path.endsWith(".html")) {
                String answer = community.answer(path.substring(6, path.length() - 5), q);
                reply(x, answer == null ? 404 : 200, "text/plain; charset=utf-8", answer == null ? "" : answer);
                return;
            }
            List<Entry> books = scan();
            if (path.equals("/catalog.atom") || path.equals("/opds/")) {
                Map<String, Integer> authors = authors(books);
                String entries = nav("urn:stub:books", "All books", books.size() + " books", base + "/opds/books", ACQ)
                        + nav("urn:stub:authors", "Authors", authors.size() + " authors", base + "/opds/authors", NAV)
                        + "<entry><title>About</title><id>urn:stub:about</id><content type=\"text\">This catalog in the browser</content>"
                        + link("alternate", "text/html", base + "/opds/about") + "</entry>\n";
                feed(x, base, "urn:stub:root", dir.getName(), "", entries);
            } else if (path.equals("/opds/authors")) {
                StringBuilder entries = new StringBuilder();
                for (Map.Entry<String, Integer> a : authors(books).entrySet()) {
                    entries.append(nav("urn:stub:author:" + a.getKey(), a.getKey(), a.getValue() + " books", base + "/opds/books?author=" + enc(a.getKey()), ACQ));
                }
                feed(x, base, "urn:stub:authors", "Authors", "", entries.toString());
            } else if (path.equals("/opds/books")) {
                books(x, base, books, q);
            } else if (path.equals("/opds/opensearch.xml")) {
                reply(x, 200, "application/opensearchdescription+xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                        + "<OpenSearchDescription xmlns=\"http://a9.com/-/spec/opensearch/1.1/\"><ShortName>" + esc(dir.getName())
                        + "</ShortName><Description>Search " + books.size() + " books by title or author</Description>"
                        + "<InputEncoding>UTF-8</InputEncoding><OutputEncoding>UTF-8</OutputEncoding>"
                        + "<Url type=\"application/atom+xml\" template=\"" + base + "/opds/books?q={searchTerms}\"/></OpenSearchDescription>");
            } else if (path.equals("/opds/about")) {
                StringBuilder html = new StringBuilder("<html><body><h1>" + esc(dir.getName()) + "</h1><ul>");
                for (Entry b : books) html.append("<li>").append(esc(b.title)).append("</li>");
                reply(x, 200, "text/html; charset=utf-8", html + "</ul></body></html>");
            } else if (path.startsWith("/opds/get/")) {
                // downloads answer with one redirect to the file, as catalogs often do
                x.getResponseHeaders().set("Location", base + "/opds/file/" + enc(path.substring(10)));
                reply(x, 302, null, new byte[0]);
            } else if (path.startsWith("/opds/file/") || path.startsWith("/opds/cover/")) {
                // Only the last path segment is kept, so /opds/file/a/b.fb2 looks for b.fb2 in the
                // folder.
                String name = new File(path.substring(path.indexOf('/', 6) + 1)).getName();
                for (Entry b : books) {
                    if (b.file.equals(name) && path.startsWith("/opds/file/")) {
                        reply(x, 200, b.mime.equals("application/fb2+xml") ? b.mime + "; charset=utf-8" : b.mime, Files.readAllBytes(new File(dir, name).toPath()));
                        return;
                    } else if (b.file.equals(name) && b.coverBytes != null) {
                        reply(x, 200, b.coverType, b.coverBytes);
                        return;
                    }
                }
                reply(x, 404, "text/plain", "no such file");
            } else {
                reply(x, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            // Any failure, such as a page value that is not a number, answers 500 with the
            // exception's text as the body.
            reply(x, 500, "text/plain", String.valueOf(e));
        }
    }

    /** An acquisition feed: the books matching q (title or author) and author, PAGE to a page. */
    private void books(HttpExchange x, String base, List<Entry> all, Map<String, String> q) throws IOException {
        String text = q.getOrDefault("q", "").toLowerCase(), author = q.get("author");
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        List<Entry> found = new ArrayList<>();
        for (Entry b : all) {
            String words = (b.title + " " + String.join(" ", b.authors)).toLowerCase();
            if (words.contains(text) && (author == null || b.authors.contains(author))) found.add(b);
        }
        StringBuilder entries = new StringBuilder();
        // Paging follows PAGE. With five matches, page 2 covers indexes 2 and 3, and a next link
        // is added because 5 > 4. A page past the end gives a feed with no entries.
        for (int i = (page - 1) * PAGE; i < Math.min(found.size(), page * PAGE); i++) entries.append(entry(base, found.get(i)));
        String self = base + "/opds/books?" + (q.containsKey("q") ? "q=" + enc(q.get("q")) + "&" : "") + (author != null ? "author=" + enc(author) + "&" : "");
        String next = found.size() > page * PAGE ? link("next", ACQ, self + "page=" + (page + 1)) : "";
        String title = q.containsKey("q") ? "Search: " + q.get("q") : author != null ? author : "All books";
        feed(x, base, "urn:stub:books:" + self.substring(base.length()), title, next, entries.toString());
    }

    private String entry(String base, Entry b) {
        StringBuilder s = new StringBuilder("<entry><title>" + esc(b.title) + "</title><id>" + esc(b.id) + "</id>");
        for (String a : b.authors) s.append("<author><name>").append(esc(a)).append("</name></author>");
        for (String g : b.genres) s.append("<category term=\"").append(esc(g)).append("\" label=\"").append(esc(g)).append("\"/>");
        if (b.cover != null) s.append(link("http://opds-spec.org/image", b.coverType, b.cover));
        else if (b.coverBytes != null) s.append(link("http://opds-spec.org/image", b.coverType, base + "/opds/cover/" + enc(b.file)));
        s.append("<summary type=\"text\">").append(esc(b.summary)).append("</summary>");
        s.append(link("http://opds-spec.org/acquisition", b.mime, base + "/opds/get/" + enc(b.file)));
        return s.append("</entry>\n").toString();
    }

    private void feed(HttpExchange x, String base, String id, String title, String links, String entries) throws IOException {
        reply(x, 200, "application/atom+xml;profile=opds-catalog; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n<id>" + esc(id) + "</id><title>" + esc(title) + "</title>\n"
                + link("start", NAV, base + "/opds/") + link("search", "application/opensearchdescription+xml", base + "/opds/opensearch.xml")
                + links + "\n" + entries + "</feed>\n");
    }

    private static String nav(String id, String title, String content, String href, String type) {
        return "<entry><title>" + esc(title) + "</title><id>" + esc(id) + "</id><content type=\"text\">" + esc(content)
                + "</content>" + link("subsection", type, href) + "</entry>\n";
    }

    private static String link(String rel, String type, String href) {
        return "<link rel=\"" + rel + "\" type=\"" + type + "\" href=\"" + esc(href) + "\"/>";
    }

    private static Map<String, Integer> authors(List<Entry> books) {
        Map<String, Integer> authors = new TreeMap<>();
        for (Entry b : books) for (String a : b.authors) authors.merge(a, 1, Integer::sum);
        return authors;
    }

    /** Reads the metadata of every FB2, zipped FB2 and EPUB in the folder, sorted by title. */
    private List<Entry> scan() throws IOException {
        List<Entry> books = new ArrayList<>();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = f.getName().toLowerCase();
            Entry b = new Entry();
            b.file = f.getName();
            b.id = "urn:stub:" + f.getName();
            if (name.endsWith(".fb2")) {
                fb2(b, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                b.mime = "application/fb2+xml";
            } else if (name.endsWith(".fb2.zip") || name.endsWith(".epub")) {
                try (ZipFile zip = new ZipFile(f)) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        if (name.endsWith(".zip") && e.getName().endsWith(".fb2")) fb2(b, text(zip, e));
                        if (name.endsWith(".epub") && e.getName().endsWith(".opf")) epub(b, zip, e);
                    }
                }
                b.mime = name.endsWith(".zip") ? "application/fb2+zip" : "application/epub+zip";
            } else {
                continue;
            }
            books.add(b);
        }
        books.sort(Comparator.comparing(b -> b.title));
        return books;
    }

    private static void fb2(Entry b, String xml) {
        String info = find(xml, "<title-info>(.*?)</title-info>");
        b.title = find(info, "<book-title>(.*?)</book-title>");
        b.summary = find(info, "<annotation>(.*?)</annotation>").replaceAll("<[^>]+>", " ").trim();
        for (String a : all(info, "<author>(.*?)</author>")) {
            b.authors.add((find(a, "<first-name>(.*?)</first-name>") + " " + find(a, "<last-name>(.*?)</last-name>")).trim());
        }
        b.genres.addAll(all(info, "<genre>(.*?)</genre>"));
        String id = find(info, "<coverpage>\\s*<image [^>]*href=\"#([^\"]+)\"");
        Matcher m = Pattern.compile("<binary([^>]*id=\"" + Pattern.quote(id) + "\"[^>]*)>(.*?)</binary>", Pattern.DOTALL).matcher(xml);
        if (!id.isEmpty() && m.find()) {
            b.coverType = find(m.group(1), "content-type=\"([^\"]+)\"");
            // An FB2 cover goes out inline as a data: URI built from the book's binary, so a
            // client never fetches it; an EPUB cover is served under /opds/cover/ instead.
            b.cover = "data:" + b.coverType + ";base64," + m.group(2).replaceAll("\\s", "");
        }
    }

    private static void epub(Entry b, ZipFile zip, ZipEntry opfEntry) throws IOException {
        String opf = text(zip, opfEntry);
        b.title = find(opf, "<dc:title[^>]*>(.*?)</dc:title>");
        b.authors.addAll(all(opf, "<dc:creator[^>]*>(.*?)</dc:creator>"));
        b.genres.addAll(all(opf, "<dc:subject[^>]*>(.*?)</dc:subject>"));
        b.summary = find(opf, "<dc:description[^>]*>(.*?)</dc:description>");
        String coverId = find(opf, "<meta name=\"cover\" content=\"([^\"]+)\"");
        Matcher m = Pattern.compile("<item id=\"" + Pattern.quote(coverId) + "\" href=\"([^\"]+)\" media-type=\"([^\"]+)\"").matcher(opf);
        if (!coverId.isEmpty() && m.find()) {
            String folder = opfEntry.getName().substring(0, opfEntry.getName().lastIndexOf('/') + 1);
            try (InputStream in = zip.getInputStream(zip.getEntry(folder + m.group(1)))) {
                b.coverBytes = in.readAllBytes();
            }
            b.coverType = m.group(2);
        }
    }

    private static String text(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(s);
        return m.find() ? m.group(1).trim() : "";
    }

    private static List<String> all(String s, String regex) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(s);
        while (m.find()) found.add(m.group(1).trim());
        return found;
    }

    static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            map.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void reply(HttpExchange x, int code, String type, String body) throws IOException {
        reply(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that there is no body, as for the 302 redirect.
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
