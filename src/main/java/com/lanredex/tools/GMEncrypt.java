/*
 * Builds a signed, Base64-wrapped request string from a JSON body and a config string, using an
 * API key as the signing secret. HashEncrypt Base64-encodes both inputs and adds the Unix time in
 * seconds. It signs that query-style string with Signature's double MD5, appends the sign and
 * Base64-encodes the whole thing. MD5 and the Base64 helpers are static and can be used on their
 * own.
 */
package com.lanredex.tools;

import java.security.NoSuchAlgorithmException;

public class GMEncrypt {
    protected String API_Key;
    public GMEncrypt(String APIKey){
        API_Key = APIKey;
    }
    /**
     * For example, json {} and Config c give data=e30=&config=Yw==&time=T, where T is the current
     * seconds; &sign= plus the signature is appended and the whole string is encoded again, and a
     * null or empty input leaves its value empty.
     */
    public String HashEncrypt(String json,String Config){
        String Data = GMEncrypt.Base64EnCoding(json);
        String Conf = GMEncrypt.Base64EnCoding(Config);
        long Time = System.currentTimeMillis() / 1000;
        String SignBefore = String.format("data=%s&config=%s&time=%d",Data,Conf,Time);
        String Sign = Signature(SignBefore);
        String Hash = GMEncrypt.Base64EnCoding(SignBefore+String.format("&sign=%s",Sign));
        return Hash;
    }
    /**
     * Computes MD5(MD5(text + "&key=" + key) + key), giving 32 lowercase hex characters.
     */
    protected String Signature(String Sign){
        String sign = MD5( MD5(Sign + String.format("&key=%s", this.API_Key)) + this.API_Key );
        return sign;
    }
    public static String MD5(String str) {
        byte[] digest = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");

            digest = md.digest(str.getBytes());
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Bytes below 0x10 get a leading zero, so 0x0a becomes 0a and every byte takes exactly
            // two characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public static String Base64EnCoding(String str){

        if(str == null){
            return "";
        }
        if(str.length() == 0){
            return "";
        }

        // NO_WRAP keeps the output on a single line with no line breaks; null and empty input both
        // return an empty string.
        String result = android.util.Base64.encodeToString(str.getBytes(),android.util.Base64.NO_WRAP);
        return result;
    }
    public static String Base64Decoding(String str){
        if(str == null){
            return "";
        }
        if(str.length() == 0){
            return "";
        }
        // Bytes are turned into text with the platform default charset; null or empty input
        // returns an empty string.
        String result = new String(android.util.Base64.decode(str.getBytes(),android.util.Base64.DEFAULT));
        return result;
    }
}
