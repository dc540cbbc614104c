/*
 * Saves and loads Java-serialized objects as one file per key in a per-project folder on external
 * storage, keeping written values in an in-memory map. The constructor takes the project name from
 * MarsDefine.VERSION and marks the store ready. writeData and readData then pass the same gates in
 * the same order: the USE_SYSTEM_DATA flag, a scoped-storage check, readiness and a storage
 * permission. Both turn the key into a file name with the same transform, so a value is read back
 * from the cache entry or file it was written to.
 */
package com.pribevan.mars.core.common;

import android.Manifest;
import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class SystemDataStore
{
    /**
     * Created lazily and without locking.
     */
    private static SystemDataStore instance;
    public static SystemDataStore getInstance()
    {
        if (instance == null)
        {
            instance = new SystemDataStore();
        }
        return instance;
    }

    private boolean ready = false;
    /**
     * Static, so each constructed instance overwrites the name the others use.
     */
    private static String projectName = "";
    
    private HashMap<String, Object> cache;
    
    public SystemDataStore()
    {
        try
        {
            cache = new HashMap<String, Object>();

            // The project name is the part of MarsDefine.VERSION before the first '.'
            String version = MarsDefine.VERSION;
            // For example a VERSION of "game.1.0" gives "game"; with no '.' the store stays not
            // ready and every read and write returns early.
            int strPos = version.indexOf(".");
            if (strPos == -1) {
                ready = false;
                UjLog.LogErr("MarsDefine.VERSION parse error.", true);
                return;
            }
            projectName = version.substring(0, strPos);
            
            ready = true;
        }
        catch (Exception e)
        {
            // An exception here also leaves ready false.
            e.printStackTrace();
        }
    }

    public void writeData(String key, Object value)
    {
        if (!MarsDefine.USE_SYSTEM_DATA) {
            return;
        }
        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting WriteData] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return;
        }

        if (!ready) {
            UjLog.LogErr("Project name error, not ready.");
            return;
        }
        
        if (!PermissionManager.Instance().CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            UjLog.LogErr("Write storage permission denied");
            return;
        }
        
        // The project prefix keeps keys of different projects apart; the removed characters
        // include '/', which would otherwise split the path.
        key = Base64Kit.Encode((projectName + "_" + key).getBytes());
        key = key.replace("+", "");
        key = key.replace("-", "");
        key = key.replace("/", "");
        key = key.replace("_", "");
        key = key.replace("=", "");
        
        // Cached before the disk write, so a later read in this process returns the value even if
        // writing fails.
        cache.put(key, value);
        
        String mainPathStr = Environment.getExternalStorageDirectory().toString() + File.separator + "acmegames";
        String path = mainPathStr + File.separator + projectName;
        String fullPathStr = path + File.separator + key;
        
        UjLog.LogInfo("AG write data, folder path = > " + path + ", file path => " + fullPathStr);
        
        try
        {
            File mainFolder = new File(mainPathStr);
            File folder = new File(path);
            File file = new File(fullPathStr);
            
            // mkdir creates one level, so the shared folder is made before the project folder;
            // their results are not checked.
            if (!mainFolder.exists()){
                mainFolder.mkdir();
            }
            if (!folder.exists()){
                folder.mkdir();
            }
            
            // Replaces any existing file; a value that is not Serializable throws
            // NotSerializableException, an IOException, which is printed below.
            FileOutputStream fout = new FileOutputStream(file);
            try
            {
                ObjectOutputStream oos = new ObjectOutputStream(fout);
                oos.writeObject(value);
                oos.close();
            }
            finally
            {
                // Runs even if the stream setup or write throws, so the file handle is released.
                fout.close();
            }
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e2)
        {
            e2.printStackTrace();
        }
    }

    /**
     * Returns null when disabled, under scoped storage, when not ready, when the file is missing,
     * or on read errors. It returns the string "-1" when read permission is missing or the file
     * cannot be opened, so callers must test for "-1" as well as null.
     */
    public Object readData(String key)
    {
        if (!MarsDefine.USE_SYSTEM_DATA) {
            return null;
        }
        if (UjTools.IsUseScopedStorage()) {
            UjLog.LogWarn("[SystemSetting ReadData] : This operate is not allowed in Android 11 or newer, because system is used scoped storage.");
            return null;
        }
        
        if (!ready) {
            UjLog.LogErr("Project name error, not ready.");
            return null;
        }

        // The permission check comes before the cache lookup, so even cached values need read
        // permission.
        if (!PermissionManager.Instance().CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            UjLog.LogErr("Read storage permission denied");
            return "-1";
        }

        key = Base64Kit.Encode((projectName + "_" + key).getBytes());
        key = key.replace("+", "");
        key = key.replace("-", "");
        key = key.replace("/", "");
        key = key.replace("_", "");
        key = key.replace("=", "");

        String path = Environment.getExternalStorageDirectory().toString() + File.separator + "acmegames";
        String folderStr = path + File.separator + projectName;
        String fullPathStr = folderStr + File.separator + key;
        
        UjLog.LogInfo("AG read data, folder path = > " + folderStr + ", file path => " + fullPathStr);
        
        // Only writeData fills the cache; values loaded from disk are not stored, so each read of
        // them opens the file again.
        if (cache.containsKey(key))
            return cache.get(key);

        try
        {
            File folder = new File(folderStr);
            File file = new File(fullPathStr);
            
            if (!file.exists()){
                UjLog.LogErr("SystemData Read error. path => " + fullPathStr);
                return null;
            }
            
            FileInputStream fis = new FileInputStream(file);
            try
            {
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object obj = ois.readObject();
                ois.close();
                return obj;
            }
            finally
            {
                fis.close();
            }
        }
        catch (StreamCorruptedException e)
        {
            // StreamCorruptedException and FileNotFoundException extend IOException, so their
            // catches must come before the general one to apply.
            e.printStackTrace();
            return null;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return "-1";
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
