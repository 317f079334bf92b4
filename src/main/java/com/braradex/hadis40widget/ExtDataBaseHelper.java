package com.braradex.hadis40widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Copies the bundled asset database into the app's databases folder and reads its rows into
 * DBHelper's sooreha table.
 */
public class ExtDataBaseHelper {
	private final Context context;
	private final String name;
	private SQLiteDatabase database;

	public ExtDataBaseHelper(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(name);
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(name);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
	}

	public void openDataBase() throws SQLException {
		try {
			database = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	public void getExternalTable() {
		DBHelper dbHelper = new DBHelper(context);
		Cursor res = database.rawQuery("select * from sooreha order by id", null);
		while (res.moveToNext()) {
			dbHelper.insertAye(res.getString(res.getColumnIndex("name")),
					res.getInt(res.getColumnIndex("number")),
					res.getString(res.getColumnIndex("aye")),
					res.getString(res.getColumnIndex("mani")),
					res.getInt(res.getColumnIndex("fav")));
		}
		res.close();
		database.close();
	}
}
