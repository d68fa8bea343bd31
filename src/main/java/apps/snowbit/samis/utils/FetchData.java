/*
 * Synchronises a local SQLite store with a remote server over HTTP. Most fetch methods post a
 * parameter map whose "item" key names the request, through one shared GetJsonFromUrl built from
 * the "dataURL" preference. They parse the reply as a JSON array, then clear a local table and
 * refill it row by row with REPLACE statements. fetchMarks reads the academics_staffsubjects rows
 * that fetchStaffSubjects writes, so it depends on that call having run first. sendTable uploads
 * local rows in JSON batches and marks them synced, and fetchTable downloads incrementally from
 * the newest UploadedOn value already stored.
 */
package apps.snowbit.samis.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import apps.snowbit.samis.dto.Term;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchData {


	/**
	 * Shared settings store, read for portalDatabase, compName and downloadAddress, and written
	 * with the current term.
	 */
	SharedPreferences preferences;
	/**
	 * Read once in the constructor, so later changes to the "dataURL" preference do not reach an
	 * existing instance.
	 */
	String URL ;
	/**
	 * Single poster reused by every request method; only fetchTable and sendTable pass it a
	 * different address.
	 */
	GetJsonFromUrl getFromUrl;
	
	/**
	 * Reads "dataURL" with an empty-string default before building the poster, then keeps the
	 * preferences for later calls.
	 */
	public FetchData(Context context, SharedPreferences preferencesParam){
		URL = preferencesParam.getString("dataURL", "");
		System.out.println("URL IS :: "+URL);
		getFromUrl = new GetJsonFromUrl(URL);
		this.preferences =  preferencesParam;

	}
	
	public void fetchCurrentTerm(Context context){
		if(context==null){
			return;
		}
		HashMap<String, String> params= new HashMap<>();
		params.put("item", "fetch_current_term");	
		params.put("database", preferences.getString("portalDatabase", ""));
		String termData =getFromUrl.postdata(params); 
		System.out.println("CURRENT TERM : "+termData);
		// The reply must split on ':' into exactly four parts; for "T1:a:b:c" only "T1" is kept,
		// while a reply with three or five parts changes nothing.
		String[] split = termData.split(":");
		if(split.length==4){
			String currentTerm = split[0];
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("currentTerm", currentTerm);	
			// The static Vars.currentTerm is set before commit, and commit writes the preference
			// synchronously on this thread.
			Vars.currentTerm = new Term(currentTerm);
			editor.commit();	
		}

	}
	
	public void fetchExams(final Context context){
		if(context==null){
			return;
		}
		SQLiteDatabase database = null;
		try{
			HashMap<String, String> params= new HashMap<>();
			params.put("item", "get_exams");
			String str=getFromUrl.postdata(params); 
			SQLiteDB db  = new SQLiteDB(context);
			database = db.getWritableDatabase();
			// Parsing happens before the DELETE, so a reply that is not a JSON array throws here
			// and leaves the existing exam rows untouched.
			JSONArray jArray = new JSONArray(str);
			String query = "DELETE FROM academics_termexams";
			database.execSQL(query); 
			// A missing key in any element throws after the DELETE, leaving only the rows stored
			// before that element.
			for(int i=0; i<jArray.length();i++){
				JSONObject jObject = jArray.getJSONObject(i);
				String ExamID=jObject.getString("ExamID");
				String ExamName=jObject.getString("ExamName");
				String StartDate=jObject.getString("StartDate");
				String EndDate=jObject.getString("EndDate");
				String ExamType=jObject.getString("ExamType");
				String TermName=jObject.getString("TermName");
				String TotalMarks=jObject.getString("TotalMarks"); 
				String Form1=jObject.getString("Form1");
				String Form2=jObject.getString("Form2");
				String Form3=jObject.getString("Form3");
				String Form4=jObject.getString("Form4");

				// Eleven placeholders, bound by the eleven array values below in the same column
				// order.
				query = "REPLACE INTO academics_termexams (ExamID, ExamName, StartDate, EndDate, ExamType, TermName, TotalMarks, Form1, Form2, Form3, Form4)" +
						" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				database.execSQL(query, new Object[]{ExamID, ExamName, StartDate, EndDate, ExamType, TermName, TotalMarks, Form1, Form2, Form3, Form4}); 
			}
			database.close();
		}catch (JSONException e) { 
			e.printStackTrace();
			System.out.println(e.getLocalizedMessage());
			if(database!=null){
				database.close();
			}
		}

	}
	
	/**
	 * Returns the server's reply text unchanged, or "failed: " plus the message when any exception
	 * is thrown, so the caller must interpret the string itself.
	 */
	public String changePassword(Context context, String username, String oldPass, String newPass){
		if(context==null){
			return "Null reference";
		}
		String result ="";
		try{
			HashMap<String, String> params= new HashMap<>();
			params.put("item", "change_password");
			params.put("userName", username);
			params.put("oldPass", oldPass);
			params.put("newPass", newPass);
			result = getFromUrl.postdata(params); 
		}catch (Exception e) { 
			e.printStackTrace();
			System.out.println(e.getLocalizedMessage());
			result = "failed: "+e.getLocalizedMessage();
		}
		return result;
	}

	public void fetchStaffSubjects(Context context, String username){
		if(context==null){
			return;
		}
		try{
			HashMap<String, String> params= new HashMap<>();
			params.put("item", "get_staff_subjects");

			SQLiteDB db  = new SQLiteDB(context);
			SQLiteDatabase database = db.getWritableDatabase();
			params.put("userName", username);	
			// The request carries only the item and userName keys, with no database or term
			// parameter.
			String str=getFromUrl.postdata(params); 

			System.out.println(str);

			JSONArray jArray = new JSONArray(str);

			String query = "DELETE FROM academics_staffsubjects";
			database.execSQL(query); 

			for(int i=0; i<jArray.length();i++){
				JSONObject jObject = jArray.getJSONObject(i);
				String userName=jObject.getString("UserName");
				String termName=jObject.getString("TermName");
				String subjectName=jObject.getString("SubjectName");
				String subjectAlias=jObject.getString("SubjectAlias");
				String streamName=jObject.getString("StreamName"); 

				// UserName goes into the SQL text through Functions.nullOrQuote, so only the other
				// four columns are bound, matching the four-element array below.
				query = "REPLACE INTO academics_staffsubjects (UserName, TermName, SubjectName, SubjectAlias, StreamName)" +
						" VALUES ("+Functions.nullOrQuote(userName)+", ?, ?, ?, ?)";

				database.execSQL(query, new Object[]{termName, subjectName, subjectAlias, streamName}); 
			}
			database.close();
		}catch (JSONException e) { 
			e.printStackTrace();
			System.out.println(e.getLocalizedMessage());
		}
	}



	public void fetchStudents(Context context, String username){
		if(context==null){
			return;
		}
		try{
			HashMap<String, String> params= new HashMap<>(); 
			params.put("item", "get_students");
			params.put("userName", username);
			SQLiteDB db  = new SQLiteDB(context);
			SQLiteDatabase database = db.getWritableDatabase();




			// Sent with the item and userName keys only; the server decides which students belong
			// to this user.
			String str=getFromUrl.postdata(params); 

			JSONArray jArray = new JSONArray(str);

			String query = "DELETE FROM school_students";
			database.execSQL(query); 

			for(int i=0; i<jArray.length();i++){
				JSONObject jObject = jArray.getJSONObject(i);
				String admNo=jObject.getString("AdmNo");
				String studentName=jObject.getString("StudentName");
				String admDate=jObject.getString("AdmDate");
				String gender=jObject.getString("Gender");
				String phoneNo=jObject.getString("PhoneNo");
				String streamName=jObject.getString("StreamName");
				String termAdmitted=jObject.getString("TermAdmitted");
				String kcpeMarks=jObject.getString("KCPEMarks");
				String meanMarks=jObject.getString("KCPEMeanMarks");
				String KCPEGrade=jObject.getString("KCPEGrade");
				String KCPEPosition=jObject.getString("KCPEPosition");
				String house=jObject.getString("House");
				String classOf=jObject.getString("ClassOf");
				String parentName=jObject.getString("ParentName");
				String email=jObject.getString("Email");

				// Sixteen columns but fifteen placeholders, because Password is written as a
				// literal empty string; Email precedes House here and the value array follows that
				// order.
				query = "REPLACE INTO school_students (AdmNo, StudentName, AdmDate, Gender, PhoneNo, StreamName, TermAdmitted, KCPEMarks, KCPEMeanMarks, KCPEGrade, KCPEPosition, Password, Email, House, ClassOf, ParentName)" +
						" VALUES (?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, '', ?, ?, ?, ?)";

				database.execSQL(query, new Object[]{admNo, studentName, admDate, gender, phoneNo, streamName, termAdmitted, kcpeMarks, meanMarks, KCPEGrade, KCPEPosition, email, house, classOf, parentName}); 
			}
			database.close();
		}catch (JSONException e) { 
			e.printStackTrace();
			System.out.println(e.getLocalizedMessage());
		}
	}

	public void fetchSubjects(Context context){ 
		if(context==null){
			return;
		}
		try{
			HashMap<String, String> params= new HashMap<>();
			params.put("item", "get_subjects");
			SQLiteDB db  = new SQLiteDB(context);
			SQLiteDatabase database = db.getWritableDatabase();

			// The database is already open at this point, so a failing request leaves it open when
			// the exception propagates.
			String str=getFromUrl.postdata(params); 


			JSONArray jArray = new JSONArray(str);

			String query = "DELETE FROM academics_subjects";
			database.execSQL(query); 

			for(int i=0; i<jArray.length();i++){
				JSONObject jObject = jArray.getJSONObject(i);
				String SubjectID=jObject.getString("SubjectID");
				String Subject=jObject.getString("Subject");
				String Alias=jObject.getString("Alias");
				String Category=jObject.getString("Category");
				String SubjectCode=jObject.getString("SubjectCode"); 

				query = "REPLACE INTO academics_subjects (SubjectID, Subject, Alias, Category, SubjectCode)" +
						" VALUES (?, ?, ?, ?, ?)";

				database.execSQL(query, new Object[]{SubjectID, Subject, Alias, Category, SubjectCode}); 
			}
			database.close();
		}catch (JSONException e) { 
			e.printStackTrace();
			System.out.println(e.getLocalizedMessage());
		}
	}

	/**
	 * Returns "" on success, the server text itself when it begins with "err:", or the JSON parser
	 * message when parsing fails. The username is sent as schoolCode and stored as both SchoolCode
	 * and PortalUserName, and authKey as both PortalPassword and AuthKey.
	 */
	public String fetchSchoolDetails(Context caller, String username, String authKey){
		if(caller==null){
			return "Error fetching school details. please try again.";
		}
		String error="";
		try{
			HashMap<String, String> params= new HashMap<>();
			params.put("item", "fetch_school_details");
			params.put("schoolCode", username);
			params.put("authKey", authKey);
			SQLiteDB db  = new SQLiteDB(caller);
			SQLiteDatabase database = db.getWritableDatabase();

			String str=getFromUrl.postdata(params);
			// Checked before parsing because an error reply is plain text, not JSON; the database
			// is closed here since the method returns early.
			if(str.startsWith("err:"))
			{
				database.close();
				return str;
			}
			JSONArray jArray = new JSONArray(str);
			for(int i=0; i<jArray.length();i++){
				JSONObject jObject = jArray.getJSONObject(i);
				String schoolName=jObject.getString("SchoolName");
				String address=jObject.getString("Address");
				String phoneNo=jObject.getString("PhoneNo");
				String email=jObject.getString("Email");
				String uploadAddress=jObject.getString("UploadAddress");
				String downloadAddress=jObject.getString("DownloadAddress");
				String processAddress=jObject.getString("ProcessAddress");
				// The suffix is appended to the server value, so OnlineDB "abc" is stored as
				// "abc_exams".
				String portalDatabase=jObject.getString("OnlineDB")+"_exams";
				String logoAddress=jObject.getString("LogoAddress");

				// Both images come from the same address under two file names; each download runs
				// asynchronously, so this method returns before either file exists.
				getLogoImage(caller, logoAddress, "logo.jpg");
				getLogoImage(caller, logoAddress, "logo_lg.jpg");

				// The DELETE runs inside the loop, so if the reply holds several objects only the
				// last one remains in school_details.
				String query = "DELETE FROM school_details";
				database.execSQL(query); 
				query = "REPLACE INTO school_details (SchoolName, Telephone, SchoolCode, SchoolAddress, Email, UploadAddress, DownloadAddress, ProcessAddress, PortalDatabase, PortalUserName, PortalPassword, SchoolLogoAddress, AuthKey)" +
						" VALUES " +
						"(?, ?, ?, ?, ?, ?, ?, ?, " +
						"?, ?, ?, ?, ?)";

				database.execSQL(query, new Object[]{schoolName, phoneNo, username, address, email, uploadAddress, downloadAddress, processAddress,
						portalDatabase, username, authKey, logoAddress, authKey}); 
			}
			database.close();
		}catch (JSONException e) { 
			e.printStackTrace();
			error = e.getLocalizedMessage();
		}
		return error;
	}

	/**
	 * Always returns null; the only result is a file written in the background by the AsyncTask.
	 */
	private byte[] getLogoImage(final Context context, final String url, final String imageName){
		new AsyncTask<Void, Void, Boolean>() {
			Bitmap mIcon_val = null;
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					URL newurl = new URL(url);
					// Network access happens in doInBackground, off the calling thread.
					InputStream in = newurl.openConnection().getInputStream();
					mIcon_val = BitmapFactory.decodeStream(in);
					in.close();
					// The download could not be decoded as an image
					if(mIcon_val==null){
						return false;
					}

					ContextWrapper cw = new ContextWrapper(context);
					// getDir returns the app-private directory for the name "profile", creating it
					// when needed.
					File directory = cw.getDir("profile", Context.MODE_PRIVATE);
					// Create the directory if it is missing
					if(!directory.exists()){
						directory.mkdir();
					}
					File mypath=new File(directory,imageName);

					FileOutputStream fos = null;
					try {           
						fos = new FileOutputStream(mypath);
						// The image is saved as PNG whatever the file extension, and PNG ignores
						// the quality value of 100.
						mIcon_val.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
					// Returns true even when writing the file failed, because those exceptions are
					// caught above and only printed.
					return true;

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The result is not acted on.
				if(result){

				}
			}            
		}.execute();

		return null;		
	}

	/**
	 * For each distinct stream and subject the user teaches, requests that class's marks for the
	 * current term and stores them with Synced set to 'YES', so a sendTable call that checks
	 * Synced will not upload them again. Uses two separate handles, one for reading and one for
	 * writing.
	 */
	public void fetchMarks(Context context, String username){
		if(context==null){
			return;
		}
		SQLiteDB db  = new SQLiteDB(context);
		SQLiteDatabase database =  db.getReadableDatabase();
		SQLiteDB db2  = new SQLiteDB(context);
		SQLiteDatabase writableDatabase = db2.getWritableDatabase();

		try{
			// UserName is matched with LIKE, so '%' or '_' in the username act as wildcards; rows
			// with a NULL, empty or literal 'null' stream are excluded.
			String query = "SELECT DISTINCT StreamName, SubjectAlias FROM academics_staffsubjects " +
					"WHERE UserName like ? " +
					" AND StreamName NOT NULL AND StreamName NOT LIKE 'null' AND StreamName NOT LIKE ''";
			Cursor cursor = database.rawQuery(query, new String[]{username});
			while(cursor.moveToNext()){
				HashMap<String, String> params=new HashMap<>();
				params.put("item", "get_marks");
				params.put("userName", username);
				// The term is read from the "samis_file" preferences rather than from the
				// preferences field.
				params.put("termName", context.getSharedPreferences("samis_file", Context.MODE_PRIVATE).getString("currentTerm", ""));
				params.put("streamName", cursor.getString(cursor.getColumnIndex("StreamName"))); 
				params.put("subjectAlias", cursor.getString(cursor.getColumnIndex("SubjectAlias")));
				String str=getFromUrl.postdata(params); 

				JSONArray jArray = new JSONArray(str);

				for(int i=0; i<jArray.length();i++){
					JSONObject jObject = jArray.getJSONObject(i); 
					String termName=jObject.getString("TermName");
					String examName=jObject.getString("ExamName");
					String admno=jObject.getString("AdmNo"); 
					String studentName=jObject.getString("StudentName");
					String streamName=jObject.getString("StreamName");
					String subjectAlias=jObject.getString("SubjectAlias");
					String subjectName=jObject.getString("SubjectName");
					// The mark is turned into an int and written back as its decimal string, so
					// "45" is stored as "45".
					int mark= Functions.StringToInt(jObject.getString("Mark"));
					String outOf=jObject.getString("OutOf");

					// Both branches run the same statement; only the zero-mark branch catches
					// SQLException, so a failing zero mark is skipped while a failing non-zero
					// mark propagates.
					if(mark == 0){
						try{
							query = "REPLACE INTO mobile_marks (TermName, ExamName, AdmNo, StudentName, StreamName, SubjectAlias," +
									"SubjectName, Mark, OutOf, Synced) VALUES (?, ?, ?, ?, ?, " +
									"?, ?, ?, ?, 'YES')";
							writableDatabase.execSQL(query, new Object[]{termName, examName, admno, studentName, streamName,
									subjectAlias, subjectName, String.valueOf(mark), outOf});
						}catch(SQLException e){}
					}else
					{
						query = "REPLACE INTO mobile_marks (TermName, ExamName, AdmNo, StudentName, StreamName, SubjectAlias," +
								"SubjectName, Mark, OutOf, Synced) VALUES (?, ?, ?, ?, ?, " +
								"?, ?, ?, ?, 'YES')";

						writableDatabase.execSQL(query, new Object[]{termName, examName, admno, studentName, streamName,
								subjectAlias, subjectName, String.valueOf(mark), outOf}); 
					}
				}
			}
			cursor.close();
		}catch (JSONException e) { 
			e.printStackTrace();
			System.out.println(e.getLocalizedMessage());
		}
		// Reached after a caught JSONException too, so both handles are closed on that path.
		database.close();
		writableDatabase.close();
	}


	//Uploads the rows of a local table to the server in batches of 300, optionally only the rows not yet synced.
	public void sendTable(Context context, String table, String serverTable, boolean checkForSynced, String PKey){
		if(context==null){
			return;
		}

		try{
			String query = "";
			// The table name is concatenated into the SQL. With the Synced filter, rows whose
			// Synced is NULL do not match NOT LIKE and are not selected.
			if(!checkForSynced){
				query="SELECT * FROM "+table+" ";
			}else{
				query="SELECT * FROM "+table+" WHERE Synced NOT like 'YES'";
			}
			SQLiteDB db  = new SQLiteDB(context);
			SQLiteDatabase database =  db.getReadableDatabase();
			Cursor cursor = null;
			System.out.println(table+" "+Functions.currentTimeStamp());
			System.out.println(query);
			try{
				cursor = database.rawQuery(query, null);
				// size drives the outer loop and i counts rows sent across all batches; 650 rows
				// give batches of 300, 300 and 50, so three posts.
				int size = cursor.getCount();
				JSONArray finalData = new JSONArray();
				int i=0;
				int colCount = cursor.getColumnCount();
				String[] columns = new String[colCount];
				for (int j = 0; j < cursor.getColumnCount(); j++) {
					columns[j] = cursor.getColumnName(j);
				}
				// Missing schoolCode, username or password values are null and become the text
				// "null" when concatenated into the request below.
				SharedPreferences sharedPreferences = context.getSharedPreferences("samis_file", Context.MODE_PRIVATE);
				String portalDatabase = sharedPreferences.getString("portalDatabase", "");
				String uploadAddress = sharedPreferences.getString("uploadAddress", "");
				String schoolCode = sharedPreferences.getString("schoolCode", null);
				String portalUsername = sharedPreferences.getString("portalUsername", null);
				String portalPassword = sharedPreferences.getString("portalPassword", null);
				while(i<size){
					// Values are inserted without escaping, so a double quote inside any of them
					// makes the JSONObject constructor below throw JSONException.
					String JSONStr = "{"+	
							"\t\"database\":\""+portalDatabase+"\""+",\n"+
							"\t\"address\":\""+uploadAddress+"\""+",\n"+
							"\t\"school_code\":\""+schoolCode+"\""+",\n"+
							"\t\"username\":\""+portalUsername+"\""+",\n"+
							"\t\"password\":\""+portalPassword+"\""+",\n"+
							"\t\"table\":\""+serverTable+"\""+",\n"+
							"\t\"fields\":\"";
					// Column names are joined with '|', for example "AdmNo|Mark|Synced".
					for (int j = 0; j < colCount; j++) {
						if(j>0){
							JSONStr+="|";
						}
						JSONStr+=columns[j];		
					}
					JSONStr+="\",\n\t\"table_data\":[\n";
					int tracker=0;
					String modifiedUploadedData="";
					// The cursor is shared across batches; breaking at 300 leaves it positioned so
					// the next batch continues from the following row.
					while(cursor.moveToNext() ){
						if(tracker>=1){
							JSONStr+=",\n";
							modifiedUploadedData+=",";
						}
						// Collects the quoted primary keys of this batch, e.g. "'12','13'", for
						// the IN list of the later UPDATE.
						modifiedUploadedData += "'"+ cursor.getString(cursor.getColumnIndex(PKey)) +"'";
						JSONStr += "\t{\n";
						for (int j = 0; j < colCount; j++) {
							if(j>0){
								JSONStr+=",\n";
							}
							String data = cursor.getString(cursor.getColumnIndex(columns[j]));
							String colVal="";
							// A modifiedon column always sends the text CURRENT_TIMESTAMP. Other
							// values are sent as SQL literal text: NULL, or single-quoted with
							// inner quotes doubled, so O'Neil becomes 'O''Neil', which
							// JSONObject.quote then escapes for JSON.
							if(columns[j].equalsIgnoreCase("modifiedon")){
								colVal = "CURRENT_TIMESTAMP";
							}else{
								if(data==null){
									colVal = "NULL";
								}else{
									colVal = "'"+Functions.nullToString(data).replace("'", "''")+"'";
								}
							}
							JSONStr+="\t\t\""+columns[j]+"\":"+JSONObject.quote(colVal);									
						}
						JSONStr+="\t}\n";
						tracker ++;
						// Blocks the calling thread for 50 ms per row, so a full batch of 300 rows
						// waits at least 15 seconds.
						Thread.sleep(50);
						i++;
						if(tracker==300)
							break;
					}
					JSONStr += "]}";
					JSONObject jObject =new JSONObject(JSONStr);
					JSONArray mRes =  getFromUrl.postHTTPData(jObject, uploadAddress);
					System.out.println(mRes);
					//MARK THE UPLOADED AS SYNCED TRUE
					SQLiteDB db2 = new SQLiteDB(context);
					SQLiteDatabase writableDatabase = db2.getWritableDatabase();
					// The same UPDATE runs once per element of the server reply, marking the whole
					// batch; an empty reply marks nothing, so those rows are selected again on the
					// next call.
					for(int m=0; m<mRes.length(); m++){
						JSONObject jObject1 = mRes.getJSONObject(m);
						if(checkForSynced){
							query = "UPDATE "+table+" SET Synced = 'YES' WHERE "+PKey+" in ("+modifiedUploadedData+")";
							writableDatabase.execSQL(query);
							System.out.println(query); 
						}
					}
					writableDatabase.close();
					Thread.sleep(50);
				}
				// After every batch is sent, uploads to the server table mobile_marks also trigger
				// the server-side finishing step.
				if(serverTable.equalsIgnoreCase("mobile_marks")){
					finishUploadMarks(context);
				}
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			Thread.sleep(50);
			database.close();
		}catch (InterruptedException | JSONException e) { 
			e.printStackTrace();
		}
	}

	/**
	 * Posts the finish request and parses the reply as a JSON array; its elements are read but not
	 * used, and a parse failure is only printed.
	 */
	public void finishUploadMarks(Context context){
		if(context==null){
			return;
		}

		try{
			HashMap<String, String> params= new HashMap<String, String>();
			params.put("item", "finish_upload_marks");
			String str=getFromUrl.postdata(params);  
			final JSONArray jArray = new JSONArray(str);

			for(int i=0; i<jArray.length();i++){
				JSONObject jObject = jArray.getJSONObject(i);
			}
		}catch (JSONException e) { 
			System.out.println(e.getLocalizedMessage());
		}

	}
	
	


	/**
	 * Returns true once the server rows have been written locally, and false for a null context, a
	 * null or empty reply, or any exception. Each criteria entry needs at least two elements and
	 * is sent as "p:" plus its first element, e.g. {"Stream","4A"} becomes p:Stream=4A.
	 */
	public boolean fetchTable(Context context, String onlineDB, String tableName, String pk, boolean getOnlyModified, String[][] criteria){
		if(context==null){
			return false;
		}
		SQLiteDatabase database = null;
		try{
			String query="SELECT * FROM "+tableName+" ";
			SQLiteDB db  = new SQLiteDB(context);
			database =  db.getWritableDatabase();
			Cursor cursor = null;
			try{
				cursor = database.rawQuery(query, null);
				cursor.moveToNext();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			// On an empty table MAX still returns one NULL row; the inner lookup then matches the
			// text null, normally finds no group, and both markers become empty strings.
			query = "SELECT MAX(UploadedOn) as UploadedOn FROM "+tableName;
			String lastTS;
			String lastVal;
			String res;
			cursor = null;
			try{
				cursor = database.rawQuery(query, null);
				if(cursor.moveToNext()){
					// Picks the highest key among rows sharing the newest UploadedOn, e.g. rows
					// (T5,7), (T5,9) and (T4,12) give T5 and 9 as the resume point.
					query = "SELECT UploadedOn, MAX("+pk+") as "+pk+" FROM "+tableName+" WHERE UploadedOn like \""+cursor.getString(cursor.getColumnIndex("UploadedOn"))+"\" GROUP BY UploadedOn";
					Cursor lastCursor = null;
					try{
						lastCursor = database.rawQuery(query, null);
						if(lastCursor.moveToNext()){
							lastTS = lastCursor.getString(lastCursor.getColumnIndex("UploadedOn"));
							lastVal = lastCursor.getString(lastCursor.getColumnIndex(pk));
						}else{
							lastTS="";
							lastVal="";
						}
					}finally {
						if(lastCursor!=null){
							lastCursor.close();
						}
					}
				}else{
					lastTS="";
					lastVal="";
				}
				//Fetch data here..
				HashMap<String, String> params =  new HashMap<String, String>();
				params.put("table", tableName);
				params.put("computer_name", preferences.getString("compName", ""));
				params.put("last_download_date", lastTS);
				params.put("database", onlineDB);
				params.put("filter_by_modified", getOnlyModified+"");
				params.put("pk", pk);
				params.put("last_download_key", lastVal);
				for (String[] param : criteria) {
					params.put("p:"+param[0], param[1]);
				}
				System.out.println("REQUEST ID :: "+params);
				// Posted to the "downloadAddress" preference, not the address the poster was built
				// with.
				res = getFromUrl.postdata(preferences.getString("downloadAddress", ""), params);	
				System.out.println("RESPONSE ID "+tableName+" :: "+res);
				if(res==null){
					return false;
				}
				if(Functions.nullToString(res).equalsIgnoreCase("")){
					return false;
				}
			}finally {
				if(cursor!=null){
					cursor.close();
				}
			}
			System.out.println("RESPONSE :: "+res+" :: here ");
			JSONArray jArray = new JSONArray(res);
			// The insert column list comes from the local table's own columns, so each JSON object
			// must contain every one of them or getString throws and false is returned; extra JSON
			// keys are ignored.
			cursor = database.rawQuery("SELECT * FROM "+tableName+" ", null);
			try{
				String[] columns = cursor.getColumnNames();
				query = "REPLACE INTO "+tableName+" (";
				int colsNo = columns.length;
				String colsHolder = "";
				for (int i = 0; i < colsNo; i++) {
					String colName = columns[i];
					query+=(colsHolder.equals("")?"":", ")+colName;
					colsHolder +=(colsHolder.equals("")?"":", ")+"?";
				}
				query+=") VALUES ("+colsHolder+")";
				for(int m=0; m<jArray.length(); m++){
					JSONObject jObject = jArray.getJSONObject(m);
					// A statement is compiled for each row; rows executed before a failure stay in
					// the table.
					SQLiteStatement statement = database.compileStatement(query);
					for (int i = 0; i < columns.length; i++) {
						// Synced is never taken from the server and is always stored as "YES".
						if(columns[i].equalsIgnoreCase("Synced")){
							statement.bindString((i+1), "YES");
							continue;
						}
						String value = jObject.getString(columns[i]);
						// Values that Functions.stringToNull maps to null are stored as SQL NULL
						// instead of text.
						if(Functions.stringToNull(value)==null){
							statement.bindNull((i+1));
						}else{
							statement.bindString((i+1), Functions.nullToString(jObject.getString(columns[i])));
						}
					}
					statement.execute();							
				}
			}finally {
				if(cursor!=null){
					cursor.close();
				}
			}
			return true;
		}catch (JSONException e) {
			e.printStackTrace();
			System.out.println(e.getLocalizedMessage());
			return false;
		}catch (Exception e) {
			e.printStackTrace(System.err);
			return false;
		}finally{
			// Runs on every return path, including the early false returns inside the try.
			if(database!=null){
				database.close();
			}
		}
	}


}
