/*
 * Runs a joke MIDlet that pretends to find WiFi networks and crack their passwords; its own About
 * and Help text says every network and password is fake. startApp only creates a start ad screen.
 * startMainApp initialises the engine, shows a splash for two seconds, loads the theme, builds the
 * About, Help, Run, Networks and Hacking forms, and shows the main menu. Buttons and commands are
 * separate action classes that receive this MIDlet and reach its timers and tasks through the
 * static getter and setter pairs. destroyApp creates an end ad screen, and makeRandomPassword
 * produces a six-character hex string.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;

import javax.microedition.midlet.MIDlet;

public class WiFiPasswordHacker extends MIDlet implements ClickEventListener {
	private String appName = "WiFi Password Hacker";
	private String appVersion = "1.0";
	private String contactEmail = "contact@mail.example";
	private String copyrightText = "Created by Sample Studio \u00a9 2015";
	private String developerName = "Sample Studio";

	/**
	 * Sent as the zoneId parameter to both the start and the end ad screens.
	 */
	private String zoneId = "YOUR_ZONE_ID";

	// Menu Options
		// 0 Run
		// 1 Result
		// 2 Help
		// 3 About
		// 4 Exit
	private ToolkitImage[] menuImages;
	/**
	 * Chosen in startMainApp by display size and used as the splash background; it stays null if
	 * loading throws.
	 */
	private ToolkitImage backgroundImage;

	/**
	 * Package-visible forms, each built once in startMainApp or in the create methods it calls.
	 */
	DialogPanel aboutForm;
	DialogPanel mainMenu;
	DialogPanel helpForm;
	DialogPanel networksForm;
	DialogPanel hackingForm;
	DialogPanel runForm;

	/**
	 * Timer and task state for the search and hacking steps; inside this class these fields are
	 * read and replaced only through the static accessors near its end.
	 */
	private Timer timer;
	private SearchTask searchTask;
	private Timer hackTimer;
	private TaskHolder taskHolder;

	/**
	 * Both gauges run from 0 to 100 and render their value; resultLabel is the centred label on
	 * the Hacking form.
	 */
	ProgressGauge searchGauge;
	ProgressGauge hackingGauge;
	TextComponent resultLabel;

	public void constructorMainApp() {

	}

	/**
	 * Creating the AdScreen with this MIDlet and the start parameters is all startApp does before
	 * a 50 ms pause; the main interface is built in startMainApp.
	 */
	public void startApp() {

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("zoneId" , zoneId);
		parameters.put("showAt" , "start");
		new AdScreen(this, parameters);

		try { Thread.sleep(50); } catch(Exception e) {}
	}

	public void resumeMainApp() {

	}

	public void startMainApp() {
		// Engine.init comes first because the display size read below is taken from
		// Engine.getInstance().
		Engine.init(this);


		try {
			int width = Engine.getInstance().getDisplayWidth();
			int height = Engine.getInstance().getDisplayHeight();

			// Picks the image by display size: 360x640 gets the large image, 320x240 the landscape
			// one, and 240x320 or any size matching neither test, such as 400x200, gets the
			// portrait one.
			if (width >= 320 && height >= 320) {
				backgroundImage = ToolkitImage.load("/res/360-640.png");
			} else if (width <= 320 && height <= 240) {
				backgroundImage = ToolkitImage.load("/res/320-240.png");
			} else {
				backgroundImage = ToolkitImage.load("/res/240-320.png");
			}

		} catch (Exception e) {
			// A load failure is only printed, and the splash then shows without a background
			// image.
			e.printStackTrace();
		}


		final DialogPanel splashScreen = new DialogPanel();
		splashScreen.setLayout(new EdgeLayout());
		splashScreen.getStyle().setBackgroundImage(backgroundImage);
		final TextComponent splashLabel = new TextComponent(copyrightText);
		splashLabel.getStyle().setFont(ToolkitFont.create(0, 0, 8), true);
		splashLabel.getStyle().setAlignment(Widget.CENTER);
		splashLabel.getStyle().setVerticalAlignment(Widget.TOP);
		splashScreen.addComponent("South", splashLabel);
		splashScreen.show();
		// The two-second pause keeps the splash on screen before the theme and forms are built on
		// this same thread.
		try { Thread.sleep(2000); } catch (InterruptedException e) {}

		try {
			// Applies the first theme named in /myres.res; an IOException is swallowed, leaving
			// the current theme in place.
			final ResourceFile myres = ResourceFile.open("/myres.res");
			ThemeManager.getInstance().setThemeProps(myres.getTheme(myres.getThemeNames()[0]));
		} catch (IOException e) {
		}

		aboutForm = createAboutForm();

		this.helpForm = new DialogPanel();
		this.helpForm.setTitle("Help");
		this.helpForm.setLayout(new GridLayout(2));
		this.helpForm.getStyle().setBgColor(0xdcedff);

		final HtmlLabel helpLabel = new HtmlLabel(null);
		helpLabel.setHtml("<html><body style='background-color:#dcedff'>" +
				"<h1>Usage:</h1>Run the application and view a list of available WiFi networks. Select the WiFi account you want to hack and a fake password will be generated for it!" +
				"</body></html>", null, null, true);

		this.helpForm.append(helpLabel);

		final HelpBackCommand backCommand = new HelpBackCommand(this, "Back");
		this.helpForm.addCommand(backCommand);
		this.helpForm.setBackCommand(backCommand);

		randInt(60,70);
		randInt(85,97);

		runForm = new DialogPanel();
		runForm.setTitle("Run");
		runForm.setLayout(new GridLayout(2));
		runForm.getStyle().setBgColor(0xdcedff);

		this.searchGauge = new ProgressGauge();
		this.searchGauge.setMinValue(0);

		this.searchGauge.setMaxValue(100);
		this.searchGauge.setRenderValue(true);
		this.searchGauge.setProgress(0);

		final TextComponent searchLabel = new TextComponent("Search WiFi Network...");
		searchLabel.getStyle().setBgColor(0xdcedff);

		runForm.append(searchLabel);
		runForm.append(this.searchGauge);

		final RunBackCommand backToMenuCommand = new RunBackCommand(this, "Back");
		final StartSearchCommand searchCommand = new StartSearchCommand(this, "Start!");

		runForm.addCommand(backToMenuCommand);
		runForm.addCommand(searchCommand);
		// Start! serves as both a menu command and the form's default command, while Back is also
		// set as the back command.
		runForm.setDefaultCommand(searchCommand);
		runForm.setBackCommand(backToMenuCommand);

		networksForm = createNetworksForm();

		this.hackingForm = new DialogPanel();
		this.hackingForm.setTitle("Hacking...");
		this.hackingForm.getStyle().setBgColor(0xdcedff);
		this.hackingForm.setLayout(new GridLayout(2));

		this.hackingGauge = new ProgressGauge();
		this.hackingGauge.setMinValue(0);
		this.hackingGauge.setMaxValue(100);

		this.hackingGauge.setRenderValue(true);
		this.hackingGauge.setProgress(0);

		this.hackingForm.append(this.hackingGauge);

		resultLabel = new TextComponent();
		this.resultLabel.getStyle().setBgColor(0xdcedff);
		this.resultLabel.getStyle().setFgColor(0x77e07);
		this.resultLabel.getStyle().setAlignment(Widget.CENTER);


		this.hackingForm.append(createTitleLabel(" "));
		this.hackingForm.append(this.resultLabel);

		final HackingBackCommand backCommand0 = new HackingBackCommand(this, "Back");

		// The Hacking form gets Back only as a menu command, without setting it as the back
		// command.
		this.hackingForm.addCommand(backCommand0);

		// The image array below is filled in this same order, so menuImages[i] belongs with
		// menuItems[i].
		String[] menuItems = new String[] {" Run", " Result", " Help", " About", " Exit"};

		try {
			final ToolkitImage runImage = ToolkitImage.load("/res/runImage.png");
			final ToolkitImage aboutImage = ToolkitImage.load("/res/aboutImage.png");
			final ToolkitImage resultImage = ToolkitImage.load("/res/resultImage.png");
			final ToolkitImage exitImage = ToolkitImage.load("/res/exitImage.png");
			final ToolkitImage helpImage = ToolkitImage.load("/res/helpImage.png");

			menuImages = new ToolkitImage[]{runImage, resultImage, helpImage, aboutImage, exitImage};
		} catch (Exception e) {
			e.printStackTrace();
		}


		this.mainMenu = new DialogPanel();
		this.mainMenu.setTitle(appName);
		this.mainMenu.getStyle().setBgColor(0xdcedff);
		this.mainMenu.setLayout(new GridLayout(2));

		final Button runMenuItem = new Button(menuItems[0], menuImages[0]);
		runMenuItem.setAction(new RunMenuAction(this));

		final Button resultMenuItem = new Button(menuItems[1], menuImages[1]);
		resultMenuItem.setAction(new ResultMenuAction(this));

		final Button helpMenuItem = new Button(menuItems[2], menuImages[2]);
		helpMenuItem.setAction(new HelpMenuAction(this));

		final Button aboutMenuItem = new Button(menuItems[3], menuImages[3]);
		aboutMenuItem.setAction(new AboutMenuAction(this));

		final Button exitMenuItem = new Button(menuItems[4], menuImages[4]);
		exitMenuItem.setAction(new ExitMenuAction(this));

		this.mainMenu.append(runMenuItem);
		this.mainMenu.append(helpMenuItem);
		this.mainMenu.append(aboutMenuItem);
		this.mainMenu.append(exitMenuItem);

		// The menu is shown before Exit is added; Exit then serves as both a menu command and the
		// back command.
		this.mainMenu.show();

		final ExitCommand exitCommand = new ExitCommand(this, "Exit");

		this.mainMenu.addCommand(exitCommand);
		this.mainMenu.setBackCommand(exitCommand);
	}

	public void pauseApp() {

	}

	/**
	 * Waits 50 ms, then creates an end ad screen whose parameters add a timeout of "10", passed as
	 * a string like the others.
	 */
	public void destroyApp(boolean unconditional) {

		try { Thread.sleep(50); } catch(Exception e) {}

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("zoneId" , zoneId);
		parameters.put("showAt" , "end");
		parameters.put("timeout", "10");
		new AdScreen(this, parameters);
	}

	/**
	 * Required by ClickEventListener; the shown buttons are driven by the action objects set on
	 * each of them.
	 */
	public void actionPerformed(ClickEvent event) {

	}

	/**
	 * Appends title and value labels alternately for name, version, developer and contact, then
	 * the disclaimer HTML, then a Back command that is also the back command.
	 */
	public DialogPanel createAboutForm() {

		final DialogPanel aForm = new DialogPanel();
		aForm.setTitle("About");
		aForm.setLayout(new GridLayout(2));
		aForm.getStyle().setBgColor(0xdcedff);

		aForm.append(createTitleLabel("Name:"));
		aForm.append(createValueLabel(appName));

		aForm.append(createTitleLabel("Version:"));
		aForm.append(createValueLabel(appVersion));

		aForm.append(createTitleLabel("Developed by:"));
		aForm.append(createValueLabel(developerName));

		aForm.append(createTitleLabel("Contact e-mail:"));
		aForm.append(createValueLabel(contactEmail));

		final HtmlLabel label = new HtmlLabel(null);
		label.setHtml("<html><body style='background-color:#dcedff'>" +
				"It is not a real hacking application. All passwords and even available WiFi networks generated are random and fake!</body></html>", null, null, true);
		aForm.append(label);

		final AboutBackCommand backCommand = new AboutBackCommand(this, "Back");

		aForm.addCommand(backCommand);
		aForm.setBackCommand(backCommand);

		return aForm;
	}
	/**
	 * Value labels share the forms' background colour; createTitleLabel differs only by its font
	 * and an explicit foreground colour.
	 */
	public TextComponent createValueLabel(String s) {
		final TextComponent label = new TextComponent(s);

		label.getStyle().setFont(ToolkitFont.create(0, 4, 0));
		label.getStyle().setBgColor(0xdcedff);
		return label;
	}

	public TextComponent createTitleLabel(String s) {
		final TextComponent label = new TextComponent(s);

		label.getStyle().setFont(ToolkitFont.create(0, 0, 8));
		label.getStyle().setFgColor(0x3f3f3f);
		label.getStyle().setBgColor(0xdcedff);

		return label;
	}

	/**
	 * Each of the six buttons gets its own action object holding the same SSID and networkIPs
	 * arrays. Icons are shared two buttons per image: networks 1 and 2 use the first image, 3 and
	 * 4 the second, and 5 and 6 the third.
	 */
	private DialogPanel createNetworksForm() {
		DialogPanel form = new DialogPanel();
		form.setTitle("Networks");
		form.setLayout(new GridLayout(2));
		form.getStyle().setBgColor(0xdcedff);

		final TextComponent networkList = new TextComponent("Select Wi-Fi Network");
		networkList.getStyle().setBgColor(0xdcedff);
		networkList.getStyle().setFgColor(0x77e07);

		form.append(networkList);

		String[] networkSSIDs = {" TpLink-2352fG", " ASUS 2.4/2.5", " v-mobile", " xRouter", " guest wifi", " cisco hide"};
		final String[] networkIPs = new String[] {"84:A4:6C:F8:BD:36", "E7:03:99:3A:07:59", "C7:4A:10:79:17:7C", "0C:C4:00:55:78:4E", "A2:9D:48:04:C0:8C", "94:2D:67:17:26:3A"};

		ToolkitImage WiFiImage1 = null;
		ToolkitImage WiFiImage2 = null;
		ToolkitImage WiFiImage3 = null;

		try {
			WiFiImage1 = ToolkitImage.load("/res/wifiImage1.png");
			WiFiImage2 = ToolkitImage.load("/res/wifiImage2.png");
			WiFiImage3 = ToolkitImage.load("/res/wifiImage3.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		final ToolkitImage[] wifiImages = new ToolkitImage[] {WiFiImage1, WiFiImage2, WiFiImage3};

		final Button wifiNetwork1 = new Button(networkSSIDs[0], wifiImages[0]);
		wifiNetwork1.setAction(new FirstNetworkAction(this, networkSSIDs, networkIPs));

		final Button wifiNetwork2 = new Button(networkSSIDs[1], wifiImages[0]);
		wifiNetwork2.setAction(new SecondNetworkAction(this, networkSSIDs, networkIPs));

		final Button wifiNetwork3 = new Button(networkSSIDs[2], wifiImages[1]);
		wifiNetwork3.setAction(new ThirdNetworkAction(this, networkSSIDs, networkIPs));

		final Button wifiNetwork4 = new Button(networkSSIDs[3], wifiImages[1]);
		wifiNetwork4.setAction(new FourthNetworkAction(this, networkSSIDs, networkIPs));

		final Button wifiNetwork5 = new Button(networkSSIDs[4], wifiImages[2]);
		wifiNetwork5.setAction(new FifthNetworkAction(this, networkSSIDs, networkIPs));

		final Button wifiNetwork6 = new Button(networkSSIDs[5], wifiImages[2]);
		wifiNetwork6.setAction(new SixthNetworkAction(this, networkSSIDs, networkIPs));

		form.append(wifiNetwork1);
		form.append(wifiNetwork2);
		form.append(wifiNetwork3);
		form.append(wifiNetwork4);
		form.append(wifiNetwork5);
		form.append(wifiNetwork6);

		final NetworksBackCommand backCommand = new NetworksBackCommand(this, "Back");
		form.addCommand(backCommand);
		form.setBackCommand(backCommand);

		return form;
	}

	/**
	 * Returns a value in min..max inclusive: nextInt(max - min + 1) gives 0..max - min, then min
	 * is added, so randInt(60, 70) yields 60 to 70. Reseeding with the current time makes calls
	 * within the same millisecond return the same value, and min greater than max makes nextInt
	 * throw IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		rand.setSeed(System.currentTimeMillis());
		return rand.nextInt((max - min) + 1) + min;
	}

	/**
	 * Static accessor pairs that give other classes read and write access to the private timer and
	 * task fields; each setter returns the value it stored.
	 */
	static Timer getHackTimer(WiFiPasswordHacker hacker) {
		return hacker.hackTimer;
	}

	static TaskHolder getTaskHolder(WiFiPasswordHacker hacker) {
		return hacker.taskHolder;
	}

	static SearchTask getSearchTask(WiFiPasswordHacker hacker) {
		return hacker.searchTask;
	}

	static Timer getTimer(WiFiPasswordHacker hacker) {
		return hacker.timer;
	}

	static Timer setTimer(WiFiPasswordHacker hacker, Timer value) {
		hacker.timer = value;
		return value;
	}

	static SearchTask setSearchTask(WiFiPasswordHacker hacker, SearchTask value) {
		hacker.searchTask = value;
		return value;
	}

	static Timer setHackTimer(WiFiPasswordHacker hacker, Timer value) {
		hacker.hackTimer = value;
		return value;
	}

	static TaskHolder setTaskHolder(WiFiPasswordHacker hacker, TaskHolder value) {
		hacker.taskHolder = value;
		return value;
	}

	/**
	 * Appends hex strings of random ints until at least six characters exist, then keeps the first
	 * six in lowercase hex. Integer.toHexString drops leading zeros, so 0x1f yields only "1f" and
	 * the loop runs again, while a negative int always yields eight digits.
	 */
	static String makeRandomPassword(WiFiPasswordHacker hacker, int index) {
		Random r = new Random();
		StringBuffer sb = new StringBuffer();

		while(sb.length() < 6){
			sb.append(Integer.toHexString(r.nextInt()));
		}

		return sb.toString().substring(0, 6);
	}
}
