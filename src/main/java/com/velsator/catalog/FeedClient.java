/*
 * Downloads Atom catalog feeds and OpenSearch descriptions over HTTP and parses them with an HTML
 * tokenizer into FeedEntry, Feed and SearchDescriptor objects. parseFeed and parseOpenSearch first
 * look the URL up in a RingBuffer of downloaded texts and download only on a miss. parseFeed walks
 * the document, reading the feed's own title, id and next/search links, and passes each entry
 * element to parseEntry, which reads fields up to the entry's closing tag. Relative links are
 * resolved against the client's url field, not against the document being parsed.
 */
package com.velsator.catalog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.velsator.html.HtmlTag;
import com.velsator.html.HtmlTokenizer;
import com.velsator.html2.RingBuffer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class FeedClient {
  /**
   * Holds Pair entries of URL and downloaded text; findCached scans it linearly.
   */
  private RingBuffer cache = new RingBuffer(30);
  /**
   * Base for resolving relative links in parseLink, and the root URL that CatalogBuilder compares
   * against.
   */
  public String url;

  public FeedClient(String url) {
    this.url = url;
  }

  // tokenizer states: 1 start tag, 4 end tag, 5 text, 2 end of document
  private Feed parseEntry(HtmlTokenizer tokenizer)
          throws IOException {
    // Starts from the tokenizer's current event, the entry's start tag, and checks each tag name
    // against every field in turn. The loop ends at the closing entry tag or at the end of input.
    Feed feed = new Feed();
    int state = tokenizer.eventType;
    while (state != 2) {
      if (state == 1) {
        if (tokenizer.readTag().getName().equals("title")) {
          feed.title = readText(tokenizer);
        }
        if (tokenizer.readTag().getName().equals("id")) {
          feed.id = readText(tokenizer);
        }
        if (tokenizer.readTag().getName().equals("content")) {
          feed.content = readText(tokenizer);
        }
        if (tokenizer.readTag().getName().equals("summary")) {
          feed.summary = readText(tokenizer);
        }
        // Matched by substring, so a prefixed tag name also matches; language, extent and format
        // are matched the same way.
        if (tokenizer.readTag().getName().indexOf("issued") != -1) {
          feed.issued = readText(tokenizer);
        }
        if (tokenizer.readTag().getName().equals("link")) {
          FeedLink feedLink = parseLink(tokenizer.readTag());
          // Links with an image type become image keys, deduplicated by href plus type through
          // LinkKey.equals. All other links go to the link list, duplicates included.
          if (feedLink.type != null && feedLink.type.indexOf("image") != -1) {
            LinkKey linkKey = new LinkKey(feedLink);
            if (!feed.images.contains(linkKey)) {
              feed.images.add(linkKey);
            }
          } else {
            feed.links.add(feedLink);
          }
        }
        if (tokenizer.readTag().getName().indexOf("language") != -1) {
          feed.language = readText(tokenizer);
        }
        if (tokenizer.readTag().getName().indexOf("extent") != -1) {
          feed.extent = readText(tokenizer);
        }
        if (tokenizer.readTag().getName().indexOf("format") != -1) {
          feed.format = readText(tokenizer);
        }
        if (tokenizer.readTag().getName().equals("author")) {
          try {
            List authors = feed.authors;
            Author author = new Author();
            // Reads the nested name, url, uri and email elements until the closing author tag; url
            // and uri both fill author.uri, and the later one wins.
            int authorState = tokenizer.eventType;
            while (authorState != 2) {
              if (authorState == 1) {
                if (tokenizer.readTag().getName().equals("name")) {
                  author.name = readText(tokenizer);
                }
                if (tokenizer.readTag().getName().equals("url")) {
                  author.uri = readText(tokenizer);
                }
                if (tokenizer.readTag().getName().equals("uri")) {
                  author.uri = readText(tokenizer);
                }
                if (tokenizer.readTag().getName().equals("email")) {
                  author.email = readText(tokenizer);
                }
              }
              if ((authorState == 4) && (tokenizer.readTag().getName().equals("author"))) {
                break;
              }
              authorState = tokenizer.advance();
            }
            // An author with no child elements is still added, with its fields unset. If reading
            // throws, the error is printed and that author is not added.
            authors.add(author);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (tokenizer.readTag().getName().equals("category")) {
          Category category = new Category();
          // A category's name comes from the "term" attribute and its label from "label".
          category.name = tokenizer.readTag().getAttribute("term");
          category.label = tokenizer.readTag().getAttribute("label");
          feed.categories.add(category);
        }
      }
      if ((state == 4) && (tokenizer.readTag().getName().equals("entry"))) {
        break;
      }
      state = tokenizer.advance();
    }
    return feed;
  }

  private FeedLink parseLink(HtmlTag tag) {
    String href = tag.getAttribute("href");
    String type = tag.getAttribute("type");
    String rel = tag.getAttribute("rel");
    if ((href.indexOf("http") == -1) && (href.indexOf("base64") == -1)) {
      int i = url.lastIndexOf("/");
      int j;
      // With no slash in url, or only one at index 0, the whole url is the base.
      if (i <= 0) {
        j = url.length();
      } else {
        j = url.lastIndexOf("/");
      }
      String base = url.substring(0, j);
      if (href.startsWith("/")) {
        int hostStart = url.indexOf("://");
        // Searches past :// so that the first slash found ends the host; if there is no later
        // slash, the whole url is used.
        int hostEnd = url.indexOf("/", hostStart < 0 ? 0 : hostStart + 3);
        base = hostEnd < 0 ? url : url.substring(0, hostEnd);
      }
      if (!href.startsWith("/")) {
        href = "/" + href;
      }
      href = base + href;
    }
    FeedLink feedLink = new FeedLink();
    feedLink.href = href;
    feedLink.type = type;
    feedLink.rel = rel;

    return feedLink;
  }

  private static String readText(HtmlTokenizer tokenizer) {
    String text = "";
    try {
      // Reads only when the current tag is an opening tag; otherwise it returns the empty string.
      if (tokenizer.readTag().open) {
        String tagName = tokenizer.readTag().getName();
        StringBuffer result = new StringBuffer();
        // Collects every text event up to the matching closing tag, including text in nested
        // elements. Chunks are joined with single spaces, and empty or lone-newline chunks are
        // dropped; for example, chunks a, newline, b give "a b".
        int state = tokenizer.advance();
        while (state != 2 && ((state != 4) || (!tagName.equals(tokenizer.readTag().getName())))) {
          if (state == 5) {
            String chunk = tokenizer.readText();
            if (!"".equals(chunk) && !"\n".equals(chunk)) {
              result.append(chunk + " ");
            }
          }
          state = tokenizer.advance();
        }
        text = result.toString().trim();
        return text;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return text;
  }

  /**
   * Returns the cached text for an exact URL match, or null.
   */
  private String findCached(String url) {
    for (Pair pair : (List<Pair>) cache.toList()) {
      if (pair.first.equals(url)) {
        return pair.second;
      }
    }
    return null;
  }

  /**
   * Fetches with a 3000 ms connect timeout and a 5000 ms read timeout, replaces spaces with %20,
   * and decodes the whole body as UTF-8. An I/O failure is printed and returns null.
   */
  private static String download(String address) {
    DefaultHttpClient defaultHttpClient = null;
    int i = 0;
    InputStream inputStream = null;
    try {
      BasicHttpParams httpParams = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
      HttpConnectionParams.setSoTimeout(httpParams, 5000);
      defaultHttpClient = new DefaultHttpClient(httpParams);
      address = address.replace(" ", "%20");
      HttpGet request = new HttpGet(address);
      inputStream = defaultHttpClient.execute(request).getEntity().getContent();

      byte[] tempBuffer = new byte[512];
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      while (i != -1) {
        i = inputStream.read(tempBuffer, 0, 512);
        if (i > 0)
          bytearrayoutputstream.write(tempBuffer, 0, i);
      }
      String content = new String(bytearrayoutputstream.toByteArray(), "utf-8");
      return content;
    } catch (ClassCastException e) {
      throw new IllegalArgumentException("Not an HTTP URL");
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        if (inputStream != null)
          inputStream.close();
        // Shutting down the connection manager releases the client's connections; errors while
        // closing are ignored.
        if (defaultHttpClient != null)
          defaultHttpClient.getConnectionManager().shutdown();
      } catch (IOException e) {
      }
    }
  }

  public final FeedEntry parseFeed(String url)
          throws IOException {
    // A cache miss downloads and stores the text; a failed download throws instead of caching
    // anything.
    String feed = findCached(url);
    if (feed == null) {
      feed = download(url);
      if (feed == null) {
        throw new IOException("Download failed: " + url);
      }
      // The downloaded result is cached as is.
      cache.push(new Pair(this, url, feed));
    }
    HtmlTokenizer tokenizer = new HtmlTokenizer(new StringBuffer(feed));
    FeedEntry entry = new FeedEntry();
    // Tags inside each entry are consumed by parseEntry, so the title, id and link checks here see
    // only tags outside entries.
    int state = tokenizer.advance();
    while (state != 2) {
      if (state == 1) {
        if (tokenizer.readTag().getName().equals("title")) {
          entry.title = readText(tokenizer);
        }
        if (tokenizer.readTag().getName().equals("id")) {
          entry.id = readText(tokenizer);
        }
        if (tokenizer.readTag().getName().equals("link")) {
          FeedLink link = parseLink(tokenizer.readTag());
          // A next link becomes the view-more target; a search link counts only when its type
          // names an OpenSearch description.
          if ("next".equals(link.rel)) {
            entry.nextLink = link;
          }
          if (("search".equals(link.rel)) && (link.type != null) && (link.type.indexOf("opensearchdescription") != -1)) {
            entry.searchLink = link;
          }
        }
        if (tokenizer.readTag().getName().equals("entry")) {
          try {
            // A failing entry is printed and skipped, and the walk continues from wherever the
            // tokenizer stopped.
            entry.entries.add(parseEntry(tokenizer));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      state = tokenizer.advance();
    }
    return entry;
  }

  public final SearchDescriptor parseOpenSearch(String url)
          throws IOException {
    String feed = findCached(url);
    if (feed == null) {
      feed = download(url);
      if (feed == null) {
        throw new IOException("Download failed: " + url);
      }
      cache.push(new Pair(this, url, feed));
    }
    HtmlTokenizer tokenizer = new HtmlTokenizer(new StringBuffer(feed));
    SearchDescriptor descriptor = new SearchDescriptor();
    int state = tokenizer.advance();
    while (state != 2) {
      if (state == 1) {
        String tag = tokenizer.readTag().getName();
        if (tag.equals("shortname")) {
          descriptor.title = readText(tokenizer);
        }
        if (tag.equals("description")) {
          descriptor.description = readText(tokenizer);
        }
        if (tag.equals("inputencoding")) {
          descriptor.inputEncoding = readText(tokenizer);
        }
        if (tag.equals("outputencoding")) {
          descriptor.outputEncoding = readText(tokenizer);
        }
        // Only a url element whose type contains atom+xml supplies the search template; if several
        // do, the last one wins.
        if ((tag.equals("url")) && (((String) tokenizer.readTag().getAttributes().get("type")).contains("atom+xml"))) {
          descriptor.template = ((String) tokenizer.readTag().getAttributes().get("template"));
        }
      }
      state = tokenizer.advance();
    }
    return descriptor;
  }
}
