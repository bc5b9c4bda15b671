/*
 * Loads a block's image from the EPUB archive. It finds the manifest item whose href contains the
 * block's reference, opens that item's zipfile url as a BookFile, decodes the stream and scales
 * the bitmap to the page. If no item matches, it returns null.
 */
package com.velsator.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsator.epub.Book;
import com.velsator.epub.ManifestItem;
import com.velsator.model.BookFile;
import com.velsator.layout.ImageBlock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public final class ZipImageLoader extends ImageLoader {

    private Book book;

    public ZipImageLoader(Book book) {
        this.book = book;
    }

    @Override
    public final Bitmap loadBitmap(ImageBlock imgBlock) throws IOException, IllegalAccessException, InstantiationException {

        String path = "";
        // The reference is relative to its chapter, so a leading "../" or "./" is dropped before
        // it is looked up among the hrefs, which are relative to the package file.
        String ref = imgBlock.imageRef.replaceFirst("^(\\.\\.?/)+", "");
        Iterator it = this.book.getManifestItems().iterator();
        while (it.hasNext()) {
            ManifestItem item = (ManifestItem)it.next();
            // For example, '../images/a.png' is stripped to 'images/a.png' and matches an href of
            // 'images/a.png' or 'OEBPS/images/a.png'; the first item that contains it wins.
            if (item.href.indexOf(ref) != -1) {
                path = item.url;
                break;
            }
        }

        if (!"".equals(path)) {
            BookFile file = new BookFile(path);
            InputStream is = file.openStream();
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(is);
            } finally {
                // The file is closed in finally, whether or not decoding throws.
                file.close();
            }
            return ImageLoader.scaleBitmap(bmp, imgBlock);
        }
        return null;
    }

}
