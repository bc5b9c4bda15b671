/*
 * Turns parsed catalog feeds into groups of menu rows for the reader view and attaches to each row
 * the action it triggers. buildFeedFromUrl fetches a feed through the shared FeedClient and builds
 * a group only once per URL, keeping it in a registry for later calls. addEntries adds one row per
 * entry, plus a view-more row when the feed has a next page. The static helpers build a single
 * book's menu, start a download into the library, and show the first-download dialog that leads to
 * choosing a folder.
 */
package com.velsator.catalog;

import android.text.InputType;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.config.MessageBubble;
import com.velsator.events.Action;
import com.velsator.events.GroupRegistry;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.events.TextRow;
import com.velsator.library.BookLibrary;
import com.velsator.library.DownloadQueue;
import com.velsator.library.StringFormatter;
import com.velsator.reader.ReaderView;
import com.velsator.radialmenu.InputDialog;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class CatalogBuilder {
  /**
   * Groups already built, keyed by feed URL.
   */
  private GroupRegistry cache = new GroupRegistry();
  /**
   * Package-visible so actions such as ViewMoreAction can fetch further pages with the same client
   * and its download cache.
   */
  FeedClient feedClient;

  public CatalogBuilder(String url) {
    this.feedClient = new FeedClient(url);
  }

  /**
   * Builds a three-row menu for one book: add to library, book info and community. The community
   * row's action is given a CatalogOpenAction that rebuilds this same menu.
   */
  public static RowGroup buildBookMenu(ReaderView navigator, Action listener, Book book) {
    RowGroup menu = new RowGroup(navigator);
    menu.setTitle(book.title);
    menu.setListener(listener);
    CatalogOpenAction openAction = new CatalogOpenAction(navigator, listener, book);
    CloseAction closeAction = new CloseAction(navigator, menu);


    LabeledItemView addItem = new LabeledItemView();
    addItem.setTitle(StringFormatter.context.getString(R.string.addToLibrary));
    addItem.setCover(BitmapLoader.load("add"));
    OpenFeedAction openFeedAction = new OpenFeedAction(navigator, listener, book);
    addItem.setListener(openFeedAction);
    menu.addRow(addItem);

    LabeledItemView goItem = new LabeledItemView();
    goItem.setTitle(StringFormatter.context.getString(R.string.bookInfo));
    goItem.setCover(BitmapLoader.load("info"));

    DownloadAction downloadAction = new DownloadAction(book, closeAction, navigator, listener);
    goItem.setListener(downloadAction);
    menu.addRow(goItem);

    LabeledItemView descriptionItem = new LabeledItemView();
    descriptionItem.setTitle(StringFormatter.context.getString(R.string.bookCommunity));
    descriptionItem.setCover(BitmapLoader.load(R.drawable.community));
    descriptionItem.setShowArrow(true);
    RefreshFeedAction refreshAction = new RefreshFeedAction(book, navigator, openAction);
    descriptionItem.setListener(refreshAction);
    menu.addRow(descriptionItem);
    return menu;
  }

  final void addEntries(RowGroup menu, ReaderView navigator, FeedEntry feed, Action callback) {
    // Empties the image loader's queue before the new rows queue their covers.
    ImageLoader.clearQueue();
    for (Feed entry : (List<Feed>) feed.entries) {
      TextRow linkItem = new TextRow(navigator);
      linkItem.setPrimaryText(entry.title);
      // Type 1 entries get an OpenCatalogAction. Type 0 entries get a LoadMoreAction on their
      // first link of kind 2, and type 2 entries get an OpenBookAction on their first link of kind
      // 1. Rows of any other type still get text and a cover, but no listener.
      if (entry.getFeedType() == 1) {
        // Marks books whose id the library already holds.
        if (BookLibrary.instance.containsBookWithId(entry.id)) {
          linkItem.setBadge(BitmapLoader.load(R.drawable.plus));
        }
        // Book rows are 1.5 times the normal height to make room for the author line; for example,
        // a row height of 60 becomes 90.
        linkItem.setHeight((int) (linkItem.getRowHeight() * 1.5D));
        if (entry.authors.size() > 0) {
          linkItem.addSecondaryLine(entry.joinAuthorNames());
        }
        linkItem.setListener(new OpenCatalogAction(this, linkItem, entry, navigator, callback));
      } else if (entry.getFeedType() == 0) {
        linkItem.addSecondaryLine(entry.content);
        FeedLink link = null;
        Iterator iterator = entry.links.iterator();
        while (iterator.hasNext()) {
          FeedLink candidate = (FeedLink) iterator.next();
          if (candidate.getLinkKind() == 2) {
            link = candidate;
            break;
          }
        }
        // With no matching link, the row is shown but does nothing when selected.
        if (link != null) {
          linkItem.setShowArrow(true);
          linkItem.setListener(new LoadMoreAction(this, linkItem, navigator, callback, link));
        }
      } else if (entry.getFeedType() == 2) {
        linkItem.addSecondaryLine(entry.content);
        FeedLink link = null;
        Iterator iterator = entry.links.iterator();
        while (iterator.hasNext()) {
          FeedLink candidate = (FeedLink) iterator.next();
          if (candidate.getLinkKind() == 1) {
            link = candidate;
            break;
          }
        }
        linkItem.setListener(new OpenBookAction(this, linkItem, link));
      }
      String coverUrl = null;
      if (entry.findCoverImage() != null)
        coverUrl = entry.findCoverImage().href;
      // The cover URL is null when the entry has no cover image; it is passed to the loader either
      // way.
      ImageLoader.loadImage(linkItem, coverUrl);
      menu.addRow(linkItem);
    }
    // Only feeds with a next link get a trailing view-more row; ViewMoreAction replaces that row
    // with the next page's entries.
    if (feed.nextLink != null) {
      TextRow moreItem = new TextRow(navigator);
      moreItem.setPrimaryText(StringFormatter.context.getString(R.string.viewMore));
      moreItem.setListener(new ViewMoreAction(this, menu, moreItem, feed, navigator, callback));
      menu.addRow(moreItem);
    }
  }

  /**
   * Downloads and parses the OpenSearch description behind the link, then prompts for a query
   * using its title and description. The entered text goes to SearchSubmitAction.
   */
  static void showSearchPrompt(CatalogBuilder builder, FeedLink link, ReaderView navigator, Action listener)
          throws IOException {
    SearchDescriptor descriptor = builder.feedClient.parseOpenSearch(link.href);
    InputDialog.showInputDialog(descriptor.title, descriptor.description, "", InputType.TYPE_CLASS_TEXT,
            new SearchSubmitAction(builder, descriptor, navigator, listener));
  }

  /**
   * Wraps the catalog book in a library entity whose progress is reported to the book's row. It
   * registers the entity with the library and the download queue, then runs ArchiveTask on a new
   * background thread.
   */
  static void startDownload(Book book) {
    com.velsator.database.entities.Book libraryBook = new com.velsator.database.entities.Book(book);
    libraryBook.progressListener = new ProgressListener(book);
    libraryBook.url = book.link;
    BookLibrary.instance.addBook(libraryBook);
    DownloadQueue.instance.add(libraryBook);
    new Thread(new ArchiveTask(libraryBook, book)).start();
  }

  /**
   * The OK button opens the folder chooser, and the folder chosen there later starts the download.
   */
  static void showFirstDownloadDialog(ReaderView navigator, Action listener, Book book)
          throws IOException, IllegalAccessException, InstantiationException {
    MessageBubble dialog = new MessageBubble(navigator);
    dialog.setTitle(StringFormatter.context.getString(R.string.firstTimeDownload));
    dialog.setMessage(StringFormatter.context.getString(R.string.firstTimeDownloadMessage));
    dialog.setTopText("OK");
    dialog.setTopListener(new ChooseFolderAction(navigator, listener, book));
    navigator.showPopup(dialog);
  }

  public final RowGroup buildFeed(ReaderView navigator, Action listener)
          throws IOException {
    // Uses the URL the client was created with, which is the only URL that gets a search row.
    return buildFeedFromUrl(navigator, listener, this.feedClient.url);
  }

  public final RowGroup buildFeedFromUrl(ReaderView navigator, Action listener, String url)
          throws IOException {
    // The feed is parsed before the registry lookup, so even a group already built costs a parse;
    // FeedClient serves the text from its cache when it has it.
    FeedEntry feed = feedClient.parseFeed(url);
    RowGroup menu = cache.find(url);
    if (menu == null) {
      menu = new RowGroup(navigator);
      cache.register(url, menu);
      menu.setTitle(feed.title);
      menu.setListener(listener);
      // The search action is created even when no search row is shown, because addEntries passes
      // it to the entry actions as their callback.
      SearchAction search = new SearchAction(this, navigator, listener, url);
      // A search row appears only on the client's root feed, and only when that feed advertises an
      // OpenSearch link.
      if ((feed.searchLink != null) && (url.equals(feedClient.url))) {
        TextRow searchRow = new TextRow(navigator);
        searchRow.setPrimaryText(StringFormatter.context.getString(R.string.search));
        searchRow.setImageIfFits(BitmapLoader.load(R.drawable.search));
        searchRow.setShowArrow(true);
        PageAction pageAction = new PageAction(this, feed, navigator, search);
        searchRow.setListener(pageAction);
        menu.addRow(searchRow);
      }
      addEntries(menu, navigator, feed, search);
    }
    return menu;
  }
}
