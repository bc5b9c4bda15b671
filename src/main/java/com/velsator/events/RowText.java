/*
 * Pairs a TextRow line's source text with its shortened form.
 */
package com.velsator.events;

final class RowText {
  public String layoutText;
  public String source;
  private TextRow owner;

  public RowText(TextRow owner2, String source2) {
    owner = owner2;
    source = source2;
  }
}
