package be.tortafen.blueuno;

import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Represents a set of translations. A new language can be added by creating
 * a translation file in the resources folder, plus creating a menu item in
 * LanguageSelector.java.
 */
public class Language {
	private Hashtable text;
	private String language;

	public Language(String language) {
		this.language = language;
		text = new Hashtable(100);
	}

	/**
	 * Reads the resource "/<language>.lang" as key=value lines. Every '=' ends the key and is
	 * dropped, so a value never holds '='. Returns false on any exception, including a missing
	 * resource.
	 */
	public boolean load() {
		try {
			StringBuffer key, value;
			key = new StringBuffer();
			value = new StringBuffer();
			boolean keyDone = false;
			// Open the translation file as an input stream
			InputStreamReader reader = new InputStreamReader(getClass()
					.getResourceAsStream("/" + language + ".lang"));
			// Read all lines
			int ch;
			while ((ch = reader.read()) != -1) {
				char c = (char) ch;
				if (c == '=') { // EOK
					keyDone = true;
				} else if (c == '\n') { // EOL
					// Value is known; add old key entry and reset key and value
					add(key.toString(), value.toString());
					key.delete(0, key.length());
					value.delete(0, value.length());
					keyDone = false;
				} else {
					if (!keyDone) {
						key.append(c);
					} else {
						value.append(c);
					}
				}
			}
			// A last line without '\n' is added only when its value is non-empty.
			if (value.length() > 0) {
				// Last line isn't terminated properly; add it anyway
				add(key.toString(), value.toString());
			}
			reader.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private void add(String key, String value) {
		text.put(key, value);
	}

	public String get(String key) {
		String value = (String) text.get(key);
		// A missing key is shown wrapped in question marks, e.g. get("ok") gives "?ok?".
		if (value == null) {
			// Key not found; return key in between question marks to indicate
			// that we don't have this in the language file yet
			return "?" + key + "?";
		} else {
			return value;
		}
	}
}
