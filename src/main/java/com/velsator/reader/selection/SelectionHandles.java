/*
 * Pair of handles marking the start and end of a text selection. The start tip sits at the left of
 * the first word's bottom and the end tip at the right edge of the last word. A touch chooses a
 * handle, and each drag moves it and reports both tip positions plus the moved handle's kind (1
 * start, 2 end) to the controller's highlightRange.
 */
package com.velsator.reader.selection;

import com.velsator.layout.TextLine;
import com.velsator.layout.TextWord;
import com.velsator.reader.PageView;
import com.velsator.reader.ReaderController;

import java.io.IOException;

public final class SelectionHandles {
  private Handle selected;
  private ReaderController callback;

  private Handle startHandle;
  private Handle endHandle;

  public SelectionHandles(ReaderController controller, TextLine line) {
    callback = controller;
    TextWord first = line.getWord(0);
    TextWord last = line.getWord(line.getWordCount() - 1);
    float firstX = first.x;
    float lastX = last.x + last.measureWidth();
    int firstTop = first.line.start + line.paragraph.top;
    // A word's top is its line start plus its paragraph top; the tip sits one pixel above the
    // word's bottom.
    float firstY = firstTop + first.getHeight() - 1;
    int lastTop = last.line.start + line.paragraph.top;
    float lastY = lastTop + last.getHeight() - 1;
    startHandle = new Handle(firstX, firstY, 1);
    endHandle = new Handle(lastX, lastY, 2);
  } 
  private void chooseHandle(int x, int y) {
    selected = null;
    if (startHandle.contains(x, y))
      selected = startHandle;
    // Checked second, so the end handle wins where both overlap. A touch on neither picks the end
    // handle when it is below the tips' midpoint plus 30.
    if (endHandle.contains(x, y))
      selected = endHandle;
    if (selected == null)
      if (y > (int)((startHandle.y + endHandle.y) / 2f + 30))
        selected = endHandle;
      else
        selected = startHandle;
  }
  private void moveSelected(int x, int y) throws IOException,
      IllegalAccessException, InstantiationException {
    if (selected != null) {
      selected.x = x;
      // Moves the tip up by the tip-to-circle-center distance, so the handle's round part stays
      // under the finger; with width 60 that is 69 px.
      selected.y = y - (selected.height - selected.width/2);
      callback.highlightRange(startHandle.x, startHandle.y, endHandle.x, endHandle.y, selected.kind);
    }
  }
  public final void selectAt(int x, int y) {
    chooseHandle(x, y);
  }
  
  public final void setBounds(TextLine start, TextLine end) {
    TextWord firstTextWord = start.getWord(0);
    float firstX = firstTextWord.x;
    int firstTop = firstTextWord.line.start + start.paragraph.top;
    float firstY = firstTop + firstTextWord.getHeight() - 1;
    startHandle.x = firstX;
    startHandle.y = firstY;

    TextWord lastTextWord = end.getWord(end.getWordCount() - 1);
    float lastX = lastTextWord.x + lastTextWord.measureWidth();
    int lastTop = lastTextWord.line.start + end.paragraph.top;
    float lastY = lastTop + lastTextWord.getHeight() - 1;
    endHandle.x = lastX;
    endHandle.y = lastY;
  }
  public final void draw(PageView pv) {
    startHandle.draw(pv);
    endHandle.draw(pv);
  }

  public final void dragTo(int x, int y) throws IOException,
      IllegalAccessException, InstantiationException {
    // Does nothing until selectAt or pressAndDrag has chosen a handle.
    moveSelected(x, y);
  }
  public final void pressAndDrag(int x, int y) throws IOException,
      IllegalAccessException, InstantiationException {
    chooseHandle(x, y);
    // Adds that distance back first, so on a fresh press the tip lands exactly at the touch point;
    // selected is never null after chooseHandle.
    moveSelected(x, y + (selected.height - selected.width/2));
  }
}
