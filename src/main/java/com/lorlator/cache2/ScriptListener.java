package com.lorlator.cache2;

import java.util.List;

/**
 * Told how a script run goes: the warnings of a phase, the end of the run with all its warnings,
 * and each statement that failed.
 */
public interface ScriptListener
{
  void onWarning(List<String> warnings, String phase);

  /**
   * Gets every warning of the run, those already given per phase included.
   */
  void onComplete(List<String> warnings);

  void onError(ScriptError error);
}
