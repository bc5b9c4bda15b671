/*
 * Draws one book row in a menu: a cover thumbnail with a faint frame and spine shading, an
 * optional status badge, the title and further info lines cut to fit, and either rating stars or a
 * reading progress bar. Row height, cover box size and how many text lines fit are fixed in the
 * constructor from DensityManager sizes. The composed cover and the cut lines are built lazily in
 * render and kept until notifyChanges clears one of them, while setBook and destroy keep a
 * back-link from the book to this label.
 */
package com.velsator.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;

import com.velsator.R;
import com.velsator.managers.DensityManager;
import com.velsator.objects.book.Book;
import com.velsator.utils.Font;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;
import com.velsator.view.MenuView;

import java.util.ArrayList;
import java.util.List;

public class BookLabel extends MenuItem {
	private Book book;
	private Bitmap image;
	/**
	 * Number of text lines that fit in the row; the first is drawn in primeFont, the rest in
	 * secondFont.
	 */
	private int numOfLines = 1;
	private int lineSpace = 1;
	private List<String> lines;
	private TextPaint primeFont;
	private TextPaint secondFont;
	private int bookCoverHeight;
	private int bookCoverWidth;
	private MenuView menuView;
	
	public final static int NOTIFY_REDRAW = 1;
	public final static int NOTIFY_CHANGE_TEXT = 2;
	public final static int NOTIFY_CHANGE_COVER = 3;

