/*
 * Loads FB2 images by scanning the book's XML for a binary element whose id matches the image
 * href, then decoding its Base64 text into a bitmap and scaling it. The parser is kept between
 * calls, so each search resumes where the last one stopped. At end of document the parser is
 * dropped, so the next search starts from the beginning.
 */
package com.velsator.source.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsator.components.ImageBlock;
import com.velsator.utils.Base64;
import com.velsator.utils.xml.XMLParser;

import java.io.IOException;
import java.nio.charset.Charset;

public class FB2ImageLoader extends ImageLoader {

    /**
     * Created lazily on the first load and set back to null when a scan reaches the end of the
     * document.
     */
    private XMLParser parser;
    private String path;
    private final String FB2_TAG_BINARY = "binary";

    public FB2ImageLoader(String path) {
        this.path = path;
    }

    @Override
    public Bitmap getImage(ImageBlock imageBlock) throws Exception {
        // A miss that started mid-file resets the parser, so the second call rescans from the
        // start and finds images that lie before the last one found.
        Bitmap image = loadImage(imageBlock);
        if (image == null)
            image = loadImage(imageBlock);
        return image;
    }

    public Bitmap loadImage(ImageBlock img) throws Exception {

        if (parser == null) {
            parser = new XMLParser(path, Charset.defaultCharset());
        }
        Bitmap image = extractImageFromFile(img);
        return (image == null) ? null : resizeImage(image, img);
    }

    private Bitmap extractImageFromFile(ImageBlock img) throws IOException {
        byte[] data;
        int element = parser.next();
        // 1 - start tag, 2 - end of document
        while (element != 2) {
            if (element == 1 && FB2_TAG_BINARY.equals(parser.getTag().getName())) {
                String id = parser.getTag().getAttributeValue("id");
                // The href must be the id or end with "#" and the id, so "#img1" matches "img1".
                if (img.href.equals(id) || img.href.endsWith("#" + id)) {
                    // Steps into the element so getText returns the encoded image data.
                    parser.next();
                    data = Base64.decode(parser.getText());
                    return BitmapFactory.decodeByteArray(data, 0,data.length);
                }
            }
            element = parser.next();
        }
        // end of file reached: start over on the next request
        parser = null;
        return null;
    }
}
