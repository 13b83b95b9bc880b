/*
 * String helpers shared by the signing and HTTP code. objectToStringByUrl reads a request bean's
 * fields by reflection and hands [name, value] pairs to format, which joins them as a query
 * string. getXmlValue pulls one tag's text out of a reply. stringToArrString, assistStringToMap
 * and stringToMap parse delimited text such as a Content-Type header into a map.
 */
package tv.huan.pay.util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用公用类
 */
public class CommonUtils {
	
	/**
	 * 按分隔符将一个键值串拆分为[key, value]数组
	 * 
	 * @param str
	 *            键值串
	 * @param divideChar 分隔符
	 * @return 长度为2的数组，不足的元素为null
	 */
	private static String[] assistStringToMap(String str, String divideChar) {
		// Slots with no matching part stay null, so "a" with "=" gives ["a", null] and
		// "charset=GBK" gives ["charset", "GBK"].
		String[] resArrStr = new String[2];
		String[] parts = stringToArrString(str, divideChar);
		int len = parts.length < 2 ? parts.length : 2;
		for(int i=0; i<len; i++){
			resArrStr[i] = parts[i].trim();
		}
		return resArrStr;
	}

	/**
	 * 根据key，value将集合转化为key1=value1&key2=value2&key3=value3...

	 * 
	 * @param parameters
	 *            集合
	 * @return key1=value1&key2=value2&key3=value3... key1=value1&key2=value2&key3=value3...
	 */
	public static String format(List parameters) {
		final StringBuilder result = new StringBuilder();
		// Each element must be a String[] of length two or more. A null value writes the name
		// alone, so [["a","1"],["b",null]] gives "a=1&b".
		for (String[] parameter : (List<String[]>) parameters) {
			final String encodedName = parameter[0];
			final String encodedValue = parameter[1];
			if (result.length() > 0)
				result.append("&");
			result.append(encodedName);
			if (encodedValue != null) {
				result.append("=");
				result.append(encodedValue);
			}
		}
		return result.toString();
	}
	
	/**
	 * 获取xml属性中的值
	 * @param xmlStr
	 * @param tagName
	 * @return
	 */
	public static String getXmlValue(String xmlStr, String tagName){
		String tagValue = "";
		if(!isBlank(xmlStr) && !isBlank(tagName)){
			// The value is the text between the first opening tag and the first closing tag. For
			// "<tokenId>ab</tokenId>", startIdx is 0+9=9, endIdx is 11, and the result is "ab".
			int startIdx = xmlStr.indexOf("<" + tagName + ">") + ("<" + tagName + ">").length();
			int endIdx = xmlStr.indexOf("</" + tagName + ">");
			tagValue = endIdx > startIdx && endIdx <= (xmlStr.length()-("</" + tagName + ">").length()) ? xmlStr.substring(startIdx, endIdx) : "";
		}
		return tagValue;
	}

	/**
	 * 判断一个字符串是否为空字符串
	 */
	public static boolean isBlank(String strObj){
    	// Strings made only of whitespace count as blank, the same as null or empty.
    	if(strObj == null || strObj.length() == 0)
    		return true;
        for(int i = 0; i < strObj.length(); i++)
        	if(!Character.isWhitespace(strObj.charAt(i)))
        		return false;
        return true;
    }
	 
	/**
	 * 将对象按照URL参数的格式转换成参数串
	 * @param bean
	 * @param sign
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String objectToStringByUrl(Object bean, String sign)throws UnsupportedEncodingException {
		/**
		 * 利用java反射机制将对象转换成参数串
		 */
		List list = new ArrayList();
		
		Class cs = bean.getClass();
		// Only fields declared on the bean's own class are read, and parameters appear in the
		// order getDeclaredFields returns them.
		for(Field f : cs.getDeclaredFields()){
			boolean accessible = f.isAccessible();
			// Access is forced so private fields can be read; the previous flag is restored after
			// each field.
			f.setAccessible(true);

			try {
				if(f.get(bean) != null){
					String value = f.get(bean) == null ? null : f.get(bean).toString();
					if(!isBlank(value)){//不为空才做处理
						// Fields marked NonSign are left out of both the signed string and the
						// posted string.
						if (!f.isAnnotationPresent(NonSign.class)){
							// Encoding is applied only when sign is given, so the signature is
							// computed over raw values while the posted body carries the encoded
							// ones.
							if(!isBlank(sign) && f.isAnnotationPresent(UrlDecode.class)){//当生成签名后对于特殊接口进行URLencode
			                   	UrlDecode urlDecode = f.getAnnotation(UrlDecode.class);
			                   	value = URLEncoder.encode(value, urlDecode.enc());
			                }
			                String[] vars = new String[2];
			                vars[0] = f.getName();
			                vars[1] = value;
			                list.add(vars);
						}
					}
				}
			}catch (IllegalAccessException e) {
				// 字段不可读时跳过
			}
			f.setAccessible(accessible);
		}
		// The sign pair is always appended last, after every field.
		if(!isBlank(sign)){//签名不为空时追加sign参数
			String[] vars = new String[2];
            vars[0] = "sign";
            vars[1] = sign;
            list.add(vars);
		}
        return format(list);
	}

	/**
	 * 根据分隔符转化(String转String[])
	 * @param str
	 * @param divideChar
	 * @return
	 */
	public static String[] stringToArrString(String str, String divideChar){
		String[] stringArr = null;
		if(!isBlank(str)){
			// A blank separator defaults to a comma, and one leading and one trailing separator
			// are stripped before splitting.
			if(isBlank(divideChar)) divideChar = ",";//默认分隔符
			if(str.indexOf(divideChar) == 0){
				str = str.replaceFirst(divideChar, "");
			}
			if(str.lastIndexOf(divideChar) == str.length()-1){
				str = str.substring(0, str.length()-1);
			}
			// Because split takes a regex, "+" or "?" is first turned into commas, so "a+b"
			// becomes "a,b" and then ["a","b"].
			if(("*+?".lastIndexOf(divideChar)) > 0){//+、?等正则特殊字符分隔处理
				String divideTemp = ",";
				stringArr = str.replace(divideChar,divideTemp).split(divideTemp);
			}else{
				stringArr = str.split(divideChar);
			}
		}
		return stringArr;
	}
	
	/**
	 * 将String转化为Map
	 * @param str
	 * @param entryDivideChar Map.Entry对象之间的分割符
	 * @param keyValueDivideChar Map.Entry中key与value的分割符
	 * @return
	 */
	public static Map stringToMap(String str,String entryDivideChar, String keyValueDivideChar){
		Map<String, String> resMap = null;
		// Returns null rather than an empty map when str is blank or has no key-value separator.
		// "text/xml;charset=GBK" gives {"text/xml": null, "charset": "GBK"}, with keys trimmed.
		if(!isBlank(str) && str.indexOf(keyValueDivideChar) >= 0){
			resMap = new HashMap<String, String>();
			String[] strArr = stringToArrString(str, entryDivideChar);
			for (String entry : strArr) {
				String[] keyValue = assistStringToMap(entry, keyValueDivideChar);
				resMap.put(keyValue[0], keyValue[1]);
			}
		}
		return resMap;
	}
}
