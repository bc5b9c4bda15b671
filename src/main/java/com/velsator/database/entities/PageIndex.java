/*
 * Indexes search-hit positions in a text and maps them onto displayed lines. Positions are grouped
 * into buckets of 10000 and kept in insertion order; findNext and findPrevious walk that order, so
 * they return the nearest hit only when positions arrive in ascending order. addText must run
 * before fillRange, since it sets the encoding and the hit length, counted in bytes for UTF-8 and
 * in characters otherwise.
 */
package com.velsator.database.entities;

import com.velsator.config.GraphicsUtils;
import com.velsator.layout.TextLine;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PageIndex {

	// key - block = position / 10000
	private Map<Integer, List<Integer>> blocks=new LinkedHashMap<Integer, List<Integer>>();
	private int textLength;
	private List<List<Integer>> blockOrder=new ArrayList<List<Integer>>();
	private Charset utf8 = Charset.forName("utf-8");
	private Charset encoding;

	/**
	 * Position 25310 goes to bucket 2; a new bucket is also appended to blockOrder.
	 */
	public void addPosition(int position){
		Integer block = position / 10000;
		List<Integer> l = blocks.get(block);

		if (l==null){
			l = new ArrayList<Integer>();
			blocks.put(block, l);
			blockOrder.add(l);
		}

		l.add(position);
	}

	/**
	 * Only hits in the bucket of the line's start are tried, and only those lying wholly inside
	 * the line. With start 100, length 50, textLength 5 and one byte per char, a hit at 120 gives
	 * highlightStart 20 and highlightEnd 24.
	 */
	public void fillRange(TextLine textLine) {
		if (blocks.isEmpty()){
			return;
		}
		int start = textLine.position;
		int end = start+textLine.length;
		int block = start / 10000;
		List<Integer> positions = blocks.get(block);
		if (positions==null || positions.isEmpty()){
			return;
		}
		for (Integer pos : positions){
			if (start>pos|| end < pos+textLength){
				continue;
			}
			int textOffsetPos = pos - start;
			int actualLength = textLength;
			textLine.highlightStart = 0;
			textLine.highlightEnd = textLine.text.length()-1;

			// fill highlightStart
			int sum = 0;
			char[] txt = textLine.text.toCharArray();
			for (int i=0; i<txt.length; i++){
				if (encoding.equals(utf8)){
					sum+= GraphicsUtils.utf8Length(txt[i]);
				} else {
					sum++;
				}
				if (sum>textOffsetPos){
					textLine.highlightStart = i;
					break;
				}
			}

			// fill highlightEnd
			sum = 0;
			for (int i=0; i<txt.length; i++){
				if (encoding.equals(utf8)){
					sum+= GraphicsUtils.utf8Length(txt[i]);
				} else {
					sum++;
				}
				if (sum>=textOffsetPos+actualLength){
					textLine.highlightEnd = i;
					break;
				}
			}

		}
	}

	public void addText(char[] array, Charset enc) {
		encoding = enc;
		// Accumulates across calls, so textLength is the total of all text added.
		for (int i=0; i<array.length; i++){
			if (enc.equals(utf8)){
				textLength+= GraphicsUtils.utf8Length(array[i]);
			} else {
				textLength++;
			}
		}
	}

	public boolean hasBlocks(){
		return !blockOrder.isEmpty();
	}

	public int findNext(int pos) {
		int block = pos/10000;
		boolean found = false;
		for (Integer b : blocks.keySet()){
			if (b<block){
				continue;
			}
			for (Integer i : blocks.get(b)){
				if (i<=pos){
					continue;
				} else {
					pos = i;
					found = true;
					break;
				}
			}
			if (found){
				break;
			}
		}
		if (!found){
			pos = -1;
		}
		return pos;
	}

	public int findPrevious(int pos) {
		for (int i=blockOrder.size()-1; i>=0; i--){
			List<Integer> l = blockOrder.get(i);
			for (int j=l.size()-1; j>=0; j--){
				if (l.get(j) < pos){
					return l.get(j);
				}
			}
		}
		return -1;
	}
}
