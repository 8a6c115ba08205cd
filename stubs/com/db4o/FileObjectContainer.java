// Stand-in for db4o's embedded file database: keeps the stored objects in memory and writes them
// (class name + Gson JSON of each object) to its file on commit and close; opening the file again
// gives the objects back.
package com.db4o;

import com.db4o.ext.ExtObjectContainer;
import com.db4o.query.Query;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FileObjectContainer implements ObjectContainer, ExtObjectContainer {

	private final Gson gson = new Gson();
	private final File file;
	private final List<Object> objects = new ArrayList<Object>();
	private boolean closed;

	FileObjectContainer(String path) {
		file = new File(path);
		load();
	}

	private void load() {
		objects.clear();
		if (!file.exists()) {
			return;
		}
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
				JsonObject entry = e.getAsJsonObject();
				Class<?> type = Class.forName(entry.get("class").getAsString(), true,
						FileObjectContainer.class.getClassLoader());
				objects.add(gson.fromJson(entry.get("object"), type));
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file, e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
	}

	private void checkOpen() {
		if (closed) {
			throw new IllegalStateException("database closed: " + file);
		}
	}

	private int indexOf(Object obj) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) == obj) {
				return i;
			}
		}
		return -1;
	}

	public synchronized void store(Object obj) {
		checkOpen();
		if (obj != null && indexOf(obj) < 0) {
			objects.add(obj);
		}
	}

	public synchronized void delete(Object obj) {
		checkOpen();
		int i = indexOf(obj);
		if (i >= 0) {
			objects.remove(i);
		}
	}

	public synchronized Query query() {
		checkOpen();
		return new ClassQuery();
	}

	public synchronized void commit() {
		checkOpen();
		JsonArray all = new JsonArray();
		for (Object o : objects) {
			JsonObject entry = new JsonObject();
			entry.addProperty("class", o.getClass().getName());
			// Gson writes each object graph by value, so references shared between stored objects
			// come back as separate copies after a reload, whereas db4o keeps them shared.
			entry.add("object", gson.toJsonTree(o));
			all.add(entry);
		}
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			File tmp = new File(file.getPath() + ".tmp");
			Files.write(tmp.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
	}

	public synchronized void rollback() {
		checkOpen();
		load();
	}

	public synchronized boolean close() {
		if (closed) {
			return false;
		}
		commit();
		closed = true;
		return true;
	}

	public ExtObjectContainer ext() {
		return this;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	public synchronized void backup(String path) {
		checkOpen();
		try {
			if (file.exists()) {
				Files.copy(file.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.write(new File(path).toPath(), "[]".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot back up " + file + " to " + path, e);
		}
	}

	private class ClassQuery implements Query {
		private Class<?> type = Object.class;

		public Query constrain(Object constraint) {
			// Only a Class is accepted here, and any other constraint fails this cast, unlike
			// db4o, which also takes an example object.
			type = (Class<?>) constraint;
			return this;
		}

		public ObjectSet execute() {
			final List<Object> found = new ArrayList<Object>();
			synchronized (FileObjectContainer.this) {
				for (Object o : objects) {
					if (type.isInstance(o)) {
						found.add(o);
					}
				}
			}
			final Iterator<Object> it = found.iterator();
			return new ObjectSet() {
				public boolean hasNext() {
					return it.hasNext();
				}

				public Object next() {
					return it.next();
				}
			};
		}
	}
}
