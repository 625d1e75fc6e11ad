/*
 * Collects permission names, drops the ones already granted, and requests the rest from an
 * Activity in one call, using the static key as the request code. The context must be an Activity
 * because of the casts. The index temp persists across calls, so a later setPermission checks only
 * entries added since the previous call.
 */
package com.ixvatra.security.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils
{
    private List<String> permissions = new ArrayList<String>() ;
    private Context context;
    /**
     * Static, so each new instance's constructor overwrites the request code for all instances.
     */
    public static int key = 0x0001;
    public int temp = 0;

    public PermissionUtils(Context context, int skey)
    {
        this.context = context;
        PermissionUtils.key = skey;
    }

    public void add(String p)
    {
        this.permissions.add(p);
    }

    private String[] getPermissionString()
    {
        String[] ss = new String[permissions.size()];
        int size = permissions.size();

        for(int i = 0; i < size; i++)
        {
            ss[i] = permissions.get(i);
        }
        return ss;
    }

    public void setPermission()
    {
        String[] ss;
        // With [A granted, B not]: A is removed and temp drops to -1, the increment returns it to
        // 0, and B is checked next at index 0.
        while(permissions.size() > temp)
        {
            requestPermission(temp);
            temp++;
        }
        ss = getPermissionString();
        // When every permission was already granted, the list is empty and no request is sent.
        if(ss.length != 0)
        {
            ActivityCompat.requestPermissions((Activity)context, ss, key);
        }
    }

    private void requestPermission(int curr)
    {
        if (ContextCompat.checkSelfPermission(this.context, permissions.get(curr))
                != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    permissions.get(curr)));
        }
        else
        {
            // already granted: drop it and step the index back
            permissions.remove(curr);
            temp--;
        }
    }
}
