/*
 * Checked exception holding an error type and a list of localized messages. Each constructor leads
 * to one that sets both, with GENERAL as the default type, except the type-only form, which leaves
 * the list null.
 */
package com.lorlator.appl;

import com.lorlator.util.LocalizedMessage;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MessageException extends Exception {

  private static final long serialVersionUID = -1078994921723512336L;

  private List<LocalizedMessage> messages = null;

  private ErrorType errorType = null;

  public MessageException(List<LocalizedMessage> messages) {
    this(ErrorType.GENERAL, messages);
  }
  
  public MessageException(ErrorType type, List<LocalizedMessage> messages) {
    this.errorType = type;
    this.messages = messages;
  }

  public MessageException(ErrorType type) {
    this.errorType = type;
  }

  public MessageException(LocalizedMessage head, LocalizedMessage... tail) {
    this(ErrorType.GENERAL, head, tail);
  }  
  
  public MessageException(ErrorType type, LocalizedMessage head, LocalizedMessage... tail) {
    // The LinkedList holds the head first and then the tail in order, so the list is never empty
    // on this path.
    List<LocalizedMessage> messages = new LinkedList<LocalizedMessage>();
    messages.add(head);
    messages.addAll(Arrays.asList(tail));
    this.errorType = type;
    this.messages = messages;
  }

  public MessageException(String message) {
      this(ErrorType.GENERAL, message);
  }
  
  public MessageException(ErrorType type, String message) {
      this(type, new LocalizedMessage(message));
  }
  
  public ErrorType getErrorType() {
    return errorType;
  }

  /**
   * @return the messages
   */
  public List<LocalizedMessage> getMessages() {
    return messages;
  }
  
  public String localizeMessages(Locale locale, String separator) {
    StringBuilder sb = new StringBuilder();
    
    for(LocalizedMessage elem:messages) {
        // The separator goes in only once the builder has text, so a first message that localizes
        // to an empty string is followed by no separator.
        if(sb.length() > 0) sb.append(separator);
            sb.append(elem.localize(locale));
    }
    return sb.toString();
  }
  
  @Override
  public String getMessage() {
      // Reports the raw pattern of the first message, not a localized text.
      return messages.get(0).getPattern();
  }

  /** A general error of the one message, its key and arguments. */
  public MessageException(com.lorlator.util.ErrorMessage message) {
    this(ErrorType.GENERAL, new LocalizedMessage(message.getMessageKey(), message.getArguments()));
  }
}
