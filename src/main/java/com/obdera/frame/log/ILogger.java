/*
 * Declares a logging contract with open and close calls, a println that takes a numeric level, and
 * five single-letter methods, each in a plain form and a varargs form.
 */
package com.obdera.frame.log;

public interface ILogger {
	public abstract void open();

	public abstract void close();

	public abstract void println(int level, String TAG, String msg);

	public abstract void d(String TAG, String msg);

	public abstract void e(String TAG, String msg);

	public abstract void w(String TAG, String msg);

	public abstract void i(String TAG, String msg);

	public abstract void v(String TAG, String msg);

	/**
	 * The varargs overloads take extra arguments after msg; how they combine with msg is left to
	 * each implementation.
	 */
	public abstract void d(String TAG, String msg, Object... args);

	public abstract void e(String TAG, String msg, Object... args);

	public abstract void w(String TAG, String msg, Object... args);

	public abstract void i(String TAG, String msg, Object... args);

	public abstract void v(String TAG, String msg, Object... args);
}
