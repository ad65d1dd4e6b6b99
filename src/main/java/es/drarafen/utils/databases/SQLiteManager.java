/*
 * Defines the on-device SQLite database through Android's SQLiteOpenHelper, and holds the table
 * and column names that MovingObjectDBDAO builds its queries from. Only the moving-objects table
 * is actually created. The names for the device, type and path tables, and the altitude and path
 * columns, are declared here but used in no schema. The framework calls onCreate on first open and
 * onUpgrade when DATABASE_VERSION is higher than the stored version. Both paths end with a freshly
 * created, empty moving-objects table.
 */
package es.drarafen.utils.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Deprecated class to store Moving Objects information outside
 * the application.
 * 
 * @deprecated
 */
@Deprecated
public class SQLiteManager extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the next open run onUpgrade, which drops every stored moving
	 * object.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String SIM_DB_NAME = "simulador";

	public static final String SIM_MOVING_OBJECTS_TABLE = "movingobject";
	/**
	 * Renaming a column here changes both the schema and the DAO's queries. A database created
	 * before the change keeps the old column until the table is rebuilt through onUpgrade.
	 */
	public static final String SIM_MO_ID = "id";
	public static final String SIM_MO_NAME = "nombre";
	public static final String SIM_MO_TYPE = "tipo";
	public static final String SIM_MO_DEVICE = "dispositivo";
	public static final String SIM_MO_SPEED = "velocidad";
	public static final String SIM_MO_DIRECTION = "direccion";
	public static final String SIM_MO_LAT = "latitud";
	public static final String SIM_MO_LON = "longitud";
	public static final String SIM_MO_ONTOLOGY = "ontology";
	public static final String SIM_MO_ALT = "altitud";
	public static final String SIM_MO_PATH = "path";
	public static final String SIM_MO_3G = "ThreeG";
	public static final String SIM_MO_WIFI = "wifi";
	public static final String SIM_MO_BT = "bt";
	public static final String SIM_MO_INTERNET = "internet";

	public static final String SIM_DEVICES_TABLE = "device";
	public static final String SIM_D_NAME = "name";
	public static final String SIM_D_SCORE = "puntuacion";
	public static final String SIM_D_RANGE = "communicationRange";

	public static final String SIM_TYPES_TABLE = "type";
	public static final String SIM_T_NAME = "name";
	public static final String SIM_T_DEFINITION = "definition";

	public static final String SIM_PATHS_TABLE = "path";
	public static final String SIM_P_ID = "id";
	public static final String SIM_P_NAME = "nombre";
	public static final String SIM_P_LAT = "latitud";
	public static final String SIM_P_LON = "longitud";
	public static final String SIM_P_ALT = "altitud";
	public static final String SIM_P_POSITION = "posicion";
	
	// New table creation
	private static final String DATABASE_CREATE = "create table "
			+ SIM_MOVING_OBJECTS_TABLE + "(" 
			+ SIM_MO_ID + " integer primary key autoincrement, " 
			+ SIM_MO_NAME + " text not null, "
			+ SIM_MO_TYPE + " text, " 
			+ SIM_MO_DEVICE + " text, "
			+ SIM_MO_SPEED + " real, " 
			+ SIM_MO_DIRECTION + " real, "
			+ SIM_MO_LAT + " real, " 
			+ SIM_MO_LON + " real, "
			+ SIM_MO_ONTOLOGY + " text, "
			+ SIM_MO_3G + " text, "
			+ SIM_MO_WIFI + " text, "
			+ SIM_MO_BT + " text, "
			+ SIM_MO_INTERNET + " text"
			+ ");";

	/**
	 * Constructor
	 * 
	 * @param context
	 *            defines the context of the db access
	 */
	public SQLiteManager(Context context) {
		// Passing null as the cursor factory gives the framework's default cursors.
		super(context, SIM_DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Dropping first lets this method run on a database where the table already exists, which
		// is how onUpgrade reuses it.
		database.execSQL("DROP TABLE IF EXISTS " + SIM_MOVING_OBJECTS_TABLE);
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * It drops the moving objects table and creates it again, losing all old data
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SQLiteManager.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// This drop is repeated by onCreate, so the table is recreated empty whatever its previous
		// schema.
		db.execSQL("DROP TABLE IF EXISTS " + SIM_MOVING_OBJECTS_TABLE);
		onCreate(db);
	}
}
