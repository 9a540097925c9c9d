/*
 * Gson serializer that writes a Date as a JSON number of epoch milliseconds instead of a formatted
 * string, so a Date one second after the epoch becomes 1000.
 */
package com.bm.ghospital.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateSerializerUtils implements JsonSerializer<Date> {
	// 将Date序列化为long类型的毫秒时间戳
	@Override
	public JsonElement serialize(Date date, Type type,
			JsonSerializationContext jsonSerializationContext) {
		return new JsonPrimitive(date.getTime());
	}
}
