/*
 * Serializable record of one book (id, name, word count, image and description), filled through
 * its setters and read back through its getters; it is stored inside the serialized exam-score
 * records.
 */
package com.tortebex.ts701b.entity;

import java.io.Serializable;

public class Book implements Serializable {
	/**
	 * With a fixed value, Java does not compute one from the class's shape, so stored objects
	 * still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int itemid;
	private String name;
	private int wordsnum;
	private String img;
	private String description;

	public int getItemid() {
		return itemid;
	}
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getWordsnum() {
		return wordsnum;
	}
	public void setWordsnum(int wordsnum) {
		this.wordsnum = wordsnum;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
