/*
 * Wraps a permission-request library in static helpers for a host activity. getPermission requests
 * a set of permissions and reports each outcome through the CommandCallback stored in a static
 * field. getPermissionstatus builds a JSON summary of granted, refused and
 * refused-without-asking-again permissions. Because the callback is static, a later getPermission
 * call replaces the receiver for any request still pending.
 */
package com.example.permission;

import android.app.Activity;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.veltebex.permissions.OnPermissionCallback;
import com.veltebex.permissions.Permission;
import com.veltebex.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;


public class permissionControl extends AppCompatActivity {

    private static final int REQ_PERMISSION_CODE = 0x1000;

    /**
     * Shared instance returned by getInstance; it is created with new on the first call and reused
     * afterwards.
     */
    private static permissionControl PermissionControl;

    private int mGrantedCount;

    public static String Bluetooth;
    public static String storage;
    public static String location;
    public static String camera;
    public static String record;

    // 声明一个回调对象
    public static CommandCallback mCommandCallback;


    /**
     * Status values as used below: 0 for the granted path with an empty command, 1 for one denied
     * permission named in command, 2 for a permanent denial with command set to the list's
     * toString().
     */
    public interface CommandCallback {
        void onSendCommand(String command,int Status);
    }

    public static Activity getInstance(){

            if(PermissionControl==null){
                PermissionControl = new permissionControl();
             }

        return PermissionControl;
    }

    /**
     * Stores the callback first, so each library result below is routed to the most recently
     * supplied receiver.
     */
    public static void getPermission(Activity activity, String[] permission, CommandCallback commandCallback){
        Log.e("dmxxpermission","getPermission "+permission);
        /**
         *     setter for the Command callback instance.
         */
        permissionControl.mCommandCallback = commandCallback;

        XXPermissions.with(activity)
                .permission(permission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                        Log.e("dmxxpermission","onGranted:"+permissions+" all:"+all);
                        if (all) {
                            // Status 0 with an empty command is sent in both branches, so the
                            // receiver cannot tell a partial grant from a full one.
                            permissionControl.mCommandCallback.onSendCommand("",0);
                        }
                        else{
                            permissionControl.mCommandCallback.onSendCommand("",0);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                        Log.e("dmxxpermission","onDenied:"+permissions+" all:"+never);

                        if (never) {

                            // When never is true but the library does not confirm the
                            // do-not-ask-again state, no callback is sent at all.
                            if (XXPermissions.isDoNotAskAgainPermissions(activity, permissions)) {
                                permissionControl.mCommandCallback.onSendCommand(permissions.toString(),2);
                            }
                        }
                        else{
                            // Walks the requested array, not the denied list, so callbacks follow
                            // request order, one per denied entry; requesting [CAMERA, STORAGE]
                            // with STORAGE denied gives a single call (STORAGE, 1).
                            for( String PermissionCurrent: permission ){

                                if(permissions.contains(PermissionCurrent))
                                {

                                    permissionControl.mCommandCallback.onSendCommand(PermissionCurrent,1);

                                }

                            }
                        }

                    }
                });




    }


    public static void startPermissionActivity(Activity activity) {
     XXPermissions.startPermissionActivity(activity);


    }


    /**
     * Returns {"Authorization":0} when all are granted. Otherwise it returns a "Refuse" list and,
     * only if any exist, a "RefuseAndDontAsk" list.
     */
    public static JSONObject getPermissionstatus(Activity activity,String[] permissions ) {

        JSONObject permissionsValue;
        permissionsValue = new JSONObject();
        List<String> distinctlist = new ArrayList<>();

        if (XXPermissions.isGranted(activity, permissions)) {

            permissionsValue.put("Authorization", 0);

            return permissionsValue;

        }else
        {
            for (String permission: permissions)
            {
                if (XXPermissions.isDoNotAskAgainPermissions(activity, permission))
                {
                    distinctlist.add(permission);
                    // Re-put on every match with the same list object, so the key ends up holding
                    // every permanently refused permission.
                    permissionsValue.put("RefuseAndDontAsk",distinctlist);
                }
            }
        }


      // 寻找不同点
        List<String> permissionall = XXPermissions.getDenied(activity, permissions);
        // Leaves in "Refuse" only the permissions that can still be asked; with denied [A, B] and
        // do-not-ask [B], Refuse becomes [A].
        permissionall.removeAll(distinctlist);

        permissionsValue.put("Refuse",permissionall);

        return permissionsValue;


    }


    /**
     * Requests the storage group and only logs denials; neither outcome reaches CommandCallback.
     */
    public static void getPermission(Activity activity) {

        XXPermissions.with(activity)
                // 申请多个权限
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted( List<String> permissions, boolean all) {

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {


                        if(never){
                            Log.e("lintest", "部分权限被永久拒绝失败");
                        }else{
                            Log.e("lintest", "部分权限获取失败");
                        }
                    }

                });



    }






    }
