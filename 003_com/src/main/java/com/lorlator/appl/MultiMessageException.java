/*
 * MessageException subtype built from a list or from a head and tail of messages; both forms fall
 * back to the GENERAL error type.
 */
package com.lorlator.appl;

import com.lorlator.util.LocalizedMessage;

import java.util.List;

public class MultiMessageException extends MessageException {

  private static final long serialVersionUID = -10789123423512336L;
  
  public MultiMessageException(List<LocalizedMessage> messages) {
    super(messages);
  }
  
  public MultiMessageException(LocalizedMessage head, LocalizedMessage... tail) {
      super(head, tail);
  }
}
