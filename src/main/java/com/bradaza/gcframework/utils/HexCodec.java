/*
 * Turns a string into a hex-style text of two characters per UTF-8 byte and back again. The digit
 * alphabet is not ordinary hex: digit values 0 to 15 index the same fixed 16-character table in
 * both methods, so only decodeHex reverses encodeHex. Both methods print the stack trace and
 * return their argument unchanged if an exception occurs. The file also holds a NetworkType enum
 * that neither method uses.
 */
package com.bradaza.gcframework.utils;

import java.io.ByteArrayOutputStream;

public final class HexCodec {


    public static String encodeHex(String str) { 

        try {
            char hexDigits[] = {'0','A','1','B','2','C','3','D','4','E','5','F','6','7','8','9'};

            StringBuffer ret = new StringBuffer();
            byte b[] = str.getBytes("utf-8");
            for(int i = 0, len = b.length; i < len; i++) {
                // The byte is signed, but masking with 0xf0 before shifting yields an int from 0
                // to 240, so the shift gives a valid index from 0 to 15 even for bytes above 0x7F.
                ret.append(hexDigits[(b[i] & 0xf0)>>4]);
                ret.append(hexDigits[b[i] & 0x0f]);
            }
            return ret.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public static String decodeHex(String hex) {
        try {

            byte[] octets = null;

            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            int len = hex.length();
            // Input is read in pairs. With an odd length, charAt(i + 1) throws on the last pair,
            // and the catch returns the input unchanged.
            for( int i=0; i<len; i+=2 ) {
                char highBitsChar = hex.charAt( i );
                char lowBitsChar = hex.charAt( i + 1 );

                int highBits = ("0A1B2C3D4E5F6789").indexOf( highBitsChar );
                int lowBits = ("0A1B2C3D4E5F6789").indexOf( lowBitsChar );
                // A pair holding any character outside the table is not rejected. It decodes to a
                // single space byte (32), and decoding goes on.
                if( highBits==-1 || lowBits==-1 ) {
                    octets = ( new byte[] { (byte ) 32 } );
                }
                else {
                    byte theByte = (byte ) ( ((highBits << 4)) | (lowBits) );
                    octets = ( new byte[] { theByte } );
                }
                bas.write( octets );
            }
            octets = bas.toByteArray();

            return new String( octets, "utf-8");
        }catch (Exception e) {
            e.printStackTrace();
        }

        return hex;
    }

    public enum NetworkType{
        NETWORK_ETHERNET,//以太网
        NETWORK_WIFI,    //wifi
        NETWORK_4G,//4g网络
        NETWORK_3G,// 3g和3g以上网络，
        NETWORK_2G,// 2g网络
        NETWORK_UNKNOWN,    //未知网络
        NETWORK_NO // 没有网络
    }


}
