/*
 * Represents a catalog book for display and storage, built either from a parsed OPDSEntry or from
 * a JSON string, and turned back into JSON by getJSON. The JSON constructor reads the same keys
 * that getJSON writes, so the two round-trip. rate, downloads, lastComment and comments come only
 * from JSON; the entry constructor leaves them at their defaults. menuItem is set by neither path.
 */
package com.velsator.opds;

import com.velsator.menu.UniversalLabel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPDSBook {
	//Id in catalog
	public String globalId;
	//Title of the book in the catalog
	public String title;
	//Link to book
	public String link;
	//Link to cover of the book (thumbnail)
	public String thumbLink;
	//Link to the full size image of the book
	public String imageLink;
	//Description of the book
	public String description;
	//Book authors
	public String authors;
	//Book rate
	public double rate;
	//Number of downloads
	public int downloads;
	//Last comment
	public String lastComment;
	//All comments
	public List<String> comments=new ArrayList<String>();
	//Corresponding menu item
	public UniversalLabel menuItem;
	
	public OPDSBook(OPDSEntry entry) {
		this.globalId=entry.id;
		this.title=entry.title;
		this.link=entry.getBookLink();
		this.authors=entry.getAuthorString();
		// getCover and getThumbnail each scan the icon list and return null when nothing is found,
		// which leaves the link null.
		this.imageLink=entry.getCover()!=null?entry.getCover().href:null;
		this.thumbLink=entry.getThumbnail()!=null?entry.getThumbnail().href:null;
		// Falls back to content only when summary is null; an empty summary is kept as is.
		this.description=entry.summary==null?entry.content:entry.summary;
	}
	
	public OPDSBook(String jsonString) {
		// A malformed string or a value of the wrong type throws JSONException, which is printed;
		// fields set before the failure keep their values.
		try {
			JSONObject o=new JSONObject(jsonString);
			if (o.has("globalId")) this.globalId=o.getString("globalId");
			if (o.has("title")) this.title=o.getString("title");
			if (o.has("link")) this.link=o.getString("link");
			if (o.has("imageLink")) this.imageLink=o.getString("imageLink");
			if (o.has("thumbLink")) this.thumbLink=o.getString("thumbLink");
			if (o.has("description")) this.description=o.getString("description");
			if (o.has("authors")) this.authors=o.getString("authors");
			if (o.has("rate")) this.rate=o.getDouble("rate");
			if (o.has("downloads")) this.downloads=o.getInt("downloads");
			if (o.has("lastComment")) this.lastComment=o.getString("lastComment");
			if (o.has("comments")) {
				JSONArray a=o.getJSONArray("comments");
				for (int i=0;i<a.length();i++) {
					// Each element is converted with toString, so comments that are not strings
					// are stored in text form.
					this.comments.add(a.get(i).toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getJSON() {
		JSONObject o=new JSONObject();
		try {
			o.put("globalId", this.globalId);
			o.put("title", this.title);
			o.put("link", this.link);
			o.put("imageLink", this.imageLink);
			o.put("thumbLink", this.thumbLink);
			o.put("description", this.description);
			o.put("authors", this.authors);
			o.put("rate", this.rate);
			o.put("downloads", this.downloads);
			o.put("lastComment", this.lastComment);
			JSONArray a=new JSONArray();
			for (int i=0;i<this.comments.size();i++) {
				a.put(this.comments.get(i));
			}
			o.put("comments", a);
		} catch (JSONException e) {}
		return o;
	}
}
