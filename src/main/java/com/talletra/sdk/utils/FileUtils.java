/*
 * Builds the SDK's directories on external storage and moves data in and out of files there. Each
 * directory getter returns null unless storage is mounted read-write; otherwise it creates the
 * directory on demand before returning it. The read, write and copy helpers work on whole files,
 * let IOExceptions reach the caller, and close their streams whether or not an exception occurs.
 */
package com.talletra.sdk.utils;

import android.os.Environment;

import com.talletra.sdk.ChannelSDK;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	
	//SDK存储总目录
	static final String LocalPath="moresdk";
	//根目录
	static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Adds a separator only when the root lacks a trailing slash, e.g. "/storage/emulated/0"
	 * becomes "/storage/emulated/0/moresdk".
	 */
	static final String PATH_APP_HOME = PATH_SDCARD.endsWith("/")?PATH_SDCARD+LocalPath:PATH_SDCARD+"/"+LocalPath;
	//缓存的内容，比如文件缓存等
	static final String DIR_APPCACHE = "cache";
	//存储KID
	static final String DIR_KID="more_xxxa";
	static final String DIR_APPCLOCK = "time";
	static final String DIR_APPHOME = "moresdk";
	//初始化log
	private static Log4Android log=new Log4Android("FileUtils");
	
	
	//文件复制
	protected static void copyFile(final File srcFile, final File destFile) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new BufferedInputStream(new FileInputStream(srcFile),
					1024*2);
			output = new BufferedOutputStream(new FileOutputStream(destFile),
					1024*2);
			// Copies in 2 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024*2];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			// A failed copy removes the partially written destination before rethrowing, so no
			// truncated file remains.
			if (destFile.exists()){destFile.delete();}
			throw e;
		} finally {
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}
	}
	
	//读取文件
	public static String readStr(File file) throws IOException {
		InputStream is = null;
		String res = null;
		try {
			if (!file.exists()){
				// A missing file gives null rather than an exception.
				return null;
			}
			is = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read, then decoded as
			// UTF-8.
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			log.i("Read Str from File, Data = " + res);
		} finally {
			IOUtils.closeQuietly(is);
		}

		return res;
	}

	//写入文件
	public static void writeStr(File file, String content) throws IOException {
		OutputStream outputStream = null;
		try {
			log.i("Write Str to File, Data = " + content);
			// FileOutputStream without an append flag truncates the file, so it ends up holding
			// only content.
			outputStream = new FileOutputStream(file);
			// getBytes() with no argument encodes using the platform default charset.
			outputStream.write(content.getBytes());
			outputStream.flush();
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}
	
	static boolean isExternalAvaliable() {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		// Only MEDIA_MOUNTED yields true; a read-only mount counts as unavailable because both
		// flags must be set.
		return mExternalStorageAvailable&&mExternalStorageWriteable;
	}

	static void deleteFile(File file) {
		if (file!=null)
			file.delete();
	}

	//创建日志目录
	static final File getCrashLogHome() {
		if (!isExternalAvaliable()) {
			return null;
		}
		// Resolves to the "log" subdirectory of PATH_APP_HOME.
		File file = new File(PATH_APP_HOME
				.concat(File.separator).concat("log"));
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	//创建CaChe目录
	static final File getCaCheDir()
	{
		if(!isExternalAvaliable()){
			return null;
		}
		File file=new File(PATH_APP_HOME.concat(File.separator).concat(DIR_APPCACHE));
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}

	//SDK存储目录
	protected static File getExternalFileDir() {
		if (!isExternalAvaliable()) {
			return null;
		}
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String str_port=file.getAbsolutePath();
		// Example: with appid "100" and DCIM at "/sdcard/DCIM", the result is
		// "/sdcard/DCIM/moresdk/100duoqudao", so each appid gets its own directory.
		String str=str_port.endsWith("/")?str_port+LocalPath+"/"+ChannelSDK.getInstance().getSDKVersionInfo().appid+"duoqudao":str_port+"/"+LocalPath+"/"+ChannelSDK.getInstance().getSDKVersionInfo().appid+"duoqudao";
		File pfile=new File(str);
		if(!pfile.exists()){
			pfile.mkdirs();
		}
		file = new File(str);
		return file;
	}
	
	
	static final File getQuickSaveAndGetDir() {
		if (!isExternalAvaliable()) {
			return null;
		}
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS);
		String str_port=file.getAbsolutePath();
		// Unlike getExternalFileDir, the appid follows the Alarms directory directly with no
		// "moresdk" level; when the path already ends in "/", no separator is added.
		String str=str_port.endsWith("/")?str_port+ChannelSDK.getInstance().getSDKVersionInfo().appid:str_port+"/"+ChannelSDK.getInstance().getSDKVersionInfo().appid;
		File pfile=new File(str);
		if(!pfile.exists()){
			pfile.mkdirs();
		}
		file = new File(str);
		return file;
	}
	

}
