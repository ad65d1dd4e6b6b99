/*
 * Stores MovingObject snapshots as rows of the moving-objects table that SQLiteManager defines,
 * and reads them back as MovingObjectDB records. The constructor only builds the helper. open()
 * must run before any create, update, delete or query call, because those calls all use the
 * database field that open() assigns, and close() releases the helper afterwards. createObject and
 * getAllObjects both turn rows into records through cursorToObject, which reads each column by its
 * position.
 */
package es.drarafen.utils.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import es.drarafen.objects.MovingObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for MovingObjectsDB
 * @deprecated
 */
@Deprecated
public class MovingObjectDBDAO {

	private SQLiteDatabase database;
	private SQLiteManager dbHelper;
	/**
	 * The order of these columns is part of the contract with cursorToObject, which reads indexes
	 * 0 to 12 in this order, so reordering or inserting a column here means renumbering there too.
	 */
	private String[] allColumns = { SQLiteManager.SIM_MO_ID,
			SQLiteManager.SIM_MO_NAME,
			SQLiteManager.SIM_MO_TYPE,
			SQLiteManager.SIM_MO_DEVICE,
			SQLiteManager.SIM_MO_SPEED,
			SQLiteManager.SIM_MO_DIRECTION,
			SQLiteManager.SIM_MO_LAT,
			SQLiteManager.SIM_MO_LON,
			SQLiteManager.SIM_MO_ONTOLOGY,
			SQLiteManager.SIM_MO_3G,
			SQLiteManager.SIM_MO_WIFI,
			SQLiteManager.SIM_MO_BT,
			SQLiteManager.SIM_MO_INTERNET
		};

	public MovingObjectDBDAO(Context context) {
		dbHelper = new SQLiteManager(context);
	}

