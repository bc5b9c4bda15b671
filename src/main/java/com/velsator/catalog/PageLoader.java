package com.velsator.catalog;

final class PageLoader
        implements Runnable {
  @Override
  public final void run() {
    // Takes queued images one at a time until the queue is empty; nextPending then marks this
    // worker done.
    PendingImage pendingImage = ImageLoader.nextPending();

    while (pendingImage != null) {
      try {
        // The decoded bitmap is fitted to 80% of the row height, so a 100 px row gets an 80 px
        // image.
        pendingImage.image.setImage(ImageLoader.decodeBitmap(pendingImage.url), (int) (pendingImage.image
                .getRowHeight() * 0.8f));

        ImageLoader.cache.push(new BitmapEntry(pendingImage.url, pendingImage.image.getImage
                ()));
      } catch (Exception e) {
        // an image that fails to load is skipped
      } finally {
        // Removal sits in finally so a failed image still leaves the queue; otherwise the loop
        // would fetch it again forever.
        synchronized (ImageLoader.class) {
          ImageLoader.queue.remove(pendingImage);
        }
        pendingImage = ImageLoader.nextPending();
      }
    }
  }
}
