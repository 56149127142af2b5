/*
 * Parses one event XML string with a SAX reader feeding EventingXmlHandler, then reads Mute,
 * Volume and TransportState back from that handler. Each DoParse clears the stored values, so the
 * getters reflect the last parse.
 */
package com.example.mymedia.eventing;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EventingXmlParser 
{
	/**
	 * One handler reused across every DoParse call.
	 */
	private EventingXmlHandler myXMLHandler = null;
	
	public EventingXmlParser()
	{
		myXMLHandler = new EventingXmlHandler();
	}
	
	public void DoParse(String strXml)
	{
		try {  
	        SAXParserFactory saxpFactory = SAXParserFactory.newInstance();  
	        // The handler matches elements by their local name, which only a namespace-aware parser reports
	        saxpFactory.setNamespaceAware(true);
	        SAXParser saxParser = saxpFactory.newSAXParser();  
	        XMLReader xmlReader = saxParser.getXMLReader();  
	        // Do not resolve external entities
	        try {
	        	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception e) {}
	        // 創建解析器  
	        xmlReader.setContentHandler(myXMLHandler);  
	        // 開始解析  
	        InputSource inStream = new InputSource();  
	        inStream.setCharacterStream(new StringReader(strXml)); 
	        // Any setup or parse error is swallowed; values stored before a parse error stay, and
	        // if setup fails before parsing, the previous document's values remain.
	        xmlReader.parse(inStream);
	    } catch (Exception e) {}  
	}
	
	// -1 : Not exists 
	public int GetMute()
	{
		String strMute = myXMLHandler.GetValue(EventingXmlHandler.KEY_MUTE);
		// Integer.parseInt throws NumberFormatException when the stored text is not a decimal
		// integer; -1 only means the value was absent.
		return strMute!=null ? Integer.parseInt(strMute):-1;
	}
	
	// -1 : Not exists 
	public int GetVolume()
	{
		String strVolume = myXMLHandler.GetValue(EventingXmlHandler.KEY_VOLUME);
		return strVolume!=null ? Integer.parseInt(strVolume):-1;
	}
	
	// null : Not exists 
	public String GetTransportState()
	{
		return myXMLHandler.GetValue(EventingXmlHandler.KEY_TRANSPORTSTATE);
	}
}
