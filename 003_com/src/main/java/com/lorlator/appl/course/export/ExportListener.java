package com.lorlator.appl.course.export;

public interface ExportListener {

    public void accept (ExportItem[] items);

}