    public BookLabel(MenuView menuView) {
    	this.menuView = menuView;
        int height = (int)(DensityManager.getFingerTipSize() * 1.5);

        primeFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_BOLD, (int)(DensityManager.getIconSize() * 0.35));
        secondFont = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_NORMAL, (int)(DensityManager.getIconSize() * 0.25));

        setHeight(height + 8);
        // Must come after setHeight because the count is based on getHeight.
        numOfLines = getNumOfLines();
        // Splits the height left after all text lines into numOfLines + 1 equal gaps: with height
        // 80, prime size 20, second size 15 and 4 lines, the gap is (80 - 65) / 5 = 3.
        lineSpace = (int) ((getHeight() - (primeFont.getTextSize() + (numOfLines - 1) * secondFont.getTextSize()) ) / (numOfLines + 1));

        bookCoverHeight = (int)(DensityManager.getFingerTipSize() * 1.5);
        // The cover box keeps a 1 : 1.3 width-to-height ratio, e.g. 72 tall gives 55 wide.
        bookCoverWidth = (int)(bookCoverHeight / 1.3);
    }
    
    public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
		// The back-link lets the book reach its label; a book must be set before render, which
		// reads it throughout.
		book.setBookLabel(this);
	}

	@Override
	public boolean isExpandable() {
		return false;
	};
    
    @Override
    public void setWidth(int width) {
		super.setWidth(width);
	}

	@Override
	public void render(Canvas c) throws Exception {
		super.render(c);
		updateCuttedText();
		int s = getWidth() - 5;
		if (isExpandable()) {
			s -= 20;
		}
		
		int xShift = 5;
		
		
		// The composed cover is built once and reused until NOTIFY_CHANGE_COVER clears it. A
		// stored cover is copied into a new ARGB_8888 bitmap, so the frame and spine are drawn on
		// the copy, not on the book's image.
		if (image == null) {
			Canvas can = null;			
			if (book.getCover() != null && book.getCover().getImage() != null) {
				image = Bitmap.createBitmap(book.getCover().getImage().getWidth(), book.getCover().getImage().getHeight(), Bitmap.Config.ARGB_8888);
				can = new Canvas(image);
				can.drawBitmap(book.getCover().getImage(), 0, 0, null);				
			} else {
				image = UI.getBookCover(book.title);
				can = new Canvas(image);
			}
			
			// Контур
			Paint p = new Paint();
			p.setColor(0x11000000);
			p.setStyle(Paint.Style.STROKE);
			can.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1, p);
			
			// Эффект корешка
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {0x33000000,0x00000000, 0x33000000, 0x00000000});
			// The spine shading covers only the left seventh of the cover.
			gd.setBounds(0, 0, image.getWidth() / 7, image.getHeight());
			gd.draw(can);			
		}
		
		// Centres the bitmap in a box of bookCoverWidth + 6 by bookCoverHeight + 8: for a box
		// width of 55 and an image 50 wide, x = 5 + (61 - 50) / 2 = 10.
		int x = xShift + (bookCoverWidth + 6 - image.getWidth()) / 2;
		int y = getY() + (bookCoverHeight + 8 - image.getHeight()) / 2;
		c.drawBitmap(image, x, y, null);
		
		
		//Маленькое изображение для обозначения книги (скачанная, недоступная)
		Bitmap smallImage = null;
		if (book.isDownloaded()) {
			smallImage = UI.getImage(R.drawable.download_small);
		}
		// Checked after the download badge, so status 2 replaces it when both apply.
		if (book.getStatus() == 2) {
			smallImage = UI.getImage(R.drawable.unavailable);
		}		
		if (smallImage != null) {
			// The badge sits at the cover's bottom-right corner, pushed 4 px past its edges.
			c.drawBitmap(smallImage, x + image.getWidth() - smallImage.getWidth() + 4, y + image.getHeight() - smallImage.getHeight() + 4, null);
		}
		
		// Text starts 8 px to the right of the cover box.
		xShift += bookCoverWidth + 8;
		
		// Композиция книги
		int color;
		if (isSelected()) {
			color = Color.WHITE;
		} else {
			color = 0xff353535;
		}
		// Requires at least one cut line, so book.getInfo() must not be empty.
		String primeString = lines.get(0);
		primeFont.setColor(color);
		c.drawText(primeString, xShift, getY() + lineSpace + primeFont.getTextSize() - primeFont.getFontMetrics().descent, primeFont);
		
		if (numOfLines > 1) {
			if (isSelected()) {
				color = 0xffd2d2d2;
			} else {
				color = 0xff636363;
			}
			secondFont.setColor(color);
			int shift = (int) (primeFont.getTextSize() + lineSpace * 2);
			
			//Если книга в процессе чтения - нарисовать вторую строку (если помещается) и полосу прогресса
			//Иначе - нарисовать все строки
			if (!(book.getStatus() == 0 && book.getProgress() > 0)) {
				for (int i = 1; i < lines.size(); i++) {  			
	    			String val = (String) lines.get(i);    			
	    			c.drawText(val, xShift,  getY() + shift + secondFont.getTextSize() - secondFont.getFontMetrics().descent, secondFont);
	    			// Stars are drawn only beside the last line, right-aligned five star widths in
	    			// from the row's right edge less 2 px.
	    			if (( i + 1 == lines.size() )&& book.rate > 0) {
	    				int rateShift = getWidth() - (UI.getImage(R.drawable.star).getWidth() * 5) - 2;
	    				for (int j = 1; j <= 5; j++) {
	    					Bitmap img;
	    					// Star j is empty once j - 1 reaches the rate: rate 3.5 fills stars 1
	    					// to 4 and leaves star 5 empty.
	    					if (j - 1  >= book.rate) {
	    						img = UI.getImage(R.drawable.star_empty);
	    					} else {
	    						img = UI.getImage(R.drawable.star);
	    					}
	    					c.drawBitmap(img, rateShift + (j - 1) * img.getWidth(), getY() + shift, null);
	    				}
	    			}
	    			shift = (int) (shift + (secondFont.getTextSize() + lineSpace));
	    		}
			} else {
				// The second line is drawn only when at least three lines fit, so one slot is left
				// for the progress bar below it.
				if (numOfLines > 2 && lines.size() > 1) {
					String val = (String) lines.get(1);    			
	    			c.drawText(val, xShift,  getY() + shift + secondFont.getTextSize() - secondFont.getFontMetrics().descent, secondFont);
	    			shift += (secondFont.getTextSize() + lineSpace);
				}
				UI.drawProgressBar(c, xShift, getY() + shift, getWidth() - xShift - 8, book.getProgress(), Color.WHITE);
			}
		}
	}
	
	// Максимально возможное количество строк исходя из размеров текста и размеров labela
	private int getNumOfLines() {
		// Starts from the title size plus 2 and adds one secondary line (size plus 1) while it
		// still stays below the row height: height 80, title 20, secondary 15 gives 22, 38, 54,
		// 70, so 4 lines.
		int height = (int) (this.primeFont.getTextSize() + 2);
		int count = 1;
		while (height + this.secondFont.getTextSize() + 1 < getHeight()) {
			height += this.secondFont.getTextSize() + 1;
			count++;
		}
		return count;
	}
	
	public void updateCuttedText() {
		// Lines are built once with the width at that time and reused until NOTIFY_CHANGE_TEXT
		// clears them.
		if (lines == null) {
			lines = new ArrayList<String>(numOfLines);
			List<String> info = book.getInfo();
			// Takes at most numOfLines info entries; fewer if the book has fewer.
			for (int i = 0; i < (numOfLines > info.size() ? info.size() : numOfLines); i++) {
				String value = info.get(i);
				// The last line also leaves room for five star images plus 10 px when the book is
				// rated, matching where render draws the stars.
				if (( i + 1 == (numOfLines > info.size() ? info.size() : numOfLines) )&& book.rate > 0) {
					lines.add(Utils.cutText(value, i == 0 ? primeFont : secondFont, getWidth() - bookCoverWidth - 14 - ((book.rate > 0) ? (5 * UI.getImage(R.drawable.star).getWidth()) + 10 : 0)));
				} else {
					lines.add(Utils.cutText(value, i == 0 ? primeFont : secondFont, getWidth() - bookCoverWidth - 14));
				}				
			}			
		}
		
		
	}
	
	public String toString() {
		return book.title;
	}
	
	/**
	 * Сбрасывает сохранённый текст или обложку и обновляет пункт меню
	 */
	public void notifyChanges(int typeOfChanges) throws Exception {
		// Each call handles a single kind: NOTIFY_REDRAW clears no cache and only asks the menu
		// view to update this item.
		if (typeOfChanges == NOTIFY_CHANGE_TEXT) {
			this.lines = null;
		}
		if (typeOfChanges == NOTIFY_CHANGE_COVER) {
			this.image = null;
		}
		if (menuView != null) {
			menuView.updateMenuItem(this);
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// Clears the back-link so the book no longer refers to a destroyed label.
		book.setBookLabel(null);
	}
}
