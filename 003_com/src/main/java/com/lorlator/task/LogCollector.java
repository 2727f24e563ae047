/*
 * Sorts log events into three caller-supplied lists by level, and events at any other level are
 * dropped. For ERROR and WARNING it stores the message, or the throwable's text when a throwable
 * is given. For OPML_INFO it adds the message to info.
 */
package com.lorlator.task;

import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LogListener;

import java.util.List;

/**
 * A log listener implementation.
 * 
 * 
 */
class LogCollector implements LogListener {

  final List errors;
  final List warnings;
  final List info;
  final TaskLogger2 logger;

  LogCollector(TaskLogger2 logger, List errors, List warnings, List info) {
    this.logger = logger;
    this.errors = errors;
    this.warnings = warnings;
    this.info = info;
  }

  @Override
  public void onLog(LogLevel level, String subsystem, String message, Throwable throwable){
    if(LogLevel.ERROR==level){
      if(throwable == null){
        errors.add(message);
      }else{
        // The message argument is discarded here: an IOException whose localized message is "x" is
        // stored as "java.io.IOException:x".
        errors.add((new StringBuilder()).append(throwable.getClass().getName()).append(":").append(throwable.getLocalizedMessage()).toString());
      }
    }
    if(LogLevel.WARNING==level){
      if(throwable == null){
        warnings.add(message);
      }else{
        warnings.add((new StringBuilder()).append(throwable.getClass().getName()).append(":").append(throwable.getLocalizedMessage()).toString());
      }
    }
    if(LogLevel.OPML_INFO ==level){
      info.add(message);
    }
  }
}
