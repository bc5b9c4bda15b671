/*
 * Builds the menus a reader screen shows for one book: the main book menu and its sub-menus for
 * contents, bookmarks, one bookmark, quotes, one quote and jumping to a position. Each builder
 * makes a RowGroup with a title from string resources and sets the given callback as the group
 * listener. It then adds rows whose listeners are Action objects that receive the factory and, in
 * most builders, a "refresh" action for getting back to a menu. buildBookMenu is the only instance
 * method, so callers need an instance for it; the static builders take the factory as an explicit
 * parameter. readBook switches the reader to a page view of the book at a bookmark.
 */
package com.velsator.menu;

import android.text.InputType;

import com.velsator.library.AnnotationManager;
import com.velsator.library.StringFormatter;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.config.GraphicsUtils;
import com.velsator.database.entities.Book;
import com.velsator.database.entities.Bookmark;
import com.velsator.database.entities.Quote;
import com.velsator.epub.EpubException;
import com.velsator.events.Action;
import com.velsator.events.InputField;
import com.velsator.events.ItemList;
import com.velsator.events.LabeledItemView;
import com.velsator.events.RowGroup;
import com.velsator.library.BookLibrary;
import com.velsator.reader.ReaderController;
import com.velsator.reader.ReaderView;
import com.velsator.render.PageView;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;

public final class BookMenuFactory
{
	private ReaderView screen = null;

	/**
	 * One row per entry from getContents, in list order; an empty list yields a titled group with no
	 * rows.
	 */
	static RowGroup buildContentMenu(final BookMenuFactory factory, final ReaderView screen, final Book book, final Action callback)
	{
		final RowGroup group = new RowGroup(screen);
		group.setTitle(StringFormatter.context.getString(R.string.content) + " - " + book.title);
		group.setListener(callback);
		final List<Bookmark> chapters = AnnotationManager.INSTANCE.getContents(book);
		// One ApplySettingsAction is shared as the refresh step by every chapter row, while the
		// group listener keeps the plain callback.
		final ApplySettingsAction refresh = new ApplySettingsAction(factory, screen, book, callback);
		for (Bookmark chapter : chapters)
		{
			final LabeledItemView item = new LabeledItemView();
			item.setTitle(chapter.name);
			// If chapter.text equals "", the subtitle is just the percent, so a chapter without
			// text shows no trailing dash.
			item.setSubtitle(GraphicsUtils.truncate(chapter.percent, 2) + "%"
					+ ("".equals(chapter.text) ? "" : " - " + chapter.text));
			item.setListener(new LaunchCallback(factory, screen, book, chapter, refresh));
			group.addRow(item);
		}
		return group;
	}

	/**
	 * Two fixed rows, open and delete, for a single bookmark; the bookmark is not looked up, so
	 * the caller must pass the one to act on.
	 */
	static RowGroup buildBookmarkMenu(final BookMenuFactory factory, final ReaderView screen, final Book book, final Action callback, final Bookmark bookmark)
	{
		final RowGroup group = new RowGroup(screen);
		group.setTitle(StringFormatter.context.getString(R.string.bookmark));
		group.setListener(callback);
		// refresh carries this same bookmark and goes only to the open row; the delete row gets
		// the plain callback instead.
		final ShowMenuCallback refresh = new ShowMenuCallback(factory, screen, book, callback, bookmark);

		LabeledItemView item = new LabeledItemView();
		item.setTitle(StringFormatter.context.getString(R.string.openInBook));
		item.setCover(BitmapLoader.load(R.drawable.open_book));
		item.setListener(new ReloadBookAction(factory, screen, book, bookmark, refresh));
		group.addRow(item);

		item = new LabeledItemView();
		item.setTitle(StringFormatter.context.getString(R.string.delete));
		item.setCover(BitmapLoader.load(R.drawable.delete));
		item.setListener(new DeleteAndNotifyCallback(factory, bookmark, callback));
		group.addRow(item);

		return group;
	}

