/*
 * Manages app_user rows through DBManager: insert, update and delete by id, and a full listing
 * mapped into AppUser objects. Writes bind the user's fields into parameterized SQL and pass it to
 * updateDevice, while the listing walks a Cursor from queryDevice. Each method closes the
 * connection in its finally block and turns exceptions into false or an empty list.
 */
package com.bluetooth.db.dbservice;

import android.content.Context;
import android.database.Cursor;

import com.bluetooth.db.DBManager;
import com.bluetooth.db.entity.AppUser;

import java.util.ArrayList;
import java.util.List;

public class Userservices {

    public DBManager dbManager;

    public Userservices(Context context){
        dbManager = DBManager.getInstance(context);
    }

    /**插入一条用户记录*/
    public boolean insertUser(AppUser user){
        boolean flag = false;
        try {
            // id is not in the column list, so the database is left to assign it; the user
            // object's id is not read on insert.
            String sql = "INSERT INTO app_user (name,email,phone,pass) VALUES (?,?,?,?)";
            Object[] bindObj = new Object[] {user.getUserName(),user.getUserEmail(),user.getUserPhone(),user.getUserPass()};
            flag = dbManager.updateDevice(sql,bindObj);
        } catch (Exception e){
            return flag;
        }finally {
            dbManager.closeConnection();
        }
        return flag;
    }

    public boolean updateUser(AppUser user){
        boolean flag = false;
        try {
            String sql = "update app_user set name=?,email=?,phone=?,pass=? where id= ?";
            // The id goes last because it fills the WHERE placeholder; the other four values fill
            // the SET placeholders in column order.
            Object[] bindObj = new Object[]{user.getUserName(),user.getUserEmail(),user.getUserPhone(),user.getUserPass(),user.getId()};
            flag = dbManager.updateDevice(sql,bindObj);
        } catch (Exception e){
            return flag;
        }finally {
            dbManager.closeConnection();
        }
        return flag;
    }

    public List<AppUser> allUsers(){
        List<AppUser> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select * from app_user";
            cursor = dbManager.queryDevice(sql,null);
            // A null cursor and an empty table both return the empty list, and finally still
            // closes the connection.
            if (cursor == null || cursor.getCount() == 0){
                return users;
            }
            while (cursor.moveToNext()){
                AppUser user = getUserFromCursor(cursor);
                users.add(user);
            }
        } catch (Exception e){
            e.printStackTrace();
            return users;
        }finally {
            if (cursor != null)
                cursor.close();
            dbManager.closeConnection();
        }
        return users;
    }

    /**删除一条用户记录*/
    public boolean deleteUser(AppUser user){
        boolean flag = false;
        try {
            String sql = "delete from app_user where id = ?";
            // Only the id is used, so the name, email and other fields of the argument have no
            // effect on which row is deleted.
            Object[] bindObj = new Object[]{user.getId()};
            flag = dbManager.updateDevice(sql,bindObj);
        }catch (Exception e){
            return flag;
        }finally {
            dbManager.closeConnection();
        }
        return flag;
    }

    /**从游标中获取用户信息*/
    private AppUser getUserFromCursor(Cursor cursor){
        // This mapper has no null check, so it must only be called with a non-null cursor
        // positioned on a row, as allUsers does inside its moveToNext loop.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String email = cursor.getString(cursor.getColumnIndex("email"));
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        String pass = cursor.getString(cursor.getColumnIndex("pass"));
        return new AppUser(id,email,name,phone,pass);
    }
}
