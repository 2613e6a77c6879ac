/*
 * Keeps process-wide static state for card numbers: a list that batches are appended to, plus a
 * total count that is set separately. clearCardnumbersCache resets both.
 */
package com.synotor.sdk;

import java.util.ArrayList;

/**
 * SDK内部用的实体类，不提供外部使用
 */
public class CardnumbersCache {
	
	
    static int curAllCardnumbers=0;
    static ArrayList cardnumbersCache = new ArrayList();
    
	static void addCardnumbers(ArrayList<String> numbers)
	{
		for (int i = 0; i < numbers.size(); i++)
		{
			cardnumbersCache.add(numbers.get(i));
		}
	}
	
	
	
	static ArrayList<String> getCardnumbers()
	{
		// Returns a shallow copy, so changes to the returned list do not alter the cache.
		return (ArrayList<String>) cardnumbersCache.clone();
	}


	static void clearCardnumbersCache()
    {
		cardnumbersCache.clear();
		curAllCardnumbers = 0;
    }
	
	
	
    /** 
     * 获取当前通知的卡号总数
     */
    static int getCurAllCardnumbers()
    {
    	return curAllCardnumbers;
    }
    
    /** 
     * 设置当前通知的卡号总数
     */
    static void setCurAllCardnumbers(int all)
    {
    	// Stored as given; nothing ties this value to the cache size.
    	curAllCardnumbers = all;
    }
    
    /** 
     * 获取已经添加缓存的数量
     */
    static int getCurAddedNumbers()
    {
    	return cardnumbersCache.size();
    }
    
    
}
