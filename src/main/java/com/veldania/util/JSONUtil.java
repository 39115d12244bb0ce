/*
 * Copies values from a JSONObject into the public fields of an existing object by reflection,
 * using each field's name as the JSON key. Only String, int, boolean and long fields are filled
 * and fields of other types are left as they are. A key that is missing or cannot be converted is
 * logged and skipped without stopping the remaining fields.
 */
package com.veldania.util;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 
 * JSON 转化
 * 
 */
public class JSONUtil {
	/**
	 * 通过JSON 给对象的公共字段赋值 (string, int, boolean, long), 字段命名 = json 字段名
	 * 
	 * @param json
	 * @param target
	 *            要赋值的对象
	 * */
	public static void newInstaceFromJson(JSONObject json, Object target) {
		try {
			// getFields returns only public fields, inherited ones included, so private or
			// protected fields are never set.
			Field[] fields = target.getClass().getFields();

			for (Field field : fields) {
				if (field.getType() == String.class) {
					try {
						String value = json.getString(field.getName());
						field.set(target, value);
					} catch (Exception e) {
						LogDebugUtil.e("JSON", "no " + field.getName());
					}
				} else if (field.getType() == int.class) {
					try {
						int value = json.getInt(field.getName());
						field.set(target, value);
					} catch (Exception e) {
						LogDebugUtil.e("JSON", "no " + field.getName());
					}
				} else if (field.getType() == boolean.class) {
					try {
						boolean value = json.getBoolean(field.getName());
						field.set(target, value);
					} catch (Exception e) {
						LogDebugUtil.e("JSON", "no " + field.getName());
					}
				} else if (field.getType() == long.class) {
					try {
						long value = json.getLong(field.getName());
						field.set(target, value);
					} catch (Exception e) {
						LogDebugUtil.e("JSON", "no " + field.getName());
					}
				}
			}
		} catch (Exception e) {
			// Reached when something outside the per-field handlers fails, such as
			// target.getClass() on a null target.
			LogDebugUtil.e("JSON", e.getLocalizedMessage());
		}
	}
}
