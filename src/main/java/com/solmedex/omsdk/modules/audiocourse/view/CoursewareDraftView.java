/*
 * Empty interface that CoursewareDraftPresenter takes as its view.
 */
package com.solmedex.omsdk.modules.audiocourse.view;

public interface CoursewareDraftView{
}
