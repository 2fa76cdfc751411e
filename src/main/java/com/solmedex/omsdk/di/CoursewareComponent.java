package com.solmedex.omsdk.di;

import com.solmedex.omsdk.modules.courseware.CoursewareListActivity;
import com.solmedex.omsdk.modules.courseware.CoursewareListFragment;
import com.solmedex.omsdk.modules.courseware.CreateCoursewareTypeDetailFragment;
import com.solmedex.omsdk.modules.courseware.CreateCoursewareTypeFragment;

/**
 * Component contract with one inject method for each courseware screen: the list activity, the
 * list fragment and the two type fragments.
 */
public interface CoursewareComponent {
    void inject(CoursewareListActivity context);
    void inject(CoursewareListFragment context);
    void inject(CreateCoursewareTypeDetailFragment context);
    void inject(CreateCoursewareTypeFragment context);
}
