/*
 * Manages do-not-disturb places in disturb_table, each a longitude and latitude text pair plus an
 * address string. insertDisturb and deleteDisturb send parameterized statements through
 * dbManager.updateDevice and return its boolean, which stays false when an exception is caught.
 * allDisturb turns every row into a Disturb via getDeviceFromCursor. Each method closes the
 * connection in a finally block, after closing the cursor when there is one.
 */
package com.bluetooth.db.dbservice;

import android.content.Context;
import android.database.Cursor;

import com.bluetooth.db.DBManager;
import com.bluetooth.db.entity.Disturb;

import java.util.ArrayList;
import java.util.List;

/* 　
 * 数据库操作
 * */
public class DisturbService {
	
	private static final long serialVersionUID = 1L;
	public DBManager dbManager;
	
	public DisturbService(Context context){
		dbManager = DBManager.getInstance(context);
	}
	
	/*******
	 * 添加防打扰信息
	 *******/
	public boolean insertDisturb(Disturb disturb) {
		boolean b = false;
		try{
			// id is omitted so SQLite assigns it; the same place can be stored more than once,
			// since nothing checks for an existing row.
			String sql="INSERT INTO disturb_table (longitude,latitude,dormancyAddress) VALUES (?,?,?)";
			// 加载条件
			Object[] bindObj = new Object[]{disturb.getLongitude(),disturb.getLatitude(),disturb.getDormancyAddress()};
			b=dbManager.updateDevice(sql, bindObj);
		}catch(Exception e){
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 删除防打扰信息
	 *******/
	public boolean deleteDisturb(Disturb disturb){
		boolean b = false;
		try{
			// Deletes by id alone, so the Disturb must carry a stored id, such as one returned by
			// allDisturb.
			String sql="delete from disturb_table where id = ?";
			// 加载条件
			Object[] bindObj = new Object[]{disturb.getId()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 查询防打扰信息列表
	 *******/
	public List<Disturb> allDisturb(){
		List<Disturb> listDisturb = new ArrayList<Disturb>();
        Cursor cursor = null;
		try{
			String sql="select * from disturb_table";
			cursor = dbManager.queryDevice(sql, null);
			if(cursor!=null && cursor.getCount()!=0){
				while(cursor.moveToNext()){
					Disturb disturb = getDeviceFromCursor(cursor);// 加载Disturb对象
					listDisturb.add(disturb);// 加入到List对象中去
				}
			}
			return listDisturb;
		}catch(Exception e){
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeConnection();
        }
		// Reached only after an exception; the list then holds the rows converted before it.
		return listDisturb;
	}
	
	private Disturb getDeviceFromCursor(Cursor cursor) {
		Disturb disturb = null;//申明返回对象
        if (cursor == null) {
        	return disturb = null;
        }
    	// Columns are read by name from the current row; allDisturb has already advanced the
    	// cursor.
    	int id = cursor.getInt(cursor.getColumnIndex("id"));
    	String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
    	String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
    	String dormancyAddress = cursor.getString(cursor.getColumnIndex("dormancyAddress"));
    	disturb = new Disturb(id,longitude,latitude,dormancyAddress);
        return disturb;
    }
}
