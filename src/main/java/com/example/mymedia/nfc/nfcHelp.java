/*
 * Wraps the platform NFC adapter in a singleton. InitNfc checks for NFC support and builds an NDEF
 * intent filter. EnableForegroundDispatch and DisableForegroundDispatch route matching messages to
 * the calling activity while it is in front. ProcessNfcMsg turns a received NDEF intent into an
 * nfcInfo that says what to play and where, and SetNdefPushMessage sets or clears a one-record
 * message for beaming. The dispatch methods do nothing until InitNfc has succeeded, because they
 * check the flag it sets.
 */
package com.example.mymedia.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Parcelable;

import com.example.mymedia.globalFunction.GlobalFunction;

public class nfcHelp
{
    private static nfcHelp m_InsNfcHelp = null;
    
	/**
	 * Only InitNfc sets this flag, and both dispatch methods check it before doing anything.
	 */
	private boolean bIsNfcValid = false;
	private NfcAdapter mNfcAdapter = null;
	private PendingIntent mNfcPendingIntent = null;
	private IntentFilter[] mNdefExchangeFilters = null;

    protected nfcHelp(){}
 
    public static synchronized nfcHelp getInstance()
    {
        if ( m_InsNfcHelp == null )
        {
        	m_InsNfcHelp = new nfcHelp();
        }
        return m_InsNfcHelp;
    }	


    @SuppressWarnings("deprecation")
	public boolean InitNfc( Context m_Context )
    {
    	// The flag is reset first, so a failed support check reports false even after an earlier
    	// success. The adapter and filters stored by that earlier call remain.
    	bIsNfcValid = false;
    	
        //---------- Ckeck NFC beam avaiable or not. ----------
        if( m_Context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_NFC )
        		&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
        {
            // getDefaultAdapter returns null when the device has no adapter. The later methods
            // check for that null on their own.
            mNfcAdapter = NfcAdapter.getDefaultAdapter( m_Context );
        	
            //-------- NFC intent data type filtering for ndef message. --------
            IntentFilter ndef = new IntentFilter( android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED );
            try
            {
                // Only NDEF intents whose MIME type matches this pattern reach the activity
                // through foreground dispatch.
                ndef.addDataType( "asus/*" ); 
            }
            catch( IntentFilter.MalformedMimeTypeException e )
            {
                // A malformed type here is rethrown as an unchecked exception rather than being
                // reported as a false return.
                throw new RuntimeException( "failed to ndef.addDataType - asus/*", e );
            }
            mNdefExchangeFilters = new IntentFilter[]{ ndef };      
            
            bIsNfcValid = true;
        }
        
        return bIsNfcValid;
    }
    



