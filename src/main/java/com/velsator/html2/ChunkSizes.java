/*
 * Supplies the parse look-back distance: 3000 times CHUNK_SCALE, which is 60000 by default.
 */
package com.velsator.html2;

public final class ChunkSizes {

	public static int CHUNK_SCALE = 20;

	public static int chunkSize() {
		return  3000 * CHUNK_SCALE;
	}

}
