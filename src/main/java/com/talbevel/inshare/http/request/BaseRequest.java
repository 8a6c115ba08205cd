package com.talbevel.inshare.http.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.talbevel.inshare.http.RequestParams;

/**
 * Base of every request body. Its fields go out under their own names: each declared field of the
 * request's class and of its superclasses up to this one, null fields left out, files as files and
 * every other value as its String form. Sent as is, it is an empty request.
 */
public class BaseRequest {

	public RequestParams toRequestParams() {
		// a new one every call: a caller may send one request object several times
		RequestParams params = new RequestParams();
		// Walks from the concrete class upward, so subclass fields are put before superclass
		// fields.
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Skips constants and compiler-added fields, such as an inner class's outer
				// reference.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
						|| field.isSynthetic()) {
					continue;
				}
				Object value;
				try {
					field.setAccessible(true);
					value = field.get(this);
				} catch (Exception e) {
					continue;
				}
				if (value == null) {
					continue;
				}
				if (value instanceof File) {
					try {
						params.put(field.getName(), (File) value);
					} catch (FileNotFoundException e) {
						// the file is not sent
					}
				} else {
					// If a superclass field has the same name, it is put later and its value
					// replaces this one.
					params.put(field.getName(), String.valueOf(value));
				}
			}
			// Stops at this class, so no field of Object is ever read.
			if (c == BaseRequest.class) {
				break;
			}
		}
		return params;
	}
}
