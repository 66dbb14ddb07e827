/*
 * Reports a crash to YI13N with a shortened stack trace, then hands it on to the handler that was
 * the default when this object was built.
 */
package com.yahoo.uda.yi13n;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;

public class YI13NExceptionHandler implements Thread.UncaughtExceptionHandler {

	protected Thread.UncaughtExceptionHandler defaultHandler = null;

	public YI13NExceptionHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable throwable) {
		throwable.printStackTrace();

		// Keep the first seven lines of the stack trace, joined by '|'
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		throwable.printStackTrace(printWriter);

		// Tabs become spaces, then the trace is split at newlines and kept to at most seven lines,
		// each followed by '|'. For example, "E: boom\n\tat a\n\tat b" gives "E: boom| at a| at
		// b|".
		String stacktrace = result.toString().replaceAll("\t", " ");

		int maxStacktraceLines = 7;
        StringTokenizer tok = new StringTokenizer(stacktrace,"\n");
        int count = 0;
        String finalStack = "";
        while(tok.hasMoreTokens()&&count<maxStacktraceLines){
            finalStack = finalStack + tok.nextToken() + "|";
            count++;
        }
        
		printWriter.close();
		YI13N.getInstance().logException(throwable.getMessage(), finalStack);

		defaultHandler.uncaughtException(t, throwable);
	}
}
