package cn.com.tordavia.joyenglish.utils;

import cn.com.tordavia.joyenglish.AppException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;

/**
 * JSON 工具类 (Jackson). Unknown properties are skipped, so a reply may carry more fields than
 * the entity, and computed getters written by toJSONString are ignored when read back.
 */
public class JsonUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
	}

	private JsonUtils() {
	}

	/**
	 * 解析对象. Null or empty text gives null.
	 * 
	 * @throws AppException when the text is not JSON of that class
	 */
	public static <T> T parseObject(String json, Class<T> clz) throws AppException {
		if (json == null || json.trim().length() == 0)
			return null;
		try {
			return MAPPER.readValue(json, clz);
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

	/**
	 * 解析数组. Null or empty text gives an empty list, so callers can read size() unguarded.
	 * 
	 * @throws AppException when the text is not a JSON array of that class
	 */
	public static <T> ArrayList<T> parseList(String json, Class<T> clz) throws AppException {
		if (json == null || json.trim().length() == 0)
			return new ArrayList<T>();
		try {
			JavaType type = MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, clz);
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}

	/**
	 * 转成JSON字符串. A null object gives "null".
	 */
	public static String toJSONString(Object obj) throws AppException {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
