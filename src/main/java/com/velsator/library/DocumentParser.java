/*
 * Client for a book web service. Each public method builds a GET URL from Urls.url, a page name
 * held in a field and query parameters. It fetches the body through getContent and parses it as a
 * number, a flag, a Book or a JSON array of books. Registration instead posts the book's JSON as a
 * form field through sendJSON. Every request opens and shuts down its own HTTP client, and I/O
 * failures come back as a null body that the parsing callers then meet.
 */
package com.velsator.library;

import com.velsator.catalog.Book;
import com.velsator.config.Urls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentParser {

	/**
	 * Shared instance; the class holds no per-call state, only the fixed page names below.
	 */
	public static DocumentParser instance = new DocumentParser();
	
	private String downloadBook = "download.html";
	private String rateBook = "rate.html";
	private String commentBook = "comment.html";
	private String shortBookInfo = "short_book_info.html";
	private String bookRegistered = "book_registered.html";
	private String registerBook = "register_book.html";
	private String commentedBooks = "commented_books.html";
	private String mostReading = "most_reading.html";
	
	/**
	 * The response body is read fully and then dropped; nothing is returned or checked.
	 */
	public void downloadBook(String globalId) {
		String url = Urls.url + downloadBook + "?id=" + globalId;
		getContent(url);
	}
	
	/**
	 * Fetches a URL and returns its body as UTF-8 text, or null when the request or the read
	 * throws an IOException.
	 */
	private String getContent(String _url) {
		InputStream is = null;
		DefaultHttpClient httpClient = null;
		
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// 3000 ms to connect and 5000 ms of socket inactivity; exceeding either raises an
			// IOException, so the call returns null.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			httpClient = new DefaultHttpClient(httpParameters);

			// Spaces are the only characters escaped here; the rest of the URL must already be
			// encoded.
			String url = Urls.at(_url).replace(" ", "%20");

			HttpGet httpget = new HttpGet(url);            
			HttpResponse response  = httpClient.execute(httpget);
			is = response.getEntity().getContent();

			int nRead = 0;
			byte[] b = new byte[512];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Reads 512-byte chunks until end of stream; a zero-length read writes nothing and the
			// loop goes on.
			while(nRead != -1) {
				nRead = is.read(b, 0, 512);
				if(nRead > 0) {
					baos.write(b, 0, nRead);
				}
			}

			// Decoding once, after all bytes are collected, keeps multi-byte UTF-8 characters
			// intact even when a chunk boundary splits them.
			String content = new String(baos.toByteArray(), "utf-8");
			return content;            
		} 
		catch (ClassCastException e) {
			throw new IllegalArgumentException("Not an HTTP URL");
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			// Closing the stream and shutting down the client's connection manager run on every
			// path, including the null return and the rethrow.
			try {
				if(is != null)
					is.close();
				if(httpClient != null)
					httpClient.getConnectionManager().shutdown();
			} catch (IOException e) {
			}
		}

	}
	
	/**
	 * Posts the JSON as the single UTF-8 form field data. BasicResponseHandler reads the reply
	 * text, which is dropped. Any exception, including the one that handler raises for a status of
	 * 300 or above, is printed and swallowed.
	 */
	private void sendJSON(String _url, JSONObject json){
		HttpURLConnection connection = null;
		boolean opened = false;
		OutputStream outputStream = null;

		try {
		    BasicHttpParams httpParameters = new BasicHttpParams();
		    ConnManagerParams.setTimeout(httpParameters, 3000);
		    DefaultHttpClient httpClient =new DefaultHttpClient(httpParameters);

		    ResponseHandler<String> res = new BasicResponseHandler();
		    HttpPost postMethod = new HttpPost(Urls.at(_url));

		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair("data", json.toString()));
		    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

		    httpClient.execute(postMethod, res);
		}catch (Exception e) {
		    e.printStackTrace();
		}finally{
		    try {
				if(opened)
					outputStream.close();
		    	if(connection != null)
		    		connection.disconnect();
			} catch (IOException e1) {
			}
		}
	}
	
	/**
	 * Sends a grade and returns the new rating parsed from the body. A null body from a failed
	 * request makes parseDouble throw NullPointerException, and non-numeric text throws
	 * NumberFormatException.
	 */
	public double rateBook(String globalId, int grade) {
		String url = Urls.url + rateBook + "?" +
					"id=" + globalId +
					"&rate=" + grade;
		String result = getContent(url);
		double newRate = Double.parseDouble(result);
		return newRate;
	}
	
	public int addComment(String globalId, String comment) {
		String encodedComment;
		try {
			// Only the comment text is URL-encoded, so spaces and symbols in it survive; globalId
			// is appended unchanged.
			encodedComment = URLEncoder.encode(comment, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		String url = Urls.url + commentBook + "?" +
				"id=" + globalId +
				"&c=" + encodedComment;
		String result = getContent(url);
		// The body must be an integer count; null or any other text throws NumberFormatException.
		int newCount = Integer.parseInt(result);
		return newCount;
	}
	
	public Book loadBookInfo(String globalId) {
		String url = Urls.url + shortBookInfo + "?" +
				"id=" + globalId;
		String result = getContent(url);
		// Both a failed request and an empty body yield null instead of a Book.
		if(result != null && result.length() > 0)
			return new Book(result);
		return null;
	}
	
	public boolean isRegistered(String globalId) {
		String url = Urls.url + bookRegistered + "?" +
				"id=" + globalId;
		String result = getContent(url);
		// Only a body of exactly true counts; null, surrounding whitespace or any other text gives
		// false.
		return "true".equals(result);
	}
	
	public void register(Book book) {
		String url = Urls.url + registerBook;
		sendJSON(url, book.toJson());
	}
	
	public List<Book> loadLastCommented(int page) throws JSONException {
		List<Book> result = new ArrayList<Book>();
		String url = Urls.url + commentedBooks + "?page=" + page;
		String s = getContent(url);
		// The body must be a JSON array; each element is reserialized and passed to the same Book
		// String constructor that loadBookInfo uses.
		JSONArray books = new JSONArray(s);
		for(int i = 0; i < books.length(); i++){
			JSONObject book = books.getJSONObject(i);
			result.add(new Book(book.toString()));
		}
		return result;
	}
	
	public List<Book> loadMostReading(int page) throws JSONException {
		List<Book> result = new ArrayList<Book>();
		// Same paging and parsing as loadLastCommented, against the most-reading page.
		String url = Urls.url + mostReading + "?page=" + page;
		String s = getContent(url);
		JSONArray books = new JSONArray(s);
		for(int i = 0; i < books.length(); i++){
			JSONObject book = books.getJSONObject(i);
			result.add(new Book(book.toString()));
		}
		return result;
	}
}
