/*
 * Receives tunnel events from the NAT library and routes each one by the operation currently in
 * progress. Each event copies the call id, status, event code and SDK versions into
 * RelayInterface, then switches on relay.NAT_API_ID and reports success or failure through
 * RelayInterface.m_onAuthListener. For a successful init or deinit, it also sends relay.m_handler
 * a message whose what is the API id and whose obj is relay. Event codes that do not match the
 * current operation are logged and otherwise ignored.
 */
package lib.relay;

import android.os.Message;
import android.util.Log;

import com.teltario.natapi.NatCallback;

class NatCb extends NatCallback
{
	
	int reg_sip_done;
	RelayInterface relay = null;
	
	NatCb(RelayInterface nat_imp)
	{
		reg_sip_done = 0;
		relay = nat_imp;
	}
    	
	public void on_natnl_tnl_event()
	{
		// call_id, status_code, event_code and the other unqualified fields are not declared here,
		// so they come from NatCallback.
		RelayInterface.mCallId = call_id;
		
		Log.e("Sample", "callback on_natnl_tnl_event alert, callee id = " + RelayInterface.mCallId);
		
		relay.NatStatus = status_code;
        relay.NatEventCode = event_code;		
        
        Log.e("[RelayHelp]","callback on_natnl_tnl_event event_code= "+event_code);
        
        RelayInterface.CalleeSDKVersion = CalleeSDKVersion;
        RelayInterface.CallerSDKVersion = CallerSDKVersion;
        
        Log.d("ao","eventCode = "+event_code);
        Log.d("ao","eventText = "+event_text);

        Log.d("ao","statusCode = "+status_code);
        Log.d("ao","statusText = "+status_text);

      // A message is obtained on every event but is sent only in the init-OK and deinit-OK
      // branches.
      Message m = relay.m_handler.obtainMessage();
      m.obj = relay;
      
      switch(relay.NAT_API_ID)
      {
      case Natnl_Event.NATNL_API_ID_INIT:
    	  if (Natnl_Event.NATNL_TNL_EVENT_INIT_OK == event_code)
      		{    
    		  	RelayInterface._WebServiceFunc.GetUpdateProfile("2");
      			m.what = Natnl_Event.NATNL_API_ID_INIT; 
	    		relay.m_handler.sendMessage(m);      		
	    		RelayInterface.m_onAuthListener.CBInit(true);
	    			    		
      		}
      		else if(Natnl_Event.NATNL_TNL_EVENT_INIT_FAILED == event_code)
      		{        		
      			RelayInterface.m_onAuthListener.CBInit(false);
      		}   
    	  break;
      case Natnl_Event.NATNL_API_ID_MAKECALL:
    	  if(event_code == Natnl_Event.NATNL_INV_EVENT_DISCONNECTED)
    	  {
      		// A disconnect during makecall hangs up the relay before failure is reported.
      		RelayInterface.RelayHangUp();	    			
      		RelayInterface.m_onAuthListener.CBMakeCall(false);    		
    	  }
    	  else if(Natnl_Event.NATNL_TNL_EVENT_MAKECALL_OK == event_code)
    	  {     			
      		if(RelayInterface.bIsNeedTunningPort)
      		{
	    		// When a tunnelled port is needed, success is reported only if RTunnelPort returns
	    		// 0; any other value reports failure.
	    		if(relay.RTunnelPort() == 0)
	    		{
	    			RelayInterface.m_onAuthListener.CBMakeCall(true);
	    		} 
	    		else
	    		{
	    			RelayInterface.m_onAuthListener.CBMakeCall(false);
	    		}
    		}
    		else
    		{
    			RelayInterface.m_onAuthListener.CBMakeCall(true);    			
    		}
    	  }
    	  else if(Natnl_Event.NATNL_TNL_EVENT_MAKECALL_FAILED == event_code)
    	  {      		
      		RelayInterface.m_onAuthListener.CBMakeCall(false);
    	  }
    	  break;
      case Natnl_Event.NATNL_API_ID_HANGUP:
    	  if(Natnl_Event.NATNL_TNL_EVENT_HANGUP_OK  == event_code)
      	  {
    		  RelayInterface.m_onAuthListener.CBHangUp(true);
      	  }
    	  else if(Natnl_Event.NATNL_TNL_EVENT_HANGUP_FAILED  == event_code)
    	  {
    		  RelayInterface.m_onAuthListener.CBHangUp(false);
    	  }
    	  break;
      case Natnl_Event.NATNL_API_ID_DEINIT:
    	  if(Natnl_Event.NATNL_TNL_EVENT_DEINIT_OK == event_code)
      	  {
    		  m.what = Natnl_Event.NATNL_API_ID_DEINIT;        			 
    		  relay.m_handler.sendMessage(m);
    		  RelayInterface._WebServiceFunc.GetUpdateProfile("0");
    		  RelayInterface.m_onAuthListener.CBDeInit(true);
      		}
    	 else if(Natnl_Event.NATNL_TNL_EVENT_DEINIT_FAILED == event_code)
    	  {
      		RelayInterface.m_onAuthListener.CBDeInit(false);
      	  }
    	  break;
      }
	}
}
