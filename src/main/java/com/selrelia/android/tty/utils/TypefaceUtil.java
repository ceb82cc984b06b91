/*
 * Loads the app's light or bold font from the assets folder for the given context. Each call reads
 * the asset again, since nothing is cached here.
 */
package com.selrelia.android.tty.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {

    public static Typeface getLightFont(Context context){
    	
    	return Typeface.createFromAsset(context.getAssets(), "fonts/font_light.otf"); 
    }
    
    public static Typeface getBoldFont(Context context){
    	
    	return Typeface.createFromAsset(context.getAssets(), "fonts/font_bold.otf");
    }
   
}
