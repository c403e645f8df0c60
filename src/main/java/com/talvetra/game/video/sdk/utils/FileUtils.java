/*
 * Static helpers for files on Android external storage: copying files, reading and writing
 * strings, creating the app's directories, recursive deletion, and listing files ordered by
 * modification time. The directory getters return null unless isExternalAvaliable reports storage
 * mounted writable, and they create the directory when it is missing. readStr and writeStr also
 * log the content through MoMoLog. getFileSort and getFiles are instance methods that work
 * together: getFiles gathers every file under a path and getFileSort orders that list.
 */
package com.talvetra.game.video.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.talletra.sdk.utils.IOUtils;
import com.talvetra.game.video.sdk.log.MoMoLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

    /**
     * Read once at class load, so later storage changes do not update it or PATH_APP_HOME.
     */
    final static String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String DIR_APPCACHE = "cache";
    /**
     * Adds a slash only when the root lacks one, so "/sdcard" becomes "/sdcard/momovideosdk".
     */
    final public static String PATH_APP_HOME = externalRoot + (!externalRoot.endsWith("/") ? "/momovideosdk" : "momovideosdk");
    public static final String LocalPath = "momo_video_sdk_file";

    /**
     * Overwrites newFile. On an IOException the partial target is deleted and the exception is
     * rethrown, and the finally block closes both streams either way.
     */
    protected static void copyFile(File oldFile, File newFile) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(oldFile), 2048);
            bos = new BufferedOutputStream(new FileOutputStream(newFile), 2048);
            byte[] buff = new byte[2048];
            int len;
            while ((len = bis.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            // Flushing here lets a write failure surface as an IOException, which the quiet close
            // in finally would otherwise swallow.
            bos.flush();
        } catch (IOException e) {
            if (newFile.exists()) {
                newFile.delete();
            }
            throw e;
        } finally {
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(bos);
        }
    }

    /**
     * 读取文件中的String, 同时以MoMoLog打印.
     */
    public static String readStr(File file) throws IOException {
        InputStream inStream = null;
        String str = null;
        int length = -1;
        try {
            // A missing file returns null without throwing, and the finally block still logs the
            // close message.
            if (!file.exists()) {
                return str;
            }
            inStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            length = inStream.available();
            byte[] buffer = new byte[length];
            inStream.read(buffer);
            str = EncodingUtils.getString(buffer, "UTF-8");
            MoMoLog.i("Read Str from File, Data = " + str);
        } finally {
            MoMoLog.i("关闭输入流");
            IOUtils.closeQuietly(inStream);
        }
        return str;
    }

    /**
     * 将String写入文件中, 同时以MoMoLog打印
     */
    public static void writeStr(File file, String msg) throws IOException {
        OutputStream os = null;
        try {
            MoMoLog.i("Write Str to File, Data = " + msg);
            // FileOutputStream truncates any existing file before the new content is written.
            os = new FileOutputStream(file);
            // getBytes() encodes with the platform default charset.
            byte[] msgArray = msg.getBytes();
            os.write(msgArray);
            os.flush();
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    //获取外部存储DCIM中LocalPath文件夹，如果没有则创建
    protected static File getExternalFileDir() {
        // Stays null when external storage is not writable.
        File file = null;
        if (isExternalAvaliable()) {
            File rootFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            String rootPath = rootFile.getAbsolutePath();
            // Avoids a doubled slash when the DCIM path already ends with one.
            if (rootPath.endsWith("/")) {
                rootPath = rootPath + LocalPath;
            } else {
                rootPath = rootPath + "/" + LocalPath;
            }
            File dir = new File(rootPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(rootPath);
        }
        return file;
    }

    //删除指定文件
    public static void deleteFile(File imageFile, File newPicFile) {
        // Either argument may be null. Only removing the second file writes a log line.
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
        }
        if (newPicFile != null && newPicFile.exists()) {
            newPicFile.delete();
            MoMoLog.d("删除裁剪后的图片");
        }
    }

    public static final File getCrashLogHome() {
        File crashDir;
        if (!isExternalAvaliable()) {
            crashDir = null;
        } else {
            // Builds PATH_APP_HOME + "/log", for example "/sdcard/momovideosdk/log".
            crashDir = new File(PATH_APP_HOME + "/log");
            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }
        }
        return crashDir;
    }

    public static final File getCaCheDir() {
        File cacheDir;
        if (!isExternalAvaliable()) {
            cacheDir = null;
        } else {
            cacheDir = new File(PATH_APP_HOME + "/" + DIR_APPCACHE);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir;
    }

    public static boolean isExternalAvaliable() {
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED makes both flags true. Read-only media counts as unavailable because
        // the result needs both.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String srcFile) {

        // Starts true, so a null, empty or nonexistent path returns true without deleting
        // anything.
        boolean flag = true;
        if (!TextUtils.isEmpty(srcFile)) {
            File file = new File(srcFile);
            if (file.exists()) {
                if (file.isFile()) {
                    flag = file.delete();
                } else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    // Failures on children are ignored. The result reports only whether the top
                    // directory itself was removed, which fails if any child remained or the
                    // children could not be listed.
                    if (files != null) {
                        for (File f : files) {
                            if (f.isFile()) {
                                f.delete();
                            } else if (f.isDirectory()) {
                                deleteFile(f.getAbsolutePath());
                            }
                        }
                    }
                    flag = file.delete();
                } else {
                    // The path exists but is neither a regular file nor a directory.
                    flag = false;
                }
            }
        }
        return flag;
    }
    public static boolean isThereFile(String path) {
        boolean flag = false;
        File f_out = new File(path);
        // True only when the path is a directory whose first listed entry is a regular file.
        // File.listFiles does not guarantee an order, so the result depends on which entry comes
        // first.
        if (f_out.isDirectory()) {
            File[] fileList = f_out.listFiles();
            if (fileList.length != 0) {
                if (fileList[0].isFile()) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }

    public static List<String> getFilesPath(String path) {
        File[] files = new File(path).listFiles();
        // Null when the path is not a directory or cannot be listed; an empty directory gives an
        // empty list.
        if (files == null) {
            return null;
        }
        ArrayList<String> paths = new ArrayList<String>();


        // 按修改时间从旧到新排序
        for (int i = 0; i < files.length; i++) {
            for (int j = i + 1; j < files.length; j++) {
                if (files[j].lastModified() < files[i].lastModified()) {
                    File tmpFile = files[j];
                    files[j] = files[i];
                    files[i] = tmpFile;
                }
            }

        }

        for (int i = 0; i < files.length; i++) {
            String str = files[i].getPath();
            paths.add(str);
        }

        return paths;
    }

    public List<File> getFileSort(String path) {
        List<File> lstFile = getFiles(path, new ArrayList<File>());
        // Sorts newest first: compare returns 1 when first is older, so times 5 and 9 put the 9
        // file ahead. Directories are never in the list because getFiles adds only files.
        if (lstFile != null && lstFile.size() > 0) {
            Collections.sort(lstFile, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    return compareByModified(first, second);
                }

                // Returns 0 for equal times, so Collections.sort, which is stable, keeps the order
                // getFiles produced for ties.
                public int compareByModified(File first, File second) {
                    return first.lastModified() < second.lastModified() ? 1
                            : first.lastModified() == second.lastModified() ? 0 : -1;
                }
            });
        }
        return lstFile;
    }

    /**
     * 递归获取目录下所有文件
     */
    public List<File> getFiles(String realpath, List<File> files) {

        // Adds every file under realpath, recursing into subdirectories, to the caller's list and
        // returns that same list. A non-directory path returns it unchanged.
        File realFile = new File(realpath);
        if (realFile.isDirectory()) {
            File[] subfiles = realFile.listFiles();
            for (File file : subfiles) {
                if (file.isDirectory()) {
                    getFiles(file.getAbsolutePath(), files);
                } else {
                    files.add(file);
                }
            }
            return files;
        } else {
            return files;
        }
    }


    /**
     * 创建文件夹 路径
     */
    public static void mkdirs(String folder) {
        File dirs = new File(folder);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
    }


    /**
     * 判断文件是否存在
     *
     * @param fileName  文件路径
     * @return 是否存在
     */
    public static boolean fileIsExists(String fileName) {
        // new File(null) throws NullPointerException, which the catch turns into false.
        try {
            File f = new File(fileName);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }


    /**
     * Copies the asset fileName to path/fileName, creating path first. Returns true only when the
     * whole copy finished; an IOException is printed and gives false.
     */
    public static boolean copyApkFromAssets(Context context, String fileName, String path) {
        boolean copyIsFinish = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            FileUtils.mkdirs(path);
            is = context.getAssets().open(fileName);
            File file = new File(path + "/" + fileName);
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // Stops once read returns -1 at the end of the asset.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            // Closing here lets close errors reach the catch, and the quiet closes in finally
            // cover the failure paths.
            fos.close();
            is.close();
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(is);
        }
        return copyIsFinish;
    }
}
