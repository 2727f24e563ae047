package com.lorlator.schedule;

import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.ForwardingLogger;
import com.lorlator.util.logging.LogLevel;

/**
 * Task/Thread based logger service.
 */
public class TaskLogger extends ForwardingLogger {

  private static final String defaultName;

  static {
    // the literal is stored encoded and decoded once at class load
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 96;
          break;
        case 1:
          mask = 3;
          break;
        case 2:
          mask = 196;
          break;
        case 3:
          mask = 222;
          break;
        case 4:
          mask = 178;
          break;
        case 5:
          mask = 59;
          break;
        default:
          mask = 129;
          break;
      }
      chars[index] = (char) (chars[index] ^ (222 ^ mask));
      index++;
    } while (index < chars.length);
    defaultName = new String(chars).intern();
  }
  
  // thread local log data instance, installed by TaskLogger caller.
  private final ThreadLocal<LogData> threadLogData = new ThreadLocal<LogData>();
  
  public TaskLogger() {
    super(BaseLogger.getDefaultLogger());
  }

  /**
   * Set log data for the current thread, called from SimpleRecorder.
   * @param logData
   */
  public void setLogData(LogData logData) {
    this.threadLogData.set(logData);
  }
  
  /**
   * Remove and return the current thread's log data, called from SimpleRecorder.
   * @return the removed log data, or {@code null}
   */
  public LogData removeLogData() {
    LogData logData = this.threadLogData.get();
    if (logData != null) {
      if (logData.getJobResult() == JobResult.UNKNOWN) {
        logData.setJobResult(JobResult.SUCCESS);
      }
      this.threadLogData.remove();
    }
    return logData;
  }

  @Override
  protected void logp0(LogLevel level, String appOrigin, String message,
      Throwable exception) {
    
    // as a forwarding logger, we ignore the application origin
    log(level, message, exception);
  }

  @Override
  public void log(LogLevel level, String message) {
    log(level, message, null);
  }

  @Override
  public void log(LogLevel level, String message, Throwable exception) {
            
    String taskName = defaultName;
    LogData logData = this.threadLogData.get();
    if (logData != null) {
      if (level == LogLevel.ERROR) {
        logData.setJobResult(JobResult.FAILURE);
      }
      
      logData.addMessage(message);
      if (exception != null) {
        if (logData.getJobResult() == JobResult.UNKNOWN) {
          logData.setJobResult(JobResult.EXCEPTIONS);
        }
        
        logData.addMessage(exception.getClass().getName() + ':' + exception.getLocalizedMessage());
      }
      
      taskName = logData.getTaskName();
    }
    
    delegate.dispatch(level, taskName, message, exception);
  }

  @Override
  public void error(String message) {
    log(LogLevel.ERROR, message, null);
  }

  @Override
  public void debug(String message) {
    log(LogLevel.DEBUG, message, null);
  }

  @Override
  public void info(String message) {
    log(LogLevel.INFO, message, null);
  }

  @Override
  public void warning(String message) {
    log(LogLevel.WARNING, message, null);
  }

  @Override
  public void trace(String message) {
    log(LogLevel.TRACE, message, null);
  }

  @Override
  public void autoenrollTrace(String message) {
    log(LogLevel.AE_TRACE, message, null);
  }
}
