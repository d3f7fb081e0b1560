/*
 * Reads and writes drawables and voice clips on external storage, and every method first checks
 * ContextUtils.hasSdCard. Voice files are located by getVoiceFileName from a local id and a clip
 * id, so getVoiceBytes, saveVoice and deleteVoice called with the same pair work on one file. The
 * methods report failure differently: null, an empty string or an empty array.
 */
package net.quatenex.taxiclient2.util;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import net.quatenex.taxiclient2.common.Constants;

public class FileUtils {
	private FileUtils () {
		
	}
	public static Drawable getDrawable(String fileName) {
		if (!ContextUtils.hasSdCard()) {
			return null;
		}else {
			// Without an SD card this returns null, so callers must check for it.
			return Drawable.createFromPath(fileName);
		}
	}
	
	public static String getDrawableText(String fileName) {
		String string = null;
		if (!ContextUtils.hasSdCard()) {
			return null;
		}else {
			File file = new File(fileName);
			
			try {
				byte[] videoByte = org.apache.commons.io.FileUtils.readFileToByteArray(file);
				// ISO-8859-1 maps each byte to exactly one character, so the file bytes are
				// carried into the string without loss.
				string = new String(videoByte,"ISO8859-1");
			} catch (IOException e) {
				Log.e("taxiclient", "", e);
				string = "";
			}
			return string;
		}
	}
	
	public static byte[] getVoiceBytes(String localcsid, String id) {
		if (!ContextUtils.hasSdCard()) {
			Log.d("taxiclient", id + "发送音频数据失败:SdCard");
			// An empty array stands for both no card and a read failure, so callers cannot tell
			// them apart.
			return new byte[0];
		}else {
			String fileName = getVoiceFileName(localcsid, id);
			File file = new File(fileName);
			
			try {
				return org.apache.commons.io.FileUtils.readFileToByteArray(file);
			} catch (IOException e) {
				Log.e("taxiclient", "", e);
				return new byte[0];
			}
		}
	}
	
	public static String saveVoice(String localcsid,  String id, byte[] bytes) {
		if (!ContextUtils.hasSdCard()) {
			return null;
		}else {
			String fileName = getVoiceFileName(localcsid, id);
			
			try {
				Log.d("taxiclient", id + "收到音频数据LENGTH:" + bytes.length);
				// Commons IO creates missing parent directories, so the per-localcsid folder does
				// not have to exist first.
				org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(fileName), bytes);
			} catch (IOException e) {
				Log.e("taxiclient", "", e);
				return null;
			}
			// Returns null when there is no card or the write failed.
			return fileName;
		}
	}
	
	public static void deleteVoice(String localcsid,  String id) {
		if (!ContextUtils.hasSdCard()) {
			return;
		}else {
			String fileName = getVoiceFileName(localcsid, id);
			Log.d("taxiclient", "delete voice file " + fileName);
			try {
				// File.delete returns false instead of throwing for a missing file, and that
				// result is ignored.
				new File(fileName).delete();
			} catch (Exception e) {
				Log.e("taxiclient", "", e);
			}
		}
	}
	
	public static String getVoiceFileName(String localcsid, String id) {
		// No separator is added after VOICE_PATH, so the constant has to end with one; for
		// example, localcsid "a1" and id "42" give VOICE_PATH + "a1/42".
		return Constants.VOICE_PATH + localcsid + "/" + id;
	}
	

}
