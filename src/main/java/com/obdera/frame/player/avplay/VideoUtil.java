/*
 * Decrypts videofile.dat in the given directory into videofile.mp4 beside it, using a key from
 * KeyUtil plus androidid, and returns what AES.decryptFile reports.
 */
package com.obdera.frame.player.avplay;

import android.content.Context;

import com.obdera.lib.crypto.AES;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.BadPaddingException;

public class VideoUtil {

	public static boolean decryptMp4File(Context context, String dir,
			String androidid)
			throws BadPaddingException, IOException, Exception {
		boolean isSuccess = false;
		// If androidid or dir is null or empty, no file is touched and false is returned.
		if (StringUtil.isNotNull(androidid) && StringUtil.isNotNull(dir)) { 
			File encrypt;
			encrypt = new File(dir, "videofile.dat"); 
			File deEncrypted = new File(dir, "videofile.mp4");
			// Both files must already exist: a missing .dat raises BadPaddingException and a
			// missing .mp4 raises IOException.
			if (!encrypt.exists()) {
				throw new BadPaddingException(); 
			}
			if (!deEncrypted.exists()) {
				throw new IOException(); 
			}
			RandomAccessFile output = new RandomAccessFile(deEncrypted, "rwd");
			String key = KeyUtil.getKeyDeviceId(context);
			isSuccess = AES.decryptFile(encrypt, output, key, androidid);
		}
		return isSuccess;
	}
}
