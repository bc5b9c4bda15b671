/*
 * Stand-in for the rating/comments service that library.DocumentParser calls (it can't be had
 * here), served by OpdsServer under /opds/<name>.html. It keeps what it is told in memory
 * (registered books, grades, comments, downloads) and computes each answer from that: the rating
 * is the mean of the grades, commented_books is ordered by the latest comment, most_reading by
 * downloads, both OpdsServer.PAGE books to a page (page 1 first).
 */
package com.velsator.stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CommunityService {
    private final Map<String, Book> books = new LinkedHashMap<>();
    private long clock;

    private static final class Book {
        JSONObject data;
        final List<Integer> grades = new ArrayList<>();
        final List<String> comments = new ArrayList<>();
        long commented;
        int downloads;
    }

    /** The answer to one call (null for an unknown one), as the client parses it. */
    synchronized String answer(String name, Map<String, String> q) throws JSONException {
        String id = q.get("id");
        switch (name) {
            case "book_registered":
                return String.valueOf(books.containsKey(id) && books.get(id).data != null);
            case "register_book": {
                JSONObject data = new JSONObject(q.get("data"));
                Book b = book(data.getString("globalId"));
                b.data = data;
                if (data.optInt("rate") > 0) b.grades.add(data.optInt("rate"));
                b.downloads += data.optInt("downloads");
                JSONArray comments = data.optJSONArray("comments");
                for (int i = 0; comments != null && i < comments.length(); i++) comment(b, comments.getString(i));
                return "";
            }
            case "rate":
                book(id).grades.add(Integer.parseInt(q.get("rate")));
                return String.valueOf(rate(book(id)));
            case "comment":
                comment(book(id), q.get("c"));
                return String.valueOf(book(id).comments.size());
            case "download":
                return String.valueOf(++book(id).downloads);
            case "short_book_info":
                return books.containsKey(id) && books.get(id).data != null ? json(books.get(id)).toString() : "";
            case "commented_books":
                return page(Comparator.comparingLong((Book b) -> -b.commented), true, q);
            case "most_reading":
                return page(Comparator.comparingInt((Book b) -> -b.downloads), false, q);
            default:
                return null;
        }
    }

    private Book book(String id) {
        return books.computeIfAbsent(id, k -> new Book());
    }

    private void comment(Book b, String text) {
        b.comments.add(text);
        b.commented = ++clock;
    }

    private static double rate(Book b) {
        double sum = 0;
        for (int g : b.grades) sum += g;
        return b.grades.isEmpty() ? 0 : sum / b.grades.size();
    }

    private String page(Comparator<Book> order, boolean commented, Map<String, String> q) throws JSONException {
        List<Book> list = new ArrayList<>();
        for (Book b : books.values()) {
            if (b.data != null && (commented ? !b.comments.isEmpty() : b.downloads > 0)) list.add(b);
        }
        list.sort(order);
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * OpdsServer.PAGE; i < Math.min(list.size(), page * OpdsServer.PAGE); i++) array.put(json(list.get(i)));
        return array.toString();
    }

    private static JSONObject json(Book b) throws JSONException {
        JSONObject o = new JSONObject(b.data.toString());
        o.put("rate", rate(b));
        o.put("downloads", b.downloads);
        o.put("comments", new JSONArray(b.comments));
        o.put("lastComment", b.comments.isEmpty() ? "" : b.comments.get(b.comments.size() - 1));
        return o;
    }
}
