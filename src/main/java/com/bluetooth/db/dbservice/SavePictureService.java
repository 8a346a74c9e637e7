/*
 * Provides insert, update and list access to savepicture_table, where each row pairs a main path
 * and a welcome path under an integer mark. It follows the same pattern as the other services:
 * parameterized SQL through DBManager.updateDevice or queryDevice, rows mapped by
 * getDeviceFromCursor, and closeConnection in every finally block. Writes return false on failure,
 * and the listing returns an empty list.
 */
package com.bluetooth.db.dbservice;

import android.content.Context;
import android.database.Cursor;

import com.bluetooth.db.DBManager;
import com.bluetooth.db.entity.SavePicture;

import java.util.ArrayList;
import java.util.List;

public class SavePictureService {
    private static final long serialVersionUID = -3464037725529049730L;
    public DBManager dbManager;

    public SavePictureService(Context context) {
        dbManager = DBManager.getInstance(context);
    }

    public boolean insertSavePicture(SavePicture savePicture){
        boolean flag = false;
        try {
            String sql = "INSERT INTO savepicture_table (mainPath,welcomePath,mark) VALUES (?,?,?)";
            Object[] bindObj = new Object[] {savePicture.getMainPath(),savePicture.getWelcomePath(),savePicture.getMark()};
            flag = dbManager.updateDevice(sql,bindObj);
        } catch (Exception e){
            return flag;
        }finally {
            dbManager.closeConnection();
        }
        return flag;
    }

    public boolean updateSavePicture(SavePicture savePicture){
        boolean flag = false;
        try {
            String sql = "update savepicture_table set mainPath=?,welcomePath=? where mark = ?";
            // Reusing the insert's array order works because mark is last in both: the two paths
            // fill the SET placeholders and mark fills the WHERE one. Every row with that mark is
            // updated, and no row is inserted if none matches.
            Object[] bindObj = new Object[] {savePicture.getMainPath(),savePicture.getWelcomePath(),savePicture.getMark()};
            flag = dbManager.updateDevice(sql,bindObj);
        } catch (Exception e){
            return flag;
        }finally {
            dbManager.closeConnection();
        }
        return flag;
    }

    /**查询所有保存的图片*/
    public List<SavePicture> allSavePicture(){
        List<SavePicture> listSavePicture = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from savepicture_table";
            cursor = dbManager.queryDevice(sql, null);
            // The result is an empty list for a null cursor, for no rows, or after an exception;
            // it is never null.
            if (cursor == null || cursor.getCount() == 0){
                return listSavePicture;
            }
            while (cursor.moveToNext()){
                SavePicture savePicture = getDeviceFromCursor(cursor);
                listSavePicture.add(savePicture);
            }
        } catch (Exception e){
            e.printStackTrace();
            return listSavePicture;
        }finally {
            if (cursor != null)
                cursor.close();
            dbManager.closeConnection();
        }
        return listSavePicture;
    }

    /**从游标中获取图片信息*/
    private SavePicture getDeviceFromCursor(Cursor cursor){
        if (cursor == null)
            return null;
        // mark is read as an int, matching the int the SavePicture constructor takes in fourth
        // place.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String mainPath = cursor.getString(cursor.getColumnIndex("mainPath"));
        String welcomePath = cursor.getString(cursor.getColumnIndex("welcomePath"));
        int mark = cursor.getInt(cursor.getColumnIndex("mark"));
        return new SavePicture(id,mainPath, welcomePath,mark);
    }
}
