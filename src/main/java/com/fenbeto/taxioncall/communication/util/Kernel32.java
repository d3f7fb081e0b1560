package com.fenbeto.taxioncall.communication.util;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA mapping of kernel32 functions; method names must match the exported names.
 */
public interface Kernel32 extends Library {

	/**
	 * Loaded when the interface is first used; kernel32 exists only on Windows.
	 */
	Kernel32 INSTANCE = (Kernel32) Native.loadLibrary("kernel32", Kernel32.class);

	int GetCurrentProcessId();

	/**
	 * WINBASEAPI UINT WINAPI GetSystemDirectoryA(...);
	 * 
	 * @param lpBuffer
	 *            PAnsiString
	 * @param uSize
	 *            UINT
	 * @return UINT
	 */
	int GetSystemDirectoryA(byte[] lpBuffer, int uSize);

	/**
	 * Gets logical driver information
	 * 
	 * @param nBufferLength
	 *            Maximum length of buffer
	 * @param buffer
	 *            Write zero-delimited drive strings to this buffer
	 * @return 0 on failure
	 */
	int GetLogicalDriveStringsA(int nBufferLength, byte[] buffer);
}
