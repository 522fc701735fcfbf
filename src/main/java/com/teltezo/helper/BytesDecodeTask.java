/*
 * Decrypts a hex-encoded AES/CBC ciphertext on a background thread and strips zero bytes from the
 * length of the result. The constructor stores the hex text and creates the cipher. doInBackground
 * converts the hex to bytes, decrypts it with the key and IV fields and trims the output. Any
 * failure yields null instead of an exception.
 */
package com.teltezo.helper;

import android.os.AsyncTask;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BytesDecodeTask extends AsyncTask<String, Integer, byte[]> {

    private Cipher cipher;
    private String ivString = "0123456789abcdef";
    private String keyString = "REPLACE_WITH_KEY";

    private IvParameterSpec ivSpec = new IvParameterSpec(ivString.getBytes());
    private SecretKeySpec keySpec = new SecretKeySpec(keyString.getBytes(), "AES");
    private String encryptedHex;

    public BytesDecodeTask(String encryptedHex)
    {
        this.encryptedHex = encryptedHex;
        try {
            // With NoPadding the ciphertext must be a whole number of 16-byte blocks; otherwise
            // doFinal throws and the result stays null.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f' };

    public static byte[] hexToBytes(String strIn) {
        byte[] arrB = null;
        // Null input or input of one character returns null.
        if(strIn == null || strIn.length() < 2)
            return arrB;
        // An odd trailing character is dropped. Example: "0aff" gives two bytes, 0x0a and 0xff (-1
        // as a signed byte).
        int iLen = strIn.length() / 2;
        arrB = new byte[iLen];
        for(int i = 0; i < iLen; i++) {
            arrB[i] = (byte) Integer.parseInt(strIn.substring(i * 2, i * 2 + 2), 16);
        }
        return arrB;
    }

    @Override
    protected byte[] doInBackground(String... encryptedHexes) {
        byte[] decryptedvalue = null;
        try {
            // Decrypt from hex
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // The hex given to the constructor is used; the task arguments are ignored.
            byte[] realEncrypted = hexToBytes(this.encryptedHex);
            decryptedvalue = cipher.doFinal(realEncrypted);
        }
        catch (Exception e){
        }

        try {
            // If decryption failed, the null result throws here and the catch below leads to
            // returning null.
            if (decryptedvalue.length > 0) {
                // Cut as many bytes off the end as there are zero bytes in the result
                int cutNumber = 0;
                for (int i = decryptedvalue.length - 1; i >= 0; i--) {
                    if (decryptedvalue[i] == 0) {
                        cutNumber++;
                    }
                }

                // Example: a 32-byte result containing 3 zero bytes returns its first 29 bytes.
                if (cutNumber > 0) {
                    byte[] realValue = new byte[ decryptedvalue.length - cutNumber];
                    System.arraycopy(decryptedvalue, 0, realValue, 0, decryptedvalue.length - cutNumber);
                    return realValue;
                }
                return decryptedvalue;

            }
            return decryptedvalue;

        } catch (Exception e){
        }
        return decryptedvalue;
    }

}
