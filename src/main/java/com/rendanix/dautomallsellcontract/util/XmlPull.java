package com.rendanix.dautomallsellcontract.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml파서
 * @Class Name : XmlPull.java
 *
 */
public class XmlPull {

	/**
	 * xml파서
	 * @fn public String xmlPull(String strXmlValue) throws XmlPullParserException, IOException
	 * @brief xmlPull 함수
	 * @param strXmlValue xml문서 String
	 * @return 리턴타입 : String
	 * @exception throws if any error in exception in run time.
	 */
	public String xmlPull(String strXmlValue) throws XmlPullParserException, IOException{
        // Returns a readable trace of the parse events, one per line.
        String strRtn = "";
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    // With namespaces on, getName() returns the local name without a prefix, so "Table" matches
    // even when the tag is prefixed.
    factory.setNamespaceAware(true);
    XmlPullParser xpp = factory.newPullParser();
    xpp.setInput( new StringReader ( strXmlValue ) );
    
    int eventType = xpp.getEventType();
    while (eventType != XmlPullParser.END_DOCUMENT) {
     if(eventType == XmlPullParser.START_DOCUMENT) {
    	 strRtn = strRtn + "Start document \n ";
     } else if(eventType == XmlPullParser.END_DOCUMENT) {
    	 strRtn = strRtn + "End document \n ";
     } else if(eventType == XmlPullParser.START_TAG) {
    	 strRtn = strRtn + "Start tag " + xpp.getName() + "\n ";
     } else if(eventType == XmlPullParser.END_TAG) {
    	 strRtn = strRtn + "End tag " + xpp.getName() + "\n ";
     } else if(eventType == XmlPullParser.TEXT) {
    	 strRtn = strRtn + "Text " + xpp.getText() + "\n ";
     }
     eventType = xpp.next();
    }
		return strRtn;
	}
	
	/**
	 * xml파서
	 * @fn public ArrayList<HashMap<String, String>> getXmlData(String strXmlData, HashMap<String, String> hmKeys) throws XmlPullParserException, IOException
	 * @brief getXmlData 함수
	 * @param strXmlData xml 문서 String
	 * @param hmKeys 파싱 대상 key HashMap
	 * @return 리턴타입 : ArrayList<HashMap<String,String>>
	 * @exception if any error in exception in run time.
	 */
	public ArrayList<HashMap<String,String>> getXmlData(String strXmlData, HashMap<String,String> hmKeys) throws XmlPullParserException, IOException{
		ArrayList<HashMap<String,String>> strArray = new ArrayList<HashMap<String,String>>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XmlPullParser xpp = factory.newPullParser();
    xpp.setInput( new StringReader ( strXmlData ) );
    
    int eventType = xpp.getEventType();

    HashMap<String,String> hmArray = null;
    String strText = "";
    // Builds one map per Table or Table1 element. Each map starts with every key of hmKeys set to
    // "", and the values of hmKeys are ignored. It then takes the trimmed text of child elements
    // whose names match a key. Example: keys Code and Qty with <Table><Code>A1</Code></Table> give
    // one map, Code=A1 and Qty="".
    while (eventType != XmlPullParser.END_DOCUMENT) {
     if(eventType == XmlPullParser.START_TAG) {
	     strText = xpp.getName();
	     if ("Table".equals(strText) || "Table1".equals(strText)){
				hmArray = new HashMap<String,String>();
				Set<String> keySet = hmKeys.keySet();
				Iterator<String> iter = keySet.iterator();
				while(iter.hasNext()){
					String key = iter.next();
					hmArray.put(key,"");
				}	     			    	
	     }
     } else if(eventType == XmlPullParser.END_TAG) {
	     strText = xpp.getName();
	     if ("Table".equals(strText) || "Table1".equals(strText)){
	     	strArray.add(hmArray);
	     }else{
	     	// Clearing the name at a closing child keeps text after it, such as whitespace, from
	     	// overwriting the stored value.
	     	strText = "";
	     }
     }
     Set<String> keySet = hmKeys.keySet();
	   Iterator<String> iter = keySet.iterator();
	   while(iter.hasNext()){
	   	String key = iter.next();
	   	if (strText.equals(key) ){
	   		if (eventType == XmlPullParser.TEXT) {
	   			// A matching element before any Table start throws NullPointerException here,
	   			// because hmArray is still null. A key repeated inside one Table keeps its last
	   			// text.
	   			hmArray.put(key,xpp.getText().trim());
	   		}
			}
		}
	   eventType = xpp.next();
    }
		return strArray;
	}

}
