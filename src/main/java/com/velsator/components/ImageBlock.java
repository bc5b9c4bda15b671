/*
 * Block that shows one picture centred on the screen or, until a picture is present, a loading or
 * broken placeholder chosen by state. Callers set the image, its expected size and the state. Each
 * setImage or setState call redraws through the attached renderer and flushes the display. Until a
 * bitmap arrives, height and width come from the stored image size, falling back to 50 and 60
 * pixels when that size is zero.
 */
package com.velsator.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.velsator.FoliantActivity;
import com.velsator.R;
import com.velsator.managers.I18N;
import com.velsator.render.SourceRenderer;
import com.velsator.utils.Font;
import com.velsator.utils.UI;
import com.velsator.utils.Utils;

public class ImageBlock extends Block
{
    /**
     * Optional; when null, image and state changes are stored without any redraw.
     */
    public SourceRenderer renderer;
    public int screenWidth;
    public int screenHeight;
    
    public String href;
    
    private int state = STATE_LOADIG;
    private int imageHeight;
    private int imageWidth;
    private Bitmap image;
    private Bitmap imageBroken;
    private Bitmap imageLoading;
    
    public boolean noNeedToLoad = false;
    
    /**
     * Vertical margin in pixels, added above and below a known image height and used to inset the
     * placeholder frames.
     */
    private int padding = 5;
    
    public static final int STATE_LOADIG = 1;
    public static final int STATE_BROKEN = 2;
    public static final int STATE_READY = 3;
    
    public ImageBlock()
    {
    }
    
    public int getImageHeight()
    {
        // Once an image is set, its real bitmap size replaces the stored size.
        return image==null?imageHeight:image.getHeight();
    }
    
    public void setImageHeight(int imageHeight)
    {
        this.imageHeight = imageHeight;
    }
    
    public int getImageWidth()
    {
        return image==null?imageWidth:image.getWidth();
    }
    
    public void setImageWidth(int imageWidth)
    {
        this.imageWidth = imageWidth;
    }
    
    public Bitmap getImage()
    {
        return image;
    }

    public void setImage(Bitmap image) throws Exception
    {
        this.image = image;
        updateView();
    }
    
    public int getState()
    {
        return state;
    }

    public void setState(int state) throws Exception
    {
        this.state = state;
        updateView();
    }
    
    /**
     * Redraws the whole view and pushes it to the display, so the new image or placeholder appears
     * at once.
     */
    private void updateView() throws Exception
    {
        if (renderer != null)
        {
            renderer.render();
            
            FoliantActivity.baseDisplay.flushGraphics();
        }
    }

    @Override
    public int getHeight()
    {
        // With no known size the block is 50 pixels tall, with no padding added. Otherwise it is
        // the image height plus 5 pixels on each side, so a 200-pixel image gives 210.
        return (getImageHeight()==0?50:getImageHeight() + padding*2);
    }
    
    public int getWidth()
    {
        return (getImageWidth()==0?60:getImageWidth());
    }

    @Override
    public void setWidth(int width)
    {
    }
    
    @Override
    public int getSize()
    {
        // Reports a fixed 500 whatever the picture is.
        return 500;
    }

    @Override
    public void deselect()
    {
    }

    private Bitmap getLoadingImage()
    {
        // The placeholder bitmaps are loaded on first use and kept for later renders.
        if (imageLoading == null)
        {
            imageLoading = UI.getImage("image_loading");
        }
        
        return imageLoading;
    }
    
    private Bitmap getBrokenImage()
    {
        if (imageBroken == null)
        {
            imageBroken = UI.getImage("image_broken");
        }
        
        return imageBroken;
    }

    @Override
    public void render(Canvas c, int fromY, int toY, int backColor, boolean rerender)
    {
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(backColor);
        // Clears the full block span to the background before the picture or a placeholder is
        // drawn.
        c.drawRect(0, y, screenWidth, y+getHeight(), p);
        
        if (image == null)
        {
            if (state == STATE_LOADIG)
            {
                TextPaint f = Utils.getFont(Font.TYPE_DEFAULT, Font.STYLE_ITALIC, 18);
                String s = I18N.get(R.string.loadingImage);
                // The loading icon, a 5-pixel gap and the italic text are centred together as one
                // row.
                int width = (int)(f.measureText(s) + getLoadingImage().getWidth() + 5);
                
                int shift = (screenWidth-width)/2;
                c.drawBitmap(getLoadingImage(), shift, y+(getHeight() - f.getTextSize())/2, null);
                shift += getLoadingImage().getWidth() + 5;
                f.setColor(0xFF61AD03);
                c.drawText(s, shift, y+(getHeight() + f.getTextSize() - f.getFontMetrics().descent)/2, f);
                
                // The grey frame is 20 pixels wider than that row and is inset by the padding at
                // top and bottom.
                width += 20;
                p.setStyle(Paint.Style.STROKE);
                p.setColor(0xffAAAAAA);
                c.drawRect((screenWidth-width)/2, y+padding, (screenWidth-width)/2+width, y+padding+getHeight() - padding*2, p);
            }
            else if (state == STATE_BROKEN)
            {
                // A fixed 40 by 40 frame sits below the top padding, with the broken icon centred
                // inside it.
                int width = 40;
                int height = 40;
                
                c.drawBitmap(getBrokenImage(), (screenWidth-getBrokenImage().getWidth())/2, y+padding+(height - getBrokenImage().getHeight())/2, null);
                
                p.setStyle(Paint.Style.STROKE);
                p.setColor(0xffAAAAAA);
                c.drawRect((screenWidth-width)/2, y+padding, (screenWidth-width)/2+width, y+padding+height, p);
            }
        }
        else
        {
            // Centred horizontally and drawn from the block's top, without the padding.
            c.drawBitmap(image, (screenWidth - getWidth())/2, y, null);
        }
    }

    /**
     * Stage 1 accepts any overlap. Any other stage requires the block to lie fully within the
     * range, with the bottom edge inclusive.
     */
    public boolean isVisible(int fromY, int toY, int stage)
    {
        if (stage==1)
        {
            return (y + getHeight() > fromY && y < toY);
        }
        else
        {
            return y + getHeight() <= toY && y >= fromY;
        }
    }
}
