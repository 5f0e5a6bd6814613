package countdown.app.imagefilter;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 
 * This class manages the memory
 * 
 */

public class MemoryManagement {
	
	/**
	 * Gets the amount of memory available to the app, in megabytes
	 * @param context
	 * @return available memory, at least 1
	 */
	public static float free(final Context context) {
			//Grab the maximum heap size
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    int memoryClass = activityManager.getMemoryClass() - 24; 
		    return (memoryClass < 1) ? 1 : memoryClass;
	}
}
