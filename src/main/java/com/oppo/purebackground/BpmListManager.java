/*
 * Syncs app lists from a provider table into local storage. queryXml reads the xml column of the
 * row matching a filter name, and parseXml turns it into strings taken from the att attribute of
 * each p element. mergeBpm merges the bpm list into the AppBackgroundManager store. The other
 * public methods rewrite an existing file under /data/data_bpm/ through writeXml, and the pkg
 * write holds fileStore.pkgLock.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class BpmListManager {

	private Context context;
	private AppBackgroundManager fileStore;
	/**
	 * Provider table read by queryXml; each row pairs a filtername with an xml document holding
	 * one list.
	 */
	private static final Uri updateListUri = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");

	public BpmListManager(Context base) {
		context = base;
		fileStore = new AppBackgroundManager(context);
	}


	/**
	 * Returns the xml column of the first row whose filtername equals filter. Returns null if no
	 * row matches or the query throws. The cursor is closed on both paths.
	 */
	private String queryXml(String filter) {
		Cursor cursor = null;
		String xml = null;
		final String[] projection = new String[] { "xml" };
		try {
			cursor = context.getContentResolver().query(updateListUri, projection, "filtername=\""+filter+"\"",null, null);
			if (null != cursor && cursor.getCount() > 0) {
				int index = cursor.getColumnIndex("xml");
				// moveToNext moves from before-first to the first row, so only that row is read
				// even when several rows match.
				cursor.moveToNext();
				xml = cursor.getString(index);
			}
			if (null != cursor) {
				cursor.close();
			}
			return xml;
		}catch(Exception e){
			// query failed; fall through and return null
		}
		if (null != cursor) {
			cursor.close();
		}
		return null;
	} 


	// Only list files that already exist are rewritten.
	private void writeListFile(String tag,List<String> appList) {
		// Opening a FileOutputStream truncates the file, so each call replaces the whole list
		// rather than appending to it.
		File file = new File("/data/data_bpm/" + tag + ".xml");
		if(file.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				BpmListManager.writeXml(appList, fos);
			} catch (FileNotFoundException e) {
			} finally {
				if(fos!=null)
					try {
						fos.close();
					} catch (IOException e) {
					}
			}
		}
	}

	/**
	 * Writes a gs root with one empty p element per non-null entry, holding the string in its att
	 * attribute. For example, ["a", null, "b"] gives two p elements. Returns false for null input
	 * or an IOException. The stream is left open for the caller to close.
	 */
	private static boolean writeXml(List<String> input, FileOutputStream fos ) {

		boolean isSuccess = true;
		if(input == null) {
			isSuccess = false;
		} else {
			XmlSerializer serializer = Xml.newSerializer();
			try {
				String name = null;
				serializer.setOutput(fos,"utf-8");
				serializer.startDocument(null, true);
				name = "gs";
				serializer.startTag(null, name);	
				for(int i = 0; i < input.size(); i++) {

					String inputString = input.get(i);
					if(inputString != null) {
						name = "p";
						serializer.startTag(null, name);
						name = "att";
						serializer.attribute(null, name, inputString);
						name = "p";
						serializer.endTag(null, name);
					}
				}
				name = "gs";
				serializer.endTag(null,name);
				serializer.endDocument();
			}catch(IOException e) {
				isSuccess = false;
			}
		}
		return isSuccess;

	}

	/**
	 * Reads back what writeXml produces: the att value of every p start tag, in document order,
	 * skipping p tags without one. Returns null for null or empty input and for any parse failure.
	 * An empty list therefore means a readable document with no entries.
	 */
	private static List<String> parseXml(String strXml) {
		List<String> list = null;
		try {
			if(strXml == null || strXml.isEmpty()) 
				return null;
			list = new ArrayList<String>();
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = pullFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(strXml));
			// nextTag moves to the root element; the loop then reads the events after it until
			// END_DOCUMENT.
			int eventType = xmlPullParser.nextTag();
			do{

				eventType = xmlPullParser.next();
				if(eventType == XmlPullParser.START_TAG) {
					if("p".equals(xmlPullParser.getName()))
					{
						String str = xmlPullParser.getAttributeValue(null, "att");
						if(str != null)
							list.add(str);
					}
				}
			}while(eventType != XmlPullParser.END_DOCUMENT);
		} catch (XmlPullParserException e) {
			list = null;
		} catch (IOException e) {
			list = null;
		}catch (NullPointerException e) {
			list = null;
		}catch (NumberFormatException e) {
			list = null;
		}catch (IndexOutOfBoundsException e) {
			list = null;
		}catch (Throwable e) {
			list = null;
		}
		return list;

	}

	/**
	 * Provider entries come first, then each stored entry not already present is appended, and the
	 * result is saved. For example, provider [a,b] and stored [b,c] save [a,b,c]. A missing,
	 * unreadable or empty provider list leaves the stored list untouched.
	 */
	final void mergeBpm() {
		List<String> list = parseXml(queryXml("bpm"));
		if(list == null || list.isEmpty()) 
			return;
		List<String> previousList = fileStore.getBpmList();
		if(previousList != null && list != null) {
			for(String s : previousList) if(!list.contains(s)) list.add(s);
		}
		fileStore.setBpmList(list);
	}

	/**
	 * Same as writeListFile for pkg, except that fileStore.pkgLock is held while the file is
	 * opened and written. A null list writes nothing, while an empty list rewrites the file as an
	 * empty gs document.
	 */
	final void savePackageList() {
		List<String> list = parseXml(queryXml("pkg"));
		if(list == null) return;
		File file = new File("/data/data_bpm/pkg.xml");
		if(file.exists()) {
			FileOutputStream fos= null;
			fileStore.pkgLock.lock();
			try {
				fos = new FileOutputStream(file);
				BpmListManager.writeXml(list, fos);
			} catch (FileNotFoundException e) {
			} finally {				
				fileStore.pkgLock.unlock();  
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {

					}
				}
			}
		}
	}

	final void saveBroadcastList() {
		List<String> list = parseXml(queryXml("brd"));
		// Null means the row was missing or unreadable, so the existing file is kept as it is.
		if(list != null) 
			writeListFile("brd", list);
	}

	final void saveBadApps() {
		List<String> list = parseXml(queryXml("bad_apps"));
		if(list != null) 
			writeListFile("bad_apps", list);
	}

}
