/*
 * Stores dormancy settings in dormancy_table: an on/off flag, start and end times, a week string
 * and a modify column that defaults to 1. The insert adds a row and returns the boolean from
 * updateDevice. Each of the three update methods changes one group of columns and picks rows by
 * the modify value rather than by id. allDormancy reads every row back through
 * getDeviceFromCursor. Each method closes the connection in a finally block and turns exceptions
 * into false or a shorter list.
 */
package com.bluetooth.db.dbservice;

import android.content.Context;
import android.database.Cursor;

import com.bluetooth.db.DBManager;
import com.bluetooth.db.entity.Dormancy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/* 　
 * 数据库操作
 * */
public class DormancyService implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public DBManager dbManager;
	
	/*******
	 * 添加休眠时间设置
	 *******/
	public boolean insertDormancy(Dormancy dormancy) {
		boolean b = false;
		try{
			// modify is listed here, so the row gets the object's value and the column default of
			// 1 does not apply to this insert.
			String sql="INSERT INTO dormancy_table (isDormancy,startTime,endTime,week,modify) VALUES (?,?,?,?,?)";
			// 加载条件
			Object[] bindObj = new Object[]{dormancy.getIsDormancy(),dormancy.getStartTime(),dormancy.getEndTime(),dormancy.getWeek(),dormancy.getModify()};
			b=dbManager.updateDevice(sql, bindObj);
		}catch(Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/**
	 * Same DBManager lookup as the other services; insertDormancy above depends on this having
	 * run.
	 */
	public DormancyService(Context context){
		dbManager = DBManager.getInstance(context);
	}
	
	/*******
	 * 修改休眠开关
	 *******/
	public boolean updateDormancy(Dormancy dormancy){
		boolean b = false;
		try{
			// Matches on modify, not id. With modify 1, every row whose modify is 1 gets the new
			// isDormancy value, so several stored rows change together.
			String sql="update dormancy_table set isDormancy=? where modify = ?";
			// 加载条件
			Object[] bindObj = new Object[]{dormancy.getIsDormancy(),dormancy.getModify()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 修改休眠时间间隔
	 *******/
	public boolean updateDormancyTime(Dormancy dormancy){
		boolean b = false;
		try{
			// Start and end are written in one statement, so both must be set on the object even
			// when only one changed.
			String sql="update dormancy_table set startTime=?,endTime=? where modify = ?";
			// 加载条件
			Object[] bindObj = new Object[]{dormancy.getStartTime(),dormancy.getEndTime(),dormancy.getModify()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 修改休眠时间星期
	 *******/
	public boolean updateDormancyDay(Dormancy dormancy){
		boolean b = false;
		try{
			// Like the other updates, this selects rows by modify, so the week string reaches
			// every row sharing that value.
			String sql="update dormancy_table set week=? where modify = ?";
			// 加载条件
			Object[] bindObj = new Object[]{dormancy.getWeek(),dormancy.getModify()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 查询休眠设置列表
	 *******/
	public List<Dormancy> allDormancy(){
		List<Dormancy> listDormancy = new ArrayList<Dormancy>();
        Cursor cursor = null;
		try{
			String sql = "select * from dormancy_table";
			cursor = dbManager.queryDevice(sql, null);
			if(cursor!=null && cursor.getCount()!=0){
				while(cursor.moveToNext()){
					Dormancy dormancy = getDeviceFromCursor(cursor);// 加载Dormancy对象
					listDormancy.add(dormancy);// 加入到List对象中去
				}
			}
			return listDormancy;
		}catch(Exception e){
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeConnection();
        }
		// Reached only after an exception, returning the rows converted so far.
		return listDormancy;
	}
	
	/**
	 * Public, unlike the converters in the other services; it reads the current row by column name
	 * and returns null only for a null cursor.
	 */
	public Dormancy getDeviceFromCursor(Cursor cursor) {
		Dormancy dormancy = null;//申明返回对象
        if (cursor == null) {
        	return  dormancy = null;
        }
    	int id = cursor.getInt(cursor.getColumnIndex("id"));
    	int isDormancy = cursor.getInt(cursor.getColumnIndex("isDormancy"));
        String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
        String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
        String week = cursor.getString(cursor.getColumnIndex("week"));
        int modify = cursor.getInt(cursor.getColumnIndex("modify"));
        dormancy = new Dormancy(id,isDormancy,startTime,endTime,week,modify);
        return dormancy;
    }
}