	public void open() throws SQLException {
		// The first call creates the database file and runs SQLiteManager.onCreate, so the table
		// exists before any query here.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * It creates a new MovingObjectDB and returns the object.
	 * @param obj The MovingObject to be created.
	 * @return A MovingObjectDB containing the object created.
	 */
	public MovingObjectDB createObject(MovingObject obj) {
		ContentValues values = new ContentValues();
		values.put(SQLiteManager.SIM_MO_NAME, obj.getName());
		values.put(SQLiteManager.SIM_MO_TYPE, obj.getType());
		values.put(SQLiteManager.SIM_MO_DEVICE, obj.getDevice());
		values.put(SQLiteManager.SIM_MO_SPEED, obj.getCurrentSpeed());
		values.put(SQLiteManager.SIM_MO_DIRECTION, obj.getCurrentDirection());
		// obj.getLocation() is dereferenced directly, so a MovingObject passed here must already
		// have a location.
		values.put(SQLiteManager.SIM_MO_LAT, obj.getLocation().getLatitude());
		values.put(SQLiteManager.SIM_MO_LON, obj.getLocation().getLongitude());
		values.put(SQLiteManager.SIM_MO_ONTOLOGY, obj.getOntology());
		// The four connectivity flags are put as booleans into columns declared text;
		// cursorToObject reads them back with getString.
		values.put(SQLiteManager.SIM_MO_3G, obj.isTresGEnabled());
		values.put(SQLiteManager.SIM_MO_WIFI, obj.isWifiEnabled());
		values.put(SQLiteManager.SIM_MO_BT, obj.isBluetoothEnabled());
		values.put(SQLiteManager.SIM_MO_INTERNET, obj.isInternetEnabled());

		// insert returns the autoincrement id of the new row, and the row is queried again by that
		// id so the returned record carries the id SQLite assigned.
		long insertId = database.insert(SQLiteManager.SIM_MOVING_OBJECTS_TABLE,
				null, values);
		Cursor cursor = database.query(
				SQLiteManager.SIM_MOVING_OBJECTS_TABLE, allColumns,
				SQLiteManager.SIM_MO_ID + " = " + insertId, null,
				null, null, null);
		// Positions the cursor on the single row matched by the primary key, since cursorToObject
		// reads only the current row.
		cursor.moveToFirst();
		MovingObjectDB newObject = cursorToObject(cursor);
		cursor.close();
		return newObject;
	}


	/**
	 * It deletes a MovingObjectDB object.
	 * 
	 * @param obj MovingObjectDB to be deleted.
	 */
	public void deleteObject(MovingObjectDB obj) {
		long id = obj.getId();
		System.out.println("Moving Object deleted with id: " + id);
		// Because id is the primary key, this removes at most one row; a record whose id no longer
		// exists deletes nothing.
		database.delete(SQLiteManager.SIM_MOVING_OBJECTS_TABLE,
				SQLiteManager.SIM_MO_ID + " = " + id, null);
	}
	
	/**
	 * It updates a MovingObjectDB with the options defined
	 * in the MovingObject obj.
	 * 
	 * @param obj The MovingObject used to replace content
	 * @param objDB The MovingObjectDB to be modified
	 */
	public void updateObject(MovingObject obj,MovingObjectDB objDB) {
		ContentValues values = new ContentValues();
		values.put(SQLiteManager.SIM_MO_NAME, obj.getName());
		values.put(SQLiteManager.SIM_MO_TYPE, obj.getType());
		values.put(SQLiteManager.SIM_MO_DEVICE, obj.getDevice());
		values.put(SQLiteManager.SIM_MO_SPEED, obj.getCurrentSpeed());
		values.put(SQLiteManager.SIM_MO_DIRECTION, obj.getCurrentDirection());
		values.put(SQLiteManager.SIM_MO_LAT, obj.getLocation().getLatitude());
		values.put(SQLiteManager.SIM_MO_LON, obj.getLocation().getLongitude());
		values.put(SQLiteManager.SIM_MO_ONTOLOGY, obj.getOntology());
		values.put(SQLiteManager.SIM_MO_3G, obj.isTresGEnabled());
		values.put(SQLiteManager.SIM_MO_WIFI, obj.isWifiEnabled());
		values.put(SQLiteManager.SIM_MO_BT, obj.isBluetoothEnabled());
		values.put(SQLiteManager.SIM_MO_INTERNET, obj.isInternetEnabled());

		// Every column except id is overwritten with obj's values. objDB supplies only the id of
		// the row to change.
		database.update(	SQLiteManager.SIM_MOVING_OBJECTS_TABLE,
				values, 
				SQLiteManager.SIM_MO_ID + " = " + objDB.getId(),
				null);
	}
	
	public void deleteAllObjects(){
		// With an empty where clause no WHERE is added, so every row in the table is removed.
		database.delete(	SQLiteManager.SIM_MOVING_OBJECTS_TABLE,
				"", 
				null);
	}

	public List<MovingObjectDB> getAllObjects() {
		List<MovingObjectDB> objs = new ArrayList<MovingObjectDB>();

		Cursor cursor = database.query(SQLiteManager.SIM_MOVING_OBJECTS_TABLE,
				allColumns, null, null, null, null, null);

		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MovingObjectDB obj = cursorToObject(cursor);
			objs.add(obj);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return objs;
	}

	/**
	 * It generates a MovingObjectDB with the content of the Cursor.
	 * 
	 * @param cursor Cursor containing information of a MovingObject.
	 * @return A MovingObjectDB object with the cursor content.
	 */
	private MovingObjectDB cursorToObject(Cursor cursor) {
		// Indexes follow allColumns: 0 is the id, 1 to 3 are name, type and device, 4 to 7 are the
		// real columns, 8 is the ontology, and 9 to 12 are the text flags.
		MovingObjectDB obj = new MovingObjectDB();
		obj.setId(cursor.getLong(0));
		obj.setName(cursor.getString(1));
		obj.setType(cursor.getString(2));
		obj.setDevice(cursor.getString(3));
		obj.setSpeed(cursor.getFloat(4));
		obj.setDirection(cursor.getFloat(5));
		obj.setLatitude(cursor.getFloat(6));
		obj.setLongitude(cursor.getFloat(7));
		obj.setOntology(cursor.getString(8));
		obj.set3G(cursor.getString(9));
		obj.setWIFI(cursor.getString(10));
		obj.setBT(cursor.getString(11));
		obj.setInternet(cursor.getString(12));
		return obj;
	}
}
