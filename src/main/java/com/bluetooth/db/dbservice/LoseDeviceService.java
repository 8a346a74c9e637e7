/*
 * Wraps SQL access to lose_table through the DBManager that DBManager.getInstance returns,
 * offering insert, delete, telephone update, a full listing and a lookup by MAC address. Each
 * write binds its values into a parameterized statement and hands it to updateDevice. Each read
 * gets a Cursor from queryDevice and turns each row into a LoseDevice with getDeviceFromCursor.
 * Every public method closes the DBManager connection in its finally block, so the close runs
 * after success, early return or exception alike. Failures are absorbed: writes report false, and
 * reads give an empty list or null instead of throwing.
 */
package com.bluetooth.db.dbservice;

import android.content.Context;
import android.database.Cursor;

import com.bluetooth.db.DBManager;
import com.bluetooth.db.entity.LoseDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoseDeviceService implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Public and non-final, so callers can read or replace it; every method here goes through this
     * one reference.
     */
    public DBManager dbManager;

    public LoseDeviceService(Context context){
        dbManager = DBManager.getInstance(context);
    }

    /**插入一条丢失蓝牙记录*/
    public boolean insertLoseDevice(LoseDevice loseDevice){
        // Stays false unless updateDevice returns true; the catch returns this same value, so a
        // thrown exception reports false after finally has closed the connection.
        boolean flag = false;
        try {
            String sql = "INSERT INTO lose_table (macAddress,deviceName,longitude,latitude,loseTime,telephone) VALUES (?,?,?,?,?,?)";
            // Array order must match the column list above: macAddress, deviceName, longitude,
            // latitude, loseTime, telephone. The id column is not written here.
            Object[] bindObj = new Object[] {loseDevice.getMacAddress(),loseDevice.getDeviceName(),loseDevice.getLongitude(),loseDevice.getLatitude(),loseDevice.getLoseTime(),loseDevice.getTelephone()};
            flag = dbManager.updateDevice(sql,bindObj);
        } catch (Exception e){
            return flag;
        }finally {
            dbManager.closeConnection();
        }
        return flag;
    }

    /**删除数据表内一条丢失设备*/
    public boolean deleteLoseDevice(LoseDevice loseDevice){
        boolean flag = false;
        try {
            String sql = "delete from lose_table where macAddress = ?";
            // Removes every row whose macAddress equals this device's, so several rows under one
            // address all go; the other fields of the argument are ignored.
            Object[] bindObj = new Object[]{loseDevice.getMacAddress()};
            flag = dbManager.updateDevice(sql,bindObj);
        } catch (Exception e){
            return flag;
        }finally {
            dbManager.closeConnection();
        }
        return flag;
    }

    public boolean updateLoseDeviceTelephone(LoseDevice loseDevice){
        boolean flag = false;
        try {
            String sql = "update lose_table set telephone=? where macAddress = ?";
            // Telephone comes first because the first placeholder is the SET value and the second
            // is the WHERE key; swapped, the address would be written into telephone and rows
            // would be filtered by the phone number.
            Object[] bindObj = new Object[]{loseDevice.getTelephone(),loseDevice.getMacAddress()};
            flag = dbManager.updateDevice(sql,bindObj);
        } catch (Exception e){
            return flag;
        }finally {
            dbManager.closeConnection();
        }
        return flag;
    }

    /**查询丢失过的所有蓝牙*/
    public List<LoseDevice> allLoseDevice(){
        List<LoseDevice> listDevice = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from lose_table";
            cursor = dbManager.queryDevice(sql, null);
            // A null cursor and a result with zero rows both yield the empty list; the finally
            // block still closes the connection before that return.
            if (cursor == null || cursor.getCount() == 0){
                return listDevice;
            }
            while (cursor.moveToNext()){
                LoseDevice loseDevice = getDeviceFromCursor(cursor);
                listDevice.add(loseDevice);
            }
        } catch (Exception e){
            e.printStackTrace();
            return listDevice;
        }finally {
            if (cursor != null)
                cursor.close();
            dbManager.closeConnection();
        }
        return listDevice;
    }

    /**根据蓝牙物理地址查询单个蓝牙设备*/
    public LoseDevice selectLoseDevice(String macAddress){
        Cursor cursor = null;
        LoseDevice loseDevice = null;
        List<LoseDevice> blues = new ArrayList<>();
        try {
            String sql = "select * from lose_table where macAddress=?";
            String[] selectArgs = new String[]{macAddress};
            cursor = dbManager.queryDevice(sql,selectArgs);
            if (cursor == null || cursor.getCount() == 0)
                return loseDevice;
            while (cursor.moveToNext()){
                LoseDevice device = getDeviceFromCursor(cursor);
                blues.add(device);
            }
            // Returns null when nothing matched; when several rows share the address, only the
            // first row the cursor yielded is kept.
            if (blues.size() < 1)
                loseDevice = null;
            else
                loseDevice = blues.get(0);
        } catch (Exception e){
        }finally {
            if (cursor != null)
                cursor.close();
            dbManager.closeConnection();
        }
        return loseDevice;
    }

    /**从游标中获取蓝牙信息*/
    private LoseDevice getDeviceFromCursor(Cursor cursor){
        // Reads only the row the cursor currently points at, so callers must move it first, as the
        // loops do with moveToNext.
        if (cursor == null)
            return null;
        // Columns are looked up by name, so their order in lose_table does not matter here.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String macAddress = cursor.getString(cursor.getColumnIndex("macAddress"));
        String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
        String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        String loseTime = cursor.getString(cursor.getColumnIndex("loseTime"));
        String telephone = cursor.getString(cursor.getColumnIndex("telephone"));
        return new LoseDevice(id,macAddress,deviceName,longitude,latitude,loseTime,telephone);
    }
}
