package com.tellalio.android.argus.check_ins.sql;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellalio.android.argus.api.model.CheckIn;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class CheckInsDatabaseHelper extends SQLiteOpenHelper {
    
    private static final int DATABASE_VERSION = 4;
    static final String DATABASE_NAME = "timeline.db";
    
    public static final String TABLE_CHECK_INS = "check_ins";
    
    /**
     * The entry at index v runs when upgrading from version v; index 0 is null because no upgrade
     * starts at version 0, and the array length must stay at DATABASE_VERSION for the last step to
     * run.
     */
    private static final DatabaseUpgradeHandler[] DATABASE_UPGRADE_HANDLERS =
        new DatabaseUpgradeHandler[] {
            null,
            new Version1To2DatabaseUpgradeHandler(),
            new Version2To3DatabaseUpgradeHandler(),
            new Version3To4DatabaseUpgradeHandler()
        };
    
    public static final Map<String, Class<?>> MAIN_PROPERTIES_TYPES_MAP
            = CheckIn.MAIN_PROPERTIES_TYPES_MAP;
    
    static final String COLUMN_TIMESTAMP_IN_DAYS = "__timestamp_in_days";
    static final String COLUMN_SUPPLEMENTARY_DATA = "__supplementary_data";
    static final String COLUMN_SUPPLEMENTARY_FIELD_NAMES = "__supplementary_field_names";
    
    static final String[] CREATE_TABLE_CHECK_INS_INDEXES = new String[] {
        "CREATE INDEX IF NOT EXISTS index___timestamp_in_days ON "
                + TABLE_CHECK_INS + '(' + COLUMN_TIMESTAMP_IN_DAYS + ')',
        "CREATE INDEX IF NOT EXISTS index_type ON "
                + TABLE_CHECK_INS + '(' + "type" + ')',
        "CREATE INDEX IF NOT EXISTS index_type___timestamp_in_days ON "
                + TABLE_CHECK_INS + '(' + "type" + ',' + COLUMN_TIMESTAMP_IN_DAYS + ')'
    };
    
    /**
     * Extra column constraints keyed by column name; a flag is only written if that name is also a
     * key of DATABASE_PROPERTIES_TYPES_MAP.
     */
    static final Map<String, String> DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP;
    static {
        HashMap<String, String> map = new HashMap<>();
        map.put("remoteid", "NOT NULL PRIMARY KEY");
        map.put("deleted", "NOT NULL DEFAULT 0");
        DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP = Collections.unmodifiableMap(map);
    }
    
    static final Map<String, Class<?>> DATABASE_PROPERTIES_TYPES_MAP;
    static {
        // Starts from the check-in properties and adds storage-only columns; "tags" is stored as
        // String even if the main map gives it another class.
        HashMap<String, Class<?>> map = new HashMap<>(MAIN_PROPERTIES_TYPES_MAP);
        map.put("tags", String.class);
        map.put(COLUMN_TIMESTAMP_IN_DAYS, Long.class);
        map.put(COLUMN_SUPPLEMENTARY_DATA, byte[].class);
        map.put(COLUMN_SUPPLEMENTARY_FIELD_NAMES, String.class);
        DATABASE_PROPERTIES_TYPES_MAP = Collections.unmodifiableMap(map);
    }
    
    /**
     * Intermediate codes 1 to 4 stand for INTEGER, REAL, TEXT and BLOB through SQL_TYPE_TO_STRING;
     * every class used as a column type must be a key here, or building the table statement fails
     * while the class loads.
     */
    public static final Map<Class<?>, Integer> CLASS_TO_SQL_TYPE;
    static {
        HashMap<Class<?>, Integer> classToSqlType = new HashMap<>();
        classToSqlType.put(String.class, 3);
        classToSqlType.put(Boolean.class, 1);
        classToSqlType.put(Byte.class, 1);
        classToSqlType.put(Short.class, 1);
        classToSqlType.put(Integer.class, 1);
        classToSqlType.put(Long.class, 1);
        classToSqlType.put(Float.class, 2);
        classToSqlType.put(Double.class, 2);
        classToSqlType.put(byte[].class, 4);
        CLASS_TO_SQL_TYPE = Collections.unmodifiableMap(classToSqlType);
    }
    
    public static final Map<Integer, String> SQL_TYPE_TO_STRING;
    static {
        HashMap<Integer, String> sqlTypeToString = new HashMap<>();
        sqlTypeToString.put(1, "INTEGER");
        sqlTypeToString.put(2, "REAL");
        sqlTypeToString.put(3, "TEXT");
        sqlTypeToString.put(4, "BLOB");
        SQL_TYPE_TO_STRING = Collections.unmodifiableMap(sqlTypeToString);
    }
    
    static final String CREATE_CHECK_INS_TABLE;
    static {
        // Columns are ordered by SQL type first, then by name.
        SortedSet<Map.Entry<String, Class<?>>> sortedSet =
                new TreeSet<Map.Entry<String, Class<?>>>(new Comparator<Map.Entry<String, Class<?>>>() {
                @Override
                public int compare(Map.Entry<String, Class<?>> lhs, Map.Entry<String, Class<?>> rhs) {
                    // The codes are unboxed here, so an unmapped column class throws during class
                    // initialization.
                    int lhsSQLTypeCode = CLASS_TO_SQL_TYPE.get(lhs.getValue());
                    int rhsSQLTypeCode = CLASS_TO_SQL_TYPE.get(rhs.getValue());
                    // For example, __timestamp_in_days (Long, code 1) sorts before tags (String,
                    // code 3); within one type, names compare by char value, so "__" names come
                    // before lowercase ones.
                    return lhsSQLTypeCode == rhsSQLTypeCode ?
                            lhs.getKey().compareTo(rhs.getKey()) : lhsSQLTypeCode - rhsSQLTypeCode;
                }
            });
        sortedSet.addAll(DATABASE_PROPERTIES_TYPES_MAP.entrySet());
        
        StringBuilder createStatementBuilder = new StringBuilder();
        createStatementBuilder.append("CREATE TABLE IF NOT EXISTS ");
        createStatementBuilder.append(TABLE_CHECK_INS);
        createStatementBuilder.append('(');
        boolean includeSeparator = false;
        for (Map.Entry<String, Class<?>> nameClassPair: sortedSet) {
            if (includeSeparator)
                createStatementBuilder.append(", ");
            includeSeparator = true;
            // Each column becomes "name TYPE [flags]", e.g. tags gives "tags TEXT" and remoteid
            // gives "remoteid <its type> NOT NULL PRIMARY KEY".
            Class<?> c = nameClassPair.getValue();
            String sqlType = SQL_TYPE_TO_STRING.get(CLASS_TO_SQL_TYPE.get(c));
            createStatementBuilder.append(nameClassPair.getKey()).append(' ').append(sqlType);
            String additionalProperties = DATABASE_PROPERTIES_TYPES_ADDITIONAL_FLAGS_MAP.get(nameClassPair.getKey());
            if (additionalProperties != null)
                createStatementBuilder.append(' ').append(additionalProperties);
        }
        createStatementBuilder.append(')');
        
        CREATE_CHECK_INS_TABLE = createStatementBuilder.toString();
    }
    
    @SuppressWarnings("UnusedDeclaration")
    public CheckInsDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // The file name and schema version are fixed; the framework compares this version with the
        // stored one to pick onCreate or onUpgrade.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }
    
    public CheckInsDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory,
                                  DatabaseErrorHandler errorHandler) {
        // Same as above, with a handler the framework calls when it finds the database file
        // corrupt.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION, errorHandler);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db.isOpen()) {
            // The page size is set before any table exists, since SQLite applies it only while the
            // file has no content.
            db.execSQL("PRAGMA page_size=1024;");
            db.execSQL("PRAGMA cache_size=10000;");
            db.execSQL(CREATE_CHECK_INS_TABLE);
            for (int i = 0; i < CREATE_TABLE_CHECK_INS_INDEXES.length; ++i) {
                db.execSQL(CREATE_TABLE_CHECK_INS_INDEXES[i]);
            }
        }
    }
    
    @SuppressWarnings("UnusedDeclaration")
    public void onDestroy(SQLiteDatabase db) {
        if (db.isOpen()) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK_INS);
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Apply every upgrade step from oldVersion up to newVersion in order.
        for (int v = oldVersion; v < newVersion && v < DATABASE_UPGRADE_HANDLERS.length; ++v) {
            DatabaseUpgradeHandler handler = DATABASE_UPGRADE_HANDLERS[v];
            if (handler != null)
                handler.upgradeDatabase(db);
        }
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // cache_size holds only for the current connection, so it is reissued on every writable
        // open.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA page_size=1024;");
            db.execSQL("PRAGMA cache_size=10000;");
        }
    }
    
}
