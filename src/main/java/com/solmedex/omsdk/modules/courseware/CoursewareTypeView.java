/*
 * Empty interface that CreateCoursewareTypeFragment implements and the presenter receives.
 */
package com.solmedex.omsdk.modules.courseware;

public interface CoursewareTypeView {

}
