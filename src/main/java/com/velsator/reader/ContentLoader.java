package com.velsator.reader;

import com.velsator.events.ValueSource;
import com.velsator.layout.TextLine;

/**
 * Supplies the note or linked text that the link of one text line points at, read each time it is
 * asked.
 */
final class ContentLoader
  implements ValueSource
{
  private ReaderController controller;
  private final TextLine line;

  ContentLoader(ReaderController controller, TextLine line)
  {
    this.controller = controller;
    this.line = line;
  }

  @Override
  public final Object getValue()
  {
    return this.controller.document.host.getNote(this.line.link.text);
  }
}
