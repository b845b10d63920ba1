/*
 * Turns a byte count into readable text with 1024-based units, and tests whether a count is within
 * 20 MB. Both pick the unit as the floor of log base 1024 of the size.
 */
package com.rentevan.baseproject.util;

import java.text.DecimalFormat;

public class FileUtil {
public static String getFileSize(long nfileSize){
	DecimalFormat df = new DecimalFormat("#,##0.#");
	String [] dimensions={"B","KB","MB","GB","TB"};
	String srtfileSize="";
	if (nfileSize <= 0){
	    srtfileSize="0";
	}else {
		// Example: 1536 bytes gives index 1, then 1536 / 1024 = 1.5, printed as "1.5 KB".
		int nrdGrps=(int) (Math.log10(nfileSize)/Math.log10(1024));
		double nnfileSize=nfileSize/ Math.pow(1024,nrdGrps);
		srtfileSize=df.format(nnfileSize)+" "+dimensions[nrdGrps];
	}return srtfileSize;
	
}

public static boolean isvalidfile(long nfileSize){
	boolean status=false;
	if (nfileSize > 0){
		int nrdGrps=(int) (Math.log10(nfileSize)/Math.log10(1024));
		if(nrdGrps<=1){
			status=true;
			
		}else{
			double nnfileSize=nfileSize/ Math.pow(1024,nrdGrps);
			// Index 2 means megabytes, so 20 MB or less passes; index 3 or higher never passes.
			if(nnfileSize<=20 && nrdGrps==2){
			status=true;
		}
	 }
	}return status;
}
}