    //--------------------------------------------------------------------------       
    public nfcInfo ProcessNfcMsg( Intent intent )
    {
    	// Returns null for any intent that is not an NDEF discovery. Otherwise it returns an
    	// nfcInfo filled from the records of the first NDEF message only.
    	nfcInfo m_nfcInfo = null;
    	
        if( NfcAdapter.ACTION_NDEF_DISCOVERED.equals( intent.getAction() )){

            //-------- Beam data parsing --------
        	m_nfcInfo = new nfcInfo();
        	
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra( NfcAdapter.EXTRA_NDEF_MESSAGES );

            NdefMessage msg = (NdefMessage) rawMsgs[0];
            
            // Records of unknown types are skipped, and a later record of the same type overwrites
            // an earlier one.
            for ( NdefRecord record : msg.getRecords() )
            {
				// Type and payload bytes are decoded with the platform default charset.
				String type = new String( record.getType() );
				String payload = new String( record.getPayload() );
				
                if ( type.equalsIgnoreCase( "ASUS/DMR" ) )
                {
                	m_nfcInfo.strDmrUdn = ( "uuid:" + payload );
                	
                	GlobalFunction.getInstance().Log( "[nfcHelp-ProcessNfcMsg] ASUS/DMR : " + m_nfcInfo.strDmrUdn );
                }
                else if ( type.equalsIgnoreCase( "ASUS/POSITION" ) )
                {
                	m_nfcInfo.strUriList = payload;

 					// The payload is expected as "seconds##index"; with no separator the index
 					// becomes 0. A part that is not a number gives seek time 0 and index 0.
 					String[] positionInfoArray = payload.split( "##" );
 					try
 					{
 						if ( positionInfoArray.length > 1 )
 						{
 							m_nfcInfo.iSeekTimeSec = Integer.parseInt( positionInfoArray[0] );
 							m_nfcInfo.iPlayingIndex= Integer.parseInt( positionInfoArray[1] );
 						}
 						else
 						{
 							m_nfcInfo.iSeekTimeSec = Integer.parseInt( positionInfoArray[0] );
 							m_nfcInfo.iPlayingIndex= 0;
 						}
 					}
 					catch ( NumberFormatException e )
 					{
 						m_nfcInfo.iSeekTimeSec = 0;
 						m_nfcInfo.iPlayingIndex= 0;
 					}
                	
                	GlobalFunction.getInstance().Log( "[nfcHelp-ProcessNfcMsg] ASUS/POSITION : " + m_nfcInfo.iSeekTimeSec);
                }
                else if ( type.equalsIgnoreCase( "ASUS/URI" ) )
                {
                	m_nfcInfo.strUriList = payload;
                	
                	GlobalFunction.getInstance().Log( "[nfcHelp-ProcessNfcMsg] ASUS/URI : " + m_nfcInfo.strUriList );
                }	                    
                else if ( type.equalsIgnoreCase( "ASUS/DIDL" ) )
                {
                	m_nfcInfo.strMetadataList = payload;
                	            	
                	GlobalFunction.getInstance().Log( "[nfcHelp-ProcessNfcMsg] ASUS/DIDL : " + m_nfcInfo.strMetadataList );
                }
            }
            
			// Having both a URI list and a metadata list selects local playback, even if a
			// renderer record also arrived. Otherwise a non-empty renderer id selects remote
			// playback, and with neither the type stays NFCTYPE_UNKNOWN.
			if ( m_nfcInfo.strUriList.compareTo( "" ) != 0
					&& m_nfcInfo.strMetadataList.compareTo( "" ) != 0 )
			{
				m_nfcInfo.iNfcType = nfcInfo.NFCTYPE_PLAY_ON_LOCAL;
				return m_nfcInfo;
			}
			
			if ( m_nfcInfo.strDmrUdn != null && m_nfcInfo.strDmrUdn.compareTo( "" ) != 0 )
			{
				m_nfcInfo.iNfcType = nfcInfo.NFCTYPE_PLAY_TO_REMOTE;
			}
			return m_nfcInfo;
        }
		
		return m_nfcInfo;		
    }






    //--------------------------------------------------------------------------    
    //---------- Enable NFC support, if NFC message received. ----------
    public void EnableForegroundDispatch( Context m_Context )
    {
        // m_Context must be an Activity, because it is cast for enableForegroundDispatch. The
        // PendingIntent reopens the same activity class with SINGLE_TOP, so a message that arrives
        // while the activity is on top goes to that instance as a new intent. A null tech list
        // means only the intent filters decide what matches.
        if ( bIsNfcValid == true )
        {
        	if ( mNfcAdapter != null )
            {
                //----------  ForegroundDispatch intents ----------
        		//-------- PendingIntent to launch activity if NFC message detected --------
        		mNfcPendingIntent = PendingIntent.getActivity( 
        								m_Context, 
        								0,
        								new Intent( m_Context, m_Context.getClass() ).addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP ),
        								0 
        								);
        		    		
                mNfcAdapter.enableForegroundDispatch( 
                		( Activity ) m_Context, 
                		mNfcPendingIntent, 
						mNdefExchangeFilters, 
						null
                		);
            }
        }
    }
    
    //---------- Disable NFC foreground dispatch. ----------
    public void DisableForegroundDispatch( Context m_Context )
    {
        if ( bIsNfcValid == true
                && mNfcAdapter != null )
        {
        	// Call this with the same activity that enabled dispatch, before that activity leaves
        	// the foreground.
        	mNfcAdapter.disableForegroundDispatch( ( Activity ) m_Context );
        }
    }    

    
    //---------- for NFC up message ----------    
    public void SetNdefPushMessage( Activity m_Act, String strType )
    {
    	// Unlike the dispatch methods, this checks only the adapter and not the InitNfc flag. A
    	// non-null strType becomes the MIME type of a single record with no id or payload, and
    	// null clears the push message for the activity.
    	if ( mNfcAdapter != null )
    	{
	    	if ( strType != null )
	    	{
		          NdefRecord record = new NdefRecord( NdefRecord.TNF_MIME_MEDIA,
				                                             strType.getBytes(),
				                                             null,
				                                             null );
		          NdefRecord[] records = { record };
				  NdefMessage msg = new NdefMessage( records );
				  	    				    
			      mNfcAdapter.setNdefPushMessage( msg, m_Act );
	    	}
	    	else
	    	{
	    		mNfcAdapter.setNdefPushMessage( null, m_Act );
	    	}
    	}
    }
}
