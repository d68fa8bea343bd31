/*
 * Static helpers that turn loosely typed values into text, SQL literals and numbers, treating
 * null, "" and "null" alike as empty, plus a file copy, a local timestamp and a blocking
 * connectivity check.
 */
package apps.snowbit.samis.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Functions {

	public static String nullToString(Object obj){
		return nullToString(obj, false);
	}
	/**
	 * Blocks for up to the 10-second connect and read timeouts, so it must run off the main
	 * thread; it is true only for an HTTP 200 from the URL in the samis.connectivityUrl property,
	 * and any IOException gives false.
	 */
	public static boolean isInternetWorking(){
		boolean connected = false;
		try {
			URL url = new URL(System.getProperty("samis.connectivityUrl", "https://google.com"));
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(10000);
			httpURLConnection.connect();
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) connected = true;
			if (connected) httpURLConnection.getInputStream().close();
			httpURLConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return connected;
	}

	/**
	 * null, "" and "null" (exact case) give ""; anything else is its String.valueOf text, with
	 * single quotes doubled when quote is set, e.g. O'Neil becomes O''Neil.
	 */
	public static String nullToString(Object obj, boolean quote){
		String val = "";
		if (obj !=null && !obj.equals("") && !obj.equals("null")){
			val=String.valueOf(obj);
			if(quote) val = val.replace("'", "''");
		}
		return val;
	}
	/**
	 * Copies in 1024-byte chunks until read returns -1; the nested finally blocks close the
	 * output, then the input, even when a read or write throws.
	 */
	public static void copyFile(File src, File dst) throws IOException{
	    InputStream in = new FileInputStream(src);
	    try {
	        OutputStream out = new FileOutputStream(dst);
	        try {
	            // Transfer bytes from in to out
	            byte[] buf = new byte[1024];
	            int len;
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	        } finally {
	            out.close();
	        }
	    } finally {
	        in.close();
	    }
	}
	/**
	 * Gives NULL for null, "" or "null", and otherwise a single-quoted literal, e.g. O'Neil
	 * becomes 'O''Neil'.
	 */
	public static String nullOrQuote(String val) {
		String res = "";
		
		if (stringToNull(val) == null) {
			return "NULL";}
		else{
		
			res = "'"+nullToString(val).replace("'", "''")+"'";
		}
		
		return res;
	}
	public static String stringToNull(Object val) {
		String value = null;
		if (nullToString(val).equalsIgnoreCase("")) {
			return null;
		} else {
			value = nullToString(val);
		}
		return value;
	}
	public static double stringToDouble(Object obj){
		double value = 0;
		// Commas are dropped, so "1,250.5" parses as 1250.5; text that still fails to parse gives
		// 0.
		String string = nullToString(obj).replace(",", "");
		try {
			value = Double.parseDouble(string);
		} catch (NumberFormatException e) {
		}
		return value;
	}
	public static String currentTimeStamp(){
		// Formats in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String toReturn = sdf.format(new Date());		
		return toReturn;
	}
	/**
	 * Rounds half up, so "2.5" gives 3; null, "" or "null" give 0.
	 */
	public static long StringToLong(Object obj){
		long value = 0;
		if (obj !=null && !obj.equals("") && !obj.equals("null")){
			try {
				value = Math.round(StringToDouble(obj));			
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}
	/**
	 * Rounds through StringToDouble, so "3.6" gives 4 and "abc" gives 0; a value past the int
	 * range, e.g. "3000000000", fails Integer.parseInt and gives -1.
	 */
	public static int StringToInt(Object obj){
		int value = 0;
		if (obj !=null && !obj.equals("") && !obj.equals("null")){
			String s = Math.round(StringToDouble(obj)) + "";
			try	{
				value = Integer.parseInt(s);			
			} catch (NumberFormatException e) {
				value=-1;
			}
		}
		return value;
	}
	/**
	 * Gives the same result as StringToInt for every input.
	 */
	public static int stringToInt(Object obj){
		int value = 0;
		if (obj !=null && !obj.equals("") && !obj.equals("null"))
		{
			String s = Math.round(StringToDouble(obj))+"";			
			try	{
				value = Integer.parseInt(s);			
			} catch (NumberFormatException e) {
				value=-1;
			}
		}
		return value;
	}
	public static double StringToDouble(Object obj){
		double value = 0;
		String string = String.valueOf(obj).replace(",", "");
		if (obj !=null && !string.trim().equals("") && !string.trim().equalsIgnoreCase("null")){
			try {
				value = Double.parseDouble(string.trim());
			} catch (NumberFormatException e) {
			}				
		}
		return value;
	}

}
