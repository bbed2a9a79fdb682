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
				byteStr += value + " ";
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

	/**
	 * 比较版本号: dotted parts from the left, each by the number its digits make ("V1" is 1, a
	 * part without digits or a missing one is 0). E.g. "V2.0.1" is newer than "V1.0.20".
	 *
	 * @return 小于0、0、大于0: a older than, equal to, or newer than b
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
			int order = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (order != 0) {
				return order;
			}
		}
		return 0;
	}

	public static void WriteSharedPreferences(Context context, String key,String value) {
		// Both methods use the private "Datadefault" file. commit writes synchronously, and a
		// missing key reads back as "".
		SharedPreferences Writepreferences = context.getSharedPreferences("Datadefault", Context.MODE_PRIVATE);
		Writepreferences.edit().putString(key, value).commit();
	}

	public static String ReadSharedPreferences(Context context, String key) {
		SharedPreferences Readpreferences = context.getSharedPreferences("Datadefault", Context.MODE_PRIVATE);
		return Readpreferences.getString(key, "");
	}

}
