/*
 * Holds a named group of MovieModel entries plus an integer group type, using plain getters and
 * setters with no checks or logic.
 */
package com.solmedex.omsdk.db.model;

import java.util.List;

public class MovieGroupModel {
	public static final String TYPE_MP4 = "mp4";
	private String nameGroup;
	private List<MovieModel> movieList;
	private int typeGroup;

	public List<MovieModel> getMovieList() {
		return movieList;
	}

	public void setMovieList(List<MovieModel> movieList) {
		this.movieList = movieList;
	}

	public String getNameGroup() {
		return nameGroup;
	}

	public void setNameGroup(String nameGroup) {
		this.nameGroup = nameGroup;
	}

	public int getTypeGroup() {
		return typeGroup;
	}

	public void setTypeGroup(int typeGroup) {
		this.typeGroup = typeGroup;
	}
}
