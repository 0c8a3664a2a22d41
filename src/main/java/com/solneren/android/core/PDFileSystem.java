/*
 * Storage and memory helpers called from native code. They list files under the app's files
 * directory through callbacks, report free storage and memory in megabytes, and give native an
 * asset's descriptor with its offset and length. The other methods build paths under external
 * storage and wrap creating and deleting files.
 */
package com.solneren.android.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PDFileSystem
{

    private static final String TAG = "#PDFileSystem";

    /**
     * getNumFiles calls JNISaveFileNumber once, then JNISaveFileName for each entry.
     */
    public interface SaveCallback
    {
        public void JNISaveFileNumber(int number);

        public void JNISaveFileName(String filename);
    }

    public interface AssetCallback
    {
        public void JNIFileOpenAssetCallback(FileDescriptor fd, int offset, int length);
    }

    /**
     * Names are sent without their directories, and subdirectories appear in the list along with
     * files.
     */
    public int getNumFiles(Context context, SaveCallback callback)
    {
        List<File> files = getFiles(context.getFilesDir());        // this doesn't take external storage into account, we need to be mindful of this
        callback.JNISaveFileNumber(files.size());
        for (int i = 0; i < files.size(); i++)
        {
            callback.JNISaveFileName(files.get(i).getName());
        }

        return files.size();
    }
    public static final String SHARE_FOLDER_PATH = "/Golf/Capture/Shot/";
    public static int getFreeSpaceMb () {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Before API 18 the int block values are widened before multiplying; 4096-byte blocks
        // times 524288 available blocks give 2147483648 bytes, which would overflow an int.
        long bytesAvailable = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                ? ((long)stat.getBlockSize() *(long)stat.getAvailableBlocks())
                : stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        // 1048576 is 2^20, so 2147483648 bytes gives 2048.
        return (int) (bytesAvailable / 1048576);
    }


    public static int getPhysMem() {
        int memory = 0;
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);
            String procMem = in.readLine();
            // The first meminfo line, such as "MemTotal: 3875000 kB", splits into name, value and
            // unit, so proc[1] / 1024 gives 3784 MB; an IOException leaves 0.
            String[] proc = procMem.split("\\s+");
            for (String str : proc){
                Log.i(procMem, str + "\t");
            }
            memory = Integer.valueOf(proc[1]).intValue()/1024;
            in.close();
            System.out.println("INIT MEM = " + memory + "Mb");
        } catch(IOException e) {
        }
        return memory;
    }

    public static int getAvailableMem(Context context) {
        ActivityManager activityManager = (ActivityManager)  context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Integer division truncates, so 1.9 GB reports as 1945 MB.
        int availableMegs = (int)(memoryInfo.availMem / 1024 / 1024);
        System.out.println("AVAILABLE MEM = " + availableMegs + "Mb");
        return availableMegs;
    }

    public static void fileOpenAsset(Context context, String fileName, AssetCallback callback)
    {
        // Get a file descriptor for the asset
        AssetManager assets = context.getAssets();

        try{
            // openFd needs the asset stored uncompressed in the APK; native reads len bytes
            // starting at offset in the APK's descriptor.
            AssetFileDescriptor afd = assets.openFd(fileName);
            int offset = (int)afd.getStartOffset();
            int len = (int)afd.getLength();

            callback.JNIFileOpenAssetCallback(afd.getFileDescriptor(), offset, len);


        } catch (IOException e) {
            System.out.println(fileName + " FileOpen exception!!!");
            // A missing asset is fatal instead of being reported through the callback.
            throw new AssertionError( fileName + " FileOpen exception!!!" );
        }

    }

    public static String getVideoFilePath (String folder) {


        // folder is appended as given, so it must start with a separator.
        String exportPath = Environment.getExternalStorageDirectory().getAbsolutePath() + folder ;

        File dir = new File (exportPath);
        if (!dir.exists ())
        {
            dir.mkdirs ();
        }

        return exportPath;

    }

    /**
     * Depth-first; each directory is added before its contents, and a null listing (not a
     * directory, or unreadable) gives an empty list.
     */
    public List<File> getFiles(File parentDir)
    {
        List<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        if (files != null)
        {
            for (File file : Arrays.asList(files))
            {
                inFiles.add(file);
                if (!file.isFile())
                {
                    inFiles.addAll(getFiles(file));
                }
            }
            // Sorting at each level re-sorts the whole list, nested entries included, and File
            // compares by path, so the result is ordered by full path.
            Collections.sort(inFiles);
        }

        return inFiles;
    }
    public void mkdir (Context context, String dirName) {
        File filesDir = context.getFilesDir ();

        File dir = new File (filesDir, dirName);
        // Creates one level only; the result is ignored.
        dir.mkdir ();
    }

    /**
     * Builds the path of the share image and creates nothing; without mounted external storage it
     * falls back to the app's internal files directory.
     */
    public String ShareMkdir () {
        String fullPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fullPath = "/sdcard" + SHARE_FOLDER_PATH + "share_android.jpg";
        } else {
            String root = PDMainActivity.getPDMainActivity().getApplicationContext().getFilesDir().getAbsolutePath();
            fullPath = root + SHARE_FOLDER_PATH + "share_android.jpg";
        }
        System.out.print("dirName:" + fullPath);

        return fullPath;
    }

    public void delete (String file)
    {
        File fileToDelete = new File (file);
        fileToDelete.delete ();
    }


    /**
     * Recurses into each subdirectory and collects nothing.
     */
    public void listFilesForFolder(final File folder) {
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                listFilesForFolder(fileEntry);
            }
        }
    }

    public void dir (String dirName) {
        final File folder = new File(dirName);
        listFilesForFolder(folder);
    }

    public List<File> GetDirFiles (String dirName) {
        File parentDir = new File(dirName);

        return getFiles(parentDir);
    }

}
