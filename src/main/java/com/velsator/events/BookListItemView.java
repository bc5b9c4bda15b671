/*
 * Draws one book as a list row: the cover (or a generated placeholder) on the left, then a bold
 * first line and further smaller lines taken from the book's searchable text blocks, and below
 * them either a progress bar or a five-star rating. The constructor works out lineCount and
 * lineGap once, from the row height set there. onDraw builds the ellipsized lines and the framed
 * cover bitmap on first use and caches both. onStateChanged clears either cache and asks the
 * ReaderView listener to redraw the row. setBook must be called before the first draw or refresh,
 * because both read book without a null check.
 */
package com.velsator.events;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;

import com.velsator.R;
import com.velsator.config.BitmapLoader;
import com.velsator.config.Fonts;
import com.velsator.config.GraphicsUtils;
import com.velsator.database.entities.Book;
import com.velsator.library.DisplayScale;
import com.velsator.reader.ReaderView;

import java.util.ArrayList;
import java.util.List;

public final class BookListItemView extends ListRow {
    private TextPaint titlePaint;

    private TextPaint subtitlePaint;

    private List rows;

    private Bitmap cover;

    private int coverBoxSize;

    private int textInset;

    private int lineCount = 1;

    private int lineGap = 1;

    private Book book;

    private ReaderView listener;

