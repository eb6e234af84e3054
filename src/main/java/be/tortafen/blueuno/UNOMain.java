package be.tortafen.blueuno;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main-programma om de volledige applicatie op te starten.
 */
public class UNOMain extends MIDlet {
	/** Object dat de stappen van het programma bijhoudt */
	private IUNOState currentState;
	/** Object dat alle talenteksten beheert */
	private Language language = null;
	/** Naam van de speler in deze sessie */
	private String name;
	/** Toebenoeming van de rol van de speler */
	private int serverClient;
	/** Bewaart de Connector-implementatie voor de speler . */
	private IConnector connector = null;
	
	/**
	 * Constructor van main-programma.
	 * Dit start de taalselectie op.
	 */
	public UNOMain() {
		// The language selector comes first because every later screen needs a Language object.
		currentState = new LanguageSelector(this);
	}
	
	/**
	 * Configurator van gebruikte taal.
	 * @param l Te gebruiken taal tijdens de sessie
	 */
	public void setLanguage(Language l) {
		language = l;
		currentState = new UNOSplash(this, language); 
		startCurrent();
	}
	
	/**
	 * Deze methode schakelt een venster in dat de gebruiker op de hoogte brengt dat de taalselectie mislukte.
	 */
	public void languageSelectionFailed() {
		currentState = new LanguageSelectionFailedScreen(this);
		startCurrent();
	}
	
	/**
	 * Het begroetingsscherm werd bevestigd.
	 */
	public void splashOk() {
		currentState = new NameForm(this, language); 
		startCurrent();
	}
	
	/**
	 * Eigenlijke setter-methode waarin de naam van het toestel wordt overgemaakt.
	 * @param n De naam van het toestel zoals deze door de speler is ingegeven
	 */
	public void setName(String n) {
		name = n;
		currentState = new ServerClientSelector(this, language); 
		startCurrent();
	}
	
	/**
	 * Annuleer het server/client-selectieproces.
	 */
	public void cancelServerClient() {
		currentState = new ServerClientSelector(this, language);
		startCurrent();
	}
	
	/**
	 * Setter-functie waarin er wordt aangeduid welke rol het toestel gaat spelen.
	 * @param serverClient 0 voor server, 1 voor client
	 */
	public void setServerClient(int serverClient) {
		this.serverClient = serverClient;
		// Only SERVER selects the server role; every other value is treated as a client.
		if (serverClient == ServerClientSelector.SERVER) currentState = new ServerStarter(this, language); 
		else currentState = new ClientStarter(this, language);
		startCurrent();
	}
	
	/**
	 * Selecteer een server om zich bij aan te sluiten (als dit toestel de rol van cliënt heeft).
	 * @param finder ServerFinder-object dat alle functies van het bluetooth-gedeelte voor zijn rekening neemt
	 */
	public void selectServer(ServerFinder finder) {
		currentState = new ServerSelector(this, language, finder);
		startCurrent();
	}
	
	/**
	 * Fase waarin wordt gewacht op de server en de verbindingsdetails.
	 * @param finder Zoeker naar toestellen, die het Connecting-scherm van deze fase toegewezen krijgt
	 */
	public void showConnecting(ServerFinder finder) {
		currentState = new Connecting(this, language);
		// The cast holds because currentState was set to a Connecting object on the line above.
		finder.setConnecting((Connecting)currentState);
		startCurrent();
	}
	
	/**
	 * Verbinding tot een server is succesvol verklaard.
	 * @param connector Connector-object die naar het ontvangen/versturen van berichten naar de server dient
	 */
	public void connectionEstablished(IConnector connector) {
		this.connector = connector;
		// The connector is either a BluetoothConnector on a client or the local connector on the
		// hosting device.
		currentState = new GameScreen(this, language, connector);
		startCurrent();
	}

	/**
	 * De speler heeft gewonnen.
	 * @param s Scherm dat de speler gewonnen melding weergeeft
	 */
	public void gameWon(WonScreen s) {
		// The WonScreen is built by the caller with its connector, so it is shown as given and not
		// created here.
		currentState = s;
		startCurrent();
	}
	
	/**
	 * Speler heeft verloren.
	 * @param msg Bijkomende verklarende informatie
	 */
	public void gameLost(String msg) {
		currentState = new LostScreen(this, language, msg);
		startCurrent();
	}
	
	/**
	 * Aankondiging rapportering score.
	 */
	public void sendResult(int points) {
		currentState = new SendScreen(this, language, points);
		startCurrent();
	}
	
	//--------------------------------------------------------------------------------------------
	// Algemeen
	//--------------------------------------------------------------------------------------------
	
	/**
	 * Weergeven van het interface dat momenteel oproepbaar is.
	 */
	public void startCurrent() {
		// Every state change goes through here; currentState must already be set before this is
		// called.
		Display.getDisplay(this).setCurrent(currentState.getDisplayable());
	}
	
	/**
	 * Opvragen van de naam.
	 * @return De naam van het toestel die de gebruiker moest opgeven
	 */
	public String getName() {
		return name;
	}
	
	//--------------------------------------------------------------------------------------------
	// MIDlet-specifiek
	//--------------------------------------------------------------------------------------------
	
	/**
	 * Opstart-methode die impliciet opgeroepen wordt.
	 */
	protected void startApp() {
		// Also called again after a resume, which redisplays whatever state is current.
		startCurrent();
	}
	
	protected void pauseApp() {}
	
	protected void destroyApp(boolean cond) {}
	
	/**
	 * Verbreek de verbinding met het toegekende MIDlet-systeem en sluit daarmee het progamma af.
	 */
	public void exit() {
		// destroyApp is empty, so exit only signals the platform through notifyDestroyed.
		destroyApp(false);
		notifyDestroyed();
	}
}
