/*
 * Holds one catalog book's details, built either from a parsed feed entry or from a JSON string,
 * and written back to JSON by toJson. The JSON constructor reads the same keys toJson writes, so a
 * book written out and read back keeps its fields, with comments kept as a list of strings.
 * progressItem is not serialized; it ties the book to the row that shows its download progress.
 */
package com.velsator.catalog;

import com.velsator.events.TextRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Book {
  /**
   * Row that download progress is drawn on; ProgressListener sets it to null once progress passes
   * 99.
   */
  public TextRow progressItem;
  public List comments = new ArrayList();
  public String globalId;
  public String title;
  public String link;
  public String authors;
  public String imageLink;
  public String thumbLink;
  public String description;
  public double rate;
  public int downloads;
  public String lastComment;

  public Book(Feed feed) {
    this.globalId = feed.id;
    this.title = feed.title;

    // Takes the first download format present, checking FB2, then EPUB, then plain text; if none
    // is found, link stays null.
    if (feed.findFb2Link() != null) {
      this.link = feed.findFb2Link().href;
    } else if (feed.findEpubLink() != null) {
      this.link = feed.findEpubLink().href;
    } else if (feed.findTxtLink() != null) {
      this.link = feed.findTxtLink().href;
    }

    this.authors = feed.joinAuthorNames();
    this.imageLink = (feed.findThumbnail() != null ? feed.findThumbnail().href : null);
    this.thumbLink = (feed.findCoverImage() != null ? feed.findCoverImage().href : null);
    // Uses the summary when the entry has one and falls back to the content otherwise.
    this.description = (feed.summary == null ? feed.content : feed.summary);
  }

  public Book(String jsonString) {
    try {
      JSONObject json = new JSONObject(jsonString);
      // Each key is optional, so a missing key leaves its field at the default (null, 0 or 0.0); a
      // value that cannot be converted throws JSONException, which is only printed, and every
      // field after it stays unset.
      if (json.has("globalId")) {
        this.globalId = json.getString("globalId");
      }
      if (json.has("title")) {
        this.title = json.getString("title");
      }
      if (json.has("link")) {
        this.link = json.getString("link");
      }
      if (json.has("imageLink")) {
        this.imageLink = json.getString("imageLink");
      }
      if (json.has("thumbLink")) {
        this.thumbLink = json.getString("thumbLink");
      }
      if (json.has("description")) {
        this.description = json.getString("description");
      }
      if (json.has("authors")) {
        this.authors = json.getString("authors");
      }
      if (json.has("rate")) {
        this.rate = json.getDouble("rate");
      }
      if (json.has("downloads")) {
        this.downloads = json.getInt("downloads");
      }
      if (json.has("lastComment")) {
        this.lastComment = json.getString("lastComment");
      }
      if (json.has("comments")) {
        JSONArray commentsArray = json.getJSONArray("comments");
        for (int i = 0; i < commentsArray.length(); i++) {
          // Each array element is stored in its string form.
          comments.add(commentsArray.get(i).toString());
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public final JSONObject toJson() {
    JSONObject object = new JSONObject();
    try {
      object.put("globalId", this.globalId);
      object.put("title", this.title);
      object.put("link", this.link);
      object.put("imageLink", this.imageLink);
      object.put("thumbLink", this.thumbLink);
      object.put("description", this.description);
      object.put("authors", this.authors);
      object.put("rate", this.rate);
      object.put("downloads", this.downloads);
      object.put("lastComment", this.lastComment);

      JSONArray comments = new JSONArray();
      for (int i = 0; i < this.comments.size(); i++) {
        comments.put(this.comments.get(i));
      }
      object.put("comments", comments);
    } catch (JSONException ignored) {}

    return object;
  }
}
