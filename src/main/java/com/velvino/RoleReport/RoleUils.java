package com.velvino.RoleReport;

import android.text.TextUtils;

import com.velvino.QMSDKClient;
import com.velvino.common.network.request.HttpRequestClient;
import com.velvino.constants.AppConstants;
import com.velvino.log.LogUtils;
import com.velvino.model.data.RoleData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoleUils {
     private static volatile RoleUils roleUils;
     private static Map<RoleData,Integer> roleMap;
     private static RoleThread thread;
     public static RoleUils getInstance(){
         if(roleUils == null){
             synchronized (RoleUils.class){
                 if(roleUils == null){
                     roleMap  = new ConcurrentHashMap<RoleData, Integer>();
                     thread = new RoleThread();
                     roleUils = new RoleUils();
                 }
             }
         }
         return roleUils;
     }

    public  synchronized void puteKey(RoleData roleData) {
        if(roleMap != null) {
            roleMap.put(roleData, 1);
        }
        if(thread != null){
            if(thread.isAlive()){
                if(thread.getState().equals(Thread.State.WAITING)){
                    thread.notify();
                }
            }else{
                if(thread.getState().equals(Thread.State.TERMINATED)){
                    thread = new RoleThread();
                }
                thread.start();
            }
        }
    }
     static class RoleThread extends Thread{
         @Override
         public void run() {
             while (true){
                 if(roleMap == null){
                     try {
                         wait();
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                 }
                 try {
                     sleep(5000);
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }
                 //遍历hashmap
                 Object [] roleDatas = roleMap.keySet().toArray();
                 int length = roleDatas.length;
                 for(int i=0; i<length; i++){
                      RoleData roleData = (RoleData) roleDatas[i];
                     if (roleMap.get(roleData) != null && roleMap.get(roleData) > 0) {
                         int value = roleMap.get(roleData);
                         if (value > 3) {
                             roleMap.remove(roleData);
                         } else {
                             value += 1;
                             roleMap.put(roleData, value);
                             //再次提交
                             setExtData(roleData);
                         }
                     }
                 }
             }
         }
     }

    /**
     * 游戏角色上报
     */
    private static void setExtData(final RoleData roleData) {
        try {
            if(TextUtils.isEmpty(AppConstants.uid)){
                LogUtils.getInstance().superLog(5, "",null,"uid is null");
                return;
            }
            HttpRequestClient.sendPostRequest("/Api/Rolemember/Roleinfo",roleData ,Object.class , new HttpRequestClient.ResultHandler<Object>(QMSDKClient.getInstance().getContext()) {
                @Override
                public void onSuccess(Object object, boolean success, String masg) {
                    if(success){
                        LogUtils.getInstance().d("角色上报成功",object,masg);
                    }else{
                        LogUtils.getInstance().e(null,"角色上报失败！" ,"masg="+masg);
                    }
                    roleMap.remove(roleData);
                }
                @Override
                public void onFailure(Throwable e) {
                    LogUtils.getInstance().e(e,"角色上报失败！");
                }
            });
        } catch (Exception e) {
            LogUtils.getInstance().e(e,"角色上报失败！" ,"msg="+e.getMessage());
        }
    }
}
