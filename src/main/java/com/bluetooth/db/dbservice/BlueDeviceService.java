/*
 * Stores and reads bound Bluetooth device records in device_table through a DBManager taken from
 * DBManager.getInstance. Each write method builds a parameterized SQL statement and fills a bind
 * array in the same order as the placeholders. It then returns the boolean from
 * dbManager.updateDevice; updates and the delete pick rows by macAddress. Reads go through
 * dbManager.queryDevice and turn each cursor row into a BlueDevice with getDeviceFromCursor. Every
 * public method calls dbManager.closeConnection in a finally block, even when the statement
 * throws, and catches the exception, so callers see only false, null or a shorter list.
 */
package com.bluetooth.db.dbservice;

import android.content.Context;
import android.database.Cursor;

import com.bluetooth.db.DBManager;
import com.bluetooth.db.entity.BlueDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/* 　
 * 数据库操作
 * */
public class BlueDeviceService implements Serializable {
	
	private static final long serialVersionUID = -3464037725529049730L;
	/**
	 * Set only in the constructor; every method below uses it for both the statement and the
	 * closing call.
	 */
	public DBManager dbManager;
	
	public BlueDeviceService(Context context){
		dbManager = DBManager.getInstance(context);
	}
	
	/*******
	 * 新增绑定信息
	 *******/
	public boolean insertBlueDevice(BlueDevice blueDevice){
		// Stays false if building the bind array or updateDevice throws, because the catch below
		// is empty; false therefore covers both a failed write and an exception.
		boolean b = false;
		try{
			// The thirteen column names must match the order of the getters in bindObj. id is left
			// out so SQLite assigns the autoincrement key. Nothing checks for an existing
			// macAddress, so inserting the same address twice stores two rows.
			String sql="INSERT INTO device_table (deviceName,macAddress ,image,connect,longitude,latitude,warning,voice,soundTime,distance,vibration,addressMap,reconnection) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// 加载条件
			Object[] bindObj = new Object[]{blueDevice.getDeviceName(),blueDevice.getMacAddress(),blueDevice.getImage(),blueDevice.getConnect(),blueDevice.getLongitude(),blueDevice.getLatitude(),blueDevice.getWarning(),blueDevice.getVoice(),blueDevice.getSoundTime(),blueDevice.getDistance(),blueDevice.getVibration(),blueDevice.getAddressMap(),blueDevice.getReconnection()};
			b=dbManager.updateDevice(sql,bindObj);
		}catch(Exception e){
			
		}finally{
			// Runs on success and on failure alike, so the close call happens even when
			// updateDevice throws.
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 修改蓝牙连接
	 *******/
	public boolean updateBlueDeviceConnect(BlueDevice blueDevice){
		boolean b = false;
		try{
			// Only the connect flag changes; every row with this macAddress is updated, since the
			// schema does not make macAddress unique.
			String sql="update device_table set connect=? where macAddress = ?";
			// 加载条件
			Object[] bindObj = new Object[]{blueDevice.getConnect(),blueDevice.getMacAddress()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 修改蓝牙连接状态和位置
	 *******/
	public boolean updateBlueDeviceAddressState(BlueDevice blueDevice){
		boolean b = false;
		try{
			// Writes the connection flag together with the last known coordinates and address
			// text, keyed by macAddress; all other columns keep their values.
			String sql="update device_table set connect=?,longitude=?,latitude=?,addressMap=? where macAddress = ?";
			// 加载条件
			Object[] bindObj = new Object[]{blueDevice.getConnect(),blueDevice.getLongitude(),blueDevice.getLatitude(),blueDevice.getAddressMap(),blueDevice.getMacAddress()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 修改蓝牙信息
	 *******/
	public boolean updateBlueDevice(BlueDevice blueDevice){
		boolean b = false;
		try{
			// Renames the device and replaces its image; distance, alert and location columns stay
			// as they are.
			String sql="update device_table set deviceName=?,image=? where macAddress = ?";
			// 加载条件
			Object[] bindObj = new Object[]{blueDevice.getDeviceName(),blueDevice.getImage(),blueDevice.getMacAddress()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 修改蓝牙信息设置
	 *******/
	public boolean updateBlueDeviceSetup(BlueDevice blueDevice){
		boolean b = false;
		try{
			// Same as updateBlueDevice plus the distance text and vibration flag; unlike the
			// methods above, an exception here is printed before false is returned.
			String sql="update device_table set deviceName=?,image=?,distance=?,vibration=? where macAddress = ?";
			// 加载条件
			Object[] bindObj = new Object[]{blueDevice.getDeviceName(),blueDevice.getImage(),blueDevice.getDistance(),blueDevice.getVibration(),blueDevice.getMacAddress()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 修改蓝牙信息铃声
	 *******/
	public boolean updateBlueDeviceMusic(BlueDevice blueDevice){
		boolean b = false;
		try{
			// Writes only the voice column of the rows with this macAddress.
			String sql="update device_table set voice=? where macAddress = ?";
			// 加载条件
			Object[] bindObj = new Object[]{blueDevice.getVoice(),blueDevice.getMacAddress()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 修改蓝牙信息音乐设置
	 *******/
	public boolean updateBlueDeviceMusicSetup(BlueDevice blueDevice){
		boolean b = false;
		try{
			// Sets warning, soundTime and reconnection in one statement, so the BlueDevice passed
			// in must hold the wanted value in all three fields, not just the one being changed.
			String sql="update device_table set warning=?,soundTime=?,reconnection=? where macAddress = ?";
			// 加载条件
			Object[] bindObj = new Object[]{blueDevice.getWarning(),blueDevice.getSoundTime(),blueDevice.getReconnection(),blueDevice.getMacAddress()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	
	/*******
	 * 删除绑定蓝牙记录
	 *******/
	public boolean deleteBlueDevice(BlueDevice blueDevice){
		boolean b = false;
		try{
			// Removes every row with this macAddress; only getMacAddress is read from the
			// argument.
			String sql="delete from device_table where macAddress = ?";
			// 加载条件
			Object[] bindObj = new Object[]{blueDevice.getMacAddress()};
			b = dbManager.updateDevice(sql, bindObj);
		}catch(Exception e){
			
		}finally{
			dbManager.closeConnection();
		}
		return b;
	}
	
	/*******
	 * 查询已绑定设备
	 *******/
	public List<BlueDevice> allBlueDevice(){
		List<BlueDevice> listDevice = new ArrayList<BlueDevice>();
        Cursor cursor = null;
		try{
			String sql="select * from device_table";
			cursor = dbManager.queryDevice(sql, null);
			// An empty table skips the loop, and the method returns an empty list rather than
			// null.
			if(cursor!=null && cursor.getCount()!=0){
				while(cursor.moveToNext()){
					BlueDevice blueDevice = getDeviceFromCursor(cursor);// 加载BlueDevice对象
					listDevice.add(blueDevice);// 加入到List对象中去
				}
			}
			// The finally block closes the cursor and the connection before this list reaches the
			// caller.
			return listDevice;
		}catch(Exception e){
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeConnection();
        }
		// Reached only after an exception. The list then holds the rows converted before the
		// failure, for example 2 of 5 if reading the third row threw.
		return listDevice;
	}
	
	/*******
	 * 查询设备信息
	 *******/
	public BlueDevice selectBlueDevice(String macAddress){
		BlueDevice device = null;
		Cursor cursor = null;
		List<BlueDevice> blues = new ArrayList<BlueDevice>();
		try{
			// The address is bound as a selection argument instead of being joined into the SQL
			// text.
			String sql="select * from device_table where macAddress=?";
			String[] selectionArgs = {macAddress};
			cursor=dbManager.queryDevice(sql, selectionArgs);
			if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    BlueDevice blueDevice = getDeviceFromCursor(cursor);// 加载BlueDevice对象
                    blues.add(blueDevice);// 加入到List对象中去
                }
                // When several rows share the address, all are converted, but only the first in
                // cursor order is returned.
                if(blues.size() >= 1){
                	device = blues.get(0);
                }
            }
		} catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbManager.closeConnection();
        }
		// null when no row matches, when the cursor is null, or when any step threw, because that
		// catch is empty.
		return device;
	}
	
	
	/**
	 * Reads the row the cursor currently points at and looks up each column by name, so the column
	 * order of select * does not matter. The caller must already have moved the cursor onto a row.
	 */
	private BlueDevice getDeviceFromCursor(Cursor cursor) {
        BlueDevice blueDevice = null;//申明返回对象
        if (cursor == null) {
        	return blueDevice = null;
        }
    	int id = cursor.getInt(cursor.getColumnIndex("id"));
    	String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
    	String macAddress = cursor.getString(cursor.getColumnIndex("macAddress"));
    	String image = cursor.getString(cursor.getColumnIndex("image"));
    	int connect = cursor.getInt(cursor.getColumnIndex("connect"));
    	String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
    	String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
    	int warning = cursor.getInt(cursor.getColumnIndex("warning"));
    	int voice = cursor.getInt(cursor.getColumnIndex("voice"));
    	String soundTime = cursor.getString(cursor.getColumnIndex("soundTime"));
    	String distance = cursor.getString(cursor.getColumnIndex("distance"));
    	int vibration = cursor.getInt(cursor.getColumnIndex("vibration"));
    	String addressMap = cursor.getString(cursor.getColumnIndex("addressMap"));
    	int reconnection = cursor.getInt(cursor.getColumnIndex("reconnection"));
        // Argument order must match the BlueDevice constructor; id is the autoincrement key read
        // above.
        blueDevice = new BlueDevice(id,deviceName,macAddress,image,connect,longitude,latitude,warning,voice,soundTime,distance,vibration,addressMap,reconnection);
        return blueDevice;
    }
}
