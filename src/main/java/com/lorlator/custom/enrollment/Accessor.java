package com.lorlator.custom.enrollment;

// marker type for the package-private constructors of CourseEntry and ScheduleRecord
class Accessor {
}
