/*
 * Host glue, not part of the game: MicroEmulator loads this class with "--impl stubs.BluetoothBridge".
 * MicroEmulator's Connector knows no "btl2cap" scheme, so this registers one and hands every such
 * URL on to BlueCove's stack (the emulated one in runs and tests). BlueCove's emulator gives an
 * accepted connection a transmit MTU of -1 when the server URL names none, where a real phone's
 * stack negotiates one; server URLs without TransmitMTU get the L2CAP default of 672 here.
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

import com.intel.bluetooth.MicroeditionConnector;

public class BluetoothBridge implements ImplementationInitialization, ConnectorDelegate {

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("btl2cap", this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	static String withTransmitMTU(String url) {
		if (url.startsWith("btl2cap://localhost") && url.indexOf("TransmitMTU=") < 0) {
			return url + ";TransmitMTU=672";
		}
		return url;
	}

	public Connection open(String name) throws IOException {
		return MicroeditionConnector.open(withTransmitMTU(name));
	}

	public Connection open(String name, int mode) throws IOException {
		return MicroeditionConnector.open(withTransmitMTU(name), mode);
	}

	public Connection open(String name, int mode, boolean timeouts) throws IOException {
		return MicroeditionConnector.open(withTransmitMTU(name), mode, timeouts);
	}

	public DataInputStream openDataInputStream(String name) throws IOException {
		return MicroeditionConnector.openDataInputStream(name);
	}

	public DataOutputStream openDataOutputStream(String name) throws IOException {
		return MicroeditionConnector.openDataOutputStream(name);
	}

	public InputStream openInputStream(String name) throws IOException {
		return MicroeditionConnector.openInputStream(name);
	}

	public OutputStream openOutputStream(String name) throws IOException {
		return MicroeditionConnector.openOutputStream(name);
	}
}
