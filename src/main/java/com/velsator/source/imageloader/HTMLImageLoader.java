/*
 * Image loader for HTML books. The constructor keeps the directory part of the given path, and
 * getImage returns no image, so each queued block ends in the not-loaded state.
 */
package com.velsator.source.imageloader;

import android.graphics.Bitmap;

import com.velsator.components.ImageBlock;

public class HTMLImageLoader extends ImageLoader {
	private String fullPath;
	
	public HTMLImageLoader(String path) {
		if(path.lastIndexOf('/') != -1) {
			fullPath = path.substring(0, path.lastIndexOf('/') + 1);
		} else if(path.lastIndexOf('\\') != -1) {
			fullPath = path.substring(0, path.lastIndexOf('\\') + 1);
		}
	}
			
	@Override
	public Bitmap getImage(ImageBlock img) throws Exception {
		return null;
		
	}
}
