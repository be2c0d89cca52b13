/*
 * Static helpers that read and write files on external storage as bytes or text, most of them
 * first checking through checkSD that storage is mounted. Writes go through getFile, which creates
 * missing parent folders with getPathFile before a stream opens, while reads open a stream only
 * when the file already exists. Most methods catch and print exceptions and report failure as null
 * or false instead of throwing. The load and save methods close their streams through close in a
 * finally block.
 */
package com.brariria.imjczvat.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MySDUtil2 {
    //判断是否有sd卡
    public static boolean checkSD(){
        // True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as
        // unavailable, so the helpers that call this then give up.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
    }

    //关闭流
    public static void close(Closeable closeable){
        // A null argument is ignored, so callers can pass streams that were never opened; close
        // failures are printed and never rethrown.
        if(closeable != null){
            try {
                closeable.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
    //删除SD上文件
    public static boolean deleteFile(String path, String filename){
        // Returns false when storage is unmounted, when the file is missing, or when File.delete
        // fails, and callers cannot tell these cases apart.
        if(checkSD()){
            File file = new File(path, filename);
            if(file.exists()){
                return file.delete();
            }
        }
        return false;
    }
    /**
     * 获取File（文件名与后缀）
     * @param path /storage/emulated/0/brariria/pics/aaa.png
     */
    public static File getFile(String path){
        File file = null;
        try{
            File pathFile = new File(path);
            // Splitting into parent and name makes getPathFile create the parent folder. For
            // "/storage/emulated/0/brariria/pics/aaa.png" it creates ".../pics". A path with no
            // parent throws inside the try, so the method returns null.
            file = getFile(pathFile.getParent(),pathFile.getName());
        }catch(Exception e){
            e.printStackTrace();
        }
        return file;
    }
    //获取文件
    public static File getFile(String path, String filename){
        // Unlike the stream helpers this does not call checkSD, and it creates the folder even
        // when nothing is written afterwards.
        File file = getPathFile(path);
        return new File(file, filename);
    }

    //获取文件输入流
    public static FileInputStream getFileInputStream(String filepath) throws FileNotFoundException {
        // Gives null instead of throwing when storage is unmounted or the file is missing; the
        // declared FileNotFoundException can still come from the constructor, for example when the
        // path is a directory.
        if(checkSD()){
            File file = new File(filepath);
            if(file.exists()){
                return new FileInputStream(file);
            }
        }
        return null;
    }

    //获取文件输出流
    public static FileOutputStream getFileOutputStream(String filepath) throws FileNotFoundException {
        if(checkSD()){
            // Overwrites any existing content because append is false; getFile creates missing
            // parent folders before the stream opens.
            return new FileOutputStream(getFile(filepath), false);
        }
        return null;
    }

    //获取文件输出流
    public static FileOutputStream getFileOutputStream(String filepath, boolean append) {
        // Same as the one-argument version, but open failures are caught and printed, so callers
        // get null both for unmounted storage and for a file that cannot be opened.
        if(checkSD()){
            try {
                return new FileOutputStream(getFile(filepath), append);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //获取文件输出流
    public static FileOutputStream getFileOutputStream(String path, String filename) throws FileNotFoundException {
        // Defaults to overwrite, matching getFileOutputStream(filepath).
        return getFileOutputStream(path, filename, false);
    }

    //获取文件输出流
    public static FileOutputStream getFileOutputStream(String path, String filename, boolean append) throws FileNotFoundException {
        if(checkSD()){
            return new FileOutputStream(getFile(path, filename), append);
        }
        return null;
    }

    //获取文件夹
    public static File getPathFile(String path){
        // The result of mkdirs is ignored, so the returned folder may still not exist; callers
        // only find out when a stream fails to open.
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        return file;
    }

    //获取SD卡根目录下的路径
    public static String getSDPath(String relativePath){
        // For "brariria/pics" this gives "<storage root>/brariria/pics".
        return Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+relativePath;
    }
    /**
     * SD上加载二进制文件
     * @param filepath 文件路径
     */
    public static byte[] loadFromSD(String filepath){
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        byte[] buff = null;
        try {
            fis = getFileInputStream(filepath);
            if(fis == null){
                return null;
            }
            bis = new BufferedInputStream(fis);
            // The buffer is sized from available() and filled by one read call; an empty file
            // yields a zero-length array, not null.
            int l = bis.available();
            buff = new byte[l];
            if(l>0){
                bis.read(buff);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only this branch resets buff; the FileNotFoundException branch can fire only before
            // allocation, so buff is still null there as well.
            buff = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing bis also closes the wrapped fis, which is why fis is not closed separately.
            close(bis);
        }
        return buff;
    }

    //SD上加载二进制文件
    public static byte[] loadFromSD(String path, String filename){
        // Joins with "/" while saveToSD joins with File.separator; on Android both are "/".
        return loadFromSD(path+"/"+filename);
    }

    //SD上加载字符串
    public static String loadStringFromSD(String filepath){
        FileInputStream fis = null;
        String stringBuffer = null;
        BufferedReader bufferedReader = null;
        try {
            fis = getFileInputStream(filepath);
            if(fis == null){
                return null;
            }
            // With no charset given, InputStreamReader uses the platform default, which is UTF-8
            // on Android.
            bufferedReader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder inputBuffer = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so all lines are joined with nothing between them:
            // a file holding "a\nb" loads as "ab".
            while((line = bufferedReader.readLine()) != null){
                inputBuffer.append(line);
            }
            stringBuffer = inputBuffer.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(bufferedReader);
        }
        return stringBuffer;
    }

    //SD上加载字符串
    public static String loadStringFromSD(String path, String filename){
        return loadStringFromSD(path+"/"+filename);
    }

    //保存字符串到SD
    public static boolean saveStringToSD(String strings, String filepath){
        // A null or empty string returns false before anything is opened, so an existing file is
        // left untouched.
        if(!TextUtils.isEmpty(strings)){
            boolean bRet = false;
            BufferedWriter output = null;
            try {
                // When storage is unmounted the stream is null and the writer constructor throws
                // NullPointerException, which the generic Exception catch turns into a false
                // result.
                output = new BufferedWriter(new OutputStreamWriter(getFileOutputStream(filepath)));
                output.write(strings);
                output.flush();
                // bRet is set only once flush succeeds; an IOException raised later by close in
                // finally is swallowed there and does not change the result.
                bRet = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(output);
            }
            return bRet;
        }
        return false;
    }

    //保存字符串到SD
    public static boolean saveStringToSD(String strings, String path, String filename){
        if(!TextUtils.isEmpty(strings)){
            boolean bRet = false;
            BufferedWriter output = null;
            try {
                // Same flow as the two-argument version, with the target resolved by getFile(path,
                // filename) so the folder is created first.
                output = new BufferedWriter(new OutputStreamWriter(getFileOutputStream(path, filename)));
                output.write(strings);
                output.flush();
                bRet = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(output);
            }
            return bRet;
        }
        return false;
    }

    //保存二进制文件到SD
    public static boolean saveToSD(byte[] buff, String filepath){
        // Null or empty data returns false before any file is opened, so existing content stays
        // intact.
        if(buff == null || buff.length ==0){
            return false;
        }
        boolean bRet = false;
        FileOutputStream output = null;
        try {
            output = getFileOutputStream(filepath);
            // A null stream from unmounted storage is checked here instead of being left to throw.
            if(output != null){
                output.write(buff);
                output.flush();
                bRet = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(output);
        }
        return bRet;
    }

    //保存二进制文件到SD
    public static boolean saveToSD(byte[] buff, String path, String filename){
        return saveToSD(buff, path+ File.separator+filename);
    }
}
