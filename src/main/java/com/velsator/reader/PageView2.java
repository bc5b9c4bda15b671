/*
 * Shows one catalog book on a page surface: a title and authors panel, the cover with a star
 * rating, a scrollable info panel and a list of buttons, laid out one way in portrait and another
 * in landscape. attach supplies the canvas; onShow, also run on a size change, places the buttons
 * and builds the description panel, then refresh draws lines, panels and buttons and calls
 * drawCover and buildInfo. Cover and info come from background threads, gated by the loading,
 * noSource, loadStarted and loaded flags. Drags go to whichever panel was pressed and clicks go to
 * buttons.
 */
package com.velsator.reader;

import android.graphics.Bitmap;

import com.velsator.R;
import com.velsator.catalog.Book;
import com.velsator.config.BitmapLoader;
import com.velsator.events.Action;
import com.velsator.html2.HtmlChapterParser;
import com.velsator.epub.EpubException;
import com.velsator.library.DisplayScale;
import com.velsator.library.StringFormatter;
import com.velsator.model.BookStyle;
import com.velsator.model.Button;
import com.velsator.model.Margins;
import com.velsator.model.TextStyle;
import com.velsator.render.ScrollRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public final class PageView2
  implements PageSurface
{
  private Action listener;
  private BookStyle style;
  PageView canvas;
  /**
   * Height of the portrait button area, recomputed by addItem; buildInfo and refresh subtract it
   * from the canvas height, and onShow starts the buttons from it.
   */
  private int listHeight;
  private ScrollRenderer infoPopup;
  private ScrollRenderer descPopup;
  /**
   * Set by onPress when a press lands inside the info or description panel; onDrag then scrolls
   * that panel, and onRelease snaps it back and clears the flag.
   */
  private boolean infoTouched;
  private boolean descTouched;
  private List items = new ArrayList();
  Book book;
  boolean loaded;
  private boolean loadStarted;
  boolean noSource;
  boolean loading;
  Bitmap cover;

  public PageView2(Book book, Action listener)
  {
    this.book = book;
    this.listener = listener;
    this.style = new BookStyle("", new Margins(3, 0, 0, 0, 2), new TextStyle("", -2236963, 20, false, false));
  }

  final void drawCover()
  {
    // Default cover box is a third of the width and height, used in portrait and for the spinner
    // position when no cover is set yet.
    int i = this.canvas.getLogicalWidth() / 3;
    int j = this.canvas.getLogicalHeight() / 3;
    if (this.cover != null)
    {
      int k;
      if (this.canvas.getLogicalHeight() > this.canvas.getLogicalWidth())
        k = 1;
      else
        k = 0;
      if (k == 0)
      {
        i = this.canvas.getLogicalWidth() / 3;
        // In landscape the box keeps a third of the width but its height reaches down to the
        // button column less 20, e.g. height 600, 3 buttons, base size 40: 600 - 3*50 - 20 = 430.
        j = this.canvas.getLogicalHeight() - this.items.size() * (DisplayScale.getBaseSize() + 10) - 20;
      }
      this.canvas.drawColorRect(10, 10, i, j, -15663104);
      this.canvas.drawBitmap(this.cover, 10 + (i - this.cover.getWidth()) / 2, 10 + (j - this.cover.getHeight()) / 2);
      if (this.book.rate > 0.0D)
      {
        // The rating rounds half up to a star count, e.g. 3.5 gives 4 and 3.4 gives 3; each star's
        // bottom sits 3 pixels below the cover's bottom edge.
        int i1 = (int)(this.book.rate + 0.5D);
        // n is the left of the first star: the cover's left edge plus half the width left over
        // after the row of stars.
        int n = 10 + (i - this.cover.getWidth()) / 2 + (this.cover.getWidth() - BitmapLoader.load(R.drawable.star).getWidth() * i1) / 2;
        Bitmap bitmap = BitmapLoader.load(R.drawable.star);
        // One star per rating point, centered under the cover
        for (int i2 = 0; i2 < i1; i2++)
          this.canvas.drawBitmap(bitmap, n + i2 * bitmap.getWidth(), 10 + (j - this.cover.getHeight()) / 2 + this.cover.getHeight() - BitmapLoader.load(R.drawable.star).getHeight() + 3);
      }
    }
    else
    {
      int m = i / 2 + 10;
      int i3 = j / 2 + 10;
      String text;
      // imageLink is preferred and thumbLink is the fallback; with neither, noSource blocks a
      // fetch on this call and on every later one.
      if (this.book.imageLink == null)
        text = this.book.thumbLink;
      else
        text = this.book.imageLink;
      if (text == null)
        this.noSource = true;
      if ((!this.noSource) && (!this.loading))
      {
        this.loading = true;
        // Both threads start together; loading stays true until a callback clears it, so repeated
        // refreshes meanwhile start no duplicates.
        new Thread(new SpinnerAnimator(this, m, i3)).start();
        new Thread(new BitmapScaler(this, text, i, j)).start();
      }
    }
  }

  // Called when the cover fetch ends: the spinner stops and no second fetch is started.
  final void onCoverLoaded()
  {
    this.noSource = true;
    this.loading = false;
  }

  // Called once the scaled cover is set, so the spinner stops.
  final void recolorBitmap()
  {
    this.loading = false;
  }

  // Called when the book info lookup ends, so buildInfo shows it.
  final void onInfoLoaded()
  {
    this.loaded = true;
  }

  final void buildInfo()
    throws IOException, IllegalAccessException, InstantiationException
  {
    // Info is fetched at most once; until onInfoLoaded sets loaded, the panel shows the loading
    // string.
    if ((!this.loadStarted) && (!this.loaded))
    {
      this.loadStarted = true;
      new Thread(new DataLoader(this)).start();
    }
    String str1 = StringFormatter.context.getString(R.string.loading);
    if (this.loaded)
    {
      // Builds HTML: the description, a comments heading only when comments exist, one italic line
      // per comment, and the download count only when above zero.
      str1 = "<p>" + this.book.description + "</p>";
      if (this.book.comments.size() > 0)
        str1 = str1 + "<p>" + StringFormatter.context.getString(R.string.comments) + "</p>";
      for (int i = 0; i < this.book.comments.size(); i++)
        str1 = str1 + "<p><i> - " + (String)this.book.comments.get(i) + "</i></p>";
      if (this.book.downloads > 0)
        str1 = str1 + "<p>" + StringFormatter.context.getString(R.string.downloads) + ": " + this.book.downloads + "</p>";
    }
    // A new ScrollRenderer replaces the previous info panel on every call, including each refresh.
    this.infoPopup = new ScrollRenderer(this.canvas, new HtmlChapterParser("<p>" + str1 + "</p>", this.style));
    this.infoPopup.setBackgroundColor(-15663104);
    if (this.canvas.getLogicalHeight() > this.canvas.getLogicalWidth())
    {
      // In portrait the panel fills the gap between the top third and the button area, e.g. height
      // 800, listHeight 190: 800 - 266 - 40 - 190 = 304.
      this.infoPopup.setHeight(this.canvas.getLogicalHeight() - this.canvas.getLogicalHeight() / 3 - 40 - this.listHeight);
      this.infoPopup.setTopOffset(30 + this.canvas.getLogicalHeight() / 3);
      this.infoPopup.setMargin(10);
      this.infoPopup.setWidth(-20 + this.canvas.getLogicalWidth());
    }
    else
    {
      this.infoPopup.setHeight(-40 + this.canvas.getLogicalHeight() - this.canvas.getLogicalHeight() / 3);
      this.infoPopup.setTopOffset(30 + this.canvas.getLogicalHeight() / 3);
      this.infoPopup.setMargin(20 + this.canvas.getLogicalWidth() / 3);
      this.infoPopup.setWidth(-30 + (this.canvas.getLogicalWidth() - this.canvas.getLogicalWidth() / 3));
    }
    this.infoPopup.render();
  }

  @Override
  public final void onSizeChanged()
    throws IOException, IllegalAccessException, InstantiationException
  {
    onShow();
  }

  @Override
  public final void onKeyDown(int keyCode)
    throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException
  {
    // Key code 4 is Android's KEYCODE_BACK; it runs the listener given to the constructor, and any
    // other key is ignored.
    if (keyCode == 4)
      this.listener.run();
  }

  @Override
  public final void onPress(int x, int y)
  {
    // The info panel is checked before the description panel, and buttons only when neither is
    // hit; the bounds are inclusive on all sides.
    if ((this.infoPopup != null) && (x >= this.infoPopup.getMargin()) && (x <= this.infoPopup.getMargin() + this.infoPopup.getWidth()) && (y >= this.infoPopup.getTopOffset()) && (y <= this.infoPopup.getTopOffset() + this.infoPopup.getHeight()))
      this.infoTouched = true;
    else if ((this.descPopup != null) && (x >= this.descPopup.getMargin()) && (x <= this.descPopup.getMargin() + this.descPopup.getWidth()) && (y >= this.descPopup.getTopOffset()) && (y <= this.descPopup.getTopOffset() + this.descPopup.getHeight()))
      this.descTouched = true;
    else
    {
      Iterator iterator = this.items.iterator();
      while (iterator.hasNext())
      {
        Button button = (Button)iterator.next();
        if (button.contains(x, y))
        {
          // All buttons containing the point are pressed and redrawn, not just the first one
          // found.
          button.press();
          button.draw(this.canvas);
          this.canvas.invalidateRect(button.left, button.top, button.getWidth(), button.getHeight());
        }
      }
    }
  }

  @Override
  public final void setClip(int minX, int minY, int maxX, int maxY)
  {
    // The four values go straight to invalidateRect, which the other callers here use as left,
    // top, width and height.
    this.canvas.invalidateRect(minX, minY, maxX, maxY);
  }

  @Override
  public final void attach(PageView pageView)
  {
    this.canvas = pageView;
  }

  /**
   * Buttons sit two to a row, so rows are rounded up: 5 buttons give (5+1)/2 = 3 rows of base size
   * with 10 between rows, plus 20.
   */
  public final void addItem(Button button)
  {
    this.items.add(button);
    this.listHeight = (20 + (1 + this.items.size()) / 2 * (DisplayScale.getBaseSize() + 10) - 10);
  }

  @Override
  public final void clearOverlay()
  {
  }

  @Override
  public final void detach()
  {
    this.canvas = null;
  }

  /**
   * Only the vertical offset scrolls; the flags are set by onPress and cleared by onRelease.
   */
  @Override
  public final void onDrag(int x, int y)
    throws IOException, IllegalAccessException, InstantiationException
  {
    if (this.infoTouched)
      this.infoPopup.scroll(y);
    if (this.descTouched)
      this.descPopup.scroll(y);
  }

  @Override
  public final void onLongPress(int x, int y)
  {
  }

  @Override
  public final void onShow()
    throws IOException, IllegalAccessException, InstantiationException
  {
    this.canvas.drawColorRect(0, 0, this.canvas.getLogicalWidth(), this.canvas.getLogicalHeight(), -15663104);
    setClip(0, 0, this.canvas.getLogicalWidth(), this.canvas.getLogicalHeight());
    int i;
    if (this.canvas.getLogicalHeight() > this.canvas.getLogicalWidth())
      i = 1;
    else
      i = 0;
    // Title in bold and authors in italic, each only when non-null; with both null the panel gets
    // an empty paragraph.
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("<p>");
    if (this.book.title != null)
      stringBuffer.append("<p><b>" + this.book.title + "</b></p>");
    if (this.book.authors != null)
      stringBuffer.append("<p><i>" + this.book.authors + "</i></p>");
    String str = stringBuffer.append("</p>").toString();
    this.descPopup = new ScrollRenderer(this.canvas, new HtmlChapterParser(str, this.style));
    this.descPopup.setBackgroundColor(-15663104);
    if (i != 0)
    {
      // Portrait: buttons in two columns at the bottom; a lone last button is centered
      int m = this.canvas.getLogicalHeight() - this.listHeight + 10;
      // n counts buttons from 1: odd ones take the left column, or the center when last, and even
      // ones take the right column and move m down a row; e.g. 3 buttons give left, right, then a
      // centered third row.
      int n = 1;
      Iterator iterator = this.items.iterator();
      while (iterator.hasNext())
      {
        Button button = (Button)iterator.next();
        button.setHeight(DisplayScale.getBaseSize());
        // Two columns share the width minus 60, which leaves 20 on each side and 20 between, e.g.
        // width 480 gives buttons 210 wide at left 20 and 250.
        button.setWidth((-60 + this.canvas.getLogicalWidth()) / 2);
        if (n % 2 != 0)
        {
          if (this.items.size() > n)
          {
            button.left = 20;
            button.top = m;
          }
          else
          {
            button.left = ((this.canvas.getLogicalWidth() - button.getWidth()) / 2);
            button.top = m;
          }
        }
        else
        {
          button.left = (20 + button.getWidth() + 20);
          button.top = m;
          m = m + (10 + button.getHeight());
        }
        n++;
      }
      this.descPopup.setWidth(-30 + (this.canvas.getLogicalWidth() - this.canvas.getLogicalWidth() / 3));
      this.descPopup.setHeight(this.canvas.getLogicalHeight() / 3);
      this.descPopup.setTopOffset(10);
      this.descPopup.setMargin(20 + this.canvas.getLogicalWidth() / 3);
    }
    else
    {
      // Landscape: one column of buttons at the bottom left
      int j = this.canvas.getLogicalHeight() - this.items.size() * (10 + DisplayScale.getBaseSize());
      // Buttons stack from j so the last ends 10 above the bottom, e.g. height 600 with 3 buttons
      // of 40 start at 450, 500 and 550.
      Iterator iterator = this.items.iterator();
      while (iterator.hasNext())
      {
        Button button = (Button)iterator.next();
        button.setHeight(DisplayScale.getBaseSize());
        button.setWidth(this.canvas.getLogicalWidth() / 3);
        button.left = 10;
        button.top = j;
        j += 10 + button.getHeight();
      }
      this.descPopup.setWidth(-30 + (this.canvas.getLogicalWidth() - this.canvas.getLogicalWidth() / 3));
      this.descPopup.setHeight(this.canvas.getLogicalHeight() / 3);
      this.descPopup.setTopOffset(10);
      this.descPopup.setMargin(20 + this.canvas.getLogicalWidth() / 3);
    }
    refresh();
  }

  @Override
  public final void onStart()
  {
  }

  @Override
  public final void onRelease(int x, int y)
  {
    if (this.infoTouched)
    {
      try
      {
        // Snap errors are printed and swallowed so the flags and buttons below are still reset.
        this.infoPopup.snapToBounds();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      this.infoTouched = false;
    }
    if (this.descTouched)
    {
      try
      {
        this.descPopup.snapToBounds();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      this.descTouched = false;
    }
    Iterator iterator = this.items.iterator();
    while (iterator.hasNext())
    {
      Button button = (Button)iterator.next();
      // Only buttons left pressed by onPress are released and redrawn, whether or not the release
      // point is still on them.
      if (!button.isPressed())
        continue;
      button.release();
      button.draw(this.canvas);
      this.canvas.invalidateRect(button.left, button.top, button.getWidth(), button.getHeight());
    }
  }

  @Override
  public final int getWidth2()
  {
    return this.canvas.getLogicalWidth();
  }

  /**
   * Buttons act on this event, not on onPress, which only shows the pressed state.
   */
  @Override
  public final void onClick(int x, int y)
    throws EpubException, IOException, IllegalAccessException, InstantiationException, JSONException
  {
    Iterator iterator = this.items.iterator();
    while (iterator.hasNext())
    {
      Button button = (Button)iterator.next();
      if (!button.contains(x, y))
        continue;
      // Every button containing the point is clicked; an exception from a click propagates and
      // skips the buttons after it.
      button.click();
    }
  }

  @Override
  public final int getHeight2()
  {
    return this.canvas.getLogicalHeight();
  }

  @Override
  public final PageView getCanvas()
  {
    return null;
  }

  /**
   * Requires attach and onShow first, since it uses canvas and descPopup.
   */
  @Override
  public final void refresh()
    throws IOException, IllegalAccessException, InstantiationException
  {
    // Portrait draws two separators, under the top third and above the button area; landscape
    // draws one under the top third, right of the cover column.
    if (this.canvas.getLogicalHeight() > this.canvas.getLogicalWidth())
    {
      this.canvas.drawLine(15, 20 + this.canvas.getLogicalHeight() / 3, -15 + this.canvas.getLogicalWidth(), 20 + this.canvas.getLogicalHeight() / 3, -7829368);
      this.canvas.drawLine(15, -this.listHeight + this.canvas.getLogicalHeight(), -15 + this.canvas.getLogicalWidth(), -this.listHeight + this.canvas.getLogicalHeight(), -7829368);
    }
    else
    {
      this.canvas.drawLine(20 + this.canvas.getLogicalWidth() / 3, 20 + this.canvas.getLogicalHeight() / 3, -10 + this.canvas.getLogicalWidth(), 20 + this.canvas.getLogicalHeight() / 3, -7829368);
    }
    this.descPopup.render();
    Iterator iterator = this.items.iterator();
    while (iterator.hasNext())
      ((Button)iterator.next()).draw(this.canvas);
    // drawCover and buildInfo run on every refresh; their flags limit how often the background
    // threads start.
    drawCover();
    buildInfo();
    setClip(0, 0, this.canvas.getLogicalWidth(), this.canvas.getLogicalHeight());
  }
}
