/*
 * Keeps distance settings in distance_table, where each row holds an autoincrement id and a
 * toDistance double that defaults to 50. Inserts and updates go through dbManager.updateDevice and
 * return its boolean; a caught exception leaves that boolean false. allDistance reads every row
 * through queryDevice and getDeviceFromCursor. Each method closes the connection in a finally
 * block.
 */
package com.bluetooth.db.dbservice;

import android.content.Context;
import android.database.Cursor;

import com.bluetooth.db.DBManager;
import com.bluetooth.db.entity.Distance;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作
 */
public class DistanceService {
	private static final long serialVersionUID = 1L;
	public DBManager dbManager;
	
	public DistanceService(Context context){
		dbManager = DBManager.getInstance(context);
	}
	
	/*******
	 * 添加距离提醒距离
	 *******/
	public boolean insertDistance(Distance distance) {
		boolean b =false;
		try{
			// Each call appends a new row, so allDistance returns one entry per insert.
			String sql="INSERT INTO distance_table (toDistance) VALUES (?)";
			// 加载条件
			Object[] bindObj = new Object[]{distance.getToDistance()};
			b=dbManager.updateDevice(sql, bindObj);
		}catch(Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 修改距离提醒距离
	 *******/
	public boolean updateDistance(Distance distance) {
		boolean b =false;
		try{
			// Targets one row by id, so the Distance passed in must carry an id read back through
			// allDistance.
			String sql="update distance_table set toDistance=? where  id= ?";
			// 加载条件
			Object[] bindObj = new Object[]{distance.getToDistance(),distance.getId()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 查询距离提醒距离
	 *******/
	public List<Distance> allDistance(){
		List<Distance> listDistance = new ArrayList<Distance>();
        Cursor cursor = null;
		try{
			String sql="select * from distance_table";
			cursor = dbManager.queryDevice(sql, null);
			if(cursor!=null && cursor.getCount()!=0){
				while(cursor.moveToNext()){
					Distance distance = getDeviceFromCursor(cursor);// 加载Distance对象
					listDistance.add(distance);// 加入到List对象中去
				}
			}
			return listDistance;
		}catch(Exception e){
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeConnection();
        }
		// Reached only after an exception, with whatever rows were converted before it.
		return listDistance;
	}
	
	private Distance getDeviceFromCursor(Cursor cursor) {
		Distance distance = null;//申明返回对象
        if (cursor == null) {
        	return distance = null;
        }
    	int id = cursor.getInt(cursor.getColumnIndex("id"));
    	// The column is declared double in the schema and read with getDouble; the value is boxed
    	// here and unboxed again for the constructor.
    	Double toDistance = cursor.getDouble(cursor.getColumnIndex("toDistance"));
    	distance = new Distance(id,toDistance.doubleValue());
        return distance;
    }
}
