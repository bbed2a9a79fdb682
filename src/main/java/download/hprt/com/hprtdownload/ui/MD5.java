/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters,
 * or an empty string if no MD5 implementation is available.
 */
package download.hprt.com.hprtdownload.ui;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5 {

    /**
     * MD5加密
     * @param message 需要加密的明文
     * @return 加密后的密文
     */
    public static String MD5(String message) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] src = new byte[0];
        try {
            src = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] md = messageDigest.digest(src);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < md.length; i++) {
            // Masking turns a signed byte such as -1 into 255, and values below 16 get a leading
            // zero, so 10 becomes "0a" and every byte gives exactly two characters.
            int val = md[i] & 0xff;
            if (val < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(val));
        }
        return sb.toString();
    }
}
