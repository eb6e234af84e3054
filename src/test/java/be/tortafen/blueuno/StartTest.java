/*
 * Starts a bare phone, checks the language list it shows, and checks that its Exit command ends
 * the MIDlet.
 */
package be.tortafen.blueuno;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsLanguagesAndExitEndsTheMidlet() throws Exception {
		Phone phone = new Phone(false);
		String shown = phone.waitFor("Select language");
		assertTrue(shown, shown.contains("English\nSvenska (Swedish)\n"));
		phone.command("Exit");
		assertTrue(phone.ended());
	}
}
