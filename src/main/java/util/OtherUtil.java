package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 其他可公用的方法
 *
 */
public class OtherUtil {

	/** 字节转字符串 */
	public static String bytetoString(byte[] b) {
		// Each byte becomes its signed decimal value plus a space, e.g. {1, -1} gives "1 -1 ".
		// null gives "".
		String byteStr = "";
		if(b != null){
			for (byte value : b) {
				int intstr = value;// byte转成int型
				byteStr += intstr + " ";
			}
		}
		return byteStr;
	}

	/**
	 * 字符串为空判断
	 *
	 * @return 为空：true 反之false
	 */
	public static boolean isEmptyString(String title) {
		return TextUtils.isEmpty(title);
	}

	public static void WriteSharedPreferences(Context context, String key,String value) {
		// Both methods use the private "Datadefault" file. commit writes synchronously, and a
		// missing key reads back as "".
		SharedPreferences Writepreferences = context.getSharedPreferences("Datadefault", 0);
		Writepreferences.edit().putString(key, value).commit();
	}

	public static String ReadSharedPreferences(Context context, String key) {
		SharedPreferences Readpreferences = context.getSharedPreferences("Datadefault", 0);
		return Readpreferences.getString(key, "");
	}

}
