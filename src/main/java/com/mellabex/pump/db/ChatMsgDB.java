/*
 * Keeps chat messages in the app-private message.db, one table per conversation, named from
 * ResolvingJSON.userid and the table argument. saveChatMsg creates that table when it is missing
 * and appends a row. getChatMsgList creates it the same way, so a conversation never saved yet
 * reads as an empty list; otherwise it returns the newest rows, oldest first. delChatMsg deletes
 * the file and opens a fresh one.
 */
package com.mellabex.pump.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellabex.pump.bean.User;
import com.mellabex.pump.net.ResolvingJSON;
import com.mellabex.pump.util.L;

import java.util.Collections;
import java.util.LinkedList;

/**
 * 存储管理聊天消息
 */
public class ChatMsgDB {
    private SQLiteDatabase db;
    public String MSG_DBNAME = "message.db";

    public ChatMsgDB(Context context){
        db = context.openOrCreateDatabase(MSG_DBNAME, context.MODE_PRIVATE, null);
    }
    //保存聊天记录
    public void saveChatMsg(String table,User item,Context context){
        // For user id 7 and table 12 this gives msg7_12, stored as the quoted table "_msg7_12".
        String tablename = "msg"+ResolvingJSON.userid+"_"+table;
        db.execSQL("CREATE table IF NOT EXISTS "+
                quoteIdentifier("_"+tablename)+
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "content TEXT, " +
                "time TEXT," +
                "name TEXT," +
                "userid TEXT," +
                "pic TEXT," +
                  "isCome TEXT," +
                "msg_type TEXT )");
        // The incoming flag is kept as text: 0 when getComMeg is true, 1 otherwise; getChatMsgList
        // maps it back the same way.
        String isCome = "1";
        if(item.getComMeg()){
            isCome = "0";
        }
        L.Debug("saveChatMsg id", tablename);
        // The values are bound as arguments; only the table name is built into the SQL, inside
        // quotes.
        db.execSQL("insert into "+quoteIdentifier("_"+tablename)+" (content,time,name,userid,pic,isCome,msg_type) values(?,?,?,?,?,?,?)",
                new Object[]{item.getContent(),item.getTime(),item.getName(),item.getUserId(),item.getPic(),isCome,item.getMsg_type()});
    }
    public LinkedList<User> getChatMsgList (String table,int pager,Context context){
        String tablename = "msg"+ResolvingJSON.userid+"_"+table;
        // Each page adds ten rows, counted from the newest message: pager 0 loads 10, pager 2
        // loads 30.
        int num = (pager+1)*10;
        LinkedList<User> list = new LinkedList<User>();
        // These are the same columns as in saveChatMsg in another order, so whichever method runs
        // first creates a table the other can use.
        db.execSQL("CREATE table IF NOT EXISTS "+
                quoteIdentifier("_"+tablename)+
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userid TEXT," +
                "name TEXT, " +
                " time TEXT," +
                "content TEXT," +
                "pic TEXT," +
                "isCome TEXT," +
                "msg_type TEXT)");
        Cursor c = db.rawQuery("SELECT * from "+quoteIdentifier("_"+tablename)+" ORDER BY _id DESC LIMIT "+num, null);
        String name ;
        String time;
        String content;
        String userid;
        String pic;
        String isCome;
        int msg_type;
        while (c.moveToNext()) {
            name = c.getString(c.getColumnIndex("name"));
            time = c.getString(c.getColumnIndex("time"));
            content = c.getString(c.getColumnIndex("content"));
            userid = c.getString(c.getColumnIndex("userid"));
            pic = c.getString(c.getColumnIndex("pic"));
            isCome = c.getString(c.getColumnIndex("isCome"));
            // msg_type was written as text but is read through getInt, so SQLite converts the
            // stored value.
            msg_type = c.getInt(c.getColumnIndex("msg_type"));
            User item = new User();
            item.setContent(content);
            item.setTime(time);
            item.setName(name);
            item.setUserId(userid);
            item.setPic(pic);
            item.setMsg_type(msg_type);
            if(isCome.equals("0")){
                item.setComMeg(true);
            }else{
                item.setComMeg(false);
            }
            list.add(item);
        }
        c.close();
        // The query returns newest first, and reversing gives oldest first: with ids 1 to 25 and
        // pager 0, the list holds 16 to 25 in rising order.
        Collections.reverse(list);
        return list;
    }

    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b"
        // and is read as one identifier.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void close(){
        if(db !=null)
            db.close();
    }
    public void CreatDB(Context context){
        // Reopens the handle after close or delete, as the constructor does.
        db = context.openOrCreateDatabase(MSG_DBNAME, context.MODE_PRIVATE, null);
    }

    public void delChatMsg(Context context){
       // This removes the whole message.db file, including the tables RecentMsgDB keeps there;
       // the open handle is closed first and a new empty file opened after.
       close();
       context.deleteDatabase(MSG_DBNAME);
       CreatDB(context);
    }
}
