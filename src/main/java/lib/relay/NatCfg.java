/*
 * Subclass of the library's NatConfig whose PrintCfg prints nothing.
 */
package lib.relay;

import com.teltario.natapi.NatConfig;

class NatCfg extends NatConfig{
	public void PrintCfg()
	{
		
	}
}