	/**
	 * Three fixed rows, open, share and delete, for one quote; only the open row gets the refresh
	 * action built from the quote, share needs just book and quote, and delete gets the plain
	 * callback.
	 */
	static RowGroup buildQuoteMenu(final BookMenuFactory factory, final ReaderView screen, final Book book, final Action callback, final Quote quote)
	{
		final RowGroup group = new RowGroup(screen);
		group.setTitle(StringFormatter.context.getString(R.string.quote));
		group.setListener(callback);
		final SetResultAction refresh = new SetResultAction(factory, screen, book, callback, quote);

		LabeledItemView item = new LabeledItemView();
		item.setTitle(StringFormatter.context.getString(R.string.openInBook));
		item.setCover(BitmapLoader.load(R.drawable.open_book));
		item.setListener(new BookLoadAction(factory, quote, screen, book, refresh));
		group.addRow(item);

		item = new LabeledItemView();
		item.setTitle(StringFormatter.context.getString(R.string.share));
		item.setCover(BitmapLoader.load(R.drawable.share));
		item.setListener(new OpenUrlCallback(factory, book, quote));
		group.addRow(item);

		item = new LabeledItemView();
		item.setTitle(StringFormatter.context.getString(R.string.delete));
		item.setCover(BitmapLoader.load(R.drawable.delete));
		item.setListener(new SelectAndNotifyCallback(factory, book, quote, callback));
		group.addRow(item);

		return group;
	}

	/**
	 * Sets the current book, then builds a PageView on the screen's canvas at the bookmark and a
	 * ReaderController around it with the callback, and installs that controller on the static
	 * FoliantActivity.reader. Checked exceptions from these steps go to the caller; if a later
	 * step throws, the current book has already been changed.
	 */
	static void readBook(final ReaderView screen, final Book book, final Bookmark bookmark, final Action callback)
			throws EpubException, IOException, IllegalAccessException, InstantiationException
	{
		BookLibrary.setCurrentBook(book);
		final PageView page = new PageView(screen.getCanvas(), book, bookmark);
		final ReaderController controller = new ReaderController(page, screen, callback);
		FoliantActivity.reader.setPage(controller);
	}

