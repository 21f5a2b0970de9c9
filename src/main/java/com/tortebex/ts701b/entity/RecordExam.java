/*
 * Serializable record pairing one Word with two three-element int arrays, examId and examCount,
 * which start as all zeros.
 */
package com.tortebex.ts701b.entity;

import java.io.Serializable;

public class RecordExam implements Serializable{
	
	private static final long serialVersionUID = 3280955056182790913L;
	public int[] examId = new int[3];
	public int[] examCount = new int[3];
	public Word word;
	
	public RecordExam(Word word){
		this.word = word;
	}
}
