package com.teltario.sbinlibs.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** encryptAES turns a string into Base64 AES cipher text under a key of any length, and back only with that key. */
@RunWith(RobolectricTestRunner.class)
public class EncryptAESTest {

	@Test
	public void decodesWhatItEncodedOnlyWithTheSameKey() {
		encryptAES aes = new encryptAES();
		String strCipher = aes.Encode("short key", "my password");
		assertNotEquals("my password", strCipher);
		assertEquals("my password", aes.Decode("short key", strCipher));
		// A fresh instance decodes too, so nothing from Encode has to stay in the instance.
		assertEquals("my password", new encryptAES().Decode("short key", strCipher));
		// A wrong key yields null rather than garbage text.
		assertNull(aes.Decode("other key", strCipher));
	}
}
