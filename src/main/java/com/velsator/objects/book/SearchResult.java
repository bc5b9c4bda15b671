/*
 * Collects search hit positions and answers highlighting and next/previous queries over them. Hits
 * are grouped in a LinkedHashMap keyed by position/10000, and the same bucket lists are also kept
 * in list in creation order. getPositionAfter walks the map in that order and getPositionBefore
 * walks list backwards, so both rely on hits being added in ascending order. setSearchPhrase must
 * run before selectWord, because it sets the encoding and the phrase length.
 */
package com.velsator.objects.book;

import com.velsator.components.Word;
import com.velsator.utils.Utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchResult {
	private Map<Integer,List<Integer>> result=new LinkedHashMap<Integer, List<Integer>>();
	private int phraseLength;
	private Charset encoding;
	private Charset utf8=Charset.forName("utf-8");
	private List<List<Integer>> list=new ArrayList<List<Integer>>();
	
	public void setSearchPhrase(char[] phrase,Charset encoding) {
		this.encoding=encoding;
		for (int i=0;i<phrase.length;i++) {
			if (encoding.equals(utf8)) {
				// For UTF-8, each char adds its encoded size, so the length is counted in UTF-8
				// units rather than chars; phraseLength accumulates, so a second call adds to the
				// first.
				phraseLength+=Utils.getUTFCharSize(phrase[i]);
			}
			else {
				phraseLength++;
			}
		}
	}
	
	public void addSearchPosition(int position) {
		// Positions are grouped into buckets of 10000
		Integer key=position/10000;
		List<Integer> positions=result.get(key);
		if (positions==null) {
			positions=new ArrayList<Integer>();
			result.put(key, positions);
			list.add(positions);
		}
		positions.add(position);
	}
	
	public void selectWord(Word word) {
		if (!result.isEmpty()) {
			int wordPos=word.position;
			int wordLen=word.len;
			// Only the bucket of the word's start position is examined.
			List<Integer> list=result.get(wordPos/10000);
			if (list==null||list.isEmpty()) return;
			for (Iterator<Integer> i=list.iterator();i.hasNext();) {
				Integer searchPos=i.next();
				// A hit is highlighted only when it lies wholly inside the word; for a word at 100
				// of length 8 and phrase length 3, hits at 100 through 105 qualify.
				if (wordPos<=searchPos&&wordPos+wordLen>=searchPos+phraseLength) {
					highLightWord(word, searchPos-wordPos,phraseLength);
				}
			}
		}
	}
	
	/**
	 * Turns an offset in encoding units into char indices: start is the first char whose running
	 * size exceeds startPosition, end the first where it reaches startPosition+len, and the whole
	 * word is the default. Example: single-byte "hello", start 1, len 3 gives indices 1 to 3,
	 * "ell".
	 */
	private void highLightWord(Word word,int startPosition,int len) {
		word.startHighlightPosition=0;
		word.endHighlightPosition=word.text.length()-1;
		char[] text=word.text.toCharArray();
		int pos=0;
		for (int i=0;i<text.length;i++) {
			if (encoding.equals(utf8)) {
				pos+=Utils.getUTFCharSize(text[i]);
			}
			else {
				pos++;
			}
			if (pos>startPosition) {
				word.startHighlightPosition=i;
				break;
			}
		}
		pos=0;
		for (int i=0;i<text.length;i++) {
			if (encoding.equals(utf8)) {
				pos+=Utils.getUTFCharSize(text[i]);
			}
			else {
				pos++;
			}
			if (pos>=startPosition+len) {
				word.endHighlightPosition=i;
				break;
			}
		}
	}
	
	public List<Integer> getAllResults() {
		List<Integer> res=new ArrayList<Integer>();
		Set<Integer> set=result.keySet();
		for (Iterator<Integer> p=set.iterator();p.hasNext();) {
			Integer key=p.next();
			res.addAll(result.get(key));
		}
		return res;
	}
	
	/**
	 * Buckets before the one holding position are skipped; returns the first later hit in map
	 * order, or -1 if none.
	 */
	public int getPositionAfter(int position) {
		int searchKey=position/10000;
		Set<Integer> set=result.keySet();
		for (Iterator<Integer> p=set.iterator();p.hasNext();) {
			Integer key=p.next();
			if (key<searchKey) {
				continue;
			}
			else {
				List<Integer> list=result.get(key);
				for (Iterator<Integer> i=list.iterator();i.hasNext();) {
					Integer searchPosition=i.next();
					if (searchPosition>position) {
						return searchPosition;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Scans buckets and their entries from the end and returns the last hit smaller than position,
	 * or -1.
	 */
	public int getPositionBefore(int position) {
		for (int i=list.size()-1;i>=0;i--) {
			List<Integer> internalList=list.get(i);
			for (int j=internalList.size()-1;j>=0;j--) {
				if (internalList.get(j)<position) {
					return internalList.get(j);
				}
			}
		}
		return -1;
	}
	
	public boolean hasResults() {
		if (list.isEmpty()) return false;
		return true;
	}
}
