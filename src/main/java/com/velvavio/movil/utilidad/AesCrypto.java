/*
 * Encrypts text with AES and returns it as Base64, with a helper that first forces the key to 16
 * characters. encryptWithPaddedKey adjusts the key, passes it to encrypt, and catches any failure.
 */
package com.velvavio.movil.utilidad;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Uses ECB mode with PKCS5 padding and the platform default charset for key and text; the
     * key's byte length must be 16, 24 or 32, or init throws InvalidKeyException.
     */
    public static synchronized String encrypt(String cadenaAencriptar, String mykey) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(mykey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        org.apache.commons.codec.binary.Base64 encoder = new org.apache.commons.codec.binary.Base64();
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return new String(encoder.encode(cipher.doFinal(cadenaAencriptar.getBytes())));
    }

	public static String encryptWithPaddedKey(String key, String field) {
		String clave_llave = "";
		String llave_ajustada;
		String clave_encriptada = "";
		try {

			clave_llave = key;

			// The key is cut or padded with 'a' to exactly 16 characters
			if(clave_llave.length() > 16){
				llave_ajustada = clave_llave.substring(0, 16);
			}else{
				llave_ajustada = clave_llave;
				System.out.println(clave_llave.toCharArray().length);
				System.out.println(16-clave_llave.toCharArray().length);

				// The bound uses the original key's length, so exactly 16 minus that many 'a's are
				// appended: "secret" (6) becomes "secretaaaaaaaaaa". Characters are counted, not
				// bytes, so a non-ASCII key can give a byte length encrypt rejects.
				for(int i = 0 ; i<16-clave_llave.toCharArray().length ; i++){
					llave_ajustada+="a";
				}
			}

			clave_encriptada = AesCrypto.encrypt(field, llave_ajustada);
		} catch (Exception e) {
            e.printStackTrace();
        }
        // If anything throws, including a null key, the trace is printed and clave_encriptada
        // keeps its initial value.
        return clave_encriptada;
    }
}
