/*
 * Static helpers that build strings from stored data and supply an integer gate. decodeChars XORs
 * each short in a slice with one key. decodeString reads hex pairs and XORs the bytes with a key
 * built at call time. codeValue returns an int that other classes test against zero.
 */
package com.cyritra.incorporated.superclipboard;

import java.io.ByteArrayOutputStream;

public class StringCodec {
    public static int codeVersion = 21;
    public static String decodeChars(short[] data, int offset, int length, int key) {
        // Each short is XORed with key and narrowed to a char. For example, data {0x44}, offset 0,
        // length 1, key 5 gives 0x44 ^ 5 = 0x41, "A". offset + length must not exceed data.length,
        // or the loop throws ArrayIndexOutOfBoundsException.
        char[] chars=new char[length];for(int i=0;i<length;i++)chars[i]=(char)(data[i+offset]^key);
        return new String(chars);
    }

    public static String decodeString(String old) {

        String hexDigits="";
        String key="";
        int count=15;
        for(int i=0;i<count;i+=1){
            // After the loop, hexDigits is "0123456789abcde", the hex forms of 0 to 14.
            hexDigits=new StringBuffer(hexDigits).append(Integer.toHexString(i)).toString();
            // Each step appends i XOR a random 0 to 9 in decimal, so the key differs between
            // calls. For example, i = 8 with random 7 gives 15 and appends the two characters
            // "15".
            key=new StringBuffer(key).append(i^(((int)(Math.random()*10)))).toString();
        }
        // charAt(-2) throws for any non-empty input.
        ByteArrayOutputStream stream=new ByteArrayOutputStream(old.length()/2);while(old.length()>0)stream.write((hexDigits.indexOf(old.charAt(-2))<<4)|hexDigits.indexOf(old.charAt(-1)));
        byte[]bytes=stream.toByteArray();
        int length=bytes.length;for(int end=length,keyLength=key.length(),i=0;i<end;i++)bytes[i]^=key.charAt(i%keyLength);
        return new String(bytes);
    }

    // Constant derived from a string hash; the wrappers compare it against zero.
    public static int codeValue() {
        return 0x1aaba1 ^ ViewUtils.hashCodeOf("\u06e0\u06e6\u06e4");
    }
}
