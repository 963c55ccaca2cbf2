/*
 * Turns objects into JSON text with fastjson and parses JSON text into maps, lists of maps and
 * typed objects. Each parse catches any exception, prints its stack trace and returns a fallback:
 * an empty map for the map helpers, an empty list for getListMap and getListObject, and null for
 * getObject.
 */
package cn.xs8.app.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FastJson Res Parse
 *
 */
public class FastJsonHelper {
	public static String createJsonString(Object obj) {
		return JSON.toJSONString(obj);
	}
	
	
	/**
	 * map
	 * @param json
	 * @return
	 */
	public static Map<String, Object> getMapObj(String json){
		try {
			// The anonymous TypeReference subclass keeps the full generic type at run time, which
			// a plain Class argument would lose through erasure.
			Map<String, Object> map = JSON.parseObject(json,
					new TypeReference<Map<String, Object>>() {
					});
			return map;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new HashMap<String, Object>();
	}
	public static Map<String, String> getMapStr(String json){
		try {
			Map<String, String> map = JSON.parseObject(json,
					new TypeReference<Map<String, String>>() {
					});
			return map;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new HashMap<String, String>();
	}
	
	/**
	 * List of map like
	 * @param json
	 * @return
	 */
	public static List<Map<String, Object>> getListMap(String json){
		
		try {
			List<Map<String, Object>> list = JSON.parseObject(json,
					new TypeReference<List<Map<String, Object>>>() {
					});
			return list;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<Map<String,Object>>();
	}
	
	/**
	 * coustomer obj
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> T getObject(String json,Class<T> clazz){
		// Stays null when parsing throws, so callers of getObject must check for null.
		T result = null;
		try {
			result =  JSON
					.parseObject(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static <T> List<T> getListObject(String json,Class<T> clazz){
		// Preset to an empty list so that a parse that throws returns an empty list rather than
		// null.
		List<T> result = new ArrayList<T>();
		try {
			result = JSON.parseArray(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
