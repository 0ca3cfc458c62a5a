/*
 * Stand-in for IDProductionService, the outside server program that IDCardX and the SOAP client
 * classes in de.peldatro.wsdl.idproductionservice call on localhost:54880. The real service drives
 * a camera, a signature pad, a card renderer and a card printer with encoders; none of them is
 * rebuilt here. This stand-in answers the same calls: the camera and signature pad make plain
 * generated images, the renderer draws plain card previews and the printer prints each card job as
 * one line on standard output. REST calls have a context each; SOAP (IDProductionSoap) is published
 * on "/" and runs through the same handlers.
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.Endpoint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IDProductionStandIn {
	// The text fields, photo and signature that this system's cards carry.
	static final String FIELDS = "<fields><text name=\"first_name\" text=\"First Name\"/><text name=\"last_name\" text=\"Last Name\"/><text name=\"id_number\" text=\"ID Number\"/><photo/><signature/></fields>";

	// The card types of this system and the applications each supports.
	static final String CARDS = "<cards><card name=\"Employee\"><applications><front/><back/><magstripe/><chip/></applications></card><card name=\"Visitor\"><applications><front/><mifare/><proxif/></applications></card></cards>";

	// What an operation gives back: result id, result text and the answer document.
	public static class Result {
		public final int id;
		public final String text;
		public final String data;
		Result(int nId, String strText, String strData) {
			id = nId;
			text = strText;
			data = strData;
		}
	}

	private interface Operation {
		Result Run(String strRequest) throws Exception;
	}

	private final Map<String, Operation> mapOperations = new HashMap<String, Operation>();
	private final Map<String, byte[]> mapImages = new HashMap<String, byte[]>();  // Kept images by name.
	private final Map<String, BufferedImage> mapCaptured = new HashMap<String, BufferedImage>();  // Last capture by type.
	private final Map<String, String> mapCaptureNames = new HashMap<String, String>();  // Type by its preview's name.
	private final Set<String> setImageContexts = new HashSet<String>();
	private final Random random = new Random();
	private int nCaptures = 0;
	private HttpServer server;

	public static void main(String args[]) throws IOException {
		new IDProductionStandIn().Start(54880);
		System.out.println("IDProductionService stand-in listening on http://localhost:54880/");
	}

	public IDProductionStandIn() {
		mapOperations.put("SystemStatus", strRequest -> Status(0, "IDProductionService stand-in ready"));
		mapOperations.put("Fields", strRequest -> new Result(0, "Fields", FIELDS));
		mapOperations.put("Cards", strRequest -> new Result(0, "Cards", CARDS));
		mapOperations.put("ImagePreview", strRequest -> ImagePreview(DocXmlFromString(strRequest)));
		mapOperations.put("ImageCapture", this::ImageCapture);
		mapOperations.put("CardPreview", strRequest -> {
			Render(DocXmlFromString(strRequest));
			return Status(0, "Card preview written");
		});
		mapOperations.put("CardJob", this::CardJob);
	}

	// Listens on localhost at the given port: each REST operation and kept image has its own
	// context, SOAP has "/".
	public HttpServer Start(int nPort) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", nPort), 0);
		for (String strOperation : mapOperations.keySet())
			server.createContext("/" + strOperation, exchange -> {
				Result result = Run(strOperation, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				Reply(exchange, 200, "text/xml", result.data.getBytes(StandardCharsets.UTF_8));
			});
		for (String strName : new String[] { "photo.jpg", "signature.jpg", "front.png", "back.png" })
			ImageContext(strName);
		Endpoint.create(new IDProductionSoap(this)).publish(server.createContext("/"));
		server.start();
		return server;
	}

	// Runs one operation; a request it cannot read is answered with an error status.
	public Result Run(String strOperation, String strRequest) {
		try {
			return mapOperations.get(strOperation).Run(strRequest);
		} catch (Exception e) {
			return Status(-1, "Invalid " + strOperation + " request: " + e);
		}
	}

	static Result Status(int nId, String strText) {
		String strEscaped = strText.replace("&", "&amp;").replace("<", "&lt;");
		return new Result(nId, strText, "<status_response><result_id>" + nId + "</result_id><result_text>" + strEscaped + "</result_text></status_response>");
	}

	//////////////////////////////////////////////////////////////////////
	// Camera and signature pad.
	//////////////////////////////////////////////////////////////////////

	// Keeps the preview of the type's last capture, or a blank one, under the requested name.
	private Result ImagePreview(Document doc) throws Exception {
		Element elemImage = doc.getDocumentElement();
		Element elemPreview = (Element)elemImage.getElementsByTagName("preview").item(0);
		int nMaxWidth = Integer.parseInt(elemPreview.getAttribute("max_width"));
		int nMaxHeight = Integer.parseInt(elemPreview.getAttribute("max_height"));
		BufferedImage img = mapCaptured.get(elemImage.getAttribute("type"));
		img = (img == null) ? Blank(nMaxWidth, nMaxHeight) : Fit(img, nMaxWidth, nMaxHeight);
		Keep(elemPreview.getAttribute("image"), Encode(img, elemImage.getAttribute("format")));
		return Status(0, "Preview written to " + elemPreview.getAttribute("image"));
	}

	// Captures a new image of the type, writes its preview and hands it back as base64 JPEG.
	private Result ImageCapture(String strRequest) throws Exception {
		Document doc = DocXmlFromString(strRequest);
		String strType = doc.getDocumentElement().getAttribute("type");
		BufferedImage img = Capture(strType);
		mapCaptured.put(strType, img);
		mapCaptureNames.put(((Element)doc.getElementsByTagName("preview").item(0)).getAttribute("image"), strType);
		ImagePreview(doc);
		String strData = Base64.getEncoder().encodeToString(Encode(img, "jpg"));
		((Element)doc.getElementsByTagName("result").item(0)).setAttribute("data", strData);
		return new Result(0, "Captured " + strType, StringFromDocXml(doc));
	}

	// A plain generated photo (a 35x45 head and shoulders) or signature (a scribble), different
	// on each capture.
	private BufferedImage Capture(String strType) {
		nCaptures++;
		boolean bPhoto = strType.equals("photo");
		BufferedImage img = Blank(bPhoto ? 350 : 400, bPhoto ? 450 : 150);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (bPhoto) {
			g.setColor(Color.getHSBColor(nCaptures * 0.13f, 0.25f, 0.95f));
			g.fillRect(0, 0, 350, 450);
			g.setColor(Color.getHSBColor(nCaptures * 0.13f + 0.5f, 0.5f, 0.6f));
			g.fillOval(105, 70, 140, 180);
			g.fillRoundRect(35, 270, 280, 240, 120, 120);
		} else {
			int x[] = new int[12], y[] = new int[12];
			for (int i = 0; i < 12; i++) {
				x[i] = 40 + i * 30;
				y[i] = 40 + random.nextInt(70);
			}
			g.setColor(Color.blue.darker());
			g.setStroke(new BasicStroke(4));
			g.drawPolyline(x, y, 12);
		}
		g.setColor(Color.black);
		g.drawString("Capture " + nCaptures, 10, 20);
		g.dispose();
		return img;
	}

	//////////////////////////////////////////////////////////////////////
	// Card renderer and card printer.
	//////////////////////////////////////////////////////////////////////

	// Draws the front (card name, text fields, photo) and back (signature) of the request's card
	// within the preview's bounds and keeps them under the preview's names.
	private void Render(Document doc) throws Exception {
		Element elemPreview = (Element)doc.getElementsByTagName("preview").item(0);
		Element elemCard = (Element)doc.getElementsByTagName("card").item(0);
		int nWidth = Integer.parseInt(elemPreview.getAttribute("max_width"));
		int nHeight = Integer.parseInt(elemPreview.getAttribute("max_height"));
		// ID-1 card proportions, 85.6 x 54 mm.
		if (nHeight * 856 > nWidth * 540)
			nHeight = nWidth * 540 / 856;
		else
			nWidth = nHeight * 856 / 540;

		BufferedImage imgFront = Blank(nWidth, nHeight);
		Graphics2D g = imgFront.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.black);
		g.drawRect(0, 0, nWidth - 1, nHeight - 1);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
		g.drawString(elemCard.getAttribute("name"), 8, 18);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
		NodeList texts = elemCard.getElementsByTagName("text");
		for (int i = 0; i < texts.getLength(); i++) {
			Element elemText = (Element)texts.item(i);
			g.drawString(elemText.getAttribute("text") + ": " + elemText.getTextContent(), 8, 40 + i * 14);
		}
		BufferedImage imgPhoto = Decode(elemCard, "photo");
		if (imgPhoto != null) {
			int nPhotoHeight = nHeight - 40;
			int nPhotoWidth = nPhotoHeight * imgPhoto.getWidth() / imgPhoto.getHeight();
			g.drawImage(imgPhoto, nWidth - nPhotoWidth - 8, 28, nPhotoWidth, nPhotoHeight, null);
		}
		g.dispose();

		BufferedImage imgBack = Blank(nWidth, nHeight);
		g = imgBack.createGraphics();
		g.setColor(Color.black);
		g.drawRect(0, 0, nWidth - 1, nHeight - 1);
		BufferedImage imgSignature = Decode(elemCard, "signature");
		if (imgSignature != null)
			g.drawImage(imgSignature, 8, nHeight / 2, nWidth / 2, nWidth / 2 * imgSignature.getHeight() / imgSignature.getWidth(), null);
		g.dispose();

		String strFormat = elemPreview.getAttribute("format");
		Keep(elemPreview.getAttribute("front_image"), Encode(imgFront, strFormat));
		Keep(elemPreview.getAttribute("back_image"), Encode(imgBack, strFormat));
	}

	// Produces all the card's applications when <applications produce="true">, else those marked
	// produce="true"; nothing marked is an error.
	private Result CardJob(String strRequest) throws Exception {
		Document doc = DocXmlFromString(strRequest);
		Element elemCard = (Element)doc.getElementsByTagName("card").item(0);
		Element elemApps = (Element)elemCard.getElementsByTagName("applications").item(0);
		boolean bAll = elemApps.getAttribute("produce").equals("true");
		List<String> listApps = new ArrayList<String>();
		for (Node node = elemApps.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && (bAll || ((Element)node).getAttribute("produce").equals("true")))
				listApps.add(node.getNodeName());
		if (listApps.isEmpty())
			return Status(1, "Nothing selected to produce on card " + elemCard.getAttribute("name") + ".");

		Render(doc);
		List<String> listValues = new ArrayList<String>();
		NodeList texts = elemCard.getElementsByTagName("text");
		for (int i = 0; i < texts.getLength(); i++)
			listValues.add(((Element)texts.item(i)).getAttribute("name") + "=" + texts.item(i).getTextContent());
		String strJob = "Card " + elemCard.getAttribute("name") + " produced: " + String.join(", ", listApps) + "; fields: " + String.join(", ", listValues);
		System.out.println("CardJob: " + strJob);
		return Status(0, strJob);
	}

	//////////////////////////////////////////////////////////////////////
	// Kept images, XML and image utilities.
	//////////////////////////////////////////////////////////////////////

	private void Keep(String strName, byte[] data) {
		mapImages.put(strName, data);
		ImageContext(strName);
	}

	// GET answers a kept image or 404; DELETE drops it, whether it was kept or not, and the capture
	// it is the preview of.
	private void ImageContext(String strName) {
		if (setImageContexts.add(strName))
			server.createContext("/" + strName, exchange -> {
				if (exchange.getRequestMethod().equals("DELETE")) {
					mapImages.remove(strName);
					mapCaptured.remove(mapCaptureNames.remove(strName));
					Reply(exchange, 200, "text/xml", Status(0, "Deleted " + strName).data.getBytes(StandardCharsets.UTF_8));
				} else if (mapImages.containsKey(strName))
					Reply(exchange, 200, strName.endsWith(".png") ? "image/png" : "image/jpeg", mapImages.get(strName));
				else
					Reply(exchange, 404, "text/plain", ("No image " + strName).getBytes(StandardCharsets.UTF_8));
			});
	}

	private static void Reply(HttpExchange exchange, int nStatus, String strType, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", strType);
		exchange.sendResponseHeaders(nStatus, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	private static Document DocXmlFromString(String str) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(str)));
	}

	private static String StringFromDocXml(Document doc) throws Exception {
		StringWriter buffer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(buffer));
		return buffer.toString();
	}

	private static BufferedImage Blank(int nWidth, int nHeight) {
		BufferedImage img = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, nWidth, nHeight);
		g.dispose();
		return img;
	}

	private static BufferedImage Fit(BufferedImage img, int nMaxWidth, int nMaxHeight) {
		double dScale = Math.min((double)nMaxWidth / img.getWidth(), (double)nMaxHeight / img.getHeight());
		BufferedImage imgFit = Blank(Math.max(1, (int)(img.getWidth() * dScale)), Math.max(1, (int)(img.getHeight() * dScale)));
		Graphics2D g = imgFit.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, imgFit.getWidth(), imgFit.getHeight(), null);
		g.dispose();
		return imgFit;
	}

	private static byte[] Encode(BufferedImage img, String strFormat) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, strFormat, out);
		return out.toByteArray();
	}

	// The image in base64 in the card's <photo> or <signature> field, or null when empty.
	private static BufferedImage Decode(Element elemCard, String strField) throws IOException {
		Node node = elemCard.getElementsByTagName(strField).item(0);
		if (node == null || node.getTextContent().isEmpty())
			return null;
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(node.getTextContent())));
	}
}
