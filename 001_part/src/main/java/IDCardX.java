import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class IDCardX extends JFrame {
	private static final long serialVersionUID = 1L;

	// DOM-models for reading fields and cards from IDProductionService.
	private Document docXmlFields;
	private Document docXmlCards;

	// Base64 strings storing photo and signature read from IDProductionService.
	String base64Photo = "";
	String base64Signature = "";

	boolean init_done = false;  // Set after initialization is done.
	String strLastError;

	// Left panel: photo, signature, photo and signature capture buttons.
	private JPanel jpanelImages = new JPanel(null, true);
	private JLabel jlabelPhoto = new JLabel();
	private JLabel jlabelSignature = new JLabel();
	private JButton jbtnCapturePhoto = new JButton();
	private JButton jbtnCaptureSignature = new JButton();

	// Right panel: card images, card type, application checkboxes and card production button.
	private JPanel jpanelProduction = new JPanel(null, true);
	private JLabel jlabelFront = new JLabel();
	private JLabel jlabelBack = new JLabel();
	private JLabel jlabelCardType = new JLabel();
	private JCheckBox jchkbxAppAll = new JCheckBox();
	private JCheckBox jchkbxAppFront = new JCheckBox();
	private JCheckBox jchkbxAppBack = new JCheckBox();
	private JCheckBox jchkbxAppMagstripe = new JCheckBox();
	private JCheckBox jchkbxAppChip = new JCheckBox();
	private JCheckBox jchkbxAppMifare = new JCheckBox();
	private JCheckBox jchkbxAppLegic = new JCheckBox();
	private JCheckBox jchkbxAppHitag = new JCheckBox();
	private JCheckBox jchkbxAppProxif = new JCheckBox();
	private JButton jbtnProduceCard = new JButton();

	// Card type combo box.
	private JComboBox<String> jcbbxCardType = new JComboBox<String>();

	// Bottom panel with data grid for entering text fields.
	private JPanel jpanelFields = new JPanel(null, true);
	private JTable jtableFields = new JTable(0, 2) {
		private static final long serialVersionUID = 1L;
		// Column 0 holds the Field key that requests are built from, so only the Value column may
		// be edited.
		public boolean isCellEditable(int row, int col) {
			return col != 0;
		}
	};
	private JScrollPane jtableFieldsScrollPane = new JScrollPane(jtableFields);

	// Name column cell of the data grid: keeps the field name and displays its text.
	private class Field {
		private String name;
		private String text;
		Field(String strName, String strText) {
			name = strName;
			text = strText;
		}
		public String getName() { return name; }
		/**
		 * The table renders the display text, while getName() keeps the key that is matched
		 * against the name attribute of <text> elements.
		 */
		public String toString() { return text; }
	}

	public static void main(String args[]) {
		new IDCardX("IDCardX");
	}

	//////////////////////////////////////////////////////////////////////
	// Preparing for enrollment.
	//
	// The constructor will verify connection to IDProductionService,
	// retrieve card types and fields supported on the system, and
	// populate the main window.
	//////////////////////////////////////////////////////////////////////

	private IDCardX(String title) {
		super(title);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// Define size of our form.
		setSize(1148, 619);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the window; on a 1920x1080 screen x = (1920-1148)/2 = 386 and y = (1080-619)/2 =
		// 230. A screen smaller than the frame gives negative values.
		int x = (d.width - getSize().width) / 2;
		int y = (d.height - getSize().height) / 2;
		setLocation(x, y);
		setResizable(false);

		// Use absolute positioning.
		Container cp = getContentPane();
		cp.setLayout(null);

		int nHeight;

		// Put images and image capture buttons in left blank panel.
		jpanelImages.setBounds(15, 15, 380, 290);
		jpanelImages.setOpaque(false);
		jpanelImages.setBorder(new LineBorder(Color.gray));
		cp.add(jpanelImages);

		// Put card production stuff in right blank panel.
		jpanelProduction.setBounds(416, 15, 710, 565);
		jpanelProduction.setOpaque(false);
		jpanelProduction.setBorder(new LineBorder(Color.gray));
		cp.add(jpanelProduction);

		// Photo image.
		nHeight = 201;
		jlabelPhoto.setBounds(15, 20, 150, nHeight);
		jlabelPhoto.setText("");
		jlabelPhoto.setHorizontalAlignment(SwingConstants.CENTER);
		jlabelPhoto.setHorizontalTextPosition(SwingConstants.CENTER);
		jpanelImages.add(jlabelPhoto);

		// Signature image.
		nHeight = 200;
		jlabelSignature.setBounds(210, 20, 150, nHeight);
		jlabelSignature.setText("");
		jlabelSignature.setHorizontalAlignment(SwingConstants.CENTER);
		jlabelSignature.setHorizontalTextPosition(SwingConstants.CENTER);
		jpanelImages.add(jlabelSignature);

		// Front image.
		jlabelFront.setBounds(16, 16, 331, 209);
		jlabelFront.setText("");
		jlabelFront.setHorizontalAlignment(SwingConstants.CENTER);
		jlabelFront.setHorizontalTextPosition(SwingConstants.CENTER);
		jpanelProduction.add(jlabelFront);

		// Back image.
		jlabelBack.setBounds(360, 16, 331, 209);
		jlabelBack.setText("");
		jlabelBack.setHorizontalAlignment(SwingConstants.CENTER);
		jlabelBack.setHorizontalTextPosition(SwingConstants.CENTER);
		jpanelProduction.add(jlabelBack);

		// Add photo capture button.
		jbtnCapturePhoto.setBounds(15, nHeight+40, 150, 30);
		// nHeight still holds the signature height of 200 here, so this button sits at y = 240 and
		// the signature button at 239.
		jbtnCapturePhoto.setText("Capture Photo");
		jbtnCapturePhoto.setMargin(new Insets(2, 2, 2, 2));
		jbtnCapturePhoto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbtnCapturePhoto_ActionPerformed(evt);
			}
		});
		jpanelImages.add(jbtnCapturePhoto);

		// Add signature capture button.
		jbtnCaptureSignature.setBounds(210, nHeight+39, 150, 30);
		jbtnCaptureSignature.setText("Capture Signature");
		jbtnCaptureSignature.setMargin(new Insets(2, 2, 2, 2));
		jbtnCaptureSignature.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbtnCaptureSignature_ActionPerformed(evt);
			}
		});
		jpanelImages.add(jbtnCaptureSignature);

		// Place blank panel for fields.
		jpanelFields.setBounds(15, 320, 380, 260);
		jpanelFields.setOpaque(false);
		jpanelFields.setBorder(new LineBorder(Color.gray));
		cp.add(jpanelFields);

		// Put fields in JTable.
		jtableFieldsScrollPane.setBounds(15, 15, 350, 230);

		// Name column.
		jtableFields.getColumnModel().getColumn(0).setHeaderValue("Name");

		// Value column.
		jtableFields.getColumnModel().getColumn(1).setHeaderValue("Value");

		jpanelFields.add(jtableFieldsScrollPane);

		// Refresh preview images after fields value has changed and value
		// changes have been confirmed.
		jtableFields.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent event) {
				// During RetrieveFields every addRow and setValueAt lands here before any card
				// type is loaded. init_done skips the preview until the constructor has finished,
				// but RefreshImages still reloads all four images on each change.
				if (init_done)
					CreateCardPreviewOrCardJob(false);
				RefreshImages();
			}
		});

		// Card Type combo box.
		jcbbxCardType.setBounds(200, 240, 273, 25);
		jcbbxCardType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				jcbbxCardType_ItemStateChanged(evt);
			}
		});
		jpanelProduction.add(jcbbxCardType);

		// Card Type combo box label.
		jlabelCardType.setBounds(32, 241, 155, 19);
		jlabelCardType.setText("Card Type:");
		jpanelProduction.add(jlabelCardType);

		jchkbxAppAll.setBounds(48, 305, 241, 17);
		jchkbxAppAll.setText("Produce All");
		jchkbxAppAll.setOpaque(false);
		jchkbxAppAll.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) { AppProduceAll_CheckedChanged(e); }
		});
		jpanelProduction.add(jchkbxAppAll);

		jchkbxAppFront.setBounds(48, 353, 241, 17);
		jchkbxAppFront.setText("Print Front");
		jchkbxAppFront.setOpaque(false);
		jchkbxAppFront.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) { AppOtherThanAll_CheckedChanged(e); }
		});
		jpanelProduction.add(jchkbxAppFront);

		jchkbxAppBack.setBounds(48, 377, 241, 17);
		jchkbxAppBack.setText("Print Back");
		jchkbxAppBack.setOpaque(false);
		jchkbxAppBack.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) { AppOtherThanAll_CheckedChanged(e); }
		});
		jpanelProduction.add(jchkbxAppBack);

		jchkbxAppMagstripe.setBounds(48, 401, 241, 17);
		jchkbxAppMagstripe.setText("Encode Magstripe");
		jchkbxAppMagstripe.setOpaque(false);
		jchkbxAppMagstripe.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) { AppOtherThanAll_CheckedChanged(e); }
		});
		jpanelProduction.add(jchkbxAppMagstripe);

		jchkbxAppChip.setBounds(48, 425, 241, 17);
		jchkbxAppChip.setText("Encode Contact Chip");
		jchkbxAppChip.setOpaque(false);
		jchkbxAppChip.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) { AppOtherThanAll_CheckedChanged(e); }
		});
		jpanelProduction.add(jchkbxAppChip);

		jchkbxAppMifare.setBounds(48, 449, 241, 17);
		jchkbxAppMifare.setText("Encode Mifare");
		jchkbxAppMifare.setOpaque(false);
		jchkbxAppMifare.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) { AppOtherThanAll_CheckedChanged(e); }
		});
		jpanelProduction.add(jchkbxAppMifare);

		jchkbxAppLegic.setBounds(48, 473, 241, 17);
		jchkbxAppLegic.setText("Encode Legic");
		jchkbxAppLegic.setOpaque(false);
		jchkbxAppLegic.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) { AppOtherThanAll_CheckedChanged(e); }
		});
		jpanelProduction.add(jchkbxAppLegic);

		jchkbxAppHitag.setBounds(48, 497, 241, 17);
		jchkbxAppHitag.setText("Encode Hitag");
		jchkbxAppHitag.setOpaque(false);
		jchkbxAppHitag.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) { AppOtherThanAll_CheckedChanged(e); }
		});
		jpanelProduction.add(jchkbxAppHitag);

		jchkbxAppProxif.setBounds(48, 521, 241, 17);
		jchkbxAppProxif.setText("Encode Proxif");
		jchkbxAppProxif.setOpaque(false);
		jchkbxAppProxif.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) { AppOtherThanAll_CheckedChanged(e); }
		});
		jpanelProduction.add(jchkbxAppProxif);

		// Add "Produce Card" button.
		jbtnProduceCard.setBounds(330, 297, 145, 30);
		jbtnProduceCard.setText("Produce Card");
		jbtnProduceCard.setMargin(new Insets(2, 2, 2, 2));
		jbtnProduceCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				CreateCardPreviewOrCardJob(true);
				RefreshImages();
			}
		});
		jpanelProduction.add(jbtnProduceCard);

		// Make sure IDProductionService is running and accessible.
		if (SendRequest("GET", "http://localhost:54880/SystemStatus", "") == null) {
			// SendRequest has already shown its error dialog by the time null comes back.
			System.exit(0);
			return;
		}

		// Delete any leftover photo and signature.
		SendRequest("DELETE", "http://localhost:54880/photo.jpg", "");
		SendRequest("DELETE", "http://localhost:54880/signature.jpg", "");

		// Request initial photo and signature previews.
		CreatePreviewOrCapture(false, "photo");
		// Both previews are requested before the fields and cards are loaded, so the first
		// RefreshImages has images to show.
		CreatePreviewOrCapture(false, "signature");

		// Retrieve list of available fields and cards.
		RetrieveFields();
		RetrieveCards();

		// Perform initial ID card image preview.
		CreateCardPreviewOrCardJob(false);
		RefreshImages();

		// All initial controls are in place...
		ControlCheckedApps(true, true);
		setVisible(true);
		// This is set last, so the events fired by the setup calls above do not trigger extra
		// previews.
		init_done = true;
	}

	//////////////////////////////////////////////////////////////////////
	// Enrollment and card production work.
	//////////////////////////////////////////////////////////////////////

	private void jbtnCapturePhoto_ActionPerformed(ActionEvent evt) {
		// The capture must finish before the card preview, so the new base64 data is already in
		// base64Photo when the request is built.
		CreatePreviewOrCapture(true, "photo");
		CreateCardPreviewOrCardJob(false);
		RefreshImages();
	}

	private void jbtnCaptureSignature_ActionPerformed(ActionEvent evt) {
		CreatePreviewOrCapture(true, "signature");
		CreateCardPreviewOrCardJob(false);
		RefreshImages();
	}

	private void jcbbxCardType_ItemStateChanged(ItemEvent evt) {
		// RetrieveCards selects the first added item, which fires this listener before init_done
		// is set; the constructor runs the first preview itself.
		if (init_done) {
			CreateCardPreviewOrCardJob(false);
			RefreshImages();
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Utility functions converting between Document and String.
	//////////////////////////////////////////////////////////////////////

	private Document DocXmlFromString(String str) {
		// Returns null on any parse failure, including a null string.
		try {
			InputSource is = new InputSource(new StringReader(str));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String StringFromDocXml(Document n) {
		// Returns "" on failure. Indentation is off, so the request body goes out without added
		// whitespace.
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			transFactory.setAttribute("indent-number", 2);
			Transformer transformer = transFactory.newTransformer();
			StringWriter buffer = new StringWriter();
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			transformer.transform(new DOMSource(n), new StreamResult(buffer));
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the parsed response, or null after showing a dialog when the connection or read
	 * fails; an unparsable body also yields null. A request body is written only for POST.
	 */
	private Document SendRequest(String strVerb, String strUrl, String strRequestData) {
		try {
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod(strVerb);

			if (strVerb == "POST") {
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
				wr.write(strRequestData);
				wr.flush();
				wr.close();
			}

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			// Lines are joined with no separator. An empty body leaves strResponse null, which
			// DocXmlFromString turns into a null document.
			String line, strResponse = rd.readLine();
			while ((line = rd.readLine()) != null)
				strResponse += line;
			rd.close();
			Document doc = DocXmlFromString(strResponse);
			
			// Only responses wrapped in status_response are checked. A result_id of 0 or -2 counts
			// as no error. Any other value shows result_text, but the document is still returned,
			// so callers get it either way. A missing or non-numeric result_id throws, which ends
			// in the generic dialog and null.
			if (doc != null && doc.getElementsByTagName("status_response").item(0) != null) {
				// Check if XML response contains error information and handle accordingly.
				int StatusId = Integer.parseInt(doc.getElementsByTagName("result_id").item(0).getTextContent());
				if (StatusId != 0 && StatusId != -2) {
					String StatusText = doc.getElementsByTagName("result_text").item(0).getTextContent();
					JOptionPane.showMessageDialog(null, StatusText, "IDProductionService Error", JOptionPane.WARNING_MESSAGE);
					return doc;
				}
			}
			
			return doc;
		}
		catch (Exception e) {
			strLastError = e.getMessage();
			JOptionPane.showMessageDialog(null, "Error communicating with IDProductionService. Check service to be running and available. (" + strLastError + ")", "Error", JOptionPane.WARNING_MESSAGE);
		}
		return null;
	}

	public void CreatePreviewOrCapture(boolean bCapture, String strType) {
		String strUrl = "";
		String strRequestData = "";
		strRequestData += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		strRequestData += "<image language=\"EN\" type=\"_OBJECT_\" format=\"jpg\">";
		strRequestData += "<preview image=\"_OBJECT_.jpg\" max_width=\"150\" max_height=\"200\"/>";
		if (bCapture)
			strRequestData += "<result data=\"\"/>";
		strRequestData += "</image>";

		// For example, "photo" yields type="photo" and preview image="photo.jpg", the same name
		// RefreshImages fetches.
		strRequestData = strRequestData.replace("_OBJECT_", strType);
		if (bCapture)
			strUrl = "http://localhost:54880/ImageCapture";
		else
			strUrl = "http://localhost:54880/ImagePreview";

		Document doc = SendRequest("POST", strUrl, strRequestData);
		if (bCapture && doc != null && doc.getElementsByTagName("result").item(0) != null) {
			// Only "photo" and "signature" keep the captured data; any other type is sent but its
			// result is not stored. A failed capture or an error answer without a result keeps
			// the last data.
			if (strType.compareTo("photo") == 0)
				base64Photo = doc.getElementsByTagName("result").item(0).getAttributes().getNamedItem("data").getNodeValue();
			if (strType.compareTo("signature") == 0)
				base64Signature = doc.getElementsByTagName("result").item(0).getAttributes().getNamedItem("data").getNodeValue();
		}
	}

	private void CreateCardPreviewOrCardJob(boolean bCardJob) {
		// Put up hourglass cursor and let IDProductionService work for us.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// Find out what the card is we should be working with.
		String strCardType = jcbbxCardType.getSelectedItem().toString();
		Node node;
		Document docXmlRequest = null;
		if (bCardJob)
			docXmlRequest = DocXmlFromString("<?xml version=\"1.0\" encoding=\"UTF-8\"?><card_job></card_job>");
		else
			docXmlRequest = DocXmlFromString("<?xml version=\"1.0\" encoding=\"UTF-8\"?><card></card>");

		// Copy result from the card capabilities last queried and matching
		// the card type currently selected.
		Node elemCard = docXmlCards.getElementsByTagName("card").item(0).cloneNode(true);
		// The first card is the fallback when no name matches the selection. Working on a deep
		// clone keeps the produce and field changes out of docXmlCards, so every preview starts
		// from the stored capabilities.
		for (int i=0; docXmlCards.getElementsByTagName("card").item(i)!=null; i++) {
			if (docXmlCards.getElementsByTagName("card").item(i).getAttributes().getNamedItem("name").getTextContent().compareTo(strCardType) == 0) {
				elemCard = docXmlCards.getElementsByTagName("card").item(i).cloneNode(true);
				break;
			}
		}
		if (elemCard == null)
			return;

		// If card production work is to be performed, operate on the <applications><... produce="true"/> everything
		// contained in the control and turn on the produce flag of that application.
		// If no card production work is to be performed, just check which ids are contained and enable/disable
		// the control accordingly.

		Node nodeApps = ((Element)elemCard).getElementsByTagName("applications").item(0);

		if (bCardJob) {
			// Produce All marks the <applications> element itself. Each other box marks its child
			// element only when the selected card has one, so boxes for absent applications add
			// nothing.
			if (jchkbxAppAll.isSelected())
				((Element)nodeApps).setAttribute("produce", "true");
			if (jchkbxAppFront.isSelected())
				if ((node = ((Element)nodeApps).getElementsByTagName("front").item(0)) != null)
					((Element)node).setAttribute("produce", "true");
			if (jchkbxAppBack.isSelected())
				if ((node = ((Element)nodeApps).getElementsByTagName("back").item(0)) != null)
					((Element)node).setAttribute("produce", "true");
			if (jchkbxAppMagstripe.isSelected())
				if ((node = ((Element)nodeApps).getElementsByTagName("magstripe").item(0)) != null)
					((Element)node).setAttribute("produce", "true");
			if (jchkbxAppChip.isSelected())
				if ((node = ((Element)nodeApps).getElementsByTagName("chip").item(0)) != null)
					((Element)node).setAttribute("produce", "true");
			if (jchkbxAppMifare.isSelected())
				if ((node = ((Element)nodeApps).getElementsByTagName("mifare").item(0)) != null)
					((Element)node).setAttribute("produce", "true");
			if (jchkbxAppLegic.isSelected())
				if ((node = ((Element)nodeApps).getElementsByTagName("legic").item(0)) != null)
					((Element)node).setAttribute("produce", "true");
			if (jchkbxAppHitag.isSelected())
				if ((node = ((Element)nodeApps).getElementsByTagName("hitag").item(0)) != null)
					((Element)node).setAttribute("produce", "true");
			if (jchkbxAppProxif.isSelected())
				if ((node = ((Element)nodeApps).getElementsByTagName("proxif").item(0)) != null)
					((Element)node).setAttribute("produce", "true");
		} else {
			// Any child node, including a whitespace text node, enables Produce All.
			jchkbxAppAll.setEnabled(((Element)nodeApps).getFirstChild() != null);
			jchkbxAppFront.setEnabled(((Element)nodeApps).getElementsByTagName("front").item(0) != null);
			jchkbxAppBack.setEnabled(((Element)nodeApps).getElementsByTagName("back").item(0) != null);
			jchkbxAppMagstripe.setEnabled(((Element)nodeApps).getElementsByTagName("magstripe").item(0) != null);
			jchkbxAppChip.setEnabled(((Element)nodeApps).getElementsByTagName("chip").item(0) != null);
			jchkbxAppMifare.setEnabled(((Element)nodeApps).getElementsByTagName("mifare").item(0) != null);
			jchkbxAppLegic.setEnabled(((Element)nodeApps).getElementsByTagName("legic").item(0) != null);
			jchkbxAppHitag.setEnabled(((Element)nodeApps).getElementsByTagName("hitag").item(0) != null);
			jchkbxAppProxif.setEnabled(((Element)nodeApps).getElementsByTagName("proxif").item(0) != null);
		}

		// Copy field result from last query and make the current field
		// value our working copy of it.
		Node elemFields = docXmlFields.getElementsByTagName("fields").item(0).cloneNode(true);

		// Set value on each text field.
		for (int i=0; i<jtableFields.getModel().getRowCount(); i++) {
			String strName = ((Field)jtableFields.getModel().getValueAt(i, 0)).getName();
			String strValue = jtableFields.getModel().getValueAt(i, 1).toString();
			// Only <text> children directly under <fields> whose name matches are set. Every match
			// receives the value, and rows with no matching element are dropped silently.
			for (node = elemFields.getFirstChild(); node != null; node = node.getNextSibling())
				if (node != null && node.getAttributes() != null && node.getAttributes().getNamedItem("name") != null)
					if (node != null && node.getNodeName().compareTo("text") == 0 && node.getAttributes().getNamedItem("name").getTextContent().compareTo(strName) == 0)
						node.setTextContent(strValue);
		}

		// Set photo value on photo field.
		for (node = elemFields.getFirstChild(); node != null; node = node.getNextSibling())
			if (node != null && node.getNodeName().compareTo("photo") == 0)
				node.setTextContent(base64Photo);

		// Set signature value on signature field.
		for (node = elemFields.getFirstChild(); node != null; node = node.getNextSibling())
			if (node != null && node.getNodeName().compareTo("signature") == 0)
				node.setTextContent(base64Signature);

		// Construct update or delta node of card on which to run the
		// preview or card job.
		if (bCardJob) {
			node = docXmlRequest.getElementsByTagName("card_job").item(0);
			node.appendChild(docXmlRequest.importNode(elemCard, true));
		}
		else {
			node = docXmlRequest.getElementsByTagName("card").item(0);
			// For a preview the imported card replaces the <card> root, so the card becomes the
			// document element. For a job it is nested inside <card_job>. Either way the lookup
			// below finds that card first.
			docXmlRequest.replaceChild(docXmlRequest.importNode(elemCard, true), node);
		}

		// Add field data updates to preview request.
		node = docXmlRequest.getElementsByTagName("card").item(0);
		node.appendChild(docXmlRequest.importNode(elemFields, true));
		
		// Add preview definition for card job to write back preview image PNGs at each step.
		node = docXmlRequest.getDocumentElement();
		// The preview element goes in as the first child of the root. That is inside <card> for a
		// preview and a sibling before <card> inside <card_job> for a job.
		Element elemPreview = docXmlRequest.createElement("preview");
		elemPreview.setAttribute("front_image", "front.png");
		elemPreview.setAttribute("back_image", "back.png");
		elemPreview.setAttribute("format", "png");
		elemPreview.setAttribute("max_width", "250");
		elemPreview.setAttribute("max_height", "250");
		node.insertBefore(elemPreview, node.getFirstChild());

		// Explain to IDProductionService that new data is already in a managed Card element...
		((Element)docXmlRequest.getElementsByTagName("card").item(0)).setAttribute("managed_mode", "true");

		// Preview/job is ready to run...
		if (bCardJob)
			SendRequest("POST", "http://localhost:54880/CardJob", StringFromDocXml(docXmlRequest));
		else
			SendRequest("POST", "http://localhost:54880/CardPreview", StringFromDocXml(docXmlRequest));

		// Put cursor back to normal state.
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	private void RefreshImage(JLabel jlabelImg, String strUrl) {
		try {
			ImageIcon icon = new ImageIcon(new URL(strUrl));
			// Flushing resets the image, so a repaint fetches it from the URL again instead of
			// reusing data already loaded for the same address.
			icon.getImage().flush();
			jlabelImg.setIcon(icon);
		} catch (Exception ex) {
			// Image not available; keep the current icon.
		}
	}

	private void RefreshImages() {
		RefreshImage(jlabelPhoto, "http://localhost:54880/photo.jpg");
		RefreshImage(jlabelSignature, "http://localhost:54880/signature.jpg");
		RefreshImage(jlabelFront, "http://localhost:54880/front.png");
		RefreshImage(jlabelBack, "http://localhost:54880/back.png");
	}

	//////////////////////////////////////////////////////////////////////
	// Note: The following functions read information from IDProductionService
	// and stores it in the respective xml Document model objects.
	// Since the information read here is used continuously and needed to
	// build the final preview request, we keep it stored.
	//////////////////////////////////////////////////////////////////////

	private void RetrieveFields() {
		try {
			docXmlFields = SendRequest("GET", "http://localhost:54880/Fields", "");
			int i;
			for (i=0; docXmlFields.getElementsByTagName("text").item(i)!=null; i++) {
				String name = docXmlFields.getElementsByTagName("text").item(i).getAttributes().getNamedItem("name").getTextContent();
				String text = docXmlFields.getElementsByTagName("text").item(i).getAttributes().getNamedItem("text").getTextContent();
				((DefaultTableModel)jtableFields.getModel()).addRow(new String[] { "", "" });
				// Column 1 keeps the "" from addRow as the initial value. Row i matches element i
				// because the table is empty before the only call. If the fields request fails,
				// the null document throws, the exception is caught and the table stays empty.
				jtableFields.getModel().setValueAt(new Field(name, text), i, 0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void RetrieveCards() {
		try {
			// If the request fails, the null document throws, the exception is caught and the
			// combo box stays empty.
			docXmlCards = SendRequest("GET", "http://localhost:54880/Cards", "");
			int i;
			for (i=0; docXmlCards.getElementsByTagName("card").item(i) != null; i++) {
				String name = docXmlCards.getElementsByTagName("card").item(i).getAttributes().getNamedItem("name").getTextContent();
				jcbbxCardType.addItem(name);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Mutual exclusivity of the "Produce All" checkbox and the individual
	// application checkboxes is controlled manually.
	// - if all apps are selected, deselect individual apps.
	// - if all apps are not selected, make sure all apps is deselected.
	private boolean bWithinControlCheckedApps = false;
	private void ControlCheckedApps(boolean bAllAppsSelected, boolean bSelectProdAll) {
		if (bWithinControlCheckedApps)
			return;
		// setSelected fires the item listeners, which call back into this method. The flag turns
		// those nested calls into no-ops. bSelectProdAll only matters when bAllAppsSelected is
		// true.
		bWithinControlCheckedApps = true;
		if (bAllAppsSelected) {
			jchkbxAppFront.setSelected(false);
			jchkbxAppBack.setSelected(false);
			jchkbxAppMagstripe.setSelected(false);
			jchkbxAppChip.setSelected(false);
			jchkbxAppMifare.setSelected(false);
			jchkbxAppLegic.setSelected(false);
			jchkbxAppHitag.setSelected(false);
			jchkbxAppProxif.setSelected(false);
			if (bSelectProdAll)
				jchkbxAppAll.setSelected(true);
		}
		else
			jchkbxAppAll.setSelected(false);
		bWithinControlCheckedApps = false;
	}

	private void AppProduceAll_CheckedChanged(ItemEvent e) {
		// Only a check reacts. Unchecking Produce All leaves every individual box cleared.
		if (e.getStateChange() == ItemEvent.SELECTED)
			ControlCheckedApps(true, false);
	}

	private void AppOtherThanAll_CheckedChanged(ItemEvent e) {
		// Checking any single application clears Produce All.
		if (e.getStateChange() == ItemEvent.SELECTED)
			ControlCheckedApps(false, false);
	}

	private void ShowXml(Node n) {
		try {
			// Do some basic sound feedback!
			Toolkit.getDefaultToolkit().beep();

			StringWriter buffer = new StringWriter();

			TransformerFactory transFactory = TransformerFactory.newInstance();
			transFactory.setAttribute("indent-number", 2);
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

			transformer.transform(new DOMSource(n), new StreamResult(buffer));

			String str = buffer.toString();
			System.out.println(str);
			JOptionPane.showMessageDialog(null, str, "Info", JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
