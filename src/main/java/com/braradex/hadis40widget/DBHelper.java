/*
 * Wraps one SQLite database that holds sooreha rows (name, number, aye, mani and a fav flag) plus
 * weeks, month, year, names and article tables, and gives the activities inserts, duplicate checks
 * and lookups. Most readers select every row and filter in Java, so each call scans the whole
 * table. The fav flag is read by check_fav, flipped by change_fav and listed by get_all_faved.
 * previous_record_id and next_record_id walk sooreha in cursor order and fall back to the id saved
 * under "id" in default SharedPreferences. Table and column arguments go into the SQL text as
 * given, so they must name existing tables and columns.
 */
package com.braradex.hadis40widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Opens MyDBName.db at schema version 1. onCreate builds the sooreha table and the tables the
 * other insert and read methods use.
 */
public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Default SharedPreferences of the context; only previous_record_id and next_record_id read
	 * it, for their fallback "id".
	 */
	SharedPreferences shared;

	public static final String DATABASE_NAME = "MyDBName.db";
	

	public DBHelper(Context context) {
		// Version 1 is handed to SQLiteOpenHelper; raising it makes the framework call onUpgrade
		// on an existing database.
		super(context, DATABASE_NAME , null, 1);
		 shared = PreferenceManager.
				    getDefaultSharedPreferences(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		   // Column order here fixes the indexes that Story_display, display_text and main_display
		   // read by position.
		   db.execSQL( "create table sooreha (id integer primary key,name text,number integer,aye text,mani text,fav integer)");
		   db.execSQL( "create table weeks (id integer primary key,title text,name text,description text,photo text,url text,flag text,weekid integer)");
		   db.execSQL( "create table month (id integer primary key,title text,name text,description text,photo text,url text,monthid integer)");
		   db.execSQL( "create table year (id integer primary key,title text,description text)");
		   db.execSQL( "create table names (id integer primary key,title text,meaning text,root text,gender text,webid integer)");
		   db.execSQL( "create table article (id integer primary key)");
		   

	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	    db.execSQL("DROP TABLE IF EXISTS sooreha");
	    onCreate(db);

	}
	
	
	
	
	
	
	/**
	 * SQLite assigns the id. The method returns true whatever insert reports.
	 */
	public boolean insertAye (String name,int number,String aye,String mani,int fav)
	   {
		
	      SQLiteDatabase db = this.getWritableDatabase();
	      ContentValues contentValues = new ContentValues();
	      contentValues.put("name", name);
	      contentValues.put("number", number);
	      contentValues.put("aye", aye);
	      contentValues.put("mani", mani);
	      contentValues.put("fav", fav);
	      db.insert("sooreha", null, contentValues);
	      return true;
	   }
	   
	   
	 
	
	  
	  
	   /**
	    * The only unique column is id, which is left for SQLite to assign, so the replace conflict
	    * rule never fires and each call appends a row.
	    */
	   public boolean insertWeeks(String title,String name,String description,String photo,String url,String flag,Integer weekid) 
	   {
	      SQLiteDatabase db = this.getWritableDatabase();
	      ContentValues contentValues = new ContentValues();
	      contentValues.put("title", title);
	      contentValues.put("name", name);
	      contentValues.put("description", description);
	      contentValues.put("photo", photo);
	      contentValues.put("url", url);
	      contentValues.put("flag", flag);
	      contentValues.put("weekid", weekid);

	      db.insertWithOnConflict("weeks", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	      return true;
	   }
	   
	   
	   
	   
	   
	   
	   /**
	    * Same pattern as insertWeeks for the month table, without a flag column; each call appends
	    * a row.
	    */
	   public boolean insertMonth(String title,String name,String description,String photo,String url,Integer monthid) 
	   {
	      SQLiteDatabase db = this.getWritableDatabase();
	      ContentValues contentValues = new ContentValues();
	      contentValues.put("title", title);
	      contentValues.put("name", name);
	      contentValues.put("description", description);
	      contentValues.put("photo", photo);
	      contentValues.put("url", url);
	      contentValues.put("monthid", monthid);

	      db.insertWithOnConflict("month", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	      return true;
	   }
	   
	   
	   
	   
	   
	   
	   
	   
	   
	   /**
	    * Unlike the other inserts, id is supplied, so CONFLICT_REPLACE overwrites an existing year
	    * row with that id instead of adding one; a null id lets SQLite pick it.
	    */
	   public boolean insertYear(String title,String description,Integer id) 
	   {
	      SQLiteDatabase db = this.getWritableDatabase();
	      ContentValues contentValues = new ContentValues();
	      contentValues.put("title", title);
	      contentValues.put("description", description);
	      contentValues.put("id", id);

	      db.insertWithOnConflict("year", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	      return true;
	   }
	   
	   
	   
	   
	   /**
	    * Plain insert with an id assigned by SQLite, so identical rows can repeat.
	    */
	   public boolean insertNames(String title,String meaning,String root,String gender,Integer webid) 
	   {
	      SQLiteDatabase db = this.getWritableDatabase();
	      ContentValues contentValues = new ContentValues();
	      contentValues.put("title", title);
	      contentValues.put("meaning", meaning);
	      contentValues.put("root", root);
	      contentValues.put("gender", gender);
	      contentValues.put("webid", webid);
	      db.insert("names", null, contentValues);
	      return true;
	   }
	   
	   
	   
	   /**
	    * Returns the webid of the row whose id equals the row count of names, or 0 when the table
	    * is empty or no id matches. With ids 1, 2, 3 and webids 40, 41, 42 the count is 3, so 42
	    * is returned. numberOfRows is queried again for every row scanned.
	    */
	   public int Id_of_name_in_db()
	   {
		   SQLiteDatabase db = this.getWritableDatabase();
		  int id_to_return = 0;
		      Cursor res =  db.rawQuery( "select * from names", null );
		      while (res.moveToNext()) {
		    	  	int id = res.getInt(res.getColumnIndex("id"));
		    	  	if(id== numberOfRows("names"))
		    	  	{
		    	  		id_to_return = res.getInt(res.getColumnIndex("webid"));
		    	  	}
		      }
		      res.close();
		
		     return id_to_return;
	   }
	   
	   
	   
	   
	   
	   
	  /**
	   * Returns true at the first row whose column_name value equals name, and false for an empty
	   * table or no match. Rows read before a match must hold no null in that column, since equals
	   * is called on the stored value.
	   */
	  public boolean if_title_is_in_db(String table, String column_name,String name) {
		SQLiteDatabase db = this.getWritableDatabase();
		boolean flag =false;
		   Cursor res =  db.rawQuery( "select * from "+table, null );

		     while(res.moveToNext())
		     {
		    	 String title = res.getString(res.getColumnIndex(column_name));
		    	 
		    	  if(title.equals(name))
		   		  {
		   			  flag =true;
		   			  break ;
		   		  }
		   		  else 
		   		      flag =false;
		   		
		     }
		     res.close();
		   
		      return flag;
	}
	
	   
	   /**
	    * True when some row matches title, name and description all exactly; the table needs all
	    * three columns, which weeks and month have.
	    */
	   public boolean if_row_is_in_db(String table, String json_title,String json_name,String json_description) 
	   {
		
		      SQLiteDatabase db = this.getWritableDatabase();
		      boolean flag =false;

		      Cursor res =  db.rawQuery( "select * from "+table, null );
			    
			     while(res.moveToNext())
			     {
			    	 String title = res.getString(res.getColumnIndex("title"));
			    	 String name = res.getString(res.getColumnIndex("name"));
			    	 String description = res.getString(res.getColumnIndex("description"));


			    	 
			    	 
			    	  if(title.equals(json_title)&&name.equals(json_name)&&description.equals(json_description))
			   		  {
			   			  flag =true;
			   			  break ;
			   		  }
			   		  else 
			   		      flag =false;
			   		
			     }
			     res.close();
			   
			     return flag;
	   }
	   
	   
	   /**
	    * Same scan matching title and description only, which fits the year table.
	    */
	   public boolean if_row_is_in_db_year(String table, String json_title,String json_description) 
	   {
		
		      SQLiteDatabase db = this.getWritableDatabase();
		      boolean flag =false;

		      Cursor res =  db.rawQuery( "select * from "+table, null );
			    
			     while(res.moveToNext())
			     {
			    	 String title = res.getString(res.getColumnIndex("title"));
			    	 String description = res.getString(res.getColumnIndex("description"));


			    	 
			    	 
			    	  if(title.equals(json_title)&&description.equals(json_description))
			   		  {
			   			  flag =true;
			   			  break ;
			   		  }
			   		  else 
			   		      flag =false;
			   		
			     }
			     res.close();
			   
			     return flag;
	   }
	   
	   /**
	    * Same scan over four fields, which fits the names table; every field must match for true.
	    */
	   public boolean if_row_is_in_db_name(String table, String json_title,String json_meaning,String json_root,String json_gender) 
	   {
		
		      SQLiteDatabase db = this.getWritableDatabase();
		      boolean flag =false;

		      Cursor res =  db.rawQuery( "select * from "+table, null );
			    
			     while(res.moveToNext())
			     {
			    	 String title = res.getString(res.getColumnIndex("title"));
			    	 String meaning = res.getString(res.getColumnIndex("meaning"));
			    	 String root = res.getString(res.getColumnIndex("root"));
			    	 String gender = res.getString(res.getColumnIndex("gender"));



			    	 
			    	 
			    	  if(title.equals(json_title)&&meaning.equals(json_meaning)&&root.equals(json_root)&&gender.equals(json_gender))
			   		  {
			   			  flag =true;
			   			  break ;
			   		  }
			   		  else 
			   		      flag =false;
			   		
			     }
			     res.close();
			   
			     return flag;
	   }
	   
	   

	    
	   
	   
	   
	   /**
	    * Returns the open cursor itself, so the caller must close it; article holds only an id
	    * column.
	    */
	   public android.database.Cursor getData(int id) {
		   
		      SQLiteDatabase db = this.getReadableDatabase();
		      Cursor res =  db.rawQuery( "select * from article where id="+id+"", null );
		      return res;
		   }
	   
	   
	   
	   
	   /**
	    * queryNumEntries runs a count over the whole table, so this costs one query per call.
	    */
	   public int numberOfRows(String tablename){
		     SQLiteDatabase db = this.getReadableDatabase();
			     int numRows = (int) DatabaseUtils.queryNumEntries(db, tablename);
			     return numRows;
			   }

	   
	   
	   /**
	    * Only name and aye change; number, mani and fav keep their values. Returns true even when
	    * no row has that id.
	    */
	   public boolean updateAye (Integer id,String name,String aye)
	   {
	      SQLiteDatabase db = this.getWritableDatabase();
	      ContentValues contentValues = new ContentValues();
	      contentValues.put("name", name);
	      contentValues.put("aye", aye);
	      db.update("sooreha", contentValues, "id = ? ", new String[] { Integer.toString(id) } );
	      return true;
	   }

	  
	   /**
	    * Returns the number of rows deleted, 0 when no row has that id.
	    */
	   public Integer deleteAye (Integer id)
	   {
	
	      SQLiteDatabase db = this.getWritableDatabase();
	      return db.delete("sooreha", "id = ? ", new String[] { Integer.toString(id) });
	   }
	  
	   
	   /**
	    * title is bound as a parameter. group by ID merges rows that share an id, and id is the
	    * primary key of every table made in onCreate, so the result is the plain count of matching
	    * rows.
	    */
	   public Integer Story_count(String table,String title)
		 {
		      SQLiteDatabase db = this.getReadableDatabase();

		      Cursor cu= db.rawQuery( "select * from "+table+" where title=? group by ID", new String[] { String.valueOf(title) } ); 
		      int s = cu.getCount();
		      cu.close();
		      return s;
	
		 }
	   
	   
	   /**
	    * Needs at least one row with that title, since moveToFirst is not checked before the
	    * column is read; with several matches the first row in the cursor wins.
	    */
	   public String get_photo(String table,String title)
		 {
		      SQLiteDatabase db = this.getReadableDatabase();

		      Cursor cu= db.rawQuery( "select * from "+table+" where title=? group by ID", new String[] { String.valueOf(title) } ); 
		      cu.moveToFirst();
		      String s = cu.getString(cu.getColumnIndex("photo"));
		      cu.close();
		      return s;
	
		 }
	   
	   /**
	    * Same lookup as get_photo but returns the url column, with the same need for a matching
	    * row.
	    */
	   public String get_url(String table,String title)
		 {
		      SQLiteDatabase db = this.getReadableDatabase();

		      Cursor cu= db.rawQuery( "select * from "+table+" where title=? group by ID", new String[] { String.valueOf(title) } ); 
		      cu.moveToFirst();
		      String s = cu.getString(cu.getColumnIndex("url"));
		      cu.close();
		      return s;
	
		 }
	   
	   
	   
	   
	   /**
	    * Same lookup returning flag, a column that only the weeks table has.
	    */
	   public String get_flag(String table,String title)
		 {
		      SQLiteDatabase db = this.getReadableDatabase();

		      Cursor cu= db.rawQuery( "select * from "+table+" where title=? group by ID", new String[] { String.valueOf(title) } ); 
		      cu.moveToFirst();
		      String s = cu.getString(cu.getColumnIndex("flag"));
		      cu.close();
		      return s;
	
		 }
	   
	   
 
	   
	   
	   /**
	    * row is a 0-based position among matching rows and field a 0-based column index in create
	    * order. For weeks, row 1 and field 5 return the url of the second matching row, since the
	    * columns run id, title, name, description, photo, url.
	    */
	   public String Story_display(String table,int row,String title,int field)
		 {
		 
		      SQLiteDatabase db = this.getReadableDatabase();

		      Cursor cu= db.rawQuery( "select * from "+table+" where title=? group by ID", new String[] { String.valueOf(title) } ); 
		      cu.moveToPosition(row);
		      String s = cu.getString(field);
		      cu.close();
		      return s;
	
		 }               //return what field of row you want
	   
	   
	   
	   
	   /**
	    * Reads column index 2 of the first row with that title: name in weeks and month,
	    * description in year, meaning in names. A matching row must exist.
	    */
	   public String display_text(String table,String title)
	   {
	 
	      SQLiteDatabase db = this.getReadableDatabase();

	      Cursor cu =  db.rawQuery( "select * from "+table+" where title=? ", new String[] { String.valueOf(title) } );
	      cu.moveToFirst();
	      String s = cu.getString(2);
	      cu.close();
	      return s;
     
	  }        
	   
	   
	   
	   
	 
	   
	   
	   /**
	    * sea is matched against title. Column index 3 is description in weeks and month; a row
	    * matching both title and name must exist.
	    */
	   public String main_display(String table,String sea,String name)
	   {
	 
	      SQLiteDatabase db = this.getReadableDatabase();

	      Cursor cu =  db.rawQuery( "select * from "+table+" where title=? and name=? ", new String[] { String.valueOf(sea), String.valueOf(name) } );
	      cu.moveToFirst();
	      String s = cu.getString(3);
	      cu.close();
	      return s;

	  }        
	   
	   
	   
	   /**
	    * count(*) always yields exactly one row, so reading it after moveToFirst needs no check.
	    */
	   public boolean check_empty_db(String table)
	   {
		   SQLiteDatabase db = this.getWritableDatabase();
           String count = "SELECT count(*) FROM "+table;
           Cursor mcursor = db.rawQuery(count, null);
           mcursor.moveToFirst();
           int icount = mcursor.getInt(0);
           mcursor.close();
           boolean isempty;
		   if(icount >0)
	   
			   isempty = false;
	   
		   else
	   
			   isempty = true;

		   
		   return isempty;
	
	  }        
	   
	   
	   /**
	    * Builds one General per sooreha row in cursor order, copying all six columns including id.
	    */
	   public ArrayList<General> get_all_Aye() { 
		   SQLiteDatabase db = this.getWritableDatabase();
		   
		   ArrayList<General> arraylist =  new ArrayList<General>();
		   
		      Cursor res =  db.rawQuery( "select * from sooreha", null);
		      while(res.moveToNext())
		      {  General general=new General();

		        int id = res.getInt(res.getColumnIndex("id"));
	    	  	String name = res.getString(res.getColumnIndex("name"));
		         int number = res.getInt(res.getColumnIndex("number"));
	    	  	String aye = res.getString(res.getColumnIndex("aye"));
		        String mani = res.getString(res.getColumnIndex("mani"));
		        int fav = res.getInt(res.getColumnIndex("fav"));
			     
		        general.setId(id);
		        general.setName(name);
		        general.setNumber(number);
		        general.setAye(aye);
		        general.setMani(mani);
		        general.setFav(fav);
		        arraylist.add(general);
			     

		     
		      }
		      res.close();
		  
		       return arraylist;
	   }
	   
	   /*
	    * 
	    *              get all aye of special sooreh
	    */
	   
	   public ArrayList<General> get_allaye_of_special_sooreh(String myname) { 
		   SQLiteDatabase db = this.getWritableDatabase();
		   
		   ArrayList<General> arraylist =  new ArrayList<General>();
		   
		      Cursor res =  db.rawQuery( "select * from sooreha", null);
		      while(res.moveToNext())
		      {  General general=new General();

		        int id = res.getInt(res.getColumnIndex("id"));
	    	  	String name = res.getString(res.getColumnIndex("name"));
		         int number = res.getInt(res.getColumnIndex("number"));
	    	  	String aye = res.getString(res.getColumnIndex("aye"));
		        String mani = res.getString(res.getColumnIndex("mani"));
		        int fav = res.getInt(res.getColumnIndex("fav"));
			     // Filtering is done in Java after every row is read; name.equals needs a non-null
			     // name on each row, and a null myname matches nothing.
			     if(name.equals(myname))
			     {
			        general.setId(id);
			        general.setName(name);
			        general.setNumber(number);
			        general.setAye(aye);
			        general.setMani(mani);
			        general.setFav(fav);
			        arraylist.add(general);
			     }
		     
		      }
		      res.close();
		  
		       return arraylist;
	   }
	   
	   
	   
	   
	   
	   

	    /**
	     * On an empty table, isAfterLast is true at once, so the list comes back empty.
	     */
	    public ArrayList<Integer> getAllIds(){
	    	ArrayList<Integer>  array_list = new ArrayList<Integer>();

	    	SQLiteDatabase db = this.getReadableDatabase();
	    	Cursor res =  db.rawQuery( "select * from sooreha", null );
	    	res.moveToFirst();
	    	while(!res.isAfterLast()){
	    		array_list.add(res.getInt(res.getColumnIndex("id")));
	    		res.moveToNext();
	    	}
	    	res.close();
	    	return array_list;
	    }
	    
	    /*
	     * get item information by id from db
	     */
	    
	    
	    public General get_aye(int myid) { 
	    
	    SQLiteDatabase db = this.getWritableDatabase();
	    // A fresh General is returned even when no row has myid, with its fields left unset. The
	    // id itself is never copied onto the result.
	    General general=new General();
	    ArrayList<General> arraylist =  new ArrayList<General>();
	    Cursor res =  db.rawQuery( "select * from sooreha", null );
	      while(res.moveToNext())
	      {  int id = res.getInt(res.getColumnIndex("id"));
	    	  	String name = res.getString(res.getColumnIndex("name"));
		         int number = res.getInt(res.getColumnIndex("number"));
	    	  	String aye = res.getString(res.getColumnIndex("aye"));
		        String mani = res.getString(res.getColumnIndex("mani"));
		        int fav = res.getInt(res.getColumnIndex("fav"));
			if(id==myid)
			{
			     
			        general.setName(name);
			        general.setNumber(number);
			        general.setAye(aye);
			        general.setMani(mani);
			        general.setFav(fav);
			}
		     
	      }
	      res.close();
	  
	       return general;
	   }
	    
	    
	    /*
	     * 
	     * get favourite items from db
	     */
	    
	    public ArrayList<General> get_all_faved() { 
	    	   SQLiteDatabase db = this.getWritableDatabase();
	    	   
	    	   ArrayList<General> arraylist =  new ArrayList<General>();
	    	   
	    	      Cursor res =  db.rawQuery( "select * from sooreha", null);
	    	      while(res.moveToNext())
	    	      {  General general=new General();

	    	        int id = res.getInt(res.getColumnIndex("id"));
	        	  	String name = res.getString(res.getColumnIndex("name"));
	    	         int number = res.getInt(res.getColumnIndex("number"));
	        	  	String aye = res.getString(res.getColumnIndex("aye"));
	    	        String mani = res.getString(res.getColumnIndex("mani"));
	    	        int fav = res.getInt(res.getColumnIndex("fav"));
	    		     // Only rows whose fav is exactly 1 are kept; insertAye can store other
	    		     // values, which are left out.
	    		     if(fav==1)
	    		     {
	    		        general.setId(id);
	    		        general.setName(name);
	    		        general.setNumber(number);
	    		        general.setAye(aye);
	    		        general.setMani(mani);
	    		        general.setFav(fav);
	    		        arraylist.add(general);
	    		     }
	    	     
	    	      }
	    	      res.close();
	    	  
	    	       return arraylist;
	    }
	   
	    
	    /*
	     * 
	     *  change fav to 0 or 1 
	     */
	    public int change_fav(int myid) { 
	         
	    SQLiteDatabase db = this.getWritableDatabase();
        // Returns the new flag for myid, or 0 when no row has that id.
        int fav =0;
	    Cursor res =  db.rawQuery( "select * from sooreha", null );
	      while(res.moveToNext())
	      {   
	    	  
	    	  int id = res.getInt(res.getColumnIndex("id"));
		        if(id==myid)
		        {
	    	  
		         fav = res.getInt(res.getColumnIndex("fav"));
		        // Toggle: a stored 0 becomes 1 and 1 is returned, while any nonzero stored value
		        // becomes 0.
		        if(fav==0)
		        	 fav=1;
		        else
		          fav=0;
		        ContentValues cv = new ContentValues();
                cv.put("fav", fav);
                db.update("sooreha", cv,"id="+myid, null);
		      }
		     
	      }
	      res.close();
	  
	       return fav;
	  }
	    
	    
	    /**
	     * Walks sooreha in cursor order with no order by. At row myid it steps back one row to
	     * read the previous id, then forward again so the scan goes on. With ids 5, 6, 7 and myid
	     * 6 the result is 5. For the first row, moveToPrevious goes before the start, getInt
	     * throws, the catch ignores it and the saved "id" (0 if unset) is returned; an absent myid
	     * gives the same fallback.
	     */
	    public int previous_record_id(int myid) { 
	         
		    SQLiteDatabase db = this.getWritableDatabase();
		    
	        int previous_id = shared.getInt("id", 0); 
	        Log.e("current_id_pre", previous_id+"");

		    Cursor res =  db.rawQuery( "select * from sooreha", null );
		      while(res.moveToNext())
		      {   
		    	  
		    	   int i = res.getInt(res.getColumnIndex("id"));
		           Log.e("i", i+"");
                 if(i==myid){
					try
					{
			    	 res.moveToPrevious();
		    	 previous_id   = res.getInt(res.getColumnIndex("id"));
		    	 Log.e("previous", previous_id+"");

					}catch(Exception e){}
			    	  res.moveToNext();
			        
			      }
			     
		      }
		      res.close();
		  
		       return previous_id;
		  }

		    
	    /**
	     * At row myid it reads the following row's id and steps back. With ids 5, 6, 7 and myid 6
	     * the result is 7. For the last row, moveToNext passes the end and getInt throws before
	     * moveToPrevious runs, so the cursor stays after last, the loop ends and the saved "id" is
	     * returned.
	     */
	    public int next_record_id(int myid) { 
	         
		    SQLiteDatabase db = this.getWritableDatabase();
		    
	        int next_id = shared.getInt("id", 0);
             Log.e("current_id_next", next_id+"");

		    Cursor res =  db.rawQuery( "select * from sooreha", null );

		      while(res.moveToNext())
		      {   
		    	  
		        int i = res.getInt(res.getColumnIndex("id"));
		        if(i==myid){
		        	try
					{
		        	res.moveToNext();
		        	next_id = res.getInt(res.getColumnIndex("id"));
		        	Log.e("next", next_id+"");

			        res.moveToPrevious();
					 
					}catch(Exception e){}
				     
		     
		      }
		      }
		      res.close();
		  
		       return next_id;
		  }
	    /*
	     * 
	     * check fav of record
	     * 
	     */
	    public int check_fav(int myid) { 
	        
	    SQLiteDatabase db = this.getWritableDatabase();
       // 0 is returned both for a row whose flag is 0 and for an id with no row, so callers cannot
       // tell them apart.
       int fav = 0;
	    Cursor res =  db.rawQuery( "select * from sooreha", null );

	      while(res.moveToNext())
	      {   
	    	  
	    	  int id = res.getInt(res.getColumnIndex("id"));
	    	  res.getInt(res.getColumnIndex("fav"));
	        if(id==myid){
	    	  
		         fav = res.getInt(res.getColumnIndex("fav"));
		     
		     
	      }
	      }
	      res.close();
	  
	       return fav;
	  }
	    
	    
}
