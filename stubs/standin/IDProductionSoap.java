/*
 * SOAP side of the IDProductionService stand-in (see IDProductionStandIn), published on "/" of its
 * port so that the WSDL is at /?wsdl. The data operations run through the same handlers as their
 * REST calls: RequestData is the REST body, ResultId and ResultText the status and ResultData the
 * answer document. CardComposer, CardDesigner, EncodingConfigurator and ConfigurationManager open
 * interactive tools of the real service, which are not rebuilt: each answers as its tool closed
 * without changes would, handing RequestData back.
 */
package standin;

import javax.jws.WebService;
import javax.xml.ws.Holder;

import de.peldatro.wsdl.idproductionservice.IDProductionPort;

@WebService(endpointInterface = "de.peldatro.wsdl.idproductionservice.IDProductionPort", serviceName = "IDProductionService", portName = "IDProductionPort", targetNamespace = "http://www.peldatro.de/wsdl/IDProductionService/")
public class IDProductionSoap implements IDProductionPort {
	private final IDProductionStandIn standIn;

	IDProductionSoap(IDProductionStandIn standIn) {
		this.standIn = standIn;
	}

	private static void Answer(IDProductionStandIn.Result result, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		resultId.value = result.id;
		resultText.value = result.text;
		resultData.value = result.data;
	}

	// Answers as the named interactive tool of the real service would when closed without changes.
	private static void Tool(String strTool, String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Answer(new IDProductionStandIn.Result(0, strTool + " closed without changes (not in the stand-in)", requestData), resultId, resultText, resultData);
	}

	public void imagePreview(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Answer(standIn.Run("ImagePreview", requestData), resultId, resultText, resultData);
	}

	public void imageCapture(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Answer(standIn.Run("ImageCapture", requestData), resultId, resultText, resultData);
	}

	public void cardComposer(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Tool("Card Composer", requestData, resultId, resultText, resultData);
	}

	public void cardDesigner(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Tool("Card Designer", requestData, resultId, resultText, resultData);
	}

	public void encodingConfigurator(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Tool("Encoding Configurator", requestData, resultId, resultText, resultData);
	}

	public void configurationManager(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Tool("Configuration Manager", requestData, resultId, resultText, resultData);
	}

	public void cards(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Answer(standIn.Run("Cards", requestData), resultId, resultText, resultData);
	}

	public void cardJob(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Answer(standIn.Run("CardJob", requestData), resultId, resultText, resultData);
	}

	public void cardPreview(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Answer(standIn.Run("CardPreview", requestData), resultId, resultText, resultData);
	}

	public void fields(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Answer(standIn.Run("Fields", requestData), resultId, resultText, resultData);
	}

	public void systemStatus(String requestData, Holder<Integer> resultId, Holder<String> resultText, Holder<String> resultData) {
		Answer(standIn.Run("SystemStatus", requestData), resultId, resultText, resultData);
	}
}
