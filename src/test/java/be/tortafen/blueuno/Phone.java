package be.tortafen.blueuno;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * Test helper: one phone running the real UNOMain inside MicroEmulator (headless, in the test JVM),
 * driven as a user does it. Every action of a phone runs on the phone's own thread, with a device of its
 * own on BlueCove's in-process emulated stack; the threads that the game starts itself (the server's)
 * use the device of the last phone that is not joining.
 */
class Phone {
	/**
	 * The emulator is started once per JVM and shared by all phones and tests.
	 */
	private static boolean emulatorStarted;

	final UNOMain midlet;
	private final ExecutorService user;

	static synchronized void startEmulator() {
		if (!emulatorStarted) {
			EmulatorTestsHelper.startInProcessServer();
			// With the system class loader, the test can cast the game's own classes (GameScreen,
			// ServerStarter).
			Headless.main(new String[] { "--usesystemclassloader", "--impl", "stubs.BluetoothBridge",
					"be.tortafen.blueuno.UNOMain" });
			emulatorStarted = true;
		}
	}

	Phone(final boolean joining) throws Exception {
		startEmulator();
		// Whichever thread the executor makes gets the thread-local device before it runs any
		// action.
		user = Executors.newSingleThreadExecutor(r -> new Thread(() -> {
			try {
				EmulatorTestsHelper.useThreadLocalEmulator();
				// As on a phone, others find it only once the game makes it discoverable.
				LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
				// Threads without a device of their own, such as the server's, use this stack. The
				// last host wins.
				if (!joining) BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			r.run();
		}));
		// The MIDlet is created on the phone's thread, so its Bluetooth calls use this phone's
		// device.
		midlet = on(() -> {
			UNOMain m = new UNOMain();
			MIDletBridge.getMIDletAccess(m).startApp();
			return m;
		});
		waitFor("Select language");
	}

	/** Starts a phone and takes it through language, splash and name to the server/client list. */
	static Phone named(String name, boolean joining) throws Exception {
		Phone p = new Phone(joining);
		p.select("English");
		p.command("Play");
		p.type("Name", name);
		p.command("OK");
		p.waitFor("Host or join?");
		return p;
	}

	private <T> T on(Callable<T> action) throws Exception {
		return user.submit(action).get();
	}

	private DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	Displayable screen() {
		return Display.getDisplay(midlet).getCurrent();
	}

	boolean ended() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** The title and every text the current screen shows, one per line. */
	String text() throws Exception {
		final Displayable d = screen();
		// A screen without a title gives "null" as the first line, which the tests match.
		final StringBuffer sb = new StringBuffer(String.valueOf(d.getTitle())).append('\n');
		if (d instanceof Form) {
			Form f = (Form) d;
			for (int i = 0; i < f.size(); i++) {
				Item item = f.get(i);
				// A labelled item shows as "Label: text", the form that type() waits for.
				sb.append(item.getLabel() == null ? "" : item.getLabel() + ": ");
				if (item instanceof TextField) sb.append(((TextField) item).getString());
				else if (item instanceof StringItem) sb.append(((StringItem) item).getText());
				sb.append('\n');
			}
		} else if (d instanceof List) {
			for (int i = 0; i < ((List) d).size(); i++) {
				sb.append(((List) d).getString(i)).append('\n');
			}
		} else if (d instanceof Canvas) {
			// What the canvas draws as text, caught from its own paint method.
			on(() -> {
				((GameScreen) d).paint(new Graphics() {
					// Only font, clip and strings matter here. Colours and shapes are dropped.
					Font font = Font.getDefaultFont();
					public int getClipX() { return 0; }
					public int getClipY() { return 0; }
					public int getClipWidth() { return d.getWidth(); }
					public Font getFont() { return font; }
					public void setFont(Font f) { font = f; }
					public void setColor(int rgb) {}
					public void fillRect(int x, int y, int w, int h) {}
					public void drawRect(int x, int y, int w, int h) {}
					public void drawLine(int x1, int y1, int x2, int y2) {}
					public int getClipHeight() { return d.getHeight(); }
					public void drawString(String s, int x, int y, int anchor) { sb.append(s).append('\n'); }
				});
				return null;
			});
		}
		Vector commands = commands(d);
		for (int i = 0; i < commands.size(); i++) {
			// Commands appear as "[Label]" lines, so waitFor("[Done") matches any label that
			// starts with "Done".
			sb.append('[').append(((Command) commands.elementAt(i)).getLabel()).append("]\n");
		}
		return sb.toString();
	}

	/** Waits until the current screen shows the text, and returns all it shows. */
	String waitFor(String shown) throws Exception {
		// Polls every 50 ms for up to 20 seconds. A failure shows the last text read.
		long end = System.currentTimeMillis() + 20000;
		String text = "";
		while (System.currentTimeMillis() < end) {
			// Before the MIDlet shows anything there is no current screen.
			if (screen() != null && (text = text()).indexOf(shown) >= 0) return text;
			Thread.sleep(50);
		}
		throw new AssertionError("\"" + shown + "\" not shown; the screen shows:\n" + text);
	}

	private static Vector commands(Displayable d) throws Exception {
		// MIDP's Displayable has no public getter for its commands, so the emulator's own method
		// is read.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector) m.invoke(d);
	}

	/** Fires the command whose label starts with the given text, as the soft key would. */
	void command(String label) throws Exception {
		// Matches by prefix, and the first command that matches fires.
		waitFor("[" + label);
		final Displayable d = screen();
		Vector commands = commands(d);
		for (int i = 0; i < commands.size(); i++) {
			final Command c = (Command) commands.elementAt(i);
			if (c.getLabel().startsWith(label)) {
				on(() -> { access().commandAction(c, d); return null; });
				return;
			}
		}
		throw new AssertionError("no command " + label + " on:\n" + text());
	}

	/** Picks the list entry that starts with the given text. */
	void select(String entry) throws Exception {
		// The leading newline makes the entry match only at the start of a line.
		waitFor("\n" + entry);
		final List list = (List) screen();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).startsWith(entry)) {
				list.setSelectedIndex(i, true);
				on(() -> { access().commandAction(List.SELECT_COMMAND, list); return null; });
				return;
			}
		}
		throw new AssertionError("no entry " + entry + " on:\n" + text());
	}

	/** Types the text into the field with the given label. */
	void type(String label, String text) throws Exception {
		waitFor("\n" + label + ": ");
		Form f = (Form) screen();
		for (int i = 0; i < f.size(); i++) {
			if (f.get(i) instanceof TextField && label.equals(f.get(i).getLabel())) {
				((TextField) f.get(i)).setString(text);
				return;
			}
		}
		throw new AssertionError("no field " + label + " on:\n" + text());
	}

	/** Ends the phone's radio, so that other phones no longer find it. */
	void close() throws Exception {
		// The stack is per thread, so it has to be shut down on the phone's own thread.
		on(() -> {
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
			BlueCoveImpl.shutdownThreadBluetoothStack();
			return null;
		});
	}

	/**
	 * On a hosting phone: the server hands out the given cards first, in order (seven rounds over the
	 * players in the order they joined, the host first, then the first current card, then each card
	 * drawn), and cards from a fixed seed after them.
	 */
	void deal(final int... cards) throws Exception {
		// Must run before Done starts the game, while the host's command listener is the
		// ServerStarter.
		waitFor("[Done");
		Method m = Displayable.class.getDeclaredMethod("getCommandListener");
		m.setAccessible(true);
		Server server = ((ServerStarter) m.invoke(screen())).server;
		Field random = Server.class.getDeclaredField("random");
		random.setAccessible(true);
		// Only nextInt() returns the list, in order. After the list runs out, values come from
		// seed 1.
		random.set(server, new Random(1) {
			int next;
			public int nextInt() {
				return next < cards.length ? cards[next++] : super.nextInt();
			}
		});
	}

	/** Presses the key of a game action (Canvas.LEFT, FIRE, GAME_A, ...) on the game screen. */
	void key(final int gameAction) throws Exception {
		final Canvas c = (Canvas) screen();
		// The key code comes from the canvas's own mapping of the game action.
		on(() -> { access().keyPressed(c.getKeyCode(gameAction)); return null; });
	}
}
