package sk.alvinex.dvideo2.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sk.alvinex.dvideo2.data.api.DownloadVideoDAO;
import sk.alvinex.dvideo2.data.api.FormatDAO;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * SQLite database with Cupboard. Adding database tables.
 */
public class CupboardSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "savedeo.db";
    /**
     * Raising this number makes SQLite call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 5;

    private static CupboardSQLiteOpenHelper sInstance;

    /**
     * One helper per process, built on the application context so no Activity is kept alive by the
     * static field.
     */
    public static synchronized CupboardSQLiteOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CupboardSQLiteOpenHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    // Register all db tables in Cupboard
    static {
        cupboard().register(DownloadVideoDAO.class);
        cupboard().register(FormatDAO.class);
    }

    public CupboardSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // this will ensure that all tables are created
        cupboard().withDatabase(db).createTables();
    }

    /**
     * upgradeTables only adds tables and columns; removed or renamed fields keep their old
     * columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // this will upgrade tables, adding columns and new tables
        cupboard().withDatabase(db).upgradeTables();
    }
}
