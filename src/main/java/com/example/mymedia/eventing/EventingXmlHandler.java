/*
 * SAX handler that picks the Master channel Mute and Volume values and the TransportState value
 * out of event XML, storing each val attribute as text under its element name. The map is cleared
 * at the start of each document, so it holds only the last parse.
 */
package com.example.mymedia.eventing;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EventingXmlHandler extends DefaultHandler 
{
	static final String KEY_MUTE = "Mute";
	static final String KEY_VOLUME= "Volume";
	static final String KEY_TRANSPORTSTATE= "TransportState";
	
	static final String ATTRKEY_CHANNEL = "channel";
	static final String ATTRKEY_VALUE = "val";
	
	// Parsed key/value pairs
	private Map<String,String> mapKeyValue = null;
  
    public EventingXmlHandler() 
    {
    	mapKeyValue = new HashMap<String,String>();
    }
    
    public String GetValue(String strKey)
    {
    	// Returns null for any key not seen in the last document.
    	return mapKeyValue.containsKey(strKey)==true ? mapKeyValue.get(strKey) : null;
    }
  
    @Override
    public void startDocument()
    {
    	mapKeyValue.clear();
    }

    @Override
    public void endDocument()
    {
    	
    }


    @Override
    public void startElement(String uri, String name, 
                    String qName, Attributes atts) 
    {
    	// Names are compared to the local name ignoring case, e.g. an element volume with channel
    	// Master and val 30 stores "30" under Volume; a later matching element overwrites it.
    	if (name.equalsIgnoreCase(KEY_MUTE))
    	{
    		if(atts.getValue(ATTRKEY_CHANNEL).equalsIgnoreCase("Master") )
    		{
    			String strMuteValue = atts.getValue(ATTRKEY_VALUE);
    			if(strMuteValue!=null)
    				mapKeyValue.put(KEY_MUTE, strMuteValue);
    		}
    	}
    	else if (name.equalsIgnoreCase(KEY_VOLUME))
    	{
    		// Any channel other than Master is skipped, so only Master values are stored.
    		if(atts.getValue(ATTRKEY_CHANNEL).equalsIgnoreCase("Master") )
    		{
    			String strVolumeValue = atts.getValue(ATTRKEY_VALUE);
    			if(strVolumeValue!=null)
    				mapKeyValue.put(KEY_VOLUME, strVolumeValue);
    		}
    	}
    	else if (name.equalsIgnoreCase(KEY_TRANSPORTSTATE))
    	{
			// TransportState has no channel check; its val is stored as given.
			String strStateValue = atts.getValue(ATTRKEY_VALUE);
			if(strStateValue!=null)
				mapKeyValue.put(KEY_TRANSPORTSTATE, strStateValue);
    	}
    }
    
    @Override
    public void endElement(String uri, String name,
              String qName) 
    {   
    	Log.i("DataHandler", "endElement");
    }
    
    @Override
    public void characters(char[] ch,int start,int length) 
    {   
    	Log.i("DataHandler", "characters");
    }
}
