/*
 * Drives fresh phones through the language, splash and name screens and checks what each screen
 * shows. It also loads Language directly, once through a class loader whose resource streams
 * report nothing available.
 */
package be.tortafen.blueuno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.InputStream;

import org.junit.Test;

public class LanguageTest {
	@Test
	public void englishAndSwedishLeadToTheServerClientListInTheirOwnWords() throws Exception {
		Phone en = Phone.named("Ann", false);
		String shown = en.waitFor("Host or join?");
		assertTrue(shown, shown.contains("Host a game\nJoin a game\n[Exit]"));

		// A Phone built this way stops at the language list, so Swedish is picked by hand, and
		// every later step uses the Swedish labels.
		Phone sv = new Phone(false);
		sv.select("Svenska");
		sv.waitFor("Välkommen till Blue UNO");
		sv.command("Spela");
		sv.type("Namn", "Åsa");
		sv.command("OK");
		shown = sv.waitFor("Värd eller gå med?");
		assertTrue(shown, shown.contains("Var värd för ett spel\nGå med i ett spel\n[Avsluta]"));
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		Phone p = new Phone(false);
		p.select("English");
		p.command("Play");
		// OK is pressed without typing anything, so the name form stays up with its notice.
		p.command("OK");
		String shown = p.waitFor("Please enter a name.");
		assertTrue(shown, shown.startsWith("Your name\n"));
	}

	@Test
	public void aLanguageWithoutItsFileFailsToLoad() {
		// No resource file exists for this language, so load returns false instead of throwing.
		assertFalse(new Language("nederlands").load());
	}

	/** A phone's resource stream may report nothing available though the file isn't read yet. */
	@Test
	public void aFileIsReadWholeThoughItsStreamReportsNothingAvailable() throws Exception {
		// With a null parent, this loader defines Language itself from its class bytes. Language's
		// resource lookups then go through the getResourceAsStream override below.
		ClassLoader phone = new ClassLoader(null) {
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				try (InputStream in = LanguageTest.class.getResourceAsStream("Language.class")) {
					byte[] code = new byte[8192];
					int length = 0, n;
					while ((n = in.read(code, length, code.length - length)) > 0) length += n;
					return defineClass(name, code, 0, length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(ClassLoader.getSystemResourceAsStream(name)) {
					// Each stream reports 0 available while it still delivers the file's bytes.
					public int available() {
						return 0;
					}
				};
			}
		};
		Class<?> language = phone.loadClass(Language.class.getName());
		Object swedish = language.getConstructor(String.class).newInstance("swedish");
		// Reflection is needed because this Language is a different class from the one the test
		// was compiled against.
		assertEquals(true, language.getMethod("load").invoke(swedish));
		assertEquals("Du vann!", language.getMethod("get", String.class).invoke(swedish, "won_text"));
	}
}
