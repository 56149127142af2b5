/*
 * Encrypts and decrypts strings with AES, carrying the ciphertext as Base64 text. Both directions
 * first stretch the key through CreateKey, so a given password turns into the same key bytes for
 * Encode and Decode.
 */
package com.teltario.sbinlibs.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class encryptAES extends encryptBase
{	
	@Override
	public String Encode(String strKey, String strData)
	{
		strKey = CreateKey(strKey);
		// Stays null unless doFinal succeeds, so any failure is printed and null is returned
		// rather than thrown.
		String strEncodedData = null;
		SecretKeySpec m_SecretKey = new SecretKeySpec(strKey.getBytes(), "AES");
		
		try
		{
			Cipher m_Cipher = Cipher.getInstance("AES");
			m_Cipher.init(Cipher.ENCRYPT_MODE, m_SecretKey);
			strEncodedData = Base64.encodeToString(m_Cipher.doFinal(strData.getBytes()), Base64.NO_WRAP);
			return strEncodedData;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return strEncodedData;
	}
	
	@Override
	public String Decode(String strKey, String strData)
	{
		strKey = CreateKey(strKey);
		String strOrigData = null;
		SecretKeySpec m_SecretKey = new SecretKeySpec(strKey.getBytes(), "AES");
		
		try
		{
			Cipher m_Cipher = Cipher.getInstance("AES");
			m_Cipher.init(Cipher.DECRYPT_MODE, m_SecretKey);
			// Expects the same NO_WRAP Base64 form that Encode produces.
			strOrigData = new String(m_Cipher.doFinal(Base64.decode(strData, Base64.NO_WRAP)));
			return strOrigData;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return strOrigData;
	}
	
	// Pads the key with digits up to the next AES key length (16, 24 or 32), or cuts it to 32.
	private String CreateKey(String strKey)
	{
		// Each appended digit is its own index mod 10: a 3-character key gets 3456789012345 to
		// reach 16, and a 20-character key gets 0123 to reach 24.
		int iLen = strKey.length();
		if(iLen < 16)
		{
			for(int i = iLen ; i < 16 ; i++)
				strKey += "" + (i % 10);
			return strKey;
		}
		else if(iLen < 24)
		{
			for(int i = iLen ; i < 24 ; i++)
				strKey += "" + (i % 10);
			return strKey;
		}
		else if(iLen < 32)
		{
			for(int i = iLen ; i < 32 ; i++)
				strKey += "" + (i % 10);
			return strKey;
		}
		else
			return strKey.substring(0, 32);
	}
	
} // class encryptAES extends encryptBase