    public BookListItemView(ReaderView listener) {
        this.listener = listener;
        // The row is made 8 px taller than the cover size, leaving 4 px of padding above and below
        // a centred cover.
        int normalCoverSize = (int) (DisplayScale.getLargeSize() * 1.5);
        titlePaint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleBold, (int) (DisplayScale.getBaseSize() * 0.35));
        subtitlePaint = GraphicsUtils.createPaint(Fonts.defaultTypeface, Fonts.styleNormal, (int) (DisplayScale.getBaseSize() * 0.25));
        setHeight(normalCoverSize + 8);
        int titleHeight = (int) (titlePaint.getTextSize() + 2.0F);
        // n counts the title plus each subtitle line that still fits under it. For example, take
        // title text size 20 (titleHeight 22), subtitle size 15 and getBottom() of 80. The loop
        // checks 22+16=38<80 (n=2), then 38+16=54<80 (n=3), then 54+16=70<80 (n=4), then 86 fails,
        // so n is 4.
        int n = 1;
        // fit as many subtitle lines below the title as the row height allows
        while (titleHeight + subtitlePaint.getTextSize() + 1.0F < getBottom()) {
            titleHeight = (int) (titleHeight + (subtitlePaint.getTextSize() + 1.0F));
            n++;
        }
        this.lineCount = n;
        // The height left over after the title and subtitle glyphs is split into lineCount+1 equal
        // gaps: above, between and below the lines. With the numbers above this is
        // (80-(20+3*15))/5 = 3 px.
        this.lineGap = (int) ((getBottom() - (titlePaint.getTextSize() + (lineCount - 1) * subtitlePaint.getTextSize())) / (lineCount + 1));
        this.coverBoxSize = (int) (DisplayScale.getLargeSize() * 1.5);
        // textInset is the width kept free for the cover column and is also the width handed to
        // the placeholder generator. A coverBoxSize of 60 gives 46.
        this.textInset = (int) (coverBoxSize / 1.3);
    }

    /**
     * State 2 drops the cached ellipsized lines and state 3 drops the cached cover, so the next
     * onDraw rebuilds them; any state change repaints the row through the listener.
     */
    public final void onStateChanged(int state) {
        // Clearing a cache only takes effect on the next onDraw, which rebuilds whichever of rows
        // or cover is null.
        if (state == 2) {
            this.rows = null;
        }
        if (state == 3) {
            cover = null;
        }
        ReaderView listener = this.listener;
        if (listener != null) {
            listener.drawItem(this);
        }
    }

    @Override
    public final void onDraw(Canvas buffer) {
        super.onDraw(buffer);

        // The cached list holds min(lineCount, number of text blocks) ellipsized strings: entry 0
        // uses the title paint and the rest use the subtitle paint.
        if (this.rows == null) {
            this.rows = new ArrayList(this.lineCount);
            List singles = book.getSearchableTextBlocks();
            for (int i = 0; i < (this.lineCount > singles.size() ? singles.size() : this.lineCount); i++) {
                String line = (String) singles.get(i);
                // Only the last shown line gives up room for five star icons plus 10 px, and only
                // when book.rate > 0. Every line also keeps a 14 px right margin past textInset.
                // Example: row width 480, inset 46, star width 16 gives 480-46-14-(80+10) = 330
                // px.
                if (i + 1 == (this.lineCount > singles.size() ? singles.size() : this.lineCount) && book.rate > 0) {
                    rows.add(GraphicsUtils.ellipsize(line, (i == 0) ? titlePaint : subtitlePaint, getRowWidth() - textInset - 14 - ((book.rate > 0) ? ((BitmapLoader.load(R.drawable.star).getWidth() * 5) + 10) : 0)));
                } else {
                    rows.add(GraphicsUtils.ellipsize(line, (i == 0) ? titlePaint : subtitlePaint, getRowWidth() - textInset - 14));
                }
            }
        }

        // The book's own cover is drawn into a new ARGB_8888 bitmap, so the frame and shading
        // below are painted onto that new bitmap rather than onto the bitmap returned by
        // book.getCover().
        if (this.cover == null) {
            Canvas buffer2 = null;
            if (book.getCover() != null && book.getCover().getBitmap() != null) {
                cover = Bitmap.createBitmap(book.getCover().getBitmap().getWidth(), book.getCover().getBitmap().getHeight(),
                        Bitmap.Config.ARGB_8888);
                buffer2 = new Canvas(cover);
                buffer2.drawBitmap(book.getCover().getBitmap(), 0, 0, null);
            } else {
                // With no cover bitmap, a placeholder is generated from the title, sized by
                // textInset.
                this.cover = BitmapLoader.createPlaceholder(book.title, this.textInset);
                buffer2 = new Canvas(cover);
            }
            Paint paint = new Paint();
            // A faint black (alpha 0x11) one-pixel outline, drawn inside the bitmap's edges.
            paint.setColor(0x11000000);
            paint.setStyle(Paint.Style.STROKE);
            buffer2.drawRect(0, 0, this.cover.getWidth() - 1,
                    this.cover.getHeight() - 1, paint);
            // The shading strip covers the left seventh of the cover and alternates two dark bands
            // with transparent ones.
            GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x33000000,
                    0x00000000, 0x33000000, 0x00000000});
            grad.setBounds(0, 0, this.cover.getWidth() / 7,
                    this.cover.getHeight());
            grad.draw(buffer2);
        }

        // The name iconHeight holds the cover's width. x centres the cover within textInset+6 px
        // and then shifts it 5 px right. Example: inset 46 and width 40 give (52-40)/2+5 = 11.
        int iconHeight = this.cover.getWidth();
        int x = ((textInset + 6) - iconHeight) / 2 + 5;
        // y centres the cover vertically in the coverBoxSize+8 row height. A cover taller than
        // that gives a negative offset and is drawn partly above the row top.
        int y = getTop() + ((coverBoxSize + 8) - this.cover.getHeight()) / 2;
        buffer.drawBitmap(this.cover, x, y, null);

            Bitmap sourceBitmap = null;
            // A non-empty url selects the download badge. Status 2 is checked afterwards, so its
            // badge replaces the download badge. The badge sits at the cover's bottom-right
            // corner, overhanging it by 4 px.
            if (book.url != null && !"".equals(book.url)) {
                sourceBitmap = BitmapLoader.load( R.drawable.download_small);
            }
        if ( book.getStatus() == 2) {
                sourceBitmap = BitmapLoader.load( R.drawable.unavailable);
            }
            if (sourceBitmap != null) {
                buffer.drawBitmap(sourceBitmap, x + this.cover.getWidth() - sourceBitmap.getWidth() + 4, y + this.cover.getHeight()
                        - sourceBitmap.getHeight() + 4, null);
            }


        // Text starts 13 px past textInset, to the right of the cover column.
        int textStartX = textInset + 8 + 5;
        int textColor = isSelected() ? 0xFFffffff : 0xFF353535;
        // At least one searchable text block is required here, because entry 0 is always read.
        String text = (String) rows.get(0);
        titlePaint.setColor(textColor);
        // The baseline is placed at top + lineGap + textSize - descent, so the line's box starts
        // lineGap below the row top.
        buffer.drawText(text, textStartX, getTop() + lineGap + titlePaint.getTextSize() - titlePaint.getFontMetrics().descent, titlePaint);
        if (this.lineCount > 1) {
            int color = isSelected() ? 0xFFd2d2d2 : 0xFF636363;
            subtitlePaint.setColor(color);
            int lineStartY = (int) (titlePaint.getTextSize() + (lineGap * 2));
            // For status 0 with some progress, at most one subtitle line is drawn, and only if
            // lineCount > 2. The progress bar then takes the next line, and no stars are drawn.
            if (book.getStatus() == 0 && book.getProgress() > 0) {
                if (this.lineCount > 2 && rows.size() > 1) {
                    buffer.drawText((String) rows.get(1), textStartX, getTop() + lineStartY + subtitlePaint.getTextSize() - subtitlePaint.getFontMetrics().descent, subtitlePaint);
                    lineStartY += (subtitlePaint.getTextSize() + lineGap);
                }
                // The bar runs from the text start to 8 px short of the row's right edge.
                BitmapLoader.drawProgressBar(buffer, textStartX, getTop() + lineStartY, getRowWidth() - textStartX - 8, book.getProgress(), 0xffffffff);
            } else {
                for (int i = 1; i < rows.size(); i++) {
                    String text2 = (String) rows.get(i);
                    buffer.drawText(text2, textStartX, getTop() + lineStartY + subtitlePaint.getTextSize() - subtitlePaint.getFontMetrics().descent, subtitlePaint);
                    // Stars go on the last drawn line, right-aligned 2 px from the edge. Filled
                    // stars are drawn while j-1 < rate. Example: rate 3 fills stars 1 to 3 and
                    // leaves 4 and 5 empty.
                    if ((i + 1) == rows.size() && book.rate > 0) {
                        int k = (getRowWidth() - ((BitmapLoader.load(R.drawable.star).getWidth() * 5)) - 2);
                        for (int j = 1; j <= 5; j++) {
                            Bitmap bmp;
                            if ((j - 1) >= book.rate) {
                                bmp = BitmapLoader.load(R.drawable.star_empty);
                            } else {
                                bmp = BitmapLoader.load(R.drawable.star);
                            }
                            buffer.drawBitmap(bmp, k + ((j - 1) * bmp.getWidth()), getTop() + lineStartY, null);
                        }
                    }
                    lineStartY += (subtitlePaint.getTextSize() + lineGap);
                }
            }
        }
    }

    /**
     * Registers this row as the book's observer; refresh sets the observer back to null.
     */
    public final void setBook(Book book) {
        this.book = book;
        book.setObserver(this);
    }

    @Override
    public final void setWidth(int width) {
        super.setWidth(width);
    }

    @Override
    public final boolean hasArrow() {
        return false;
    }

    @Override
    public final void refresh() {
        super.refresh();
        // The observer is cleared after the superclass refresh, so this row stops being registered
        // on the book.
        book.setObserver((BookListItemView) null);
    }

    @Override
    public final String toString() {
        return book.title;
    }
}
