/*
 * Helpers over the primary external storage root: the root-based methods check the mounted state
 * first and yield null, 0 or false when it is unmounted. Cache paths join the root, a caller-given
 * relative directory and a file name, so getCacheFile, saveFileInfoSD and getFileFromSD address
 * the same file for the same arguments. The class also measures total and free space in megabytes,
 * deletes files or trees recursively and maps a path's extension to a MIME type.
 */
package com.drasato.pocket.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDUtil {

    public static boolean isMounted() {
        String sdState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(sdState);
    }

    public static String getSdPath(){
        if(isMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // Null when storage is not mounted; the methods below call this only after isMounted
        // returned true.
        return null;
    }

    /**
     * 获得程序应用的应用包名下 的绝对目录。
     *
     * @param context context
     * @param type 类型 如Environment.DIRECTORY_PICTURES
     * @return absolutePath
     */
    public static String getInternalPath(Context context,String type){
        // getExternalFilesDir returns null when external storage is unavailable; so does this
        // method then, like getSdPath.
        File cacheFile = context.getExternalFilesDir(type);
        return cacheFile == null ? null : cacheFile.getAbsolutePath();
    }

    /**
     * 获取SD卡的完整空间大小
     * MB
     */
    public static long getSdSize() {
        long size = 0;
        if (isMounted()) {
            StatFs fs = new StatFs(getSdPath());
            long count = fs.getBlockCountLong();
            long blockSize = fs.getBlockSizeLong();
            // Bytes are converted to MB with integer division: 1,000,000 blocks of 4096 bytes
            // gives 4,096,000,000 / 1024 / 1024 = 3906.
            size = count * blockSize / 1024 / 1024;
        }
        return size;
    }

    /**
     * 获取SD卡的剩余空间大小
     * MB
     */
    public static long getAvailableSize() {
        long size = 0;
        if (isMounted()) {
            StatFs fs = new StatFs(getSdPath());
            // Counts only blocks available to applications, so the result can be below the raw
            // free space.
            long count = fs.getAvailableBlocksLong();
            long blockSize = fs.getBlockSizeLong();
            size = count * blockSize / 1024 / 1024;
        }
        return size;
    }

    /**
     * 获取SD卡缓存目录文件夹
     *
     * @param cachePath 自定义缓存目录
     * @param fileName  文件名称
     */
    public static File getCacheFile(String cachePath, String fileName) {
        File file = null;
        if (isMounted()) {
            // cachePath is relative to the storage root, and its directories are created on
            // demand.
            File fdir = new File(getSdPath() + File.separator + cachePath);
            if (!fdir.exists()) {
                fdir.mkdirs();
            }
            // Only a File handle is returned; the file itself is not created here.
            file = new File(fdir, fileName);
        }
        return file;
    }

    /**
     * 保存文件到SD卡
     */
    public static boolean saveFileInfoSD(byte[] data, String cachePath,
                                         String fileName) {
        boolean isSave = false;
        if (isMounted()) {
            File fdir = new File(getSdPath() + File.separator + cachePath);
            if (!fdir.exists()) {
                fdir.mkdirs();
            }
            BufferedOutputStream bos = null;

            try {
                // FileOutputStream truncates an existing file of the same name, so a save replaces
                // earlier contents.
                bos = new BufferedOutputStream(new FileOutputStream(new File(
                        fdir, fileName)));
                bos.write(data, 0, data.length);
                bos.flush();
                // Set only after the write and flush finish, so any IOException leaves the result
                // false.
                isSave = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != bos) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isSave;
    }

    /**
     * 从SD卡读取文件
     */
    public static byte[] getFileFromSD(String cachePath, String fileName) {
        byte[] data = null;
        if (isMounted()) {
            // Same path scheme as saveFileInfoSD, so the two round-trip for equal arguments.
            File filePath = new File(getSdPath() + File.separator + cachePath
                    + File.separator + fileName);
            if (filePath.exists()) {
                ByteArrayOutputStream baos = null;
                BufferedInputStream bis = null;
                try {
                    baos = new ByteArrayOutputStream();
                    bis = new BufferedInputStream(new FileInputStream(filePath));
                    byte[] buffer = new byte[1024 * 4];
                    int len = -1;
                    while ((len = bis.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                        baos.flush();
                    }
                    // Reached only when the whole file was read; a read error leaves data null, as
                    // does a missing file.
                    data = baos.toByteArray();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != baos) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != bis) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * 文件是否存在
     */
    public static boolean isCacheFileExit(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Deletes a file, or a directory tree depth-first; a path that does not exist is ignored.
     */
    public static void deleteFile(String url) {
        File fileDirectory = new File(url);
        if (fileDirectory.exists()) {
            if (fileDirectory.isDirectory()) {
                String[] tempList = fileDirectory.list();
                File temp = null;
                for (int i = 0; i < tempList.length; i++) {
                    String childFilePath;
                    // Avoids a doubled separator when the caller's path already ends with one.
                    if (url.endsWith(File.separator)) {
                        childFilePath = url + tempList[i];
                    } else {
                        childFilePath = url + File.separator + tempList[i];
                    }
                    temp = new File(childFilePath);
                    if (temp.isFile()) {
                        temp.delete();
                    } else if (temp.isDirectory()) {
                        deleteFile(childFilePath);// 先删除文件夹里面的文件
                    }
                }
                // Removed last because File.delete fails on a directory that still has entries.
                fileDirectory.delete();
            } else if (fileDirectory.isFile()) {
                fileDirectory.delete();
            }
        }
    }
    /**
     * 根据文件路径获取 MIME 类型
     *
     * @return 文件类型对应的 MIME 类型
     */
    public static String getFileMimeType(final String url) {
        String mimeType = null;
        if (mimeType == null) {
            String name = FileUtils.getNameFromPath(url);
            // Any remaining slashes are stripped so only the bare name reaches the extension
            // lookup.
            name = name.replace("/", "");
            String extension = FileUtils.getExtension(name);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension);
        }

        if (mimeType == null) {
            // An unknown or missing extension falls back to the wildcard type.
            mimeType = "*/*";
        }
        return mimeType;
    }
}
