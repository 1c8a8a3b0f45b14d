package com.zenlelor.util.file;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/** A string map kept in a private app file. */
public class DataFile {
	private Context context;
	private String name;
	private HashMap<String, String> hash;

	/** Reads the map from the named private file; false (and an empty map) when it cannot be read. */
	@SuppressWarnings("unchecked")
	public boolean loadDataFilePrivate(Context context, String name) {
		this.context = context;
		this.name = name;
		// The map is set before reading, so a failed read leaves an empty map rather than the map
		// of a previous file.
		hash = new HashMap<String, String>();
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(name));
			// The cast is unchecked, so a map with other value types loads but fails later, when
			// its entries are used.
			hash = (HashMap<String, String>) in.readObject();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public HashMap<String, String> readHash() {
		return hash;
	}

	public void writeHash(HashMap<String, String> hash) {
		// The caller's map itself is kept, so later changes to it are saved too.
		this.hash = hash;
	}

	public void saveDataFile() throws IOException {
		// This replaces the whole file. It uses the context and name from the last
		// loadDataFilePrivate, which must run first.
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
		out.writeObject(hash);
		out.close();
	}
}
