/*
 * Checks a licence string passed from the runtime and reports whether it is valid, also storing
 * the flag on the CameraContext. Everything after the first 40 characters is Base64-decoded,
 * decrypted with an embedded RSA public key, stripped by removePadding and split on '|' into a
 * code, an ident and numeric ids. A licence passes only if the ident matches this app or a future
 * expiry time, the caller's id is listed, and the first 40 characters equal the SHA-1 hex of the
 * ident.
 */
package com.elsarix.extension.camera.functions;

import android.util.Base64;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.camera.CameraContext;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CameraVV2Function implements FREFunction
{
	public static String TAG = CameraVV2Function.class.getSimpleName();
	
	

	/**
	 * Performs SHA1 encoding of the passed in string
	 * 
     * @param value the string to hash
     * 
     * @return hex string of SHA1 encoded string
	 * 
	 * @throws Exception
	 */
	private String SHA1(String value) throws Exception
	{
		final MessageDigest digest = MessageDigest.getInstance("SHA-1");

		final byte[] data = value.getBytes("iso-8859-1");
		// ISO-8859-1 gives one byte per character, so value.length() covers the whole encoded
		// string.
		digest.update(data, 0, value.length());

		final byte[] mdbytes = digest.digest();
		return convertToHex(mdbytes);
	}
	
	
		
	/**
	 * Helper function to convert an array of bytes to its hex string value
	 * 
	 * @param data the byte array to convert
	 * 
	 * @return hex string
	 */
	private String convertToHex( byte[] data )
	{
		final StringBuilder buf = new StringBuilder();
		for (byte b : data)
		{
			// The unsigned shift and mask give the high nibble even for negative bytes; for 0xA3
			// this yields 'a', then the low nibble yields '3'.
			int half = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			// The loop body runs exactly twice per byte, so a 20-byte SHA-1 digest becomes the 40
			// characters compared against the key.
			do
			{
				buf.append((0 <= half) && (half <= 9) ? 
						(char) ('0' + half) : 
						(char) ('a' + (half - 10)));
				half = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}


	
	/**
	 * Checks whether any licence entry from index 2 onwards equals the given id
	 */
	private boolean containsId( String[] licenceData, int id )
	{
		// Indexes 0 and 1 hold the code and ident, so ids start at 2; entries that do not parse as
		// integers are skipped.
		for ( int a=2; a < licenceData.length; a++ )
		{
			try
			{
				int licenceId = Integer.parseInt( licenceData[a] );
				if (licenceId == id) return true;
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}
	
	
	
	
	@Override
	public FREObject call( FREContext context, FREObject[] objects )
	{
		String licence = "";
		int id = -1;
		try
		{
			// If either argument cannot be read, the defaults stay; an empty licence then fails
			// the length check below.
			licence = objects[0].getAsString();
			id = objects[1].getAsInt();
		}
		catch (Exception e)
		{
		}
		
		java.lang.Boolean valid = false;
		try
		{
			// At least one character must follow the 40-character key so that there is encrypted
			// data to decode.
			if ( licence.length() > 40 )
			{
				String key = licence.substring(0,40);
				byte[] encrypted = Base64.decode( licence.substring(40), Base64.DEFAULT );
				
				String publicKeyStr = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxYaXDdu7Jr6PRciuK0oOj+Eg5gNeFxDvRpXxjm8L7Md3bYA0Dq361W58SZ3udgUIRqx/czLBiq2fEp2eAcz1WHCJ7rHxo9j8/FyDZhcW7ENmRaLh+x1bqhymA/5xTnVJNDxV2pigUiwe0/EWW+1TMXQrIFYQnWndeGJsg+0Q4D1oSr3r7RbJzy/ZWdJwAVR8jaFcXQftq758lwKtJ/MhLiCp3ZhETtZQQXND6/1FhWu8yvOhzGfWJzPlHS+mPI9ph5XTD6zQ/9Ze2bWFZ/XRxisRhOcgNbuO2cB730jkrOE3+FkA2kd/gN49dRXtl1D2MNmuKQXHJl2dIfSCNsjR0QIDAQAB";
				
				byte[] publicKeyBytes = Base64.decode( publicKeyStr.getBytes("utf-8"), Base64.DEFAULT );
				
				X509EncodedKeySpec keySpec = new X509EncodedKeySpec( publicKeyBytes );
				KeyFactory keyFactory = KeyFactory.getInstance( "RSA" );
				PublicKey publicKey = keyFactory.generatePublic( keySpec );
				
				Cipher cipher = Cipher.getInstance( "RSA" );
				cipher.init( Cipher.DECRYPT_MODE, publicKey );
				byte[] decryptedData = cipher.doFinal( encrypted );
				decryptedData = removePadding( decryptedData );
				
				String data = new String( decryptedData, "UTF-8" );
				
				String[] licenceData = data.split("\\|");
				if (licenceData.length > 2)
				{
					String code = licenceData[0];
					String ident = licenceData[1];
					
					if ( code.equals("s") )
					{
						// The ident must equal the package name without its first four characters;
						// a shorter name throws and leaves valid false.
						String appId = context.getActivity().getPackageName().substring(4);
						if ( appId.equals( ident ) )
						{
							if ( containsId(licenceData, id) )
							{
								String hash = SHA1( ident );
								if ( hash.equals( key ) )
								{
									valid = true;
								}
							}
						}
					}
					else if ( code.equals("t") )
					{
						long currentDate = System.currentTimeMillis();
						// For this code the ident is an expiry time in epoch milliseconds; a
						// non-numeric value throws, is swallowed, and the licence is rejected.
						long expiryDate = Long.parseLong( ident );
						
						if ( expiryDate > currentDate && containsId(licenceData, id) )
						{
							String hash = SHA1( ident );
							if ( hash.equals( key ) )
							{
								valid = true;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		
		
		FREObject result = null;
		try
		{
			result = FREObject.newObject(valid);
			CameraContext con = (CameraContext)context;
			// The same flag is copied onto the context's v field.
			con.v = valid;
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	
	
	
	
	private byte[] removePadding( byte[] decryptedData )
	{
		int startIndex = 0;

 		// Leading zero bytes are skipped, but the last byte is always kept.
 		while ( decryptedData[startIndex] == 0 && startIndex < (decryptedData.length - 1) )
		{
			startIndex++;
		}
		
		// A first byte of 1 or 2 is followed by padding up to a zero byte, which is dropped too;
		// with no leading zeros, [1, FF, FF, 0, 'a'] gives startIndex 4 and returns only 'a'.
		if ( decryptedData[startIndex] == 1 || decryptedData[startIndex] == 2 )
		{
			startIndex++;
			for (int a=1; a < decryptedData.length; a++)
			{
				if ( decryptedData[a] == 0 ) break;
				startIndex++;
			}
			startIndex++;
		}
		byte[] data = new byte[decryptedData.length-startIndex];
		for (int a=0; a < (decryptedData.length-startIndex); a++)
		{
			data[a] = decryptedData[startIndex+a];
		}
		
		return data;
	}
	
}
