package com.lorlator.appl.course.approval;

public final class PrerequisiteException extends Exception {

  private static final long serialVersionUID = 1L;

}
