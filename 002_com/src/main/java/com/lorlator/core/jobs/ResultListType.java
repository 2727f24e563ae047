package com.lorlator.core.jobs;

import com.google.common.reflect.TypeToken;
import com.lorlator.sequencing.compare.TaskStatus;

import java.util.List;

class ResultListType extends TypeToken<List<TaskStatus>>
{
  ResultListType(CompetencyRevocationSync outer) {}
}
