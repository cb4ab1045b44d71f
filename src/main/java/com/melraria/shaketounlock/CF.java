/*
 * Static helpers that read and write int, String and long values in one SharedPreferences file
 * named by Global.KEY, opened with MODE_MULTI_PROCESS, plus a one-button alert dialog. The
 * activity, the service and the battery receiver all reach their settings through these calls, so
 * a value written by one is read by the others under the same key.
 */
package com.melraria.shaketounlock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/*CF - Common function*/
public class CF {
    //region READ
    public static int readDataInt(Context c, String key, int valDefault) {
        SharedPreferences data = c.getSharedPreferences(Global.KEY, Context.MODE_MULTI_PROCESS);
        // Returns valDefault when the key is absent; a key stored under another type makes getInt
        // throw ClassCastException.
        return data.getInt(key, valDefault);
    }

    public static String readDataString(Context c, String key, String valDefault) {
        SharedPreferences data = c.getSharedPreferences(Global.KEY, Context.MODE_MULTI_PROCESS);
        return data.getString(key, valDefault);
    }

    public static long readDataLong(Context c, String key, long valDefault) {
        SharedPreferences data = c.getSharedPreferences(Global.KEY, Context.MODE_MULTI_PROCESS);
        return data.getLong(key, valDefault);
    }
    //endregion

    //region =======================================================  WRITE  ===========================================
    public static void writeData(Context c, String key, int data) {
        SharedPreferences d = c.getSharedPreferences(Global.KEY, Context.MODE_MULTI_PROCESS);
        // commit writes synchronously and returns only after the value is stored, so a read right
        // after it sees the new value.
        d.edit().putInt(key, data).commit();
    }

    public static void writeData(Context c, String key, String data) {
        SharedPreferences d = c.getSharedPreferences(Global.KEY, Context.MODE_MULTI_PROCESS);
        d.edit().putString(key, data).commit();
    }

    public static void writeData(Context c, String key, long data) {
        SharedPreferences d = c.getSharedPreferences(Global.KEY, Context.MODE_MULTI_PROCESS);
        d.edit().putLong(key, data).commit();
    }
    //endregion

    //region =======================================================  MESSAGE  =========================================
    public static void alert(final Context c, String header, String content, String btn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(header)
                .setMessage(content)
                .setNegativeButton(btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //endregion
}
