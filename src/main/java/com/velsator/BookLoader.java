/*
 * Walks the app's asset root for files ending in .epub in any letter case and copies each one to
 * the external storage root, unless a file of that name is already there. It then adds and parses
 * each book whose path the library does not yet know. A book has status 0 while queued and
 * parsing, 1 after BookImporter succeeds, or 2 with the exception message if it fails. After every
 * asset is handled, the library screen opens.
 */
package com.velsator;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.velsator.database.entities.Book;
import com.velsator.events.Action;
import com.velsator.library.BookLibrary;
import com.velsator.library.Empty;
import com.velsator.library.StringFormatter;
import com.velsator.parser.BookImporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class BookLoader implements Action {
	
	private FoliantActivity owner;
	
	BookLoader(FoliantActivity owner) {
		this.owner = owner;
	}
	
	// Copies bundled .epub assets to external storage and imports the ones not yet in the library.
	@Override
	public final void run() throws IOException, IllegalAccessException, InstantiationException {	
		
		new Empty();
		BookLibrary bl = BookLibrary.instance;
		AssetManager am = FoliantActivity.activity.getAssets();		
		
		for (String fname : am.list("")) {
			
			if (!fname.toLowerCase().endsWith(".epub")) continue;
			
			InputStream is = am.open(fname); 
			
			String path = Environment.getExternalStorageDirectory().getPath() + "/" + fname;			
			
			File trgFile = new File(path);
			if (!trgFile.exists()) {
				
				trgFile.createNewFile();
				
				FileOutputStream fos = new FileOutputStream(trgFile);
				// Copies in chunks of 100 KB (102400 bytes), and the loop ends when read returns
				// -1 at the end of the asset.
				byte[] buffer = new byte[1024*100];

	            int count;
	            while ((count = is.read(buffer)) > 0)
	            {
	                fos.write(buffer, 0, count);
	            }
	            
	            fos.flush();
				fos.close();			}
			
			// A target file that already existed skips the copy but still reaches this check, so
			// this path lookup is what keeps a known book from being added again.
			if (bl.findBookByPath(trgFile.getPath()) != null) continue;
			
			Book book = new Book();
			book.setStatus(0);
			book.title = trgFile.getName();
			book.sourcePath = trgFile.getPath();

			if (bl.getBooks().contains(book)) continue;
			// The book is added before parsing so that it is listed with its pending message while
			// BookImporter runs, and it is added again after a successful import.
			bl.addBook(book);

			try {

				book.setPendingMessage(StringFormatter.context.getString(R.string.parsing));
				book.setStatus(0);
							
			    new BookImporter();
				BookImporter.importBook(book);
				
				book.setStatus(1);
			    bl.addBook(book);
			    
			} catch (Exception e) {
				
				try {
					
					book.setStatus(2);
					book.setErrorMessage(e.getMessage());
					Log.e("Parsing book", e.getLocalizedMessage());
				} catch (Exception e1) {
				}
			}
			
		}
		
		FoliantActivity.openLibrary();
	}

}
