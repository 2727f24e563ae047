/*
 * Empty class used only as the parameter type of the ScheduleDetail constructor, which ignores it.
 */
package com.lorlator.custom.enrollment;

class ScheduleSource {
}
