/*
 * Specializes SearchResultFilter for CIndexField fields, JobProfile2 records and CIndexResult
 * results, inheriting everything.
 */
package com.lorlator.appl;

import com.lorlator.core.index.field.CIndexResult;
import com.lorlator.core.index.field.CIndexField;
import com.lorlator.dao.binding.JobProfile2;

public class ResultFilterC extends SearchResultFilter<CIndexField,JobProfile2,CIndexResult> {

}
