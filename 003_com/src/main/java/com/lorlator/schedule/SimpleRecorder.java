package com.lorlator.schedule;

import com.google.common.collect.Lists;
import com.lorlator.util.logging.BaseLogger;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * When a job runs multiple times, entries related to each execution are stored
 * as {@link SimpleRecorder.Log}, each of which can carry multiple string message lines.
 */
public class SimpleRecorder {
  
  public static class Log extends LogData {
    
    private final String name;
    List<String> messages = Lists.newArrayList();
    
    Log(String name) {
      this.name = name;
    }

    @Override
    public String getTaskName() {
      return this.name;
    }

    @Override
    public void addMessage(String message) {
      this.messages.add(message);
    }
    
    @Override
    public String getMessages() {
      StringBuilder sb = new StringBuilder();
      for (String s : this.messages) {
        sb.append(s).append('\n');
      }
      return sb.toString();
    }

    private static final String messageSeparator;

    static {
      // the literal is stored encoded and decoded once at class load
      char[] chars = "".toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 44;
            break;
          case 1:
            mask = 80;
            break;
          case 2:
            mask = 235;
            break;
          case 3:
            mask = 200;
            break;
          case 4:
            mask = 208;
            break;
          case 5:
            mask = 58;
            break;
          default:
            mask = 231;
            break;
        }
        chars[index] = (char) (chars[index] ^ (106 ^ mask));
        index++;
      } while (index < chars.length);
      messageSeparator = new String(chars).intern();
    }
    
    @Override
    public String getMessagesInHtml() {
      StringBuilder sb = new StringBuilder();
      for (String s : this.messages) {
        sb.append(s).append(messageSeparator);
      }
      return sb.toString();
    }

  }

  /** Recorder max size. */
  public static int maxSize = 10;
  
  private LinkedList<Log> entries = new LinkedList<Log>();
  private TaskLogger logger;
  
  public SimpleRecorder() {
    
  }
  
  /**
   * Start a log entry.
   * @param taskName the name of the task.
   * @param logger the logger which invokes task logic.
   */
  public void startLog(String taskName, BaseLogger logger) {
    Log entry = new Log(taskName);
    entry.setStartTime(new Date());
    addToLog(entry, logger);
  }

  /**
   * Add log entry.
   * @param entry the given log entry.
   */
  public synchronized void addToLog(Log entry, BaseLogger base) {
    while (this.entries.size() >= maxSize) {
      this.entries.removeLast();
    }
    this.entries.addFirst(entry);
    if (base instanceof TaskLogger) {
      this.logger = (TaskLogger) base;
      this.logger.setLogData(entry);
    }
  }
  
  /**
   * Finish a log entry.
   */
  public void endLog() {
    
   LogData entry = this.logger != null ? 
      this.logger.removeLogData() : getLastLogData(); 
      
    if (entry != null && entry.getEndTime() == null) {
      entry.setEndTime(new Date());
    }
    
    this.logger = null;
  }
  
  /**
   * Get the most recently added log entry.
   *
   * @return the most recently added {@link Log}, or {@code null}.
   */
  public synchronized Log getLastLogData() {
    return this.entries.isEmpty() ? null : this.entries.getFirst();
  }

  /**
   * Return an unmodifiable list of log data items cached by the recorder.
   * 
   * @return an unmodifiable list of log data items cached by the recorder.
   */
  public List<LogData> listLogData() {
    return this.entries.isEmpty() ? Collections.<LogData>emptyList() : Collections.unmodifiableList(entries);
  }

}
