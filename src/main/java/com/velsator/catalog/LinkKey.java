package com.velsator.catalog;

/**
 * Identity key for image links, built from the address followed by the type.
 */
public final class LinkKey {
  public String href;
  private String type;

  public LinkKey(FeedLink link) {
    this.href = link.href;
    this.type = link.type;
  }

  @Override
  public final boolean equals(Object obj) {
    // Compares against another LinkKey, so the contains check used when
    // collecting images tests a key against stored keys.
    if ((obj == null) || (!(obj instanceof LinkKey))) {
      return false;
    }
    return new StringBuilder(String.valueOf(((LinkKey) obj).href)).append(((LinkKey) obj).type)
            .toString().equals(new StringBuilder(String.valueOf(this.href)).append(this.type)
                    .toString());
  }

  @Override
  public final int hashCode() {
    return new StringBuilder(String.valueOf(this.href)).append(this.type).toString().hashCode();
  }
}
