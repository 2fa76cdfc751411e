/*
 * A courseware picture entry: an id made at construction, a file path and a duration.
 */
package com.solmedex.omsdk.models.draft.courseware;

import com.solmedex.common.utils.FileNameUtil;

import java.io.Serializable;

public class CoursewarePicModel implements Serializable {
    public String id = FileNameUtil.generateId();
    public String path;
    public int duration;

}
