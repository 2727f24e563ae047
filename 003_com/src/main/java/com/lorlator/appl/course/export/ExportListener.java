/*
 * Callback that receives a batch of export items as one array.
 */
package com.lorlator.appl.course.export;

import com.lorlator.export.ExportItem;

public interface ExportListener {

    public void accept (ExportItem[] items);

}
