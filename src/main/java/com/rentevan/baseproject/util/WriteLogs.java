/*
 * Appends a framed message to a text file in a fixed folder on external storage. Each public
 * method builds the dashed frame, makes sure the folder exists and hands the text to writeToFile.
 * The two entry points differ only in the file they name.
 */
package com.rentevan.baseproject.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class WriteLogs {

	private static final String TOKEN = "--------------------------------------------------";
	private static String newLine = "\n";

	public static void sLogs(String log) {
		String msg = TOKEN
				+ newLine
				+ log
				+ newLine
				+ TOKEN
				+ newLine;
		File root = new File(Environment.getExternalStorageDirectory()+ File.separator+"Examplesoft");
		if(!root.exists()){
			// mkdir creates only the last folder and its result is ignored; if it fails, the file
			// cannot be opened later and the write is dropped.
			root.mkdir();
		}
		File f = new File(root, "server_logs.txt");
		writeToFile(msg, f);
	}

	public static void schedule(String log) {
		String msg = TOKEN
				+ newLine
				+ log
				+ newLine
				+ TOKEN
				+ newLine;
		File root = new File(Environment.getExternalStorageDirectory()+ File.separator+"Examplesoft");
		if(!root.exists()){
			root.mkdir();
		}
		File f = new File(root, "scdule_logs.txt");
		writeToFile(msg, f);
	}

	private static void writeToFile(String msg, File f) {
		try {
			// Append mode keeps earlier entries; the file is created if absent.
			FileOutputStream fOut = new FileOutputStream(f, true);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.write(msg);
			myOutWriter.close();
			fOut.close();
			Logs.ic("Wrote To FIle");
		} catch (Exception e) {
			// Any write failure is printed to stderr and not passed to the caller.
			e.printStackTrace(System.err);
		}

	}

}
