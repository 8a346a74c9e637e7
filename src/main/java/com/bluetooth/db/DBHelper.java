package com.bluetooth.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	//设置数据库名称
	private static final String DATABASE_NAME = "Bluetooth_db";
	//设置数据库版本
    private static final int DATABASE_VERSION = 1;
    
    /**
     * The database file name and version are fixed here, and the null cursor factory means queries
     * return the default SQLite cursors.
     */
    public DBHelper(Context context) {
    	//上下文，数据库名称，游标工厂，版本号
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. Columns added here later never reach an
     * installed database unless DATABASE_VERSION is raised and onUpgrade alters the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	/********蓝牙连接信息表********/
        //初始化StringBuffer
        StringBuffer buffer = new StringBuffer();
        //创建表格
        buffer.append("create table device_table");
        //添加左括号
        buffer.append("(");
        //id  设置为主键
        buffer.append("id integer PRIMARY KEY autoincrement,");
        //设备名称  字符类型
        buffer.append("deviceName text,");
        //设备MAC地址  字符类型
        buffer.append("macAddress text,");
        //设备图片address  字符类型
        buffer.append("image text, ");
        //连接  int类型 默认为0    0为未连接,1为已连接
        buffer.append("connect integer default 0,");
        //最后连接位置经度 字符类型
        buffer.append("longitude text, ");
        //最后连接位置纬度 字符类型
        buffer.append("latitude text, ");
        //连接提醒 int类型 默认为0    0为没有提醒,1为提醒
        buffer.append("warning integer default 0,");
        //铃声  int类型 默认为0
        buffer.append("voice integer default 0,");
        //铃声时间  字符类型
        buffer.append("soundTime text, ");
        //设备最远距离设置 字符类型
        buffer.append("distance text, ");
        //震动提醒 int类型 默认为0    0为没有震动,1为震动
        buffer.append("vibration integer default 0,");
        //最后地址 字符类型
        buffer.append("addressMap text,");
        //自动重连 int类型 默认为0
        buffer.append("reconnection integer default 0");
        //添加右括号
        buffer.append(") ");
        //执行创建
        db.execSQL(buffer.toString());
        
        /********设备丢失信息表********/
        StringBuffer losebuffer = new StringBuffer();
        // The table name runs straight into "(" with no space, which SQLite accepts.
        losebuffer.append("create table lose_table");
        // Each column fragment must end with a comma except the last one, or execSQL throws and
        // the table is not created.
        losebuffer.append("(");
        //id  设置为主键
        losebuffer.append("id integer PRIMARY KEY autoincrement,");
        //设备名称  字符类型
        losebuffer.append("deviceName text,");
        //设备MAC地址  字符类型
        losebuffer.append("macAddress text,");
        //经度  字符类型
        losebuffer.append("longitude text,");
        //纬度  字符类型
        losebuffer.append("latitude text,");
        //丢失时间  字符类型
        losebuffer.append("loseTime text,");
        //电话号码  字符类型
        losebuffer.append("telephone text");
        losebuffer.append(")");
        //执行创建
        db.execSQL(losebuffer.toString());
        
        /********防打扰地点表********/
        StringBuffer disturbbuffer = new StringBuffer();
        disturbbuffer.append("create table disturb_table");
        disturbbuffer.append("(");
        //id  设置为主键
        disturbbuffer.append("id integer PRIMARY KEY autoincrement,");
        //经度  字符类型
        disturbbuffer.append("longitude text, ");
        //纬度  字符类型
        disturbbuffer.append("latitude text, ");
        //地址 字符类型
        disturbbuffer.append("dormancyAddress text");
        disturbbuffer.append(")");
        //执行创建
        db.execSQL(disturbbuffer.toString());
        
        /********休眠模式设置表********/
        StringBuffer dormancybuffer = new StringBuffer();
        // Rows in this table are located by the modify column rather than id when updated, so
        // modify's default of 1 decides which rows those updates match.
        dormancybuffer.append("create table dormancy_table");
        dormancybuffer.append("(");
        //id  设置为主键
        dormancybuffer.append("id integer PRIMARY KEY autoincrement,");
        //休眠  int类型   0为未休眠,1为休眠
        dormancybuffer.append("isDormancy integer default 0,");
        //开始时间	字符类型
        dormancybuffer.append("startTime text, ");
        //结束时间	字符类型
        dormancybuffer.append("endTime text, ");
        //星期  字符类型
        dormancybuffer.append("week text,");
        //是否修改  int类型   默认为1   
        dormancybuffer.append("modify integer default 1");
        dormancybuffer.append(")");
        //执行创建
        db.execSQL(dormancybuffer.toString());
        
        /********距离选项选择表********/
        StringBuffer distancebuffer = new StringBuffer();
        // The type name "double" gives the column REAL affinity. The default of 50 applies only
        // when an insert leaves toDistance out.
        distancebuffer.append("create table distance_table");
        distancebuffer.append("(");
        //id  设置为主键
        distancebuffer.append("id integer PRIMARY KEY autoincrement,");
        //设备最远距离  double类型 默认为50
        distancebuffer.append("toDistance double default 50");
        distancebuffer.append(")");
        //执行创建
        db.execSQL(distancebuffer.toString());
        
        /********保存图片表********/
        StringBuffer picturebuffer = new StringBuffer();
        // mark defaults to 2 when an insert does not supply it.
        picturebuffer.append("create table savepicture_table");
        picturebuffer.append("(");
        //id  设置为主键
        picturebuffer.append("id integer PRIMARY KEY autoincrement,");
        //主界面图片  字符类型
        picturebuffer.append("mainPath text,");
        //欢迎界面图片  字符类型
        picturebuffer.append("welcomePath text,");
        //标记  int类型 默认为2
        picturebuffer.append("mark integer default 2");
        picturebuffer.append(")");
        //执行创建
        db.execSQL(picturebuffer.toString());
        
        /********用户信息表********/
        String sql="create table app_user(id integer PRIMARY KEY autoincrement,name text,email text,phone text,pass text)";
        // Written as a single literal, unlike the tables above, but it is executed the same way.
        db.execSQL(sql);
    }
 
    /**
     * Nothing happens when the version rises, so existing tables keep the schema from their first
     * creation.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
    }
}
