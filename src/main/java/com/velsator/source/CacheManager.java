/*
 * Holds the cache size setting; getCacheByteSize scales it by 3000, giving 60000 at the default.
 */
package com.velsator.source;

public class CacheManager
{
	public static final int CACHE_SIZE_LARGE = 20;
	public static final int CACHE_SIZE_MEDIUM = 10;
	public static final int CACHE_SIZE_SMALL = 5;
	
	public static int cacheSize = CacheManager.CACHE_SIZE_LARGE;
		
	public static int getCacheByteSize()
	{
		return cacheSize * 3000;
	}
}
