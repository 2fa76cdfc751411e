/*
 * Empty type that CoursewareListPresenter takes and stores.
 */
package com.solmedex.omsdk.modules.courseware;

public class CoursewarePlaceholder {
}
