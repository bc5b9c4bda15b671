/*
 * Callback for a text prompt that searches the open book: it hides the menu bar, then for
 * non-empty text runs TextSearcher over the book with the lowercased query. A result with blocks
 * is set on the document, which is rendered and the canvas redrawn; otherwise a bubble over the
 * surface given at construction reports no results for the lowercased text.
 */
package com.velsator.reader;

import com.velsator.R;
import com.velsator.config.MessageBubble;
import com.velsator.epub.EpubException;
import com.velsator.library.StringFormatter;
import com.velsator.library.TextSearcher;
import com.velsator.database.entities.PageIndex;
import com.velsator.radialmenu.TextCallback;

import java.io.IOException;

final class SearchHandler
  implements TextCallback
{
  private ReaderController controller;
  private final PageSurface surface;

  SearchHandler(ReaderController controller, PageSurface surface)
  {
    this.controller = controller;
    this.surface = surface;
  }

  @Override
  public final void onSelect(String text)
    throws EpubException, IOException, IllegalAccessException, InstantiationException
  {
    this.controller.hideMenuBar();
    // Null or empty text ends here after hiding the menu bar, with no search and no message.
    if ((text != null) && (!"".equals(text)))
    {
      PageIndex pageIndex = new TextSearcher().search(this.controller.document.getBook(), text.toLowerCase().toCharArray());
      if (pageIndex.hasBlocks())
      {
        this.controller.document.setLinkListener(pageIndex);
        this.controller.document.render();
        this.controller.canvas.redraw();
      }
      else
      {
        MessageBubble messageBubble = new MessageBubble(this.surface);
        messageBubble.setTitle(StringFormatter.context.getString(R.string.noResultsFund));
        messageBubble.setMessage(StringFormatter.formatString(R.string.noResultsFundFor, text.toLowerCase()));
        messageBubble.setTopText("OK");
        this.controller.showBubble(messageBubble);
      }
    }
  }
}
