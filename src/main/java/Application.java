import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The program's hub: its settings, windows, scheduler and images, and the listener of its server
 * connection. The program has one Application.
 */
public
class Application
	implements Environment, Listener
{
	public static boolean debug = false;
	public static boolean flipEnabled = false;
	public static final ImageHolder blank = new ImageHolder(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));

	// the shipped settings; main reads a settings file over them
	static final Properties settings = new Properties();
	private static final Vector frames = new Vector();

	final Config config;
	final TaskSlot scheduler = new TaskSlot();
	Component currentView;
	final Vector windows = new Vector();
	private final Hashtable images = new Hashtable();

	static {
		try {
			loadSettings(Application.class.getResourceAsStream("settings.properties"));
		} catch (IOException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	//---------------------------------------------------------------------------
	//! MARK: construction
	//---------------------------------------------------------------------------

	public
	Application() {
		config = new Config();
		// every BorderedImage loads its cell images through the Application
		BorderedImage.setImageCache(this);
	}

	/**
	 * Opens one window and connects it to the notice server. Without a server the window stays
	 * open and the failure is logged.
	 */
	public static
	void main(String[] args) throws IOException {
		if (args.length > 0) loadSettings(new FileInputStream(args[0]));
		Application app = new Application();
		String name = settings.getProperty("window");
		ManagedFrame frame = new ManagedFrame(name);
		frame.add(new AppWindow(app, name));
		frame.setSize(800, 600);
		frame.setVisible(true);

		Hashtable server = getProperties("server.");
		int[] ports = { ((Integer)server.get("port")).intValue() };
		new SocketClient(new Message(), (String)server.get("host"), ports, app).start();
	}

	private static
	void loadSettings(InputStream in) throws IOException {
		try {
			settings.load(in);
		} finally {
			in.close();
		}
	}

	//---------------------------------------------------------------------------
	//! MARK: frames and settings
	//---------------------------------------------------------------------------

	/**
	 * A frame the user closes is disposed; when the last registered frame has closed, the program
	 * exits.
	 */
	public static
	void register(final Frame frame) {
		frames.addElement(frame);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();
			}

			public void windowClosed(WindowEvent e) {
				frames.removeElement(frame);
				if (frames.isEmpty()) System.exit(0);
			}
		});
	}

	/**
	 * The settings whose key starts with prefix, the prefix removed. A value that reads as an int
	 * and prints back as the same text is an Integer, any other a String (so 000000 stays text).
	 */
	public static
	Hashtable getProperties(String prefix) {
		Hashtable properties = new Hashtable();
		for (Enumeration keys = settings.propertyNames(); keys.hasMoreElements(); ) {
			String key = (String)keys.nextElement();
			if (key.startsWith(prefix)) {
				Object value = settings.getProperty(key);
				try {
					Integer number = new Integer((String)value);
					if (number.toString().equals(value)) value = number;
				} catch (NumberFormatException ex) {
					; // (suppress)
				}
				properties.put(key.substring(prefix.length()), value);
			}
		}
		return properties;
	}

	/**
	 * Reads rrggbb or aarrggbb in hex, with or without a leading #, also inside the wrapper that
	 * BorderedImage puts around a background. Anything else gives null.
	 */
	public static
	Color parseColor(String string) {
		if (string == null) return null;
		String open = Strings.get(1298), close = Strings.get(691);
		if (string.startsWith(open) && string.endsWith(close)) {
			string = string.substring(open.length(), string.length() - close.length());
		}
		if (string.startsWith("#")) string = string.substring(1);
		if (string.length() != 6 && string.length() != 8) return null;
		try {
			return new Color((int)Long.parseLong(string, 16), string.length() == 8);
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	//---------------------------------------------------------------------------
	//! MARK: helpers
	//---------------------------------------------------------------------------

	public static
	void flip(Graphics g, float x, float y) {
		GraphicsUtil.scale(g, x, y);
	}

	public static
	long now() {
		return GraphicsUtil.nanoTime();
	}

	public static
	long clock() {
		return now();
	}

	public static
	void removeComponents(Vector components) {
		for (int i = 0; i < components.size(); i ++) {
			Component component = (Component)components.elementAt(i);
			Container parent = component.getParent();
			if (parent != null) {
				parent.remove(component);
				parent.repaint();
			}
		}
	}

	public static
	void log(String line) {
		System.out.println(line);
	}

	/**
	 * The frame header that SocketClient.readFrame reads back. Lengths 1 to 128 take one byte
	 * holding length - 1. A longer one sets the top bit, puts the count of extra bytes in bits 5-6
	 * and the low five bits of length - 1 below them, and the rest of length - 1 in 1 to 3 extra
	 * bytes, lowest first.
	 */
	public static
	byte[] encodeHeader(int length) {
		int value = length - 1;
		if (value < 128) return new byte[] { (byte)value };
		int extra = 1;
		while ((value >>> (5 + 8*extra)) != 0) extra ++;
		byte[] header = new byte[ extra + 1 ];
		header[0] = (byte)(0x80 | (extra << 5) | (value & 0x1F));
		for (int i = 1; i <= extra; i ++) header[i] = (byte)(value >>> (5 + 8*(i - 1)));
		return header;
	}

	//---------------------------------------------------------------------------
	//! MARK: windows and tasks
	//---------------------------------------------------------------------------

	public
	void cancel(String name) {
		scheduler.cancel(name);
	}

	public
	AppWindow getWindow(String name) {
		for (int i = 0; i < windows.size(); i ++) {
			AppWindow window = (AppWindow)windows.elementAt(i);
			if (name.equals(window.getName())) return window;
		}
		return null;
	}

	public
	Enumeration getWindows() {
		return windows.elements();
	}

	/**
	 * The image file at path in the settings' image folder, read once; EMPTY when there is none.
	 */
	public
	ImageHolder getImage(String path, Component comp) {
		synchronized (images) {
			ImageHolder holder = (ImageHolder)images.get(path);
			if (holder == null) {
				holder = ImageHolder.EMPTY;
				File file = new File(settings.getProperty("images"), path);
				if (file.isFile()) try {
					BufferedImage image = ImageIO.read(file);
					if (image != null) holder = ImageHolder.wrap(image);
				} catch (IOException ex) {
					log("image " + file + ": " + ex);
				}
				images.put(path, holder);
			}
			return holder;
		}
	}

	//---------------------------------------------------------------------------
	//! MARK: connection
	//---------------------------------------------------------------------------

	public
	void onMessage(final Message message) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				NoticeOverlay.apply(Application.this, message);
			}
		});
	}

	public
	void onConnectFailed() {
		log("connection to the server failed");
	}

	public
	void onDisconnected() {
		log("disconnected from the server");
	}

	public
	void onMessageHandled() {
		log("message handled");
	}
}
