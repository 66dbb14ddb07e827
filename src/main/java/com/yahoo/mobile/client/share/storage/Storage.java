/*
 * Keeps arbitrary Java objects in one SQLite key/value table, turning each value into a blob that
 * starts with a one-byte type tag followed by its payload. A single shared instance is created by
 * initStorage, fetched with getInstance and dropped by resetStorage. Each data method takes the
 * static lock and opens the database if needed before acting. storeDataObject runs serializeObject
 * and replaces the row for the key, getDataObject reads the blob back through deserializeObject,
 * deleteDataObject removes one row and reset deletes the whole database file.
 */
package com.yahoo.mobile.client.share.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.mobile.client.share.logging.Log_old;
import com.yahoo.mobile.client.share.util.BinaryReaderWriter;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Storage {

    // Special reserved properties
    public static final String STORAGE_VERSION = "storage_version";

    // Database columns
    public static final String KEY_ROWID = "id";
    /**
     * KEY_ROWID holds the caller's name and KEY_VALUE the serialized blob for it.
     */
    public static final String KEY_VALUE = "value";

    // Object types
    private static final byte SERIALIZED_OBJECT_NULL = 1;
    /**
     * These tags, like the NULL tag above, are written into every stored blob, so renumbering one
     * makes rows saved earlier read back as another type, or as null through the default branch of
     * deserializeObject.
     */
    private static final byte SERIALIZED_OBJECT_BOOLEAN = 2;
    private static final byte SERIALIZED_OBJECT_SHORT = 3;
    private static final byte SERIALIZED_OBJECT_INTEGER = 4;
    private static final byte SERIALIZED_OBJECT_LONG = 5;
    private static final byte SERIALIZED_OBJECT_DOUBLE = 6;
    private static final byte SERIALIZED_OBJECT_FLOAT = 7;
    private static final byte SERIALIZED_OBJECT_STRING = 8;
    private static final byte SERIALIZED_OBJECT_DATE = 9;
    private static final byte SERIALIZED_OBJECT_BYTE_ARRAY = 10;
    private static final byte SERIALIZED_OBJECT_SHORT_ARRAY = 11;
    private static final byte SERIALIZED_OBJECT_INT_ARRAY = 12;
    private static final byte SERIALIZED_OBJECT_LONG_ARRAY = 13;
    private static final byte SERIALIZED_OBJECT_STRING_ARRAY = 14;
    private static final byte SERIALIZED_OBJECT_OBJECT_ARRAY = 15;
    private static final byte SERIALIZED_OBJECT_VECTOR = 16;
    private static final byte SERIALIZED_OBJECT_HASHTABLE = 17;
    private static final byte SERIALIZED_OBJECT_OBJECT_OBJECT_ARRAY = 18;

    private static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "storage";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade run on the next open, which drops the
     * table and every stored entry.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Both are set by open(); mDb is reused by the data methods until it reports not open, and
     * then open() builds a fresh helper and database.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * The id column is a text primary key, so there is at most one row per name and replace() in
     * storeDataObject overwrites an existing entry. The value is never SQL NULL, because even a
     * null object serializes to its one tag byte.
     */
    private static final String DATABASE_CREATE = "create table "
            + DATABASE_TABLE + " (" + KEY_ROWID + " text primary key, "
            + KEY_VALUE + " blob not null);";

    /**
     * Used both to build the helper and to delete the database file in reset().
     */
    private final Context mCtx;

    /**
     * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade
     * when the file's stored version is lower than DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log_old.w(TAG, "Upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");

            // Stored entries are discarded rather than migrated; onCreate then rebuilds an empty
            // table.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    // ////////////// Actual implementation

    private static final boolean DEBUG = true;
    /**
     * Static, so one lock covers close() and all the data methods for the whole process.
     */
    private static Object m_syncObject = new Object();

    private static final String TAG = "StorageManager";

    /**
     * No database work happens here; the connection is opened lazily on the first data call.
     */
    private Storage(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Null before initStorage and again after resetStorage.
     */
    private static Storage mInstance;

    /**
     * Get storage instance
     * 
     * @return the storage instance, or null if not set up
     */
    public static Storage getInstance() {
        return mInstance;
    }

    /**
     * Set up storage
     * 
     * @param pContext
     */
    public static void initStorage(Context pContext) {
        // Only the first context is kept; later calls with another context are ignored until
        // resetStorage clears the instance.
        if (mInstance == null) {
            mInstance = new Storage(pContext);
        }
    }

    /**
     * Clean up resources
     */
    public static void resetStorage() {
        // After this, getInstance returns null until initStorage is called again.
        if (mInstance != null) {
            // Clean up the active database
            mInstance.close();
            mInstance = null;
        }
    }

    /**
     * getWritableDatabase creates the table through onCreate if the file is missing.
     * storeDataObject, getDataObject and deleteDataObject call this outside their try blocks, so
     * an SQLException thrown here reaches their callers.
     */
    private void open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes the database it opened, so mDb then reports not open and the next
     * data call reopens it.
     */
    public void close() {
        synchronized (m_syncObject) {
            if (mDbHelper != null) {
                mDbHelper.close();
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // DATABASE UTILITIES
    // /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final Object deserializeObject(BinaryReaderWriter reader) {
        // Reads one tag byte, then the payload for that tag, recursing for containers. An unknown
        // tag is logged and yields null.
        Object o;
        int type = reader.readByte();
        switch (type) {
            case SERIALIZED_OBJECT_NULL:
                o = null;
                break;

            case SERIALIZED_OBJECT_BOOLEAN:
                o = (reader.readBoolean() ? Boolean.TRUE : Boolean.FALSE);
                break;

            case SERIALIZED_OBJECT_SHORT:
                o = new Short(reader.readShort());
                break;

            case SERIALIZED_OBJECT_INTEGER:
                o = new Integer(reader.readInt());
                break;

            case SERIALIZED_OBJECT_LONG:
                o = new Long(reader.readLong());
                break;

            case SERIALIZED_OBJECT_DOUBLE:
                o = new Double(reader.readDouble());
                break;

            case SERIALIZED_OBJECT_FLOAT:
                o = new Float(reader.readFloat());
                break;

            case SERIALIZED_OBJECT_STRING:
                o = reader.readString();
                break;

            case SERIALIZED_OBJECT_DATE:
                o = new Date(reader.readLong());
                break;

            case SERIALIZED_OBJECT_BYTE_ARRAY:
                o = reader.readByteArray();
                break;

            case SERIALIZED_OBJECT_SHORT_ARRAY:
                o = reader.readShortArray();
                break;

            case SERIALIZED_OBJECT_INT_ARRAY:
                o = reader.readIntArray();
                break;

            case SERIALIZED_OBJECT_LONG_ARRAY:
                o = reader.readLongArray();
                break;

            case SERIALIZED_OBJECT_STRING_ARRAY:
                o = reader.readStringArray();
                break;

            case SERIALIZED_OBJECT_OBJECT_ARRAY: {
                // The element count comes first, then each element with its own tag.
                int size = reader.readInt();
                Object[] array = new Object[size];
                o = array;
                for (int ii = 0; ii < size; ii++) {
                    array[ii] = deserializeObject(reader);
                }
                break;
            }

            case SERIALIZED_OBJECT_VECTOR: {
                int size = reader.readInt();
                Vector v = new Vector(size);
                // Counts size down to zero, adding one recursively read element per pass.
                while (size > 0) {
                    v.addElement(deserializeObject(reader));
                    size--;
                }
                o = v;
                break;
            }

            case SERIALIZED_OBJECT_HASHTABLE: {
                int size = reader.readInt();
                // Capacity is twice the pair count plus seven; for 10 pairs that is 27, so the
                // load reaches 10/27, about 0.37, and stays below Hashtable's default 0.75
                // threshold, so no rehash happens while filling.
                int capacity = (size + size + 7);
                Hashtable ht = new Hashtable(capacity);
                while (size > 0) {
                    Object k = deserializeObject(reader);
                    Object v = deserializeObject(reader);
                    // Hashtable rejects null keys and values, so a pair whose key or value reads
                    // back as null throws NullPointerException here.
                    ht.put(k, v);
                    size--;
                }
                o = ht;
                break;
            }

            case SERIALIZED_OBJECT_OBJECT_OBJECT_ARRAY: {
                int size = reader.readInt();
                Object[][] array = new Object[size][];
                o = array;
                for (int ii = 0; ii < size; ii++) {
                    // Each row is a separately tagged value; a String[] row read as STRING_ARRAY
                    // still casts to Object[], and a row stored as null comes back null.
                    array[ii] = (Object[]) deserializeObject(reader);
                }
                break;
            }

            default:
                Log_old.e(TAG, "ERROR: Cannot deserialize object: " + type);
                o = null;
                break;
        }
        return o;
    }

    /**
     * The order of the instanceof checks matters: String[] and Object[][] are both instances of
     * Object[], so they must be tested before the Object[] branch or they would be written with
     * the general array tag.
     */
    private static final void serializeObject(Object obj,
            BinaryReaderWriter writer) {

        // It basically boils down to this for everything but Hashtable objects:
        // <type> <data>

        // Hashtable data ::= <number of pairs:4> <key1> <value1> <key2> <value2> ...

        if (obj == null) {
            // Null has no payload, only its tag.
            writer.writeByte(SERIALIZED_OBJECT_NULL);

        } else if (obj instanceof String) {
            writer.writeByte(SERIALIZED_OBJECT_STRING);
            writer.writeString((String) obj);
            
        } else if (obj instanceof Hashtable) {
            writer.writeByte(SERIALIZED_OBJECT_HASHTABLE);
            Hashtable hashtable = (Hashtable) obj;
            // The pair count comes first, then key and value for each pair in enumeration order,
            // which is the order deserializeObject reads them back in.
            writer.writeInt(hashtable.size());
            Enumeration enumKeys = hashtable.keys();
            while (enumKeys.hasMoreElements()) {
                Object o = enumKeys.nextElement();
                serializeObject(o, writer);
                Object value = hashtable.get(o);
                serializeObject(value, writer);
            }
            
        } else if (obj instanceof Vector) {
            writer.writeByte(SERIALIZED_OBJECT_VECTOR);
            Vector v = (Vector) obj;
            // Elements are written by index, so the Vector read back keeps the same order.
            int length = v.size();
            writer.writeInt(length);
            for (int ii = 0; ii < length; ii++) {
                serializeObject(v.elementAt(ii), writer);
            }
            
        } else if (obj instanceof byte[]) {
            writer.writeByte(SERIALIZED_OBJECT_BYTE_ARRAY);
            writer.writeByteArray((byte[]) obj);
            
        } else if (obj instanceof String[]) {
            writer.writeByte(SERIALIZED_OBJECT_STRING_ARRAY);
            writer.writeStringArray((String[]) obj);
            
        } else if (obj instanceof int[]) {
            writer.writeByte(SERIALIZED_OBJECT_INT_ARRAY);
            writer.writeIntArray((int[]) obj);
            
        } else if (obj instanceof Integer) {
            writer.writeByte(SERIALIZED_OBJECT_INTEGER);
            writer.writeInt(((Integer) obj).intValue());
            
        } else if (obj instanceof Short) {
            writer.writeByte(SERIALIZED_OBJECT_SHORT);
            writer.writeShort(((Short) obj).shortValue());
            
        } else if (obj instanceof Long) {
            writer.writeByte(SERIALIZED_OBJECT_LONG);
            writer.writeLong(((Long) obj).longValue());
            
        } else if (obj instanceof short[]) {
            writer.writeByte(SERIALIZED_OBJECT_SHORT_ARRAY);
            writer.writeShortArray((short[]) obj);
            
        } else if (obj instanceof long[]) {
            writer.writeByte(SERIALIZED_OBJECT_LONG_ARRAY);
            writer.writeLongArray((long[]) obj);

        } else if (obj instanceof Object[][]) {
            // Each row goes through serializeObject, so it carries its own tag; a String[] row
            // gets STRING_ARRAY, which deserializeObject still casts back to Object[].
            writer.writeByte(SERIALIZED_OBJECT_OBJECT_OBJECT_ARRAY);
            Object[] a = (Object[]) obj;
            int length = a.length;
            writer.writeInt(length);
            for (int ii = 0; ii < length; ii++) {
                serializeObject(a[ii], writer);
            }
            
        } else if (obj instanceof Object[]) {
            writer.writeByte(SERIALIZED_OBJECT_OBJECT_ARRAY);
            Object[] a = (Object[]) obj;
            int length = a.length;
            writer.writeInt(length);
            for (int ii = 0; ii < length; ii++) {
                serializeObject(a[ii], writer);
            }
            
        } else if (obj instanceof Boolean) {
            writer.writeByte(SERIALIZED_OBJECT_BOOLEAN);
            writer.writeBoolean(((Boolean) obj).booleanValue());
            
        } else if (obj instanceof Double) {
            writer.writeByte(SERIALIZED_OBJECT_DOUBLE);
            writer.writeDouble(((Double) obj).doubleValue());
            
        } else if (obj instanceof Float) {
            writer.writeByte(SERIALIZED_OBJECT_FLOAT);
            writer.writeFloat(((Float) obj).floatValue());
            
        } else if (obj instanceof Date) {
            writer.writeByte(SERIALIZED_OBJECT_DATE);
            writer.writeLong(((Date) obj).getTime());
            
        } else {
            // Unsupported types are written as a null tag, so they read back as null.
            writer.writeByte(SERIALIZED_OBJECT_NULL);
            Log_old.e(TAG,
                    "Cannot serialize object: " + obj.getClass().getName()
                            + "=" + obj.toString());
        }
    }

    /**
     * Reset the database
     */
    public void reset() {
        // Opening first makes sure mDb is set before close(). Deleting the file afterwards means
        // the next data call's open() finds no database, and onCreate builds an empty table.
        synchronized (m_syncObject) {
            try {
                if ((mDb == null) || (!mDb.isOpen())) {
                    open();
                }

                /*
                 * Deleteing the whole database will be more efficient than
                 * deleting each row, and the next time we open it, "onCreate"
                 * in the above helper will get called again and build a new
                 * table.
                 */
                mDb.close();
                mCtx.deleteDatabase(DATABASE_NAME);

            } catch (SQLException sqle) {
                Log_old.e(TAG,
                        sqle,
                        new Object[] { "Error resetting database: "
                                + sqle.getMessage() });
            }
        }
    }

    /**
     * Create and store a storage entry.
     * 
     * @param pName
     *            Key that uniquely identifies entry.
     * @param pData
     *            Entry data.
     * @return always -1.
     */
    public long storeDataObject(String pName, Object pData) {
        // Nothing assigns lRet after this, so the method returns -1 whether or not the write
        // succeeds.
        long lRet = -1;

        synchronized (m_syncObject) {
            if ((mDb == null) || (!mDb.isOpen())) {
                open();
            }

            // Convert the data into a blob using an object serializer
            BinaryReaderWriter writer = new BinaryReaderWriter();
            writer.startWriting(4096);
            serializeObject(pData, writer);

            // Insert data into the database
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_ROWID, pName);
            initialValues.put(KEY_VALUE, writer.getWriteBuffer());
            try {
                // replace() inserts the row or, when the key already exists, replaces it. The row
                // id it returns is not used.
                mDb.replace(DATABASE_TABLE, null, initialValues);

            } catch (SQLException sqle) {
                Log_old.e(TAG,
                        sqle,
                        new Object[] { "Error resetting database: "
                                + sqle.getMessage() });
            }
        }

        return lRet;
    }

    /**
     * Get the entry stored under the specified key. Return null if no
     * matches found.
     * 
     * @param pName
     *            Key.
     * @return Stored object or NULL if no matches found.
     */
    public Object getDataObject(String pName) {
        synchronized (m_syncObject) {
            if ((mDb == null) || (!mDb.isOpen())) {
                open();
            }

            // Query database for values
            Cursor cursor = null;
            try {
                // The id is passed as a bound argument rather than put into the SQL text; the
                // primary key means at most one row can match.
                cursor = mDb.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID, KEY_VALUE },
                        KEY_ROWID + "=?",
                        new String[] { pName },
                        null,
                        null,
                        null,
                        null);
            } catch (SQLException sqle) {
                Log_old.e(TAG,
                        sqle,
                        new Object[] { "Error with DB query: "
                                + sqle.getMessage() });
            }

            // If any records returned, then get the blob for the first one
            // returned
            Object o = null;
            // If the query threw, cursor is still null and the method returns null.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();

                BinaryReaderWriter reader = new BinaryReaderWriter();
                // getBlob returns the bytes as a byte array, so the cursor can be closed before
                // deserializing.
                reader.startReading(cursor.getBlob(cursor
                        .getColumnIndex(KEY_VALUE)));
                if (cursor != null) {
                    cursor.close();
                }

                // A stored null and a missing key both give null, so callers cannot tell them
                // apart.
                o = deserializeObject(reader);
            } else if (cursor != null) {
                cursor.close();
            }
            return o;
        }
    }

    /**
     * Delete the entry stored under the specified key from storage.
     * 
     * @param pName
     *            Key.
     * @return always FALSE.
     */
    public boolean deleteDataObject(String pName) {
        synchronized (m_syncObject) {
            if ((mDb == null) || (!mDb.isOpen())) {
                open();
            }

            try {
                // Deleting a key that is not present affects no rows and raises no error; the
                // method returns false either way.
                mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?",
                        new String[] { pName });
            } catch (SQLException sqle) {
                Log_old.e(TAG,
                        sqle,
                        new Object[] { "Error resetting database: "
                                + sqle.getMessage() });
            }
        }

        return false;
    }

}
