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

  SearchHandler(ReaderController paramReaderController, PageSurface paramPageSurface)
  {
    this.controller = paramReaderController;
    this.surface = paramPageSurface;
  }

  /**
   * Clears any selection first; null or empty input ends there with nothing searched.
   */
  @Override
  public final void onSelect(String paramString)
    throws EpubException, IOException, IllegalAccessException, InstantiationException
  {
    this.controller.hideMenuBar();
    if ((paramString != null) && (!"".equals(paramString)))
    {
      // The search term is lowercased before searching and in the no-result message.
      PageIndex localPageIndex = new TextSearcher().search(this.controller.document.getBook(), paramString.toLowerCase().toCharArray());
      // With no matches a message bubble is shown instead and the current page stays.
      if (localPageIndex.hasBlocks())
      {
        this.controller.document.setLinkListener(localPageIndex);
        this.controller.document.render();
        this.controller.canvas.redraw();
      }
      else
      {
        MessageBubble localMessageBubble = new MessageBubble(this.surface);
        localMessageBubble.setTitle(StringFormatter.context.getString(R.string.noResultsFund));
        localMessageBubble.setMessage(StringFormatter.formatString(R.string.noResultsFundFor, paramString.toLowerCase()));
        localMessageBubble.setTopText("OK");
        this.controller.showBubble(localMessageBubble);
      }
    }
  }
}
