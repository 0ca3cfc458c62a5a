/*
 * Each test starts the IDProductionStandIn server on port 54880 and opens the window through
 * IDCardX.main. It drives the window on the Swing event thread and reads its private controls by
 * reflection. Checks compare against the fields and card types that server lists, and against
 * preview images fetched over HTTP before and after an action to see that a redraw happened.
 * Dialogs are opened with invokeLater and closed from the test thread, because a modal dialog
 * blocks the event thread until it closes.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.security.Permission;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.sun.net.httpserver.HttpServer;

import standin.IDProductionStandIn;

// IDCardX as its main() builds it, against the IDProductionService stand-in; needs a display.
public class IDCardXTest {
	private HttpServer server;
	private IDCardX frame;

	// A dialog left open blocks the window; the test fails instead of waiting on it.
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	@Before
	public void StartService() throws Exception {
		// A new server for each test starts with no kept images and no captures.
		server = new IDProductionStandIn().Start(54880);
	}

	@After
	public void StopService() throws Exception {
		// Windows are disposed on the event thread before the server stops; Frame.getFrames still
		// lists disposed frames, which is why Open filters on isShowing.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		server.stop(0);
	}

	private void Open() {
		IDCardX.main(new String[0]);
		frame = (IDCardX)Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
	}

	@SuppressWarnings("unchecked")
	private <T> T Control(String strName) throws Exception {
		java.lang.reflect.Field field = IDCardX.class.getDeclaredField(strName);
		field.setAccessible(true);
		return (T)field.get(frame);
	}

	private static byte[] Kept(String strName) throws Exception {
		// A name the server has not kept answers 404, and openStream then throws.
		return new URL("http://localhost:54880/" + strName).openStream().readAllBytes();
	}

	private static void OnEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	// Waits for a message dialog, closes it and gives its text.
	private static String CloseDialog() throws Exception {
		// Polls up to 100 times, sleeping 100 ms after each pass, so about ten seconds; the first
		// component of the dialog's content pane is taken to be the JOptionPane that
		// showMessageDialog puts there.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					Object message = ((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).getMessage();
					OnEdt(w::dispose);
					return message.toString();
				}
		throw new AssertionError("no dialog shown");
	}

	@Test
	public void WindowShowsFieldsCardsPlaceholdersAndPreviews() throws Exception {
		Open();
		JTable table = Control("jtableFields");
		// Three rows and two card types, as in the server's FIELDS and CARDS lists; Employee comes
		// first and is selected.
		assertEquals(3, table.getRowCount());
		assertEquals("First Name", table.getValueAt(0, 0).toString());
		JComboBox<String> combo = Control("jcbbxCardType");
		assertEquals(2, combo.getItemCount());
		assertEquals("Employee", combo.getSelectedItem());
		// Before any capture, photo and signature previews come back blank at their full 200
		// height; card previews are 250 wide with the height cut to card proportions.
		assertEquals(200, ((JLabel)Control("jlabelPhoto")).getIcon().getIconHeight());
		assertEquals(200, ((JLabel)Control("jlabelSignature")).getIcon().getIconHeight());
		assertEquals(250, ((JLabel)Control("jlabelFront")).getIcon().getIconWidth());
		assertEquals(250, ((JLabel)Control("jlabelBack")).getIcon().getIconWidth());
		assertTrue(((JCheckBox)Control("jchkbxAppAll")).isSelected());
	}

	@Test
	public void CapturesShowNewImagesAndRedrawPreview() throws Exception {
		Open();
		byte[] front = Kept("front.png"), back = Kept("back.png");
		JButton capture = Control("jbtnCapturePhoto");
		OnEdt(capture::doClick);
		assertFalse(frame.base64Photo.isEmpty());
		// The old bytes are taken as the first argument before the assignment runs, so front then
		// holds the image after the first capture for the next comparison.
		assertFalse(Arrays.equals(front, front = Kept("front.png")));
		String strPhoto = frame.base64Photo;
		OnEdt(capture::doClick);
		// Each capture takes its colour from the server's capture count, so the second photo
		// differs from the first.
		assertNotEquals(strPhoto, frame.base64Photo);
		assertFalse(Arrays.equals(front, Kept("front.png")));
		OnEdt(((JButton)Control("jbtnCaptureSignature"))::doClick);
		assertFalse(frame.base64Signature.isEmpty());
		assertFalse(Arrays.equals(back, Kept("back.png")));
		assertEquals("http://localhost:54880/photo.jpg", ((ImageIcon)((JLabel)Control("jlabelPhoto")).getIcon()).getDescription());

		// A capture that fails is followed by the card preview all the same.
		server.stop(0);
		Throwable thrown[] = { null };
		// invokeLater leaves the test thread free to close the dialogs the click blocks on: one
		// for the failed capture, one for the preview that follows it.
		SwingUtilities.invokeLater(() -> {
			try {
				capture.doClick();
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		assertTrue(CloseDialog().startsWith("Error communicating with IDProductionService."));
		assertTrue(CloseDialog().startsWith("Error communicating with IDProductionService."));
		assertNull(thrown[0]);
	}

	@Test
	public void TypedValueRedrawsPreview() throws Exception {
		Open();
		byte[] front = Kept("front.png");
		JTable table = Control("jtableFields");
		assertFalse(table.isCellEditable(0, 0));
		OnEdt(() -> table.setValueAt("Jane", 0, 1));
		assertFalse(Arrays.equals(front, Kept("front.png")));
	}

	@Test
	public void OtherCardTypeRedrawsAndEnablesItsApplications() throws Exception {
		Open();
		byte[] front = Kept("front.png");
		JComboBox<String> combo = Control("jcbbxCardType");
		OnEdt(() -> combo.setSelectedItem("Visitor"));
		// Visitor supports front, mifare and proxif in CARDS; their boxes are enabled and the
		// other five disabled.
		assertFalse(Arrays.equals(front, Kept("front.png")));
		for (String strBox : new String[] { "Front", "Mifare", "Proxif" })
			assertTrue(strBox, ((JCheckBox)Control("jchkbxApp" + strBox)).isEnabled());
		for (String strBox : new String[] { "Back", "Magstripe", "Chip", "Legic", "Hitag" })
			assertFalse(strBox, ((JCheckBox)Control("jchkbxApp" + strBox)).isEnabled());
	}

	@Test
	public void ProduceAllAndSingleApplicationsClearEachOther() throws Exception {
		Open();
		JCheckBox all = Control("jchkbxAppAll"), front = Control("jchkbxAppFront"), back = Control("jchkbxAppBack");
		OnEdt(front::doClick);
		OnEdt(back::doClick);
		assertFalse(all.isSelected());
		assertTrue(front.isSelected() && back.isSelected());
		OnEdt(all::doClick);
		assertTrue(all.isSelected());
		assertFalse(front.isSelected() || back.isSelected());
	}

	@Test
	public void ProduceCardSendsCheckedApplicationsAndShowsServiceError() throws Exception {
		Open();
		JTable table = Control("jtableFields");
		OnEdt(() -> table.setValueAt("Jane", 0, 1));
		JButton produce = Control("jbtnProduceCard");
		JCheckBox magstripe = Control("jchkbxAppMagstripe"), back = Control("jchkbxAppBack");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The server runs in this JVM, so its CardJob lines land in the replaced System.out.
		System.setOut(new PrintStream(printed, true));
		try {
			OnEdt(produce::doClick);
			OnEdt(magstripe::doClick);
			OnEdt(back::doClick);
			OnEdt(produce::doClick);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		assertEquals("CardJob: Card Employee produced: front, back, magstripe, chip; fields: first_name=Jane, last_name=, id_number=", lines[0]);
		// The first job had All checked and lists all four Employee applications; the second lists
		// back and magstripe in CARDS order, not click order.
		assertEquals("CardJob: Card Employee produced: back, magstripe; fields: first_name=Jane, last_name=, id_number=", lines[1]);

		// Nothing checked: the service's error text comes up in the dialog.
		OnEdt(magstripe::doClick);
		OnEdt(back::doClick);
		SwingUtilities.invokeLater(produce::doClick);
		assertEquals("Nothing selected to produce on card Employee.", CloseDialog());
	}

	@Test
	public void NoServiceShowsErrorAndExits() throws Exception {
		server.stop(0);
		int nExit[] = { -1 };
		// checkExit records the status and throws, so System.exit does not end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int nStatus) {
				nExit[0] = nStatus;
				throw new SecurityException("exit");
			}
		});
		try {
			// main runs on its own thread so this thread can close the error dialog.
			Thread thread = new Thread(() -> {
				try {
					IDCardX.main(new String[0]);
				} catch (SecurityException e) {
				}
			});
			thread.start();
			assertTrue(CloseDialog().startsWith("Error communicating with IDProductionService."));
			thread.join(10000);
			assertEquals(0, nExit[0]);
		} finally {
			System.setSecurityManager(null);
		}
	}
}
