/*
 * Static drawing helpers: number, size, date and path formatting, text ellipsizing and wrapping,
 * bitmap scaling, and animation frames. frameCount and getFrame call loadFrames before reading
 * frames, which loadFrames fills by slicing a strip resource into square bitmaps. splitSteps turns
 * a distance into per-frame moves taken from the frameWeights table.
 */
package com.velsator.config;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import com.velsator.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public final class GraphicsUtils{
    private static Bitmap[] frames;
    private static Bitmap sheet;
    /**
     * Per-frame pixel moves that grow from 1 to 200; the final 100000 lets the last step cover the
     * rest of a long distance, because splitSteps trims that step to fit.
     */
    private static int[] frameWeights = new int[]{1,0,1,0,1,1,1,1,2,2,
            2,3,3,4,5,6,7,9,12,16,23,35,50,80,130,200,200,200,200,200,
            200,200,100000};

    /**
     * Cuts, rather than rounds, d to num decimal digits by slicing the Double.toString text and
     * parsing it back: 1.2345 with num 1 gives 1.2. end is clamped when fewer digits exist.
     */
    public static double truncate(double d, int num){
		if(d == 0) return d;
		double result = d;
		String doubleString = Double.toString(result);
		if(doubleString.indexOf(".")>0){
			String rPrec = doubleString.substring(doubleString.indexOf(".")+1);
			int end = doubleString.indexOf(".")+1+num;
			if(end>=(doubleString.indexOf(".")+1+rPrec.length()))
			{
				end = doubleString.indexOf(".")+1+rPrec.length();
			}
			result = Double.parseDouble(doubleString.substring(
					0, doubleString.indexOf("."))
					+"."+
					doubleString.substring(doubleString.indexOf(".")+1, end));
		}
		return result;
	}

    public static int frameCount(){
		loadFrames();
		return frames.length;
	}

    public static int utf8Length(char c){
		if(c < 0x80) return 1;
		if(c < 0x0800) return 2;
		if(c < 0x10000) return 3;
		return 4;
	}

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text; the parsed value is then
     * pinned to [min, max], so "150" with 0..100 gives 100.
     */
    public static int parseClamped(String s, int min, int max){
		int i = Integer.parseInt(s);
		if(i < min) i = min;
		if(i > max) i = max;
		return i;
	}

    public static Bitmap scaleBitmap(Bitmap source, int w, int h) {
		return Bitmap.createScaledBitmap(source, w, h, true);
	}

    public static TextPaint createPaint(Typeface f, int style, int textSize){
		f = Typeface.create(f, style);
		TextPaint p = new TextPaint();
		p.setTypeface(f);
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		return p;
	}

    /**
     * Up to 1024 the raw count is printed with " B"; above that the value is divided by 1024,
     * 1048576 or 2^30 and cut to one decimal, so 1536 gives 1.5KB and 2047 gives 1.9KB.
     */
    public static String formatSize(long n){
		float fSize = n+0.0f;
		if(fSize<0){
			fSize = 0;
		}
		String size = "";
		if(fSize<=1024)
		{
			size = n+" B";
		}
		else if(fSize>1024 && fSize<=1048576)
		{
			size = truncate(fSize/1024, 1)+"KB";
		}
		else if(fSize>1048576 && fSize<=(1048576*1024))
		{
			size = truncate(fSize/1048576, 1)+"MB";
		}
		else if(fSize>(1048576*1024))
		{
			size = truncate(fSize/(1048576*1024), 1)+"GB";
		}
		return size;
	}

    /**
     * The search starts at length-2, so a trailing separator is skipped but kept: "/a/b/" gives
     * "b/". A separator found only at index 0 fails the >0 test, so "/file" comes back whole.
     */
    public static String baseName(String path){
		String result = path;
		int lastSlash = path.lastIndexOf(
				File.separator, path.length()-2);
		if(lastSlash>0){
			result = path.substring(lastSlash+1);
		}
		return result;
	}

    /**
     * A dot past the first character is required, so ".hidden" gives an empty string; "a.tar.gz"
     * gives "GZ", the upper-cased text after the last dot.
     */
    public static String fileExtension(String fileName){
		String ext = "";
		if(fileName.indexOf(".")>0){
			ext = fileName.substring(fileName.lastIndexOf('.')+1);
			ext = ext.toUpperCase();
		}
		return ext;
	}

    public static String ellipsize(String s, TextPaint p, int targetWidth){
		return ellipsize(s, p, targetWidth, "...");
	}

    /**
     * If s measures under targetWidth it is returned as is. Otherwise the prefix grows one
     * character at a time, and the prefix plus end is returned at the first character that would
     * push prefix, character and end past targetWidth. buff holds i characters, so
     * currentWord.charAt(i) is s.charAt(i).
     */
    public static String ellipsize(String s, TextPaint p, int targetWidth,
			String end){
		if(p.measureText(s)<targetWidth){
			return s;
		}
		StringBuffer buff = new StringBuffer();
		for(int i = 0; i<s.length(); i++){
			String currentWord = buff.toString()+s.charAt(i)+end;
			if(p.measureText(currentWord)>targetWidth){
				return buff.toString()+end;
			}
			buff.append(currentWord.charAt(i));
		}
		return buff.toString();
	}

    /**
     * Uses the default time zone and zero-pads each field; Calendar.MONTH counts from 0, hence the
     * +1. Month 3, day 5 at 9:07:03 gives 03/05, then the year, then 09:07:03.
     */
    public static String formatDateTime(Date d){
        Calendar time = Calendar.getInstance();
        time.setTime(d);
		int year = time.get(Calendar.YEAR);
		int month = time.get(Calendar.MONTH) + 1;
		int day = time.get(Calendar.DATE);
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int min = time.get(Calendar.MINUTE);
		int sec = time.get(Calendar.SECOND);
		return new String(((month>9)?(""+month):("0"+month))+"/"+
				((day>9)?(""+day):("0"+day))+"/"+year+" "+
				((hour>9)?(""+hour):("0"+hour))+":"+
				((min>9)?(""+min):("0"+min))+":"+
				((sec>9)?(""+sec):("0"+sec)));
	}

    // Splits a distance into the eased per-frame steps of frameWeights.
    public static int[] splitSteps(int pixels){
        // Sums frameWeights until the total reaches |pixels|, keeps the weights up to that index
        // and trims the last one by the overshoot, then reapplies the sign. For 20 the total
        // reaches 22 at index 13, so 14 steps remain and the last one drops from 4 to 2. 1 or -1
        // gives one step, and 0 gives none.
        int[] dx;
		if(pixels!=0){
			int sign = pixels/Math.abs(pixels);
			pixels = Math.abs(pixels);
			int currentStart = 0;
			int i0;
			for(i0 = 0; i0<frameWeights.length; i0++){
				currentStart += frameWeights[i0];
				if(currentStart>=pixels) break;
			}
			if(i0>0){
				dx = new int[i0+1];
				System.arraycopy(frameWeights, 0, dx, 0, i0+1);
				dx[i0] = dx[i0]-(currentStart-pixels);
				for(int i = 0; i<dx.length; i++){
					dx[i] = dx[i]*sign;
				}
			} else{
				dx = new int[]{1*sign};
			}
		} else{
			dx = new int[]{};
		}
		return dx;
	}

    public static Bitmap getFrame(int idx){
		loadFrames();
		return frames[idx];
	}

    // Box-filter resampling: a horizontal pass into temp, then a vertical pass into the result.
    public static Bitmap scaleSmooth(Bitmap src, int dw, int dh){
		int sw = src.getWidth(), sh = src.getHeight(), sum1, sum2,
		sum5, offset1, offset2 = 0,
		dpos;
		Log.i("size", sw+":"+sh);
		int[] spos = new int[sw*sh];
		src.getPixels(spos, 0, sw, 0, 0, sw, sh);
        int a, r, g, b, pa = 0, pb = 0, pg = 0, pr = 0;
        sum1 = 0;
		int r1, g1, b1, a1;
		int[] temp = new int[dw*sh];
		int[] dpos2 = new int[dw*dh];
		// Downscale: in shared units each source pixel is worth dw and each output pixel needs sw,
		// so the sums are divided by sw, and offset2 carries a pixel's unused share into the next
		// output. With sw=3 and dw=2 the outputs are (2p0+p1)/3 and (p1+2p2)/3.
		if(dw<sw){
			for(int y = 0; y<sh; y++){
				offset1 = y*sw;
				offset2 = 0;
				dpos = y*dw;
				a = r = g = b = pa = pb = pg = pr = 0;
				for(int x = 0; x<dw; x++){
					sum5 = sw;
					if(offset2!=0){
						a = pa*offset2;
						r = pr*offset2;
						g = pg*offset2;
						b = pb*offset2;
						sum5 -= offset2;
					} else{
						a = r = g = b = 0;
					}
					while(sum5>0){
						pa = (spos[offset1]>>24&0xFF);
						pr = (spos[offset1]>>16&0xFF);
						pg = (spos[offset1]>>8&0xFF);
						pb = spos[offset1]&0xFF;
						offset1++;
						if(sum5>dw){
							a += pa*dw;
							r += pr*dw;
							g += pg*dw;
							b += pb*dw;
						} else{
							a += pa*sum5;
							r += pr*sum5;
							g += pg*sum5;
							b += pb*sum5;
							offset2 = dw-sum5;
							temp[dpos++] = (r/sw)<<16|(g/sw)<<8|b/sw|
							(a/sw)<<24;
						}
						sum5 -= dw;
					}
				}
			}
		} else{
			// Upscale: sum1 is what remains of the current pixel's dw units. With sw=2 and dw=3
			// the outputs are p0, (p0+p1)/2 and p1.
			for(int y = 0; y<sh; y++){
				dpos = y*dw;
				sum1 = 0;
				offset2 = y*sw;
				a = r = g = b = pa = pb = pg = pr = 0;
				for(int x = 0; x<dw; x++){
					if(sum1>=sw){
						a = pa*sw;
						r = pr*sw;
						g = pg*sw;
						b = pb*sw;
						sum1 -= sw;
					} else{
						if(sum1!=0){
							a = pa*sum1;
							r = pr*sum1;
							g = pg*sum1;
							b = pb*sum1;
						} else{
							a = r = g = b = 0;
						}
						pa = (spos[offset2]>>24&0xFF);
						pr = (spos[offset2]>>16&0xFF);
						pg = (spos[offset2]>>8&0xFF);
						pb = spos[offset2]&0xFF;
						offset2++;
						a1 = sw-sum1;
						r += pr*a1;
						g += pg*a1;
						b += pb*a1;
						a += pa*a1;
						sum1 = dw-a1;
					}
					temp[dpos++] = (r/sw)<<16|(g/sw)<<8|b/sw|(a/sw)<<24;
				}
			}
		}if(dh<sh){
			for(int x = 0; x<dw; x++){
				offset1 = x;
				offset2 = x;
				sum2 = 0;
				pa = pr = pg = pb = 0;
				for(int y = 0; y<dh; y++){
					sum1 = sh;
					if(sum2!=0){
						sum1 -= sum2;
						b1 = pb*sum2;
						a1 = pa;
						r1 = pr*sum2;
						g1 = pg*sum2;
					} else{
						b1 = a1 = r1 = g1 = 0;
					}
					while(sum1>0){
						pa = temp[offset2]&0xff000000;
						pr = (temp[offset2]>>16&0xFF);
						pg = (temp[offset2]>>8&0xFF);
						pb = temp[offset2]&0xFF;
						offset2 += dw;
						if(sum1>dh){
							b1 += pb*dh;
							a1 += pa;
							r1 += pr*dh;
							g1 += pg*dh;
						} else{
							b1 += pb*sum1;
							g1 += pg*sum1;
							a1 += pa;
							r1 += pr*sum1;
							sum2 = dh-sum1;
							dpos2[offset1] = a1!=0
							?(b1/sh)|(g1/sh)<<8|(r1/sh)<<16|255<<24
							:0;
							offset1 += dw;
						}
						sum1 -= dh;
					}
				}
			}
		} else{
			for(int x = 0; x<dw; x++){
				offset1 = x;
				offset2 = x;
				pa = pr = pg = pb = 0;
				sum5 = 0;
				sum2 = 0;
				for(int y = 0; y<dh; y++){
					if(sum2>=sh){
						b1 = pb*sh;
						r1 = pr*sh;
						g1 = pg*sh;
						sum2 -= sh;
					} else{
						if(sum2!=0){
							b1 = pb*sum2;
							r1 = pr*sum2;
							g1 = pg*sum2;
						} else{
							sum5 = 0;
							b1 = r1 = g1 = 0;
						}
						pa = temp[offset1]&0xff000000;
						pr = (temp[offset1]>>16&0xFF);
						pg = (temp[offset1]>>8&0xFF);
						pb = temp[offset1]&0xFF;
						offset1 += dw;
						b1 += pb*(sh-sum2);
						sum5 += pa;
						g1 += pg*(sh-sum2);
						r1 += pr*(sh-sum2);
						sum2 = dh-(sh-sum2);
					}
					dpos2[offset2] = sum5!=0
					?(b1/sh)|(g1/sh)<<8|(r1/sh)<<16|255<<24
					:0;
					sum5 = pa;
					offset2 += dw;
				}
			}
		}
		Bitmap result = Bitmap.createBitmap(dpos2, dw,
				dh, Bitmap.Config.ARGB_8888);
		return result;
	}

    /**
     * Null or empty s gives null, and s with no space gives just the split. Words fill lines
     * greedily: a word joins the line if the trimmed line directly followed by that word measures
     * under width. Otherwise the line is flushed, so a word wider than width gets a line of its
     * own.
     */
    public static String[] wrapLines(String s, TextPaint p, int width){
		String[] words;
		if(s!=null && !"".equals(s)){
			words = s.split(" ");
			if(words.length<=1){
				return words;
			}
		} else{
			return null;
		}
		String[] rawResult = new String[words.length];
		StringBuffer curLine = new StringBuffer();
		int i0 = 0;
		for(int i = 0; i<words.length; i++){
			if(p.measureText(curLine.toString().trim()+words[i])<width){
				curLine.append(words[i]+" ");
			} else{
				if(curLine.length()>0){
					rawResult[i0++] = curLine.toString().trim();
				}
				curLine = new StringBuffer();
				curLine.append(words[i]+" ");
			}
		}
		if(curLine.length()>0){
			rawResult[i0] = curLine.toString().trim();
		}
		// i0 indexes the last line, so i0+1 lines are kept.
		String[] result = new String[i0+1];
		System.arraycopy(rawResult, 0, result, 0, i0+1);
		return result;
	}

    // Cuts the horizontal strip of square frames into separate bitmaps.
    private static synchronized void loadFrames(){
		if(sheet!=null) return;
		Bitmap frameSheet = BitmapLoader.load(R.drawable.la);
		// Integer division drops a partial frame at the end; frame i is the size by size square
		// that starts at x = size*i.
		int frameCount = frameSheet.getWidth()/frameSheet.getHeight();
		frames = new Bitmap[frameCount];
		Rect dst, src;
		for(int i = 0; i<frameCount; i++){
			int size = frameSheet.getHeight();
			frames[i] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(frames[i]);
			dst = new Rect(0, 0, size, size);
			src = new Rect(size*i, 0, size*i+size, size);
			c.drawBitmap(frameSheet, src, dst, null);
		}
	}
}
