/*
 * Loads icons for UniversalLabel items on a background thread. extractIcon first looks in a Stack
 * of recent images. On a miss it queues the label and href and starts a worker if none is running.
 * The worker takes the head of the queue, fetches the image with getImage, sets it on the label,
 * caches it and removes the item. It repeats until getNextItem finds the queue empty and clears
 * running. items and running are changed under the class lock.
 */
package com.velsator.opds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsator.menu.UniversalLabel;
import com.velsator.source.Stack;
import com.velsator.utils.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OPDSIconExtractor {
	private static boolean running=false;
	private static Stack<ImagePair> stack=new Stack<ImagePair>(100);
	
	private static List<Pair> items=new ArrayList<Pair>();
	
	private static synchronized void start() {
		running=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
			       // getNextItem only peeks at items.get(0); the finally block removes that pair,
			       // which is what moves the loop on to the next one.
			       Pair pair=getNextItem();
			       while (true) {
			    	   if (pair==null) {
			    		   return;
			    	   }
			    	   else {
			    		   // Any failure here is caught and ignored, so the label keeps its old
			    		   // icon and nothing is cached; finally still removes the item.
			    		   try {
							   UniversalLabel label=pair.label;
							   Bitmap bitmap=getImage(pair.href);
						 	   // The icon is sized to 80% of the label height, so a height of 50
						 	   // gives 40.
						 	   label.setIcon(bitmap, (int)(label.getHeight()*0.8f));
						 	   stack.put(new ImagePair(pair.href,label.getIcon()));
			    		   }
			    		   catch (Exception e) {
			    			   
			    		   }
			    		   finally {
			    			   synchronized (OPDSIconExtractor.class) { items.remove(pair); }
			    		   }
			    	   }
			    	   pair=getNextItem();
			       }
			}}).start();
	}
	
	/**
	 * Linear search of the cached pairs by exact href; returns null on a miss.
	 */
	private static Bitmap getImageFromCache(String href) {
		List<ImagePair> images=stack.getObjects();
		for (Iterator<ImagePair> i=images.iterator();i.hasNext();) {
			ImagePair pair=i.next();
			if (pair.url.equals(href)) return pair.image;
		}
		return null;
	}
	
	public static Bitmap getImage(String href) {
		Bitmap bitmap=null;
		// A null or empty href returns null at once; hrefs that are neither "data:" nor "http"
		// also end with null.
		if (href==null||"".equals(href)) {
			return bitmap;
		}
		// For a base64 data URI, the text after "base64," is decoded into a bitmap; decoding
		// errors are ignored and the method returns null.
		if (href.startsWith("data:")&&href.indexOf("base64")!=-1) {
			try {
					String stringData=href.substring(href.indexOf("base64,")+7);
					byte[] data=Base64.decode(stringData);
					return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			catch (Exception e) {
				
			}			
		}
		else if (href.startsWith("http")) {
			HttpURLConnection c=null;
			InputStream is=null;
			try {
				URL url=new URL(href);
				c=(HttpURLConnection)url.openConnection();
				c.setInstanceFollowRedirects(true);
				c.setRequestMethod("GET");
				c.connect();
				int rc=c.getResponseCode();
				// A response other than 200 after redirects are followed is turned into an
				// exception, printed, and the result is null.
				if (rc!=HttpURLConnection.HTTP_OK) throw new IOException("HTTP response code: "+rc);
				else {
					is=c.getInputStream();
					// decodeStream returns null when the bytes are not a decodable image.
					bitmap=BitmapFactory.decodeStream(is);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (is!=null) is.close();
					if (c!=null) c.disconnect();
				}
				catch (IOException e) {
					
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Clears running under the same lock as the empty check, so an extractIcon that queues an item
	 * afterwards starts a new worker rather than counting on one that is exiting.
	 */
	private static synchronized Pair getNextItem() {
		if (items.size()>0) {
			return items.get(0);
		}
		running=false;
		return null;
	}
	
	/**
	 * Drops pending items; a worker still finishes the label it is loading, then finds the queue
	 * empty and stops.
	 */
	public static synchronized void clearQueue() {
		items.clear();
	}
		
	/**
	 * A null href does nothing; a cache hit sets the icon right away on the caller's thread.
	 */
	public static void extractIcon(UniversalLabel label,String data) {
		if (data!=null) {
			Bitmap bitmap=getImageFromCache(data);
		 	if (bitmap!=null) {
		 		label.setIcon(bitmap,(int)(label.getHeight()*0.8f));
		 	}
		 	else {
		 		synchronized (OPDSIconExtractor.class) {
		 			items.add(new Pair(label,data));
		 			if (!running) start();
		 		}
		 	}
		}
	}
	
	static class Pair {
		public UniversalLabel label;
		public String href;
		public Pair(UniversalLabel l,String h) {
			label=l;
			href=h;
		}
	}
	
	static class ImagePair {
		public Bitmap image;
		public String url;
		public ImagePair(String url,Bitmap image) {
			this.image=image;
			this.url=url;
		}
	}
}
