/*
 * Builds DES ciphers in CBC mode with PKCS5 padding, deriving both the key and the IV from the
 * bytes of one keyword string. getEncryptCipher and getDecryptCipher differ only in the mode they
 * pass to createCipher.
 */
package com.fentedex.cfilter.loader;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory
{

	public static Cipher getEncryptCipher(String keyword)
	{
		return createCipher(keyword,Cipher.ENCRYPT_MODE);
	}
	
	private static Cipher createCipher(String keyword,int mode)
	{
		Cipher cipher=null;
		try {
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			byte bytes[]=keyword.getBytes();
			DESKeySpec keySpec=new DESKeySpec(bytes);
			SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
			SecretKey key=keyFactory.generateSecret(keySpec);
			// The key uses the keyword's first 8 bytes and the IV its last 8. For a 10-byte
			// keyword b0..b9, the loop sets iv[7]=b9 down to iv[0]=b2, so the key is b0..b7 and
			// the IV is b2..b9.
			byte iv[]=new byte[8];
			for(int i=1;i<=8;++i)
			{
				iv[iv.length-i]=bytes[bytes.length-i];
			}
			IvParameterSpec param=new IvParameterSpec(iv);
			cipher.init(mode,key,param);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		// Exceptions are only printed. Callers get null if getInstance failed, or a cipher that
		// was never initialised if a later step failed, for example a keyword under 8 bytes
		// rejected by DESKeySpec.
		return cipher;
	}
	
	public static Cipher getDecryptCipher(String keyword)
	{
		return createCipher(keyword,Cipher.DECRYPT_MODE);
	}
}
