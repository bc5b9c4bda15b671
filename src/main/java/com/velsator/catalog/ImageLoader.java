/*
 * Loads bitmaps for text rows from data: URIs or HTTP URLs. loadImage answers placeholders and
 * cache hits at once and queues every other request. One background PageLoader thread at a time
 * drains the queue through nextPending. The busy flag records whether that thread is running, and
 * all queue and flag changes hold the class lock.
 */
package com.velsator.catalog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velsator.config.Base64Codec;
import com.velsator.config.BitmapLoader;
import com.velsator.events.TextRow;
import com.velsator.html2.RingBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ImageLoader {
    /**
     * Pending PendingImage requests in arrival order; the worker reads them from the head.
     */
    static List queue = new ArrayList();
    /**
     * True from startWorker until nextPending finds the queue empty; guarded by the class lock.
     */
    static boolean busy = false;
    /**
     * Recent BitmapEntry values keyed by URL, with room for 100; loadImage checks it before
     * queuing.
     */
    static RingBuffer cache = new RingBuffer(100);

    /**
     * Returns null for a null or empty URL, for schemes other than data: and http, and whenever
     * decoding or fetching fails.
     */
    public static Bitmap decodeBitmap(String url) {
        Bitmap bitmap = null;

        if (url != null && !"".equals(url)) {
            // Handle base64 encoded images starting with data:
            if (url.startsWith("data:") && url.indexOf("base64") != -1) {
                // The payload starts 7 characters after the index of "base64,", which is the
                // length of that marker.
                try {
                    // Extract base64 content (format: data:image/jpeg;base64,...)
                    String base64 = url.substring(url.indexOf("base64,") + 7);
                    byte[] decodedBytes = Base64Codec.decode(base64);
                    bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                } catch (Exception e) {
                    // Silently fail if decoding doesn't work
                }
            } else if (url.startsWith("http")) {
                // Fetch image from HTTP
                InputStream inputStream = null;
                HttpURLConnection connection = null;

                try {
                    URL imageUrl = new URL(url);
                    connection = (HttpURLConnection) imageUrl.openConnection();
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestMethod("GET");
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    // A status other than 200 throws here, so the catch leaves bitmap null and the
                    // finally still closes the stream and connection.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP response code: " + responseCode);
                    }

                    inputStream = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        return bitmap;
    }

    public static synchronized void clearQueue() {
        queue.clear();
    }

    public static void loadImage(TextRow textRow, String url) {
        // Handle cover placeholders
        if (url == null) {
            // With no URL, a placeholder is drawn from the row's primary text at 80% of the row
            // height; a row 100 high gets an 80-pixel image.
            textRow.setImage(BitmapLoader.createPlaceholder(textRow.getPrimaryText(), (int)(textRow.getRowHeight() * 0.8F)), (int)(textRow.getRowHeight() * 0.8F));
            return;
        } else {
            // Check cache first
            Bitmap bitmap = null;
            // Cache entries are matched by exact URL string.
            for (Object obj : cache.toList()) {
                BitmapEntry entry = (BitmapEntry) obj;
                if (entry.key.equals(url)) {
                    bitmap = entry.bitmap;
                    break;
                }
            }

            if (bitmap != null) {
                textRow.setImage(bitmap, (int)(textRow.getRowHeight() * 0.8F));
                return;
            }

            // Add to queue and start worker if needed
            synchronized (ImageLoader.class) {
                // The enqueue and the busy check happen together under the class lock. nextPending
                // clears busy under the same lock, so a new request is either seen by the running
                // worker or starts a new one.
                queue.add(new PendingImage(textRow, url));
                if (!busy) {
                    startWorker();
                }
            }
            return;
        }
    }

    // First queued request, or null when the queue is empty; then the worker is done
    static synchronized PendingImage nextPending() {
        // Returns the head without removing it. busy is cleared only when the queue is found
        // empty.
        if (queue.size() > 0) {
            return (PendingImage) queue.get(0);
        }
        busy = false;
        return null;
    }

    /**
     * Sets busy before the thread starts, so a concurrent loadImage cannot start a second worker.
     */
    private synchronized static void startWorker() {
        busy = true;
        new Thread(new PageLoader()).start();
    }
}
