/*
 * Reads and writes strings and Gson-serialised objects in the "data" shared-preferences file of
 * the application context. Each method opens the file with MODE_MULTI_PROCESS, and writes are
 * committed synchronously. Objects stored with saveData are read back with getData by passing
 * their class.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornetec.android.srm.SrmApplication;

public class DataStore
{
    public static String getString(String key)
    {
        SharedPreferences sp = SrmApplication.getContext().getSharedPreferences(
                "data", Context.MODE_MULTI_PROCESS);
        // A missing key yields an empty string rather than null.
        return sp.getString(key, "");
    }

    public static String getString(String key, String defaultValues)
    {
        SharedPreferences sp = SrmApplication.getContext().getSharedPreferences(
                "data", Context.MODE_MULTI_PROCESS);
        return sp.getString(key, defaultValues);
    }

    public static Object getData(String key, Class clz)
    {
        Object result = null;
        SharedPreferences sp = SrmApplication.getContext().getSharedPreferences(
                "data", Context.MODE_MULTI_PROCESS);
        // A null default means an absent key and an empty stored string both leave result null.
        String data = sp.getString(key, null);
        if (!TextUtils.isEmpty(data))
        {
            try
            {
                Gson gson = new Gson();
                result = gson.fromJson(data, clz);
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }

    public static void saveData(String key, Object object)
    {
        SharedPreferences sp = SrmApplication.getContext().getSharedPreferences(
                "data", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        // A null object is stored as the text "null", which getData turns back into null.
        editor.putString(key, gson.toJson(object));

        // commit writes to disk before returning, so calling it on the main thread blocks that
        // thread.
        editor.commit();
    }

    public static void saveString(String key, String data)
    {
        SharedPreferences sp = SrmApplication.getContext().getSharedPreferences(
                "data", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, data);

        editor.commit();
    }
}
