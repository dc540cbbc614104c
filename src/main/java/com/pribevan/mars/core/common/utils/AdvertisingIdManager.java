/*
 * Keeps one advertising id for the app in the "mars_aaid" preference and mirrors it to the
 * "SYS_mars_aaid" system setting. Construction first fills an empty preference from the system
 * setting, then starts an AdvertisingIdTask that asks Google Play services for the id and the
 * tracking flag. The task's result is stored only while the preference is still empty, so an id
 * already held is kept. getAdvertisingId reads the preference, reset clears both stores and
 * fetches again, and syncWithSystemData reconciles the two stores.
 */
package com.pribevan.mars.core.common.utils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.DictionaryPrefs;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemSetting;

import java.io.IOException;

public class AdvertisingIdManager
{
    private String adId = "";
    private boolean adTrackingEnabled = false;
    private static AdvertisingIdManager instance;
    /**
     * Empty when external storage is disabled; reset and syncWithSystemData check these
     * permissions before they write either store.
     */
    private static String[] requiredPermissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ? new String[] { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE } : new String[] { };

    /**
     * Creates the manager lazily; the task and reset set instance to null, so the next call builds
     * a new manager and reruns the constructor's load and fetch.
     */
    public static AdvertisingIdManager getInstance()
    {
        if(instance == null)
        {
            instance = new AdvertisingIdManager();
        }

        return instance;
    }

    public AdvertisingIdManager()
    {
        // get ad id
        if(DictionaryPrefs.getInstance().getString("mars_aaid", "").equals(""))
        {
            // firstly check in system data
            if(MarsDefine.USE_SYSTEM_DATA && !SystemSetting.getInstance().getValue("SYS_mars_aaid").equals(""))
            {
                DictionaryPrefs.getInstance().setStringForever("mars_aaid", SystemSetting.getInstance().getValue("SYS_mars_aaid"));
            }
        }

        // get by system sdk (also reads the ad tracking state)
        new AdvertisingIdTask().execute();
    }

    private class AdvertisingIdTask extends ExecutorAsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... prms)
        {
            String id = "";
            try
            {
                // getAdvertisingIdInfo blocks on Google Play services and may not be called on the
                // main thread, so it is made in the task's background step.
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(MarsMain.Instance().GetContext());
                // When the user has limited ad tracking, the flag goes false, the cached id is
                // cleared, the singleton is dropped and "" is returned, so nothing is stored; a
                // preference saved earlier is left as it is.
                if(idInfo.isLimitAdTrackingEnabled())
                {
                    adTrackingEnabled = false;

                    adId = "";
                    instance = null;
                    return "";
                }
                adTrackingEnabled = true;
                id = idInfo.getId();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e)
            {
                e.printStackTrace();

            } catch (GooglePlayServicesRepairableException e)
            {
                e.printStackTrace();

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // id is still "" here after any caught failure (Play services missing or needing
            // repair, I/O or any other), and adTrackingEnabled keeps its previous value.
            return id;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Stores only a non-empty result, and only into an empty preference: after a first
            // fetch saved "abc", a later fetch of "xyz" is ignored until reset clears the
            // preference.
            if(result.equals("") || !DictionaryPrefs.getInstance().getString("mars_aaid", "").equals(""))
                return;

            adId = result;
            DictionaryPrefs.getInstance().setStringForever("mars_aaid", adId);
        }
    }

    /**
     * Reads the preference rather than adId, so it returns "" until the constructor's copy or the
     * task's store has filled it.
     */
    public String getAdvertisingId()
    {
        return DictionaryPrefs.getInstance().getString("mars_aaid", "");
    }

    public void reset()
    {
        // The in-memory state is dropped even when the permission check below fails; in that case
        // both stores keep the old id and no new fetch starts.
        adId = "";
        instance = null;

        // check external storages permission
        if(!PermissionManager.Instance().CheckPermissions(requiredPermissions))
            return;

        SystemSetting.getInstance().setValue("SYS_mars_aaid", "");
        DictionaryPrefs.getInstance().setStringForever("mars_aaid", "");
        new AdvertisingIdTask().execute();
    }

    /**
     * Becomes true only after a task has found tracking not limited, so it stays false until the
     * first fetch finishes.
     */
    public boolean isAdTrackingEnabled()
    {
        return adTrackingEnabled;
    }

    /**
     * Runs only when USE_SYSTEM_DATA is on and the permissions are granted. A non-empty system
     * value that differs from the preference overwrites the preference. An empty system value is
     * filled from a non-empty preference. When both are empty or equal, nothing changes.
     */
    public void syncWithSystemData()
    {
        if(!MarsDefine.USE_SYSTEM_DATA)
            return;

        // check external storages permission
        if(!PermissionManager.Instance().CheckPermissions(requiredPermissions))
            return;

        // compare system data and dictionary
        if(!SystemSetting.getInstance().getValue("SYS_mars_aaid").equals("") && !DictionaryPrefs.getInstance().getString("mars_aaid", "").equals(SystemSetting.getInstance().getValue("SYS_mars_aaid")))
        {
            DictionaryPrefs.getInstance().setStringForever("mars_aaid", SystemSetting.getInstance().getValue("SYS_mars_aaid"));
        }
        else if(SystemSetting.getInstance().getValue("SYS_mars_aaid").equals("") && !DictionaryPrefs.getInstance().getString("mars_aaid", "").equals(""))
        {
            SystemSetting.getInstance().setValue("SYS_mars_aaid", DictionaryPrefs.getInstance().getString("mars_aaid", ""));
        }
    }
}
