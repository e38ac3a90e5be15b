/*
 * Keeps one process-wide handle to a writable SQLite database opened through DataBaseHelper, and
 * offers plain SQL reads and writes over four tables: download cache entries, play reminders,
 * collected items and play history. initDatabase must run once with a Context before getInstance,
 * which throws until then. The constructor creates any missing table with CREATE TABLE IF NOT
 * EXISTS, so it also works on a database that already holds data. Inserts for the cache, collect
 * and history tables first look up the row's sourceid and return -1 when it is already stored,
 * while updates find rows by _id. Read methods turn each cursor row into a CacheDao, RemindDao,
 * CollectDao or HistoryDao and close the cursor before they return.
 */
package com.elnoto.utv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil
{
    /**
     * The helper, database and instance fields are all static and shared by every caller; only the
     * private constructor writes the first two, and it does so through "this".
     */
    private static DataBaseHelper mCacheHelper;
    private static SQLiteDatabase mDatabase;
    private static DatabaseUtil mInstance;

    /**
     * Returns the one instance; throws IllegalArgumentException while initDatabase has not yet
     * run, so a caller never gets an object whose database is not open.
     */
    public static DatabaseUtil getInstance()
    {
        if (mInstance == null)
        {
            throw new IllegalArgumentException("没有初始化数据库，请调用DatabaseUtil.initDatabase()");
        }

        return mInstance;
    }

    /**
     * Builds the instance on the first call only; later calls ignore their Context, so the
     * database opened first stays in use for the rest of the process.
     */
    public static void initDatabase(Context context)
    {
        if (mInstance == null)
            mInstance = new DatabaseUtil(context);
    }

    /**
     * Opens the writable database before running any DDL, because execSQL needs an open database;
     * the four table statements then run in a fixed order on every construction.
     */
    private DatabaseUtil(Context context)
    {
        this.mCacheHelper = new DataBaseHelper(
                context);
        this.mDatabase = mCacheHelper.getWritableDatabase();

        // IF NOT EXISTS leaves tables and rows that already exist untouched, so an existing table
        // keeps its old columns even if a create statement below gains new ones.
        this.mDatabase.execSQL(this.createCacheTable());
        this.mDatabase.execSQL(this.createRemindTable());
        this.mDatabase.execSQL(this.createCollectTable());
        this.mDatabase.execSQL(this.createHistoryTable());
    }

    /**
     * _id INTEGER PRIMARY KEY is SQLite's rowid alias, so SQLite assigns it on insert because
     * insertCache never puts an _id value; cur, total and percent are stored as integers and read
     * back with getLong.
     */
    public String createCacheTable()
    {
        return "CREATE TABLE IF NOT EXISTS CMS_CACHE_TABLE"
                + " ( _id INTEGER PRIMARY KEY,"
                + "pic TEXT,"
                + "name TEXT,"
                + "path TEXT,"
                + "downUrl TEXT,"
                + "state TEXT,"
                + "sourceid TEXT,"
                + "cur INTEGER,"
                + "total INTEGER,"
                + "percent INTEGER)";
    }

    /**
     * Returns -1 when a row with the same sourceid already exists or when SQLiteDatabase.insert
     * fails; otherwise returns the new row id. For example, inserting two daos with sourceid "a"
     * stores only the first, and the second call returns -1.
     */
    public long insertCache(CacheDao dao)
    {
        long ret = -1;
        if (isCacheExist(dao))
            return ret;

        ContentValues initialValues = new ContentValues();

        initialValues.put("pic", dao.getPic());
        initialValues.put("name", dao.getName());
        initialValues.put("path", dao.getPath());
        initialValues.put("downUrl", dao.getDownUrl());
        initialValues.put("state", dao.getState());
        initialValues.put("sourceid", dao.getSourceid());
        initialValues.put("cur", dao.getCurPosition());
        initialValues.put("total", dao.getTotalLength());
        initialValues.put("percent", dao.getPercent());

        // The "_id" null-column hack only matters for an empty ContentValues; here all nine keys
        // are always put, so it never takes effect.
        ret = this.mDatabase.insert("CMS_CACHE_TABLE", "_id", initialValues);

        return ret;
    }

    /**
     * Rewrites all nine data columns of the row whose _id equals dao.getId() and returns how many
     * rows changed, 0 when no row has that id. sourceid is overwritten too, which changes the key
     * isCacheExist and the sourceid lookups use.
     */
    public int updateCache(CacheDao dao)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("pic", dao.getPic());
        initialValues.put("name", dao.getName());
        initialValues.put("path", dao.getPath());
        initialValues.put("downUrl", dao.getDownUrl());
        initialValues.put("state", dao.getState());
        initialValues.put("sourceid", dao.getSourceid());
        initialValues.put("cur", dao.getCurPosition());
        initialValues.put("total", dao.getTotalLength());
        initialValues.put("percent", dao.getPercent());

        // The id is joined into the WHERE text instead of being bound, so the where-args array is
        // null.
        return this.mDatabase.update("CMS_CACHE_TABLE", initialValues, "_id="
                + dao.getId(), null);
    }

    /**
     * True when at least one cache row has the dao's sourceid; any exception from the query or
     * cursor is swallowed and reported as false.
     */
    public boolean isCacheExist(CacheDao dao)
    {
        String sql = "select * from CMS_CACHE_TABLE where sourceid"
                + "=?";

        Cursor cur = null;
        try
        {
            cur = this.mDatabase.rawQuery(sql,
                    new String[] { dao.getSourceid() });
            if (cur.moveToFirst())
                return true;

        }
        catch (Exception e)
        {

        }
        finally
        {
            // The finally block closes the cursor on every path, including the early return true
            // inside the try.
            if (cur != null)
                cur.close();
        }
        return false;
    }

    /**
     * Counts cache rows whose state equals the literal bound below and returns true when there is
     * at least one; for example, two such rows give getCount() 2 and true. The first matching
     * row's name is only written to the log.
     */
    public boolean hasDownloadingTask()
    {
        boolean ret = false;

        Cursor c = this.mDatabase.rawQuery("select * from CMS_CACHE_TABLE"
                + " where state=?",
                new String[] { "缓存中" });

        if (c != null)
        {
            // On a fresh cursor moveToNext moves to the first row; this read feeds only the log
            // line and does not affect the result.
            if (c.moveToNext())
            {
                int nameIndex = c.getColumnIndex("name");
                String name = c.getString(nameIndex);

                Log.d("wufl", "hasDownloadingTask downloading name=" + name);
            }

            Log.d("wufl", "hasDownloadingTask c.getCount()=" + c.getCount());
            if (c.getCount() > 0)
                ret = true;
            c.close();
        }

        return ret;
    }

    /**
     * Returns every cache row with the given state, in the order the query yields them. Both an
     * exception and an empty result give null, never an empty list, so callers must null-check.
     */
    public List<CacheDao> getCaches(String _state)
    {
        List<CacheDao> list = new ArrayList<CacheDao>();

        Cursor cursor = this.mDatabase.rawQuery(
                "select * from CMS_CACHE_TABLE where state"
                        + "=?",
                new String[] { _state });

        try
        {
            int idIndex;
            int index;
            int nameIndex;
            int pathIndex;
            int downUrlIndex;
            int stateIndex;
            int sourceidIndex;
            int id;
            String pic;
            String name;
            String path;
            String downUrl;
            String state;
            String sourceid;
            long curPos;
            long totalLen;
            long percent;
            // Columns are read by name, so their order in the table does not matter; the index
            // lookups are repeated for each row.
            while (cursor != null && cursor.moveToNext())
            {
                idIndex = cursor.getColumnIndex("_id");
                id = cursor.getInt(idIndex);

                index = cursor.getColumnIndex("pic");
                pic = cursor.getString(index);

                nameIndex = cursor.getColumnIndex("name");
                name = cursor.getString(nameIndex);

                pathIndex = cursor.getColumnIndex("path");
                path = cursor.getString(pathIndex);

                downUrlIndex = cursor.getColumnIndex("downUrl");
                downUrl = cursor.getString(downUrlIndex);

                stateIndex = cursor.getColumnIndex("state");
                state = cursor.getString(stateIndex);

                sourceidIndex = cursor.getColumnIndex("sourceid");
                sourceid = cursor.getString(sourceidIndex);

                index = cursor.getColumnIndex("cur");
                curPos = cursor.getLong(index);

                index = cursor.getColumnIndex("total");
                totalLen = cursor.getLong(index);

                index = cursor.getColumnIndex("percent");
                percent = cursor.getLong(index);

                list.add(new CacheDao(id, pic, name, path, downUrl, state, sourceid,
                        curPos, totalLen, percent));
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        // An empty list becomes null here; for example, a state with no rows returns null.
        if (list.size() == 0)
            list = null;

        return list;
    }

    /**
     * Returns the first cache row whose downUrl matches, or null when the cursor is null, no row
     * matches or an exception occurs, because model is set only just before the return.
     */
    public CacheDao getCacheFormUrl(String downUrl)
    {
        CacheDao model = null;
        String sql = "select * from CMS_CACHE_TABLE where downUrl"
                + "=?";

        Cursor cursor = this.mDatabase.rawQuery(sql, new String[] { downUrl });

        if (cursor != null)
        {
            try
            {
                int idIndex;
                int index;
                int nameIndex;
                int pathIndex;
                int downUrlIndex;
                int stateIndex;
                int sourceidIndex;
                int id;
                String pic;
                String name;
                String path;
                String state;
                String sourceid;
                long curPos;
                long totalLen;
                long percent;
                if (cursor.moveToFirst())
                {
                    idIndex = cursor.getColumnIndex("_id");
                    id = cursor.getInt(idIndex);

                    index = cursor.getColumnIndex("pic");
                    pic = cursor.getString(index);

                    nameIndex = cursor.getColumnIndex("name");
                    name = cursor.getString(nameIndex);

                    pathIndex = cursor.getColumnIndex("path");
                    path = cursor.getString(pathIndex);

                    downUrlIndex = cursor.getColumnIndex("downUrl");
                    // This reassigns the parameter with the stored value, which equals the
                    // argument since the WHERE clause matched it.
                    downUrl = cursor.getString(downUrlIndex);

                    stateIndex = cursor.getColumnIndex("state");
                    state = cursor.getString(stateIndex);

                    sourceidIndex = cursor.getColumnIndex("sourceid");
                    sourceid = cursor.getString(sourceidIndex);

                    index = cursor.getColumnIndex("cur");
                    curPos = cursor.getLong(index);

                    index = cursor.getColumnIndex("total");
                    totalLen = cursor.getLong(index);

                    index = cursor.getColumnIndex("percent");
                    percent = cursor.getLong(index);

                    model = new CacheDao(id, pic, name, path, downUrl, state, sourceid,
                            curPos, totalLen, percent);
                    // Returning inside try still runs the finally block, so the cursor is closed
                    // before the value reaches the caller.
                    return model;
                }
            }
            catch (Exception e)
            {
                return model;
            }
            finally
            {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Same row mapping as getCacheFormUrl but keyed by sourceid; it returns the first row the
     * query yields, or null when none matches or reading fails.
     */
    public CacheDao getCacheFormSourceId(String parmSourceid)
    {
        CacheDao model = null;
        String sql = "select * from CMS_CACHE_TABLE where sourceid"
                + "=?";

        Cursor cursor = this.mDatabase.rawQuery(sql, new String[] { parmSourceid });

        if (cursor != null)
        {
            try
            {
                int idIndex;
                int index;
                int nameIndex;
                int pathIndex;
                int downUrlIndex;
                int stateIndex;
                int sourceidIndex;
                int id;
                String pic;
                String name;
                String path;
                String downUrl;
                String state;
                String sourceid;
                long curPos;
                long totalLen;
                long percent;
                if (cursor.moveToFirst())
                {
                    idIndex = cursor.getColumnIndex("_id");
                    id = cursor.getInt(idIndex);

                    index = cursor.getColumnIndex("pic");
                    pic = cursor.getString(index);

                    nameIndex = cursor.getColumnIndex("name");
                    name = cursor.getString(nameIndex);

                    pathIndex = cursor.getColumnIndex("path");
                    path = cursor.getString(pathIndex);

                    downUrlIndex = cursor.getColumnIndex("downUrl");
                    downUrl = cursor.getString(downUrlIndex);

                    stateIndex = cursor.getColumnIndex("state");
                    state = cursor.getString(stateIndex);

                    sourceidIndex = cursor.getColumnIndex("sourceid");
                    sourceid = cursor.getString(sourceidIndex);

                    index = cursor.getColumnIndex("cur");
                    curPos = cursor.getLong(index);

                    index = cursor.getColumnIndex("total");
                    totalLen = cursor.getLong(index);

                    index = cursor.getColumnIndex("percent");
                    percent = cursor.getLong(index);

                    model = new CacheDao(id, pic, name, path, downUrl, state, sourceid,
                            curPos, totalLen, percent);
                    return model;
                }
            }
            catch (Exception e)
            {
                return model;
            }
            finally
            {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Deletes every cache row sharing the dao's sourceid, not only the row with its _id.
     */
    public void deleteCache(CacheDao dao)
    {
        this.mDatabase.delete("CMS_CACHE_TABLE", "sourceid=?", new String[] { dao.getSourceid() });
    }

    /**
     * Deletes every cache row whose downUrl equals the given url.
     */
    public void deleteCache(String url)
    {
        this.mDatabase.delete("CMS_CACHE_TABLE", "downUrl=?",
                new String[] { url });
    }

    /**
     * Builds one bound placeholder per url, so three urls give the clause "downUrl in (?,?,?)"
     * with each url bound to its own placeholder.
     */
    public void deleteCaches(String[] args)
    {
        // one placeholder per url for the IN list
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < args.length; i++)
            placeholders.append(i == 0 ? "?" : ",?");
        this.mDatabase.delete("CMS_CACHE_TABLE", "downUrl in (" + placeholders + ")", args);
    }

    /**
     * Returns every cache row with no filter or ordering. The list is never null: an exception
     * stops the loop, and the rows read before it are still returned.
     */
    public List<CacheDao> getCacheList()
    {
        List<CacheDao> list = new ArrayList<CacheDao>();
        Cursor cursor = this.mDatabase.query("CMS_CACHE_TABLE", null, null, null, null,
                null, null);

        try
        {
            while ((cursor != null) && cursor.moveToNext())
            {
                int index = cursor.getColumnIndex("_id");
                int id = cursor.getInt(index);

                index = cursor.getColumnIndex("pic");
                String pic = cursor.getString(index);

                index = cursor.getColumnIndex("name");
                String name = cursor.getString(index);

                index = cursor.getColumnIndex("path");
                String path = cursor.getString(index);

                index = cursor.getColumnIndex("downUrl");
                String downUrl = cursor.getString(index);

                index = cursor.getColumnIndex("state");
                String state = cursor.getString(index);

                index = cursor.getColumnIndex("sourceid");
                String sourceid = cursor.getString(index);

                index = cursor.getColumnIndex("cur");
                long curPos = cursor.getLong(index);

                index = cursor.getColumnIndex("total");
                long totalLen = cursor.getLong(index);

                index = cursor.getColumnIndex("percent");
                long percent = cursor.getLong(index);

                CacheDao cacheDao = new CacheDao(id, pic, name, path, downUrl, state,
                        sourceid, curPos, totalLen, percent);
                list.add(cacheDao);
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Reminder rows are identified by the hashcode column rather than sourceid; isRemindExist and
     * deleteRemind both key on it.
     */
    public String createRemindTable()
    {
        return "CREATE TABLE IF NOT EXISTS CMS_REMIND_TABLE"
                + " ( _id INTEGER PRIMARY KEY,"
                + "playtime TEXT,"
                + "sourceid TEXT,"
                + "playName TEXT,"
                + "hashcode INTEGER)";
    }

    /**
     * Unlike the other inserts, this one checks for nothing, so equal hashcodes can be stored
     * twice; it returns the new row id or -1 when the insert fails.
     */
    public long insertRemind(String playeTime, String sourceId,
                             String playName, int hashcode)
    {
        long ret = -1;

        ContentValues initialValues = new ContentValues();

        initialValues.put("playtime", playeTime);
        initialValues.put("sourceid", sourceId);
        initialValues.put("playName", playName);
        initialValues.put("hashcode", hashcode);

        ret = this.mDatabase.insert("CMS_REMIND_TABLE", "_id",
                initialValues);

        return ret;
    }

    /**
     * The int is bound as decimal text; SQLite applies the column's INTEGER affinity when it
     * compares, so 42 bound as "42" matches a stored 42. Exceptions are swallowed and give false.
     */
    public boolean isRemindExist(int hashcode)
    {
        String sql = "select * from CMS_REMIND_TABLE where "
                + "hashcode=?";

        Cursor cur = null;
        try
        {
            cur = this.mDatabase.rawQuery(sql, new String[] { hashcode
                    + "" });
            if (cur.moveToFirst())
            {
                return true;
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (cur != null)
                cur.close();
        }

        return false;
    }

    /**
     * Deletes every reminder row with this hashcode, so duplicates go together.
     */
    public void deleteRemind(int hashcode)
    {
        this.mDatabase.delete("CMS_REMIND_TABLE", "hashcode=?",
                new String[] { hashcode + "" });
    }

    /**
     * Returns all reminder rows in table order; there is no try block, so an exception while
     * reading reaches the caller instead of cutting the list short.
     */
    public List<RemindDao> getRemindList()
    {
        List<RemindDao> list = new ArrayList<RemindDao>();
        Cursor cur = this.mDatabase.query("CMS_REMIND_TABLE", null, null,
                null, null, null, null);

        while ((cur != null) && cur.moveToNext())
        {
            int index = cur.getColumnIndex("_id");
            int id = cur.getInt(index);

            index = cur.getColumnIndex("playtime");
            String playTime = cur.getString(index);

            index = cur.getColumnIndex("sourceid");
            String sourceId = cur.getString(index);

            index = cur.getColumnIndex("hashcode");
            int hashCode = cur.getInt(index);

            index = cur.getColumnIndex("playName");
            String playName = cur.getString(index);

            RemindDao remind = new RemindDao(id, hashCode, playName,
                    playTime, sourceId);
            list.add(remind);
        }
        if (cur != null)
            cur.close();

        return list;
    }

    /**
     * sourceid is the key insertCollect, isCollectExist and deleteCollect use, while updateCollect
     * finds its row by _id.
     */
    public String createCollectTable()
    {
        return "CREATE TABLE IF NOT EXISTS CMS_COLLECT_TABLE ( _id"
                + " INTEGER PRIMARY KEY,"
                + "name TEXT,"
                + "pic TEXT,"
                + "sourceid TEXT,"
                + "downUrl TEXT,"
                + "listenUrl TEXT,"
                + "playUrl TEXT)";
    }

    /**
     * Returns -1 without writing when the sourceid is already collected; otherwise returns the new
     * row id, or -1 from a failed insert.
     */
    public long insertCollect(CollectDao dao)
    {
        long ret = -1;
        if (isCollectExist(dao.getSourceid()))
            return ret;

        ContentValues initialValues = new ContentValues();

        initialValues.put("sourceid", dao.getSourceid());
        initialValues.put("name", dao.getName());
        initialValues.put("pic", dao.getPic());
        initialValues.put("playUrl", dao.getPlayUrl());
        initialValues.put("downUrl", dao.getDownUrl());
        initialValues.put("listenUrl", dao.getListenUrl());

        ret = this.mDatabase.insert("CMS_COLLECT_TABLE", "_id",
                initialValues);

        return ret;
    }

    /**
     * True when at least one collect row has this sourceid; exceptions are swallowed and give
     * false.
     */
    public boolean isCollectExist(String sourceId)
    {
        String sql = "select * from CMS_COLLECT_TABLE where sourceid"
                + "=?";

        Cursor cur = null;
        try
        {
            cur = this.mDatabase.rawQuery(sql, new String[] { sourceId });
            if (cur.moveToFirst())
                return true;
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (cur != null)
                cur.close();
        }

        return false;
    }

    public void deleteCollect(String sourceId)
    {
        this.mDatabase.delete("CMS_COLLECT_TABLE", "sourceid=?",
                new String[] { sourceId });
    }

    /**
     * Rewrites the row whose _id equals dao.getId(); the update count is discarded, so a missing
     * row goes unnoticed.
     */
    public void updateCollect(CollectDao dao)
    {
        ContentValues initialValues = new ContentValues();

        initialValues.put("pic", dao.getPic());
        initialValues.put("name", dao.getName());
        initialValues.put("sourceid", dao.getSourceid());
        initialValues.put("playUrl", dao.getPlayUrl());
        initialValues.put("downUrl", dao.getDownUrl());
        initialValues.put("listenUrl", dao.getListenUrl());

        this.mDatabase.update("CMS_COLLECT_TABLE", initialValues, "_id="
                + dao.getId(), null);
    }

    /**
     * Returns the first collect row with this sourceid, or null when none matches, the cursor is
     * null or reading throws.
     */
    public CollectDao getCollectFromSourceId(String sourceId)
    {
        CollectDao dao = null;
        String sql = "select * from CMS_COLLECT_TABLE where sourceid"
                + "=?";

        Cursor cur = this.mDatabase.rawQuery(sql, new String[] { sourceId });

        if (cur != null)
        {
            try
            {
                if (cur.moveToFirst())
                {
                    int id = cur.getInt(cur.getColumnIndex("_id"));
                    String sourceid = cur.getString(cur
                            .getColumnIndex("sourceid"));
                    String name = cur.getString(cur.getColumnIndex("name"));
                    String pic = cur.getString(cur.getColumnIndex("pic"));
                    String url = cur.getString(cur
                            .getColumnIndex("playUrl"));
                    String downUrl = cur.getString(cur
                            .getColumnIndex("downUrl"));
                    String listenUrl = cur.getString(cur
                            .getColumnIndex("listenUrl"));

                    dao = new CollectDao(id, sourceid, name, pic, url, downUrl,
                            listenUrl);

                }
            }
            catch (Exception e)
            {

            }
            finally
            {
                cur.close();
            }

        }

        return dao;
    }

    public List<CollectDao> getCollectList()
    {
        List<CollectDao> list = new ArrayList<CollectDao>();
        Cursor cur = this.mDatabase.query("CMS_COLLECT_TABLE", null, null, null,
                null, null, null);

        try
        {
            // The getCount() check does not change the result: on an empty table moveToNext
            // already returns false and the loop ends.
            while ((cur != null) && (cur.getCount() > 0) && cur.moveToNext())
            {
                int id = cur.getInt(cur.getColumnIndex("_id"));
                String sourceid = cur.getString(cur
                        .getColumnIndex("sourceid"));
                String name = cur.getString(cur.getColumnIndex("name"));
                String pic = cur.getString(cur.getColumnIndex("pic"));
                String url = cur.getString(cur.getColumnIndex("playUrl"));
                String downUrl = cur.getString(cur
                        .getColumnIndex("downUrl"));
                String listenUrl = cur.getString(cur
                        .getColumnIndex("listenUrl"));

                CollectDao dao = new CollectDao(id, sourceid, name, pic, url,
                        downUrl, listenUrl);
                list.add(dao);
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (cur != null)
                cur.close();
        }

        return list;
    }

    /**
     * playtime is an INTEGER column that getHistoryList reads back with getInt into HistoryDao.
     */
    public String createHistoryTable()
    {
        return "CREATE TABLE IF NOT EXISTS CMS_HISTORY_TABLE"
                + " ( _id INTEGER PRIMARY KEY,"
                + "pic TEXT,"
                + "name TEXT,"
                + "playUrl TEXT,"
                + "sourceid TEXT,"
                + "downUrl TEXT,"
                + "listenUrl TEXT,"
                + "playtime INTEGER)";
    }

    /**
     * True when at least one history row has this sourceid; exceptions are swallowed and give
     * false.
     */
    public boolean isHistoryExist(String sourceId)
    {
        String sql = "select * from CMS_HISTORY_TABLE where "
                + "sourceid=?";

        Cursor cur = null;
        try
        {
            cur = this.mDatabase.rawQuery(sql, new String[] { sourceId });
            if (cur.moveToFirst())
            {
                return true;
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            if (cur != null)
                cur.close();
        }

        return false;
    }

    /**
     * Returns -1 and leaves an existing entry as it is when its sourceid is already stored;
     * updateHistory is the method that changes such an entry.
     */
    public long insertHistory(HistoryDao dao)
    {
        long ret = -1;

        if (isHistoryExist(dao.getSourceid()))
            return ret;

        ContentValues initialValues = new ContentValues();

        initialValues.put("sourceid", dao.getSourceid());
        initialValues.put("name", dao.getName());
        initialValues.put("pic", dao.getPic());
        initialValues.put("playUrl", dao.getPlayUrl());
        initialValues.put("playtime", dao.getPlayTime());
        initialValues.put("downUrl", dao.getDownUrl());
        initialValues.put("listenUrl", dao.getListenUrl());

        ret = this.mDatabase.insert("CMS_HISTORY_TABLE", "_id",
                initialValues);

        return ret;
    }

    public void deleteHistory(String sourceId)
    {
        this.mDatabase.delete("CMS_HISTORY_TABLE", "sourceid=?",
                new String[] { sourceId });
    }

    /**
     * Rewrites every data column, including playtime, of the row whose _id equals dao.getId(); the
     * update count is discarded.
     */
    public void updateHistory(HistoryDao dao)
    {
        ContentValues initialValues = new ContentValues();

        initialValues.put("pic", dao.getPic());
        initialValues.put("name", dao.getName());
        initialValues.put("sourceid", dao.getSourceid());
        initialValues.put("playUrl", dao.getPlayUrl());
        initialValues.put("playtime", dao.getPlayTime());
        initialValues.put("downUrl", dao.getDownUrl());
        initialValues.put("listenUrl", dao.getListenUrl());
        this.mDatabase.update("CMS_HISTORY_TABLE", initialValues, "_id="
                + dao.getId(), null);
    }

    /**
     * Returns all history rows in table order, with no sorting by playtime; exceptions while
     * reading reach the caller.
     */
    public List<HistoryDao> getHistoryList()
    {
        List<HistoryDao> list = new ArrayList<HistoryDao>();
        Cursor cur = this.mDatabase.query("CMS_HISTORY_TABLE", null, null,
                null, null, null, null);

        while ((cur != null) && cur.moveToNext())
        {
            int id = cur.getInt(cur.getColumnIndex("_id"));
            String sourceid = cur
                    .getString(cur.getColumnIndex("sourceid"));
            String name = cur.getString(cur.getColumnIndex("name"));
            String pic = cur.getString(cur.getColumnIndex("pic"));
            String url = cur.getString(cur.getColumnIndex("playUrl"));
            int playTime = cur.getInt(cur
                    .getColumnIndex("playtime"));
            String downUrl = cur
                    .getString(cur.getColumnIndex("downUrl"));
            String listenUrl = cur.getString(cur
                    .getColumnIndex("listenUrl"));

            HistoryDao dao = new HistoryDao(id, sourceid, name, pic, url,
                    downUrl, listenUrl, playTime);
            list.add(dao);
        }
        if (cur != null)
            cur.close();

        return list;
    }

}
