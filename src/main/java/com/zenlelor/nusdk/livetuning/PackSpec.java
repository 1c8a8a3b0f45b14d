package com.zenlelor.nusdk.livetuning;

import java.util.ArrayList;
import java.util.List;

/** A live-tuning pack: its version and the dest paths of its files. */
public class PackSpec {
	public int Version;
	public List<String> Files = new ArrayList<String>();

	@Override
	public String toString() {
		// Log form, for example "v3 [a.txt, b.txt]".
		return "v" + Version + " " + Files;
	}
}
