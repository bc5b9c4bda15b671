/*
 * Loads EPUB images by finding the manifest entry whose href contains the image block's href,
 * opening that entry through its zipfile path, decoding it and scaling it for the screen.
 */
package com.velsator.source.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsator.components.ImageBlock;
import com.velsator.objects.FileEntity;
import com.velsator.source.epub.EPUBFile;
import com.velsator.source.epub.EPUBMetadata;

import java.util.List;

public class EPUBImageLoader extends ImageLoader {

    private EPUBMetadata meta;

    public EPUBImageLoader(EPUBMetadata meta) {
        this.meta = meta;
    }

    @Override
    public Bitmap getImage(ImageBlock img) throws Exception {
        Bitmap image = null;
        List<EPUBFile> allFiles = meta.getAllFiles();
        String path = "";

        // The first match wins, so image href pic.jpg matches manifest href images/pic.jpg. With
        // no match, path stays empty and null is returned, which the extractor treats as not
        // loaded.
        for (EPUBFile chapter: allFiles) {
            if(chapter.href.indexOf(img.href) != -1) {
                path = chapter.path;
                break;
            }
        }

        if (!"".equals(path)) {
            FileEntity file = new FileEntity(path);
            try {
                image = BitmapFactory.decodeStream(file.getInputStream());
            } finally {
                file.close();
            }
            image = resizeImage(image, img);
        }
        return image;
    }
}
