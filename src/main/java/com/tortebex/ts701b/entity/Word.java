/*
 * Holds one word entry: an int id, the headword, its pronunciation, meaning and example texts,
 * plus the integer wordClass and evaluation. It can travel in two ways. Java serialization carries
 * every field. The Parcelable path writes and reads only wordId, words, chmeans, enmeans,
 * ensample1, speak and wordClass, in that fixed order.
 */
package com.tortebex.ts701b.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Word implements Serializable,Parcelable{
	/**
	 * Changing this value makes previously serialized Word objects fail to deserialize, including
	 * those stored inside a RecordExam.
	 */
	private static final long serialVersionUID = 1L;
	private int wordId;
	private String words;
	private String speak;
	private String chmeans;
	private String enmeans;
	private String synonyms;
	private String derivative;
	private String ensample1;
	private String chsample1;
	private String ensample2;
	private String origin2;
	private String chsample2;
	private int wordClass;
	private int evaluation;

	public int getWordClass() {
		return wordClass;
	}
	public void setWordClass(int wordClass) {
		this.wordClass = wordClass;
	}
	public int getWordId() {
		return wordId;
	}
	public void setWordId(int wordId) {
		this.wordId = wordId;
	}
	public String getWords() {
		return words;
	}
	public void setWords(String words) {
		this.words = words;
	}
	public String getSpeak() {
		return speak;
	}
	public void setSpeak(String speak) {
		this.speak = speak;
	}
	public String getChmeans() {
		return chmeans;
	}
	public void setChmeans(String chmeans) {
		this.chmeans = chmeans;
	}
	public String getEnmeans() {
		return enmeans;
	}
	public void setEnmeans(String enmeans) {
		this.enmeans = enmeans;
	}
	public String getSynonyms() {
		return synonyms;
	}
	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;
	}
	public String getDerivative() {
		return derivative;
	}
	public void setDerivative(String derivative) {
		this.derivative = derivative;
	}
	public String getEnsample1() {
		return ensample1;
	}
	public void setEnsample1(String ensample1) {
		this.ensample1 = ensample1;
	}
	public String getChsample1() {
		return chsample1;
	}
	public void setChsample1(String chsample1) {
		this.chsample1 = chsample1;
	}
	public String getEnsample2() {
		return ensample2;
	}
	public void setEnsample2(String ensample2) {
		this.ensample2 = ensample2;
	}
	public String getOrigin2() {
		return origin2;
	}
	public void setOrigin2(String origin2) {
		this.origin2 = origin2;
	}
	public String getChsample2() {
		return chsample2;
	}
	public void setChsample2(String chsample2) {
		this.chsample2 = chsample2;
	}
	public int getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(int evaluation) {
		this.evaluation = evaluation;
	}
	/**
	* @return serialversionuid
	* @see Word#serialVersionUID
	*/
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public String toString() {
	    return "Word [wordId=" + wordId + ", words=" + words + ", speak=" + speak + ", chmeans=" + chmeans + ", enmeans=" + enmeans + 
	    		", synonyms=" + synonyms + ", derivative=" + derivative + ", ensample1=" + ensample1 + ", chsample1=" + chsample1 + ", ensample2=" 
	    		+ ensample2 + ", origin2=" + origin2 + ", chsample2=" + chsample2 + ", wordClass=" + wordClass + ", evaluation=" + evaluation + "]";
	}
	
	/**
	 * Android looks up this public static field to rebuild a Word from a Parcel. A Parcel carries
	 * no field names, so reads must follow exactly the order writeToParcel uses.
	 */
	public static final Parcelable.Creator<Word> CREATOR=new Parcelable.Creator<Word>(){
		@Override
		public Word createFromParcel(Parcel source){
			// Fields absent from the parcel (synonyms, derivative, chsample1, ensample2, origin2,
			// chsample2, evaluation) stay null or 0 in the rebuilt object.
			Word word = new Word();
			word.wordId = source.readInt();
			word.words = source.readString();
			word.chmeans = source.readString();
			word.enmeans = source.readString();
			word.ensample1 = source.readString();
			word.speak = source.readString();
			word.wordClass = source.readInt();
			return word;
		}
		// Used by the framework for typed arrays of Word; the array slots start as null.
		public Word[] newArray(int size){
			return new Word[size];
		}
	};
	
	@Override
	public int describeContents() {
		// 0 means the parcel contains no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must stay in step with createFromParcel. A new field has to be added at
		// the same position in both methods.
		dest.writeInt(wordId);
		dest.writeString(words);
		dest.writeString(chmeans);
		dest.writeString(enmeans);
		dest.writeString(ensample1);
		dest.writeString(speak);
		dest.writeInt(wordClass);
	}
}
