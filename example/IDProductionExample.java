/*
 * Each port call fills the same three holders, so Print has to run before the next call overwrites
 * them. The Cards and Fields answers are parsed into DOM trees. A new document then joins the
 * first card, a <preview> element and the edited fields, and is serialized back to text as the
 * CardPreview request.
 */
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.Holder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import de.peldatro.wsdl.idproductionservice.IDProductionPort;
import de.peldatro.wsdl.idproductionservice.IDProductionService;

// Example use of the SOAP client classes: asks IDProductionService on localhost:54880 for its
// status and card types, then for a preview of the first card with a field value set.
public class IDProductionExample {
	public static void main(String args[]) throws Exception {
		IDProductionPort port = new IDProductionService().getIDProductionPort();
		Holder<Integer> resultId = new Holder<Integer>();
		Holder<String> resultText = new Holder<String>();
		Holder<String> resultData = new Holder<String>();
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

		// SystemStatus, Cards and Fields need no request data, so an empty string is sent.
		port.systemStatus("", resultId, resultText, resultData);
		Print("SystemStatus", resultId, resultText, resultData);

		port.cards("", resultId, resultText, resultData);
		Print("Cards", resultId, resultText, resultData);
		// Takes the first <card> of the answer; from IDProductionStandIn that is Employee, with
		// its <applications> list.
		Element elemCard = (Element)db.parse(new InputSource(new StringReader(resultData.value))).getElementsByTagName("card").item(0);

		// The fields tell which text field to give a value.
		port.fields("", resultId, resultText, resultData);
		Print("Fields", resultId, resultText, resultData);
		Document docFields = db.parse(new InputSource(new StringReader(resultData.value)));
		// Sets the first <text> field, first_name in the IDProductionStandIn list, so the rendered
		// front reads "First Name: Example".
		docFields.getElementsByTagName("text").item(0).setTextContent("Example");

		// The preview request is the card with a <preview> and its <fields>.
		Document docRequest = db.newDocument();
		// importNode copies the card and its children into the new document, because a node from
		// another document cannot be appended; appendChild makes the copy the root.
		Element elemRequest = (Element)docRequest.appendChild(docRequest.importNode(elemCard, true));
		Element elemPreview = docRequest.createElement("preview");
		elemPreview.setAttribute("front_image", "front.png");
		elemPreview.setAttribute("back_image", "back.png");
		elemPreview.setAttribute("format", "png");
		// With 250 by 250 and card proportions of 85.6 by 54, IDProductionStandIn draws 250 by
		// 157, since 250 * 540 / 856 = 157.
		elemPreview.setAttribute("max_width", "250");
		elemPreview.setAttribute("max_height", "250");
		elemRequest.insertBefore(elemPreview, elemRequest.getFirstChild());
		elemRequest.appendChild(docRequest.importNode(docFields.getDocumentElement(), true));
		StringWriter buffer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(docRequest), new StreamResult(buffer));

		port.cardPreview(buffer.toString(), resultId, resultText, resultData);
		Print("CardPreview", resultId, resultText, resultData);
	}

	private static void Print(String strOperation, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		System.out.println(strOperation + ": ResultId " + resultId.value + ", ResultText " + resultText.value);
		System.out.println("  ResultData " + resultData.value);
	}
}
