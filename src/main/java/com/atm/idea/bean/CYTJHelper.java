/*
 * Holds one image entry: a string form of the image, an int type, an index and an untyped info
 * object, each with a plain getter and setter.
 */
package com.atm.idea.bean;

public class CYTJHelper {
	private String imageStream;
	private int type;
	/**
	 * Declared as Object, so readers must cast it back to whatever was stored.
	 */
	private Object imageInfo;
	private int index;

	public String getImageStream() {
		return imageStream;
	}

	public void setImageStream(String imageStream) {
		this.imageStream = imageStream;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(Object imageInfo) {
		this.imageInfo = imageInfo;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
