package be.tortafen.blueuno;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {
	@Test
	public void englishAndSwedishLeadToTheServerClientListInTheirOwnWords() throws Exception {
		Phone en = Phone.named("Ann", false);
		String shown = en.waitFor("Host or join?");
		assertTrue(shown, shown.contains("Host a game\nJoin a game\n[Exit]"));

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
		p.command("OK");
		String shown = p.waitFor("Please enter a name.");
		assertTrue(shown, shown.startsWith("Your name\n"));
	}

	@Test
	public void aLanguageWithoutItsFileFailsToLoad() {
		assertFalse(new Language("nederlands").load());
	}
}
