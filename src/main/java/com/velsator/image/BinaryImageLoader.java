/*
 * Loads images stored as base64 text inside binary elements of one markup file. The tokenizer is
 * kept between requests and scans forward for a binary element whose id matches the block's image
 * reference. The element's text is decoded into a bitmap and scaled to the page. At the end of
 * input the tokenizer is dropped, so loadBitmap's second attempt rescans from the top of the file
 * and finds images that lie before the last position.
 */
package com.velsator.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsator.config.Base64Codec;
import com.velsator.html.HtmlTokenizer;
import com.velsator.layout.ImageBlock;

import java.io.IOException;
import java.nio.charset.Charset;

public final class BinaryImageLoader extends ImageLoader {

    private String path;
    private HtmlTokenizer reader;
    private final String binaryTag = "binary";

    public BinaryImageLoader(String path) {
        this.path = path;
    }

    // token codes: 1 = opening tag, 2 = end of input
    private Bitmap loadFromBinary(ImageBlock imgBlock) throws IOException, IllegalAccessException, InstantiationException {

        Bitmap bmp = null;
        if (this.reader == null) {
            this.reader = new HtmlTokenizer(this.path, Charset.defaultCharset());
        }

        int r;
        for (r = this.reader.advance();
             r != 2;
             r = this.reader.advance()) {

            if (r == 1 &&
                binaryTag.equals(this.reader.readTag().getName())) {
                    
                String id = this.reader.readTag().getAttribute("id");
                // The reference must be the id itself or end with "#" and the id, so "#img1" matches id "img1".
                if (imgBlock.imageRef.equals(id) || imgBlock.imageRef.endsWith("#" + id)) {
                    // The element's content is taken as the next text token. BitmapFactory returns
                    // null for bytes it cannot decode, which leaves bmp null.
                    this.reader.advance();
                    String data = this.reader.readText();

                    byte[] bytes = Base64Codec.decode(data);
                    bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    break;
                }
            }
        }

        // After a match, r holds the opening-tag code, so the tokenizer stays just past this image
        // for the next request.
        if (r == 2) {
            this.reader = null;
        }

        if (bmp != null)
            return ImageLoader.scaleBitmap(bmp, imgBlock);
        return null;
    }

    @Override
    public final Bitmap loadBitmap(ImageBlock imgBlock) throws IOException, IllegalAccessException, InstantiationException {
        Bitmap bmp = this.loadFromBinary(imgBlock);
        if (bmp == null) {
            bmp = this.loadFromBinary(imgBlock);
        }
        return bmp;
    }
}
