/*
 * Stream quality codes 0 and 1, plus a mutable static int times.
 */
package com.dratelor.cloudss.consts;

public class JVOctConst {

	public static final int STREAM_HD = 0;
	public static final int STREAM_SD = 1;
	public static int times = 1;
}
