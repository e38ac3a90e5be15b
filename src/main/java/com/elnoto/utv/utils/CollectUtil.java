/*
 * Removes a saved collect entry from the database by its source id.
 */
package com.elnoto.utv.utils;

import com.elnoto.utv.database.CollectDao;
import com.elnoto.utv.database.DatabaseUtil;

public class CollectUtil {
	
	public static void deleteCollect(CollectDao cd){
		DatabaseUtil.getInstance().deleteCollect(cd.getSourceid());
	}
	

}
