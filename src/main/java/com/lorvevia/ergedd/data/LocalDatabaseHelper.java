/*
 * Manages the app's single SQLite database through ORMLite. It provides a process-wide helper
 * created by init, a lazily cached DAO per model class, table creation on first open, and stepwise
 * schema migration. onCreate creates every table and fills the DAO fields. onUpgrade applies ALTER
 * statements from the old version onward, then reruns onCreate so any missing tables get created.
 * Callers must call init with a Context before getHelper, which returns null until then. Most
 * database errors are caught and ignored, so a failed step leaves the schema unchanged instead of
 * stopping startup.
 */
package com.lorvevia.ergedd.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.data.chat.ChatMsgModel;
import com.lorvevia.ergedd.data.course.CourseAlbumLastHistoryModel;
import com.lorvevia.ergedd.data.funlearn.FunLearnAlbumLastHistoryModel;
import com.lorvevia.ergedd.util.CacheCleaner;
import com.lorvevia.ergedd.util.LogUtil;

import java.sql.SQLException;

public class LocalDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final String TAG = LocalDatabaseHelper.class.getSimpleName();
    private static final String DB_NAME = "hula-database.db";
    /**
     * onUpgrade's switch has steps for old versions 1 through 11. An old version outside that
     * range takes the default branch and only reruns onCreate.
     */
    private static final int DB_VERSION = 12;

    /**
     * Volatile so that the double-checked locking in init publishes a fully built helper to other
     * threads.
     */
    private static volatile LocalDatabaseHelper _instance = null;
    private RuntimeExceptionDao<Video, Integer> mVideosDAO = null;
    private RuntimeExceptionDao<Album, Integer> mAlbumDAO = null;
    private RuntimeExceptionDao<AlbumExtra, Integer> mAlbumExtraDAO = null;
    private RuntimeExceptionDao<FunLearnAlbumLastHistoryModel, Integer> mFunLearnAlbumLastHistoryDao = null;
    private RuntimeExceptionDao<GameModel, String> mGameDAO = null;
    private RuntimeExceptionDao<Subtitle, Integer> mSubTitleDAO = null;
    private RuntimeExceptionDao<VideoReportInfo, Integer> mVideoInfoDAO = null;
    private RuntimeExceptionDao<ChatMsgModel, Integer> mChatDao = null;
    private RuntimeExceptionDao<CourseAlbumLastHistoryModel, Integer> mCourseAlbumLastHistoryDAO = null;

    /**
     * Private, so instances come only from init.
     */
    private LocalDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Used by the version-11 upgrade step. Errors are swallowed here, so a failure leaves the
     * table missing without reaching the caller.
     */
    private void createAlbumExtraTable(ConnectionSource cs) {
        try {
            TableUtils.createTableIfNotExists(cs, AlbumExtra.class);
            getAlbumExtraDao();
        } catch (Exception e) {
        }
    }

    private void createChatTable(ConnectionSource cs) {
        try {
            TableUtils.createTableIfNotExists(cs, ChatMsgModel.class);
            getChatDao();
        } catch (Exception e) {
        }
    }

    /**
     * Creates each table only if it is absent, then caches the DAOs. The first SQLException stops
     * the remaining tables and DAOs and passes up to onCreate. The chat table goes through
     * createChatTable, which ignores its own errors.
     */
    private void createTable(ConnectionSource cs) throws SQLException {
        TableUtils.createTableIfNotExists(cs, Video.class);
        TableUtils.createTableIfNotExists(cs, Album.class);
        TableUtils.createTableIfNotExists(cs, AlbumExtra.class);
        TableUtils.createTableIfNotExists(cs, FunLearnAlbumLastHistoryModel.class);
        TableUtils.createTableIfNotExists(cs, GameModel.class);
        TableUtils.createTableIfNotExists(cs, CourseAlbumLastHistoryModel.class);
        TableUtils.createTableIfNotExists(cs, Subtitle.class);
        TableUtils.createTableIfNotExists(cs, VideoReportInfo.class);
        mVideosDAO = getVideosDao();
        mAlbumDAO = getAlbumsDao();
        mAlbumExtraDAO = getAlbumExtraDao();
        mFunLearnAlbumLastHistoryDao = getFunLearnAlbumLastHistoryDao();
        mGameDAO = getGameDAO();
        mCourseAlbumLastHistoryDAO = getCourseAlbumLastHistoryDAO();
        mSubTitleDAO = getSubTitleDAO();
        mVideoInfoDAO = getVideoInfoDAO();
        createChatTable(cs);
    }

    /**
     * Runs one SQL statement and discards any error it raises.
     */
    private void exeAlterTableSql(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null until init has created the helper.
     */
    public static synchronized LocalDatabaseHelper getHelper() {
        return _instance;
    }

    /**
     * Double-checked locking creates the helper once, and any Context passed on later calls is
     * ignored. Write-ahead logging is switched on inside the lock, so only calls that found no
     * helper at the outer check run that line.
     */
    public static void init(Context context) {
        if (_instance == null) {
            synchronized (LocalDatabaseHelper.class) {
                if (_instance == null) {
                    _instance = new LocalDatabaseHelper(context);
                }
                _instance.setWriteAheadLoggingEnabled(true);
            }
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Reads the free space on the data partition and asks CacheCleaner to reclaim storage when it
     * falls below the threshold. Errors are only printed.
     */
    public void fixDataBase() {
        try {
            // 判断内存空间是否足够
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // The cast to long comes before the multiply, so the product cannot overflow int. For
            // example, 4096-byte blocks × 1,000,000 free blocks = 4,096,000,000, which is past the
            // int range.
            long spaceLeft = ((long) stat.getBlockSize()) * stat.getAvailableBlocks();
            // The threshold is 1024 * 1024 = 1,048,576 bytes free on the data filesystem.
            if (spaceLeft < 1024 * 1024) {
                CacheCleaner.ensureStorageSpace(AppContext.getApplication());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each DAO getter creates its DAO on the first call and returns the cached field afterwards.
     * createTable fills the same fields.
     */
    public RuntimeExceptionDao<AlbumExtra, Integer> getAlbumExtraDao() {
        if (mAlbumExtraDAO == null)
            mAlbumExtraDAO = getRuntimeExceptionDao(AlbumExtra.class);
        return mAlbumExtraDAO;
    }

    public RuntimeExceptionDao<Album, Integer> getAlbumsDao() {
        if (mAlbumDAO == null)
            mAlbumDAO = getRuntimeExceptionDao(Album.class);
        return mAlbumDAO;
    }

    public RuntimeExceptionDao<ChatMsgModel, Integer> getChatDao() {
        if (mChatDao == null)
            mChatDao = getRuntimeExceptionDao(ChatMsgModel.class);
        return mChatDao;
    }

    public RuntimeExceptionDao<CourseAlbumLastHistoryModel, Integer> getCourseAlbumLastHistoryDAO() {
        if (mCourseAlbumLastHistoryDAO == null)
            mCourseAlbumLastHistoryDAO = getRuntimeExceptionDao(CourseAlbumLastHistoryModel.class);
        return mCourseAlbumLastHistoryDAO;
    }

    public RuntimeExceptionDao<FunLearnAlbumLastHistoryModel, Integer> getFunLearnAlbumLastHistoryDao() {
        if (mFunLearnAlbumLastHistoryDao == null)
            mFunLearnAlbumLastHistoryDao = getRuntimeExceptionDao(FunLearnAlbumLastHistoryModel.class);
        return mFunLearnAlbumLastHistoryDao;
    }

    public RuntimeExceptionDao<GameModel, String> getGameDAO() {
        if (mGameDAO == null)
            mGameDAO = getRuntimeExceptionDao(GameModel.class);
        return mGameDAO;
    }

    public RuntimeExceptionDao<Subtitle, Integer> getSubTitleDAO() {
        if (mSubTitleDAO == null)
            mSubTitleDAO = getRuntimeExceptionDao(Subtitle.class);
        return mSubTitleDAO;
    }

    public RuntimeExceptionDao<VideoReportInfo, Integer> getVideoInfoDAO() {
        if (mVideoInfoDAO == null)
            mVideoInfoDAO = getRuntimeExceptionDao(VideoReportInfo.class);
        return mVideoInfoDAO;
    }

    public RuntimeExceptionDao<Video, Integer> getVideosDao() {
        if (mVideosDAO == null)
            mVideosDAO = getRuntimeExceptionDao(Video.class);
        return mVideosDAO;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource cs) {
        try {
            createTable(cs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource cs, int oldVersion, int newVersion) {
        // Cases fall through, so every step from oldVersion onward runs. A failing statement
        // inside a try skips the rest of that block.
        switch (oldVersion) {
            // Example: upgrading from version 9 runs steps 9, 10 and 11 (image_ver, speed_text,
            // then the AlbumExtra table), and then onCreate.
            case 1:
                try {
                    // SQLite accepts a column with no declared type, so these statements add
                    // untyped columns.
                    sqLiteDatabase.execSQL("ALTER TABLE Album ADD COLUMN difficult_level");
                    sqLiteDatabase.execSQL("ALTER TABLE Album ADD COLUMN age_tag");
                } catch (Exception e) {
                }
            case 2:
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE Video ADD COLUMN free_duration");
                } catch (Exception e) {
                }
            case 3:
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE Album ADD COLUMN image_hor");
                } catch (Exception e) {
                }
            case 4:
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE Subtitle ADD COLUMN rank");
                } catch (Exception ex) {
                }
            case 5:
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE videoReport ADD COLUMN play_at");
                    sqLiteDatabase.execSQL("ALTER TABLE videoReport ADD COLUMN play_time");
                    sqLiteDatabase.execSQL("ALTER TABLE videoReport ADD COLUMN total_time");
                } catch (Exception ex) {
                }
            case 6:
                try {
                    createChatTable(cs);
                } catch (Exception ex) {
                    return;
                }
            case 7:
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE ChatMsgModel ADD COLUMN my_audio_path");
                    sqLiteDatabase.execSQL("ALTER TABLE ChatMsgModel ADD COLUMN score");
                } catch (Exception e) {
                }
            case 8:
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE ChatMsgModel ADD COLUMN is_end");
                    sqLiteDatabase.execSQL("ALTER TABLE ChatMsgModel ADD COLUMN end_desc");
                    sqLiteDatabase.execSQL("ALTER TABLE ChatMsgModel ADD COLUMN sence_id");
                } catch (Exception e) {
                }
            case 9:
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE Album ADD COLUMN image_ver");
                } catch (Exception e) {
                }
            case 10:
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE Album ADD COLUMN speed_text");
                } catch (Exception e) {
                }
            case 11:
                try {
                    createAlbumExtraTable(cs);
                } catch (Exception ex) {
                    return;
                }
                // Ends the fall-through after the last step so the default branch is skipped.
                break;
            default:
                break;
        }
        try {
            // createTableIfNotExists leaves existing tables alone, so this adds only the tables
            // the old schema lacked and refreshes the DAO fields.
            onCreate(sqLiteDatabase, cs);
        } catch (Exception e) {
        }
    }

    /**
     * Logs the name of every table in sqlite_master, in alphabetical order, at debug level.
     */
    public void printAllTable() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
            if (cursor.moveToFirst()) {
                do {
                    String tableName = cursor.getString(0);
                    LogUtil.logDebug(TAG, "table name is " + tableName);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
