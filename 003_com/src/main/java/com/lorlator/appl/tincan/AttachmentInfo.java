/*
 * Holds metadata for one attachment: media id, timestamp, MIME content type, size and an optional
 * body. The constructor goes through the setters, so the same null and size checks hold at
 * construction and on later updates. Only the body is unchecked, and it starts as null.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Preconditions;

import javax.mail.internet.ContentType;

import org.joda.time.Instant;

public class AttachmentInfo {
  private String mediaId;
  private Instant timestamp;
  private ContentType contentType;
  private int size;
  private String body;
  
  public AttachmentInfo(String id, Instant timestamp, ContentType contentType, int size) {
    setMediaId(id);
    setTimestamp(timestamp);
    setContentType(contentType);
    setSize(size);
  }

  public final String getMediaId() {return mediaId;}
  public final void setMediaId(String mediaId) {
    Preconditions.checkNotNull(mediaId);
    this.mediaId = mediaId;
  }
  public final Instant getTimestamp() {return timestamp;}
  public final void setTimestamp(Instant timestamp) {
    Preconditions.checkNotNull(timestamp);
    this.timestamp = timestamp;
  }
  public final ContentType getContentType() {return contentType;}
  public final void setContentType(ContentType contentType) {
    Preconditions.checkNotNull(contentType);
    this.contentType = contentType;
  }
  public final int getSize() {return size;}
  public final void setSize(int size) {
    // Zero is accepted; a negative size throws IllegalArgumentException.
    Preconditions.checkArgument(size >= 0);
    this.size = size;
  }

  public final String getBody() {return body;}
  public final void setBody(String body) {this.body = body;}
}
