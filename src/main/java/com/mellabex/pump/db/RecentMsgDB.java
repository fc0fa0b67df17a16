/*
 * Keeps one row per contact and message type for the recent-messages list, in a table inside the
 * same message.db file that ChatMsgDB uses. The table name comes from ResolvingJSON.userid when
 * the object is built, so each signed-in user gets a separate table. saveRecentMsg updates the
 * matching row or inserts one, getRecentList and getRecentUser turn rows back into User objects,
 * and the delRecent overloads remove rows.
 */
package com.mellabex.pump.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellabex.pump.bean.User;
import com.mellabex.pump.net.ResolvingJSON;

import java.util.LinkedList;

/**
 * 存储管理最近的消息
 */
public class RecentMsgDB {
    private SQLiteDatabase db;
    public static final String MSG_DBNAME = "message.db";
    /**
     * Fixed at construction, so a later change to ResolvingJSON.userid is not seen by this object;
     * the name goes into the SQL without quotes.
     */
    String rencent_table_name = "rencent"+ResolvingJSON.userid+"_";//最近消息列表

    public RecentMsgDB(Context context){
        db = context.openOrCreateDatabase(MSG_DBNAME, context.MODE_PRIVATE, null);
        // Creates the full table that the read methods below expect, including the pic and flag
        // columns.
        db.execSQL("CREATE table IF NOT EXISTS "+
                rencent_table_name+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT, " +
                "name TEXT ," +
                "message TEXT ," +
                "msgType TEXT," +
                "mobile TEXT," +
                "pic TEXT," +
                "flag TEXT," +
                "recent_str TEXT)");

    }

    //保存最近消息
    public void saveRecentMsg(User item){
        // This updates the row of this userId and msgType; otherwise a new row is inserted.
        if(isExistType(item.getUserId(), item.getMsgType())){
            // The key userid matches the userId column because SQLite column names ignore case.
            ContentValues cv = new ContentValues();
            cv.put("userid", item.getUserId());
            cv.put("name",item.getName());
            cv.put("message",item.getContent());
            cv.put("msgType",item.getMsgType());
            cv.put("mobile",item.getMobile());
            cv.put("pic",item.getPic());
            cv.put("flag",item.getFlag());
            cv.put("recent_str",item.getRencent_msg_type());
            // Rewrites every stored field of the row with this userId and msgType and keeps its
            // _id.
            db.update(rencent_table_name, cv,"userId=? and msgType = ?", new String[]{item.getUserId(), item.getMsgType()});
        }else {
            db.execSQL("insert into " + rencent_table_name + " (userId,name,message,msgType,mobile,pic,flag,recent_str) values(?,?,?,?,?,?,?,?)",
                    new Object[]{item.getUserId(), item.getName(), item.getContent(), item.getMsgType(), item.getMobile(),item.getPic(),item.getFlag(), item.getRencent_msg_type()});
        }
    }

    //获取最近消息列表
    public  LinkedList<User> getRecentList(){
        // This statement lists fewer columns, but when the table already exists, as the
        // constructor ensures, it does nothing and the pic and flag columns stay readable.
        db.execSQL("CREATE table IF NOT EXISTS "+
                rencent_table_name+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId TEXT, " +
                "name TEXT ," +
                "message TEXT ," +
                "msgType TEXT," +
                "mobile TEXT," +
                "recent_str TEXT)");
        LinkedList<User> list = new LinkedList<User>();
        String userId ;
        String name ;
        String message;
        String msgType;
        String mobile;
        String pic;
        String flag;
        String recent_str;
        // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
        Cursor c = db.rawQuery("SELECT * from " + rencent_table_name, null);
        while (c.moveToNext()) {
            userId = c.getString(c.getColumnIndex("userId"));
            name = c.getString(c.getColumnIndex("name"));
            message = c.getString(c.getColumnIndex("message"));
            msgType = c.getString(c.getColumnIndex("msgType"));
            mobile = c.getString(c.getColumnIndex("mobile"));
            pic = c.getString(c.getColumnIndex("pic"));
            flag = c.getString(c.getColumnIndex("flag"));
            recent_str = c.getString(c.getColumnIndex("recent_str"));
            User item = new User();
            item.setUserId(userId);
            item.setName(name);
            item.setContent(message);
            item.setMsgType(msgType);
            item.setMobile(mobile);
            item.setPic(pic);
            item.setFlag(flag);
            item.setRencent_msg_type(recent_str);
            list.add(item);
        }
        c.close();
        return list;
    }
    public User getRecentUser(String Id){
        User item = null;
        // A contact can have several rows here, one per msgType.
        Cursor c = db.rawQuery("SELECT * FROM " + rencent_table_name + " WHERE userId = ?", new String[]{ Id });
        String userId ;
        String name ;
        String message;
        String msgType;
        String mobile;
        String pic;
        String flag;
        String recent_str;
        // Each row overwrites item, so the last row read is returned; with no rows the result is
        // null.
        while (c.moveToNext()) {
            userId = c.getString(c.getColumnIndex("userId"));
            name = c.getString(c.getColumnIndex("name"));
            message = c.getString(c.getColumnIndex("message"));
            msgType = c.getString(c.getColumnIndex("msgType"));
            mobile = c.getString(c.getColumnIndex("mobile"));
            pic = c.getString(c.getColumnIndex("pic"));
            flag = c.getString(c.getColumnIndex("flag"));
            recent_str = c.getString(c.getColumnIndex("recent_str"));
            item = new User();
            item.setUserId(userId);
            item.setName(name);
            item.setContent(message);
            item.setMsgType(msgType);
            item.setMobile(mobile);
            item.setPic(pic);
            item.setFlag(flag);
            item.setRencent_msg_type(recent_str);
        }
        c.close();
        return item;
    }
    public void delRecent(String userId){
        // Removes every row of this contact, whatever its type.
        db.delete(rencent_table_name, "userId=?", new String[]{userId});
    }
    public void delRecent(String userId,String msgType){
        // This overload keeps rows of type 2 or 4; only the one-argument delRecent removes them.
        if(!msgType.equals("2")&&!msgType.equals("4")){
        db.delete(rencent_table_name, "userId=? and msgType = ?", new String[]{userId, msgType});
        }
    }

    private boolean isExist(String Id) {
        boolean exists;
        Cursor c1 = db.rawQuery("SELECT * FROM " + rencent_table_name + " WHERE userId = ?", new String[]{ Id });
        if (c1.moveToFirst())
            exists = true;
        else
            exists = false;
        c1.close();
        return exists;
    }
    /**
     * True if the user has a row of this type.
     */
    private boolean isExistType(String Id, String type) {
        boolean exists;
        Cursor c2 = db.rawQuery("SELECT * FROM " + rencent_table_name + " WHERE userId = ? and msgType = ?", new String[]{ Id, type });
        if (c2.moveToFirst())
            exists = true;
        else
            exists = false;
        c2.close();
        return exists;
    }

    public void close(){
        // Only the handle is closed; the table and its rows stay in message.db.
        if(db !=null)
            db.close();
    }
}
