/*
 * Static helpers for files in the app's private files directory and in the bundled assets. Raw
 * bytes are written with saveFileToAppDataFolder and read back through
 * openDataResourceInputStream, where a saved file takes precedence over an asset with the same
 * name. Serializable objects go through the openFileOutput and openFileInput pair. Most methods
 * catch exceptions and report failure as false or null instead of throwing.
 */
package com.talmedor.mercz.merchandising.system.library;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *      File descriptor
 *
 */
public class BZFile {
    /**
     * Returns null for a null name or when neither location can be opened, because exceptions are
     * swallowed. The caller owns the returned stream and must close it.
     */
    public static InputStream openDataResourceInputStream(Context context, String filename) {
        if (filename == null) {
            return null;
        }

        InputStream is = null;
        try {
            // Prefer the data file in the app data folder, fall back to assets
            File folderFile = context.getFilesDir();
            File targetFile = new File(folderFile, filename);

            // A file saved under the same relative name hides the asset copy, so data written at
            // run time is read instead of the packaged default.
            if (targetFile.exists()) {
                is = new FileInputStream(targetFile);
            }
            else {
                AssetManager assets = context.getAssets();
                is = assets.open(filename);
            }
        }
        catch (Exception ex) {
        }

        return is;
    }

    public static boolean isFileExistInAppDataFolder(Context context, String filename) {
        if (filename == null) {
            return false;
        }

        File folderFile = context.getFilesDir();
        File targetFile = new File(folderFile, filename);
        return targetFile.exists();
    }

    public static String getAppDataFolderPath(Context context) {
        String filesDir = context.getFilesDir().getAbsolutePath();
        // The trailing separator lets callers append a file name directly.
        return filesDir + File.separator;
    }

    /**
     * targetFilename is resolved against the files directory and may include subfolders, which are
     * created as needed.
     */
    public static boolean saveFileToAppDataFolder(Context context, byte[] data, String targetFilename) {
        if (data == null || targetFilename == null) {
            return false;
        }

        boolean result = false;
        FileOutputStream fos = null;
        try {
            File folderFile = context.getFilesDir();
            File file = new File(folderFile, targetFilename);

            // Create parent directory
            file.getParentFile().mkdirs();

            // FileOutputStream truncates an existing file, so the bytes replace any earlier
            // content instead of being appended.
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(data);

            result = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed close can leave data unwritten, so it turns an otherwise successful
                    // write into false.
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * targetFilename is relative to the files directory and may name a folder, which is removed
     * recursively.
     */
    public static boolean deleteFileFromAppDataFolder(Context context, String targetFilename) {
        if (targetFilename == null) {
            return false;
        }

        boolean result = false;
        try {
            File folderFile = context.getFilesDir();
            File file = new File(folderFile, targetFilename);

            // Delete sub-folder first and then delete the file at last
            if (file.isDirectory()) {
                for (String filename : file.list()) {
                    // Child paths are rebuilt relative to the files directory because the
                    // recursive call resolves them against getFilesDir again; "cache" with entry
                    // "a.txt" becomes "cache/a.txt".
                    String subFilename = targetFilename + File.separator + filename;
                    deleteFileFromAppDataFolder(context, subFilename);
                }
            }

            // Only this last delete sets the result. If any child deletion failed, the folder is
            // not empty and File.delete returns false.
            result = file.delete();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Unlike the other helpers, targetFilename is used as a full path and is not resolved against
     * the files directory. Returns false when the target exists and overwrite is false.
     */
    public static boolean copyAssetsFileTo(Context context, String sourceFilename, String targetFilename, boolean overwrite) {
        if (sourceFilename == null || targetFilename == null) {
            return false;
        }

        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // Leave an existing target untouched unless overwriting is requested
            File targetFile = new File(targetFilename);
            if (targetFile.exists() && !overwrite) {
                // Returning here still runs the finally block, where both streams are still null.
                return false;
            }

            // Create parent directory
            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
            }

            is = context.getAssets().open(sourceFilename);

            fos = new FileOutputStream(targetFile);

            // Copies in 512-byte chunks. read returns how many bytes it actually filled, so a
            // 1300-byte asset may be written as 512, 512 and 276 bytes; -1 ends the loop.
            byte[] buffer = new byte[512];
            int numByteRead = 0;
            while ((numByteRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, numByteRead);
            }

            result = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // A failed flush or close may mean the copy is incomplete, so it turns the result
                // to false.
                result = false;
            }
        }

        return result;
    }

    /**
     * filePath is passed to openFileOutput, which puts the file in the app's private files
     * directory. Nothing is returned: a null object writes nothing, and a failed write shows only
     * as a printed stack trace.
     */
    public static void saveSerializableObjectToAppDataFolder(Context context, Serializable serializableObj, String filePath) {
        if (serializableObj == null) {
            return;
        }

        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(serializableObj);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        finally {
            try {
                if (out != null) {
                    // The object stream is closed before the file stream so its buffered bytes
                    // reach fos first.
                    out.close();
                }

                if (fos != null) {
                    fos.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file is missing, which is logged at debug level, or when it cannot be
     * read or deserialized. Callers cast the result to the type they expect.
     */
    public static Serializable loadSerializableObjectFromAppDataFolder(Context context, String filePath) {
        Serializable serializableObj = null;
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try {
            fis = context.openFileInput(filePath);
            in = new ObjectInputStream(fis);
            serializableObj = (Serializable)in.readObject();
        }
        catch (FileNotFoundException e) {
            Log.d("BZFile", "File not found: " + filePath);
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }

        finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (fis != null) {
                    fis.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return serializableObj;
    }
}
