/*
 * Saves and reads the user's address as one string under key fulladdress in a private
 * SharedPreferences file.
 */
package com.zenretec.ksb.shopping;

import android.content.Context;
import android.content.SharedPreferences;

public class ShoppingTools {

	public static final String USERFILENAME="userinfomation";
	public static void setUserAddress(Context context,String useraddress){
		SharedPreferences fs = context.getSharedPreferences(USERFILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = fs.edit();
		edit.putString("fulladdress", useraddress);
		// commit writes before returning, so a following getUserAddress sees the new value.
		edit.commit();
	}	
	
	public static String getUserAddress(Context context){
		SharedPreferences fs = context.getSharedPreferences(USERFILENAME, Context.MODE_PRIVATE);
		return fs.getString("fulladdress", "");
	}
	
	/**
	 * True only when a non-empty address is stored; an absent key reads as an empty string.
	 */
	public static boolean checkUserAddress(Context contex){
		String useraddress = getUserAddress(contex);
		if(useraddress!=null&&!useraddress.equalsIgnoreCase("")){
			return true;
		}else{
			return false;
		}
	}
	
	
}
