/*
 * Abstract keyed string transform pair, implemented for AES by encryptAES.
 */
package com.teltario.sbinlibs.encrypt;

public abstract class encryptBase
{
	protected encryptBase(){}
	public abstract String Encode(String strKey, String strData);
	public abstract String Decode(String strKey, String strData);
}