	static RowGroup buildBookmarksMenu(final BookMenuFactory factory, final ReaderView screen, final Book book, final Action callback)
	{
		final RowGroup group = new RowGroup(screen);
		group.setTitle(StringFormatter.context.getString(R.string.bookmarks) + " - " + book.title);
		group.setListener(callback);
		final List<Bookmark> bookmarks = AnnotationManager.INSTANCE.getBookmarks(book);
		final ShowCoverAction refresh = new ShowCoverAction(factory, screen, book, callback);
		// index starts at 0 and only feeds the title suffix, so titles run 1, 2, 3 in list order;
		// the third bookmark is titled with the bookmark string plus " 3".
		int index = 0;
		for (Bookmark bookmark : bookmarks)
		{
			final LabeledItemView item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.bookmark) + " " + (index + 1));
			// Unlike the contents menu, the dash and text are added even when the text is empty.
			item.setSubtitle(GraphicsUtils.truncate(bookmark.percent, 2) + "% - " + bookmark.text);
			item.setShowArrow(true);
			item.setListener(new ShowBookAction(factory, screen, book, refresh, bookmark));
			group.addRow(item);
			index++;
		}
		return group;
	}

	/**
	 * Rows are numbered from 1 like bookmarks, with the full quote text as subtitle.
	 */
	static RowGroup buildQuotesMenu(final BookMenuFactory factory, final ReaderView screen, final Book book, final Action callback)
			throws IllegalAccessException, InstantiationException
	{
		final RowGroup group = new RowGroup(screen);
		group.setTitle(StringFormatter.context.getString(R.string.quotes) + " - " + book.title);
		group.setListener(callback);
		// loadQuotes is the call that can throw the two checked exceptions this method declares.
		final List<Quote> quotes = book.loadQuotes();
		final SaveBookAction refresh = new SaveBookAction(factory, screen, book, callback);
		int index = 0;
		for (Quote quote : quotes)
		{
			final LabeledItemView item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.quote) + " " + (index + 1));
			item.setSubtitle(quote.text);
			item.setShowArrow(true);
			item.setListener(new ReadBookAction(factory, screen, book, refresh, quote));
			group.addRow(item);
			index++;
		}
		return group;
	}

	static RowGroup buildJumpMenu(final BookMenuFactory factory, final ReaderView screen, final Book book, final Action callback)
	{
		final RowGroup group = new RowGroup(screen);
		group.setTitle(StringFormatter.context.getString(R.string.jumpTo));
		group.setListener(callback);
		// The same refresh action goes to all three rows: beginning, end and the percent field.
		final ReloadBookAction2 refresh = new ReloadBookAction2(factory, screen, book, callback);

		LabeledItemView item = new LabeledItemView();
		item.setTitle(StringFormatter.context.getString(R.string.begining));
		item.setListener(new SetPageFromBookAction(factory, book, screen, refresh));
		group.addRow(item);

		item = new LabeledItemView();
		item.setTitle(StringFormatter.context.getString(R.string.end));
		item.setListener(new SetPositionFromEndAction(factory, book, screen, refresh));
		group.addRow(item);

		final InputField input = new InputField();
		input.setTitle(StringFormatter.context.getString(R.string.toPercent));
		// decimal number input type
		input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The field starts at the last read position. Its text is the percent cast to int, which
		// drops the fraction, so 42.78 gives "42", while the subtitle passes the full percent
		// through GraphicsUtils.truncate with 2. With no saved position, both show zero.
		final Bookmark bookmark = AnnotationManager.INSTANCE.getLastReadPosition(book);
		if (bookmark != null)
		{
			input.setText(String.valueOf((int) bookmark.percent));
			input.setSubtitle(GraphicsUtils.truncate(bookmark.percent, 2) + " %");
		}
		else
		{
			input.setText("0");
			input.setSubtitle("0.0 %");
		}
		// The action keeps a reference to the input itself, so it can read whatever value is in
		// the field when it runs.
		input.setValueListener(new SetPositionByPercentAction(factory, input, book, screen, refresh));
		group.addRow(input);

		return group;
	}
	
	/**
	 * Stores the screen in the field and builds the main menu. Most rows need book.getStatus() to
	 * return 1; delete is added in all cases, and delete-with-source depends only on sourcePath.
	 * Rows are added in a fixed order, which is the order they appear in.
	 */
	public final RowGroup buildBookMenu(final ReaderView screen, final Action callback, final Book book)
			throws IllegalAccessException, InstantiationException
	{
		this.screen = screen;
		final RowGroup group = new RowGroup(screen);
		group.setTitle(book.title);
		group.setListener(callback);
		// showBookMenu goes to the content, bookmarks, quotes, jump, encoding and community rows,
		// so those actions can rebuild this menu through buildBookMenu. Read and delete get the
		// plain callback, and info gets neither.
		final ShowBookMenuAction showBookMenu = new ShowBookMenuAction(this, screen, callback, book);

		LabeledItemView item;
		if (book.getStatus() == 1)
		{
			item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.read));
			item.setCover(BitmapLoader.load(R.drawable.open_book));
			// bookmark may be null; then the row has no subtitle and ReadBookAction2 receives
			// null. A percent of exactly 0.0 leaves out the percent prefix, so only the name is
			// shown.
			final Bookmark bookmark = AnnotationManager.INSTANCE.getLastReadPosition(book);
			if (bookmark != null)
			{
				String prefix = "";
				if (bookmark.percent > 0.0) prefix = GraphicsUtils.truncate(bookmark.percent, 2) + "% - ";
				item.setSubtitle(prefix + bookmark.name);
			}
			item.setListener(new ReadBookAction2(this, screen, book, bookmark, callback));
			group.addRow(item);
		}

		// The status test comes first in each &&, so getContents, getBookmarks and loadQuotes run
		// only for status 1. Each of these rows appears only when its list is not empty.
		if (book.getStatus() == 1 && AnnotationManager.INSTANCE.getContents(book).size() > 0) {
			item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.content));
			item.setCover(BitmapLoader.load(R.drawable.content));
			item.setShowArrow(true);
			item.setListener(new ShowMainMenuAction(this, screen, book, showBookMenu));
			group.addRow(item);
		}

		if (book.getStatus() == 1 && AnnotationManager.INSTANCE.getBookmarks(book).size() > 0) {
			item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.bookmarks));
			item.setCover(BitmapLoader.load(R.drawable.bookmarks));
			item.setShowArrow(true);
			item.setListener(new ShowSectionMenuAction(this, screen, book, showBookMenu));
			group.addRow(item);
		}

		if (book.getStatus() == 1 && book.loadQuotes().size() > 0) {
			item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.quotes));
			item.setCover(BitmapLoader.load(R.drawable.quote));
			item.setShowArrow(true);
			item.setListener(new ShowRatingMenuAction(this, screen, book, showBookMenu));
			group.addRow(item);
		}

		if (book.getStatus() == 1) {
			item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.jumpTo));
			item.setCover(BitmapLoader.load(R.drawable.jump));
			item.setShowArrow(true);
			item.setListener(new ShowCommentsMenuAction(this, screen, book, showBookMenu));
			group.addRow(item);
		}

		if (book.getStatus() == 1)
		{
			// availableCharsets returns a map sorted by charset name, so the items follow key
			// order. Each item shows the display name and stores the Charset object.
			final SortedMap<String, Charset> map = Charset.availableCharsets();
			final Set<String> set = map.keySet();
			final ItemList charsetList = new ItemList(screen);
			charsetList.setTitle(StringFormatter.context.getString(R.string.bookEncoding));
			charsetList.setCover(BitmapLoader.load(R.drawable.encoding));
			// Single choice is set before items are added.
			charsetList.setSingleChoice();
			for (String code : set)
				charsetList.addItem(map.get(code).displayName(), map.get(code));
			// Marks the book's current encoding as the chosen item; on submit, SetCharsetAction
			// gets the list itself to read the choice.
			charsetList.addSelected(book.getEncoding());
			charsetList.setSubmitAction(new SetCharsetAction(this, book, charsetList, showBookMenu));
			group.addRow(charsetList);
		}
		
		// The community row needs both status 1 and a non-null globalId.
		if (book.getStatus() == 1 && book.globalId != null)
		{
			item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.bookCommunity));
			item.setCover(BitmapLoader.load(R.drawable.community));
			item.setShowArrow(true);
			item.setListener(new LoadBookAction(this, book, screen, showBookMenu));
			group.addRow(item);
		}
		
		if (book.getStatus() == 1) {
			item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.bookInfo));
			item.setCover(BitmapLoader.load(R.drawable.info));
			item.setListener(new ShowOkDialogAction(this, screen, book));
			group.addRow(item);
		}

		item = new LabeledItemView();
		item.setTitle(StringFormatter.context.getString(R.string.delete));
		item.setCover(BitmapLoader.load(R.drawable.delete));
		item.setListener(new ConfirmDeleteBookDialog(this, screen, book, callback));
		group.addRow(item);

		// A null sourcePath still shows this row; only a path starting with "zipfile" hides it.
		if (book.sourcePath != null ? !book.sourcePath.startsWith("zipfile") : true)
		{
			item = new LabeledItemView();
			item.setTitle(StringFormatter.context.getString(R.string.deleteWithSource));
			item.setCover(BitmapLoader.load(R.drawable.delete));
			item.setListener(new ConfirmDeleteBookAndSourceDialog(this, screen, book, callback));
			group.addRow(item);
		}

		return group;
	}
}
