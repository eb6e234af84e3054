package be.tortafen.blueuno;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * Klasse die alle zoekopdrachten van apparaten en diensten voor zijn rekening neemt.
 */
public class ServerFinder implements DiscoveryListener {
	/** Gekoppeld Uno-programma */
	private UNOMain controller;
	/** Object dat gemeld wordt wanneer het zoeken naar toestellen afgebroken wordt of niets oplevert */
	private ClientStarter starter;
	/** Vector waar alle toestellen in worden bewaard */
	private Vector remoteDevices;
	/** Gekoppeld Connecting-scherm dat het resultaat van het verbinden te horen krijgt */
	private Connecting connecting;
	/** Gevonden servicerecord (kan resulteren in het opdoen van een verbinding) */
	private ServiceRecord service;
	
	/**
	 * Aanmaken ServerFinder-object.
	 * @param controller UNOMain-programma
	 * @param starter ClientStarter-object dat het interface beheert
	 */
	public ServerFinder(UNOMain controller, ClientStarter starter) {
		this.controller = controller;
		this.starter = starter;
		remoteDevices = new Vector();
		service = null;
	}
	
	/**
	 * Start de zoekactie naar toestellen in de buurt.
	 */
	public void findServers() {
		try {
			// GIAC searches all discoverable devices; results arrive through deviceDiscovered and
			// inquiryCompleted on this listener.
			LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
		}
		catch (Exception e) {
			// If the inquiry cannot even be started, no callback will follow, so the starter is
			// told here.
			starter.searchAborted();
		}
	}
	
	/**
	 * Opvragen van het aantal gevonden toestellen.
	 * @return Aantal gevonden toestellen
	 */
	public int numDevicesFound() {
		return remoteDevices.size();
	}
	
	/**
	 * Opvragen van de naam van een gevonden toestel.
	 * @param number Index van het toestel
	 * @return Naam van het toestel (als deze verkregen kon worden, anders "Unknown device")
	 */
	public String getDeviceName(int number) {
		// The index must lie between 0 and numDevicesFound() minus 1, which ServerSelector keeps
		// by filling its list in the same order.
		RemoteDevice device = (RemoteDevice) remoteDevices.elementAt(number);
		// Passing false lets a cached name be used instead of always querying the remote device;
		// any failure falls back to a fixed label.
		try { return device.getFriendlyName(false); }
		catch (Exception e) { return "Unknown device"; }
	}
	
	/**
	 * Selecteer een toestel en zoek daarop naar de service met de UUID van het spel.
	 * @param number Index van toestel om te selecteren
	 */
	public void select(int number) {
		// Attribute 0x100 is requested so servicesDiscovered can compare the service name against
		// "BlueUNO".
		int[] attrSet = new int[] { 0x100 };
		UUID[] uuidSet = new UUID[] { new UUID(Server.UUID, false) };
		// setConnecting must have been called first, since connecting is used in the error path
		// and in serviceSearchCompleted.
		try { LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(attrSet, uuidSet, (RemoteDevice)remoteDevices.elementAt(number), this); }
		catch (Exception e) { connecting.searchAborted(); }
	}
	
	/**
	 * Stel het bijhorend Connecting-object voor de cliënt in.
	 * @param connecting Bijhorend Connecting-object van de cliënt
	 */
	public void setConnecting(Connecting connecting) {
		this.connecting = connecting;
	}
	
	/**
	 * Bericht dat wordt ontvangen als een nieuw toestel gevonden werd.
	 * @param remoteDevice Gevonden toestel
	 * @param deviceClass Klasse van gevonden toestel
	 */
	public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
		// Devices are kept in discovery order; that order is the index used by getDeviceName and
		// select.
		remoteDevices.addElement(remoteDevice);
	}
	
	/**
	 * Actie die uitgevoerd moet worden als de inquiry voorbij is.
	 */
	public void inquiryCompleted(int discType) {
		// An empty inquiry goes back to the starter instead of showing an empty selection list.
		if (remoteDevices.size()>0) controller.selectServer(this);
		else starter.noDevicesFound();
	}
	
	//--------------------------------------------------------------------------------------------
	// Servicerecords (server)
	//--------------------------------------------------------------------------------------------
	
	/**
	 * Methode die uitgevoerd wordt als een service werd gevonden.
	 * @param transID Transactienummer van de zoekopdracht
	 * @param records Lijst van gevonden servicerecords
	 */
	public void servicesDiscovered(int transID, ServiceRecord[] records) {
		for (int i=0; i<records.length; i++) {
			// Only the first record named "BlueUNO" is kept; later matches in the same batch are
			// ignored.
			if (((String)records[i].getAttributeValue(0x100).getValue()).equals("BlueUNO")) {
				service = records[i];
				break;
			}
		}
	}
	
	/**
	 * Actie die moet uitgevoerd worden als de service-zoekproces voorbij is.
	 */
	public void serviceSearchCompleted(int transactionID, int responseCode) {
		BluetoothConnector connector = null;
		String response;
		try {
			// If no matching record was found, service is still null, and the resulting exception
			// ends in searchAborted.
			L2CAPConnection l2cap = (L2CAPConnection) Connector.open(service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
			connector = new BluetoothConnector(l2cap);
			// The server answers first: "ok" accepts the client, "closed" means it no longer
			// accepts, and anything else is treated as an outdated client.
			response = connector.receiveBlocking();
			if (response.equals("ok")) {
				// The player name is sent only after "ok", before the connector is handed to the
				// Connecting screen.
				connector.send(controller.getName());
				connecting.connectorCreated(connector);
			}
			else if (response.equals("closed")) { connector.close(); connecting.serverClosed(); }
			else { connector.close(); connecting.clientDeprecated(); }
		}
		catch (Exception e) {
			try { connector.close(); } catch (Exception ex) {}
			connecting.searchAborted();
		}
	}
}
