/*
 * Starts the IDProductionStandIn server, calls two operations through the generated SOAP port, and
 * stops the server in finally so port 54880 is free for other tests.
 */
import static org.junit.Assert.*;

import javax.xml.ws.Holder;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import de.peldatro.wsdl.idproductionservice.IDProductionPort;
import de.peldatro.wsdl.idproductionservice.IDProductionService;
import standin.IDProductionStandIn;

// The SOAP client classes against the IDProductionService stand-in.
public class IDProductionSoapTest {
	@Test
	public void DataAndErrorArriveThroughHolders() throws Exception {
		HttpServer server = new IDProductionStandIn().Start(54880);
		try {
			IDProductionPort port = new IDProductionService().getIDProductionPort();
			Holder<Integer> resultId = new Holder<Integer>();
			Holder<String> resultText = new Holder<String>();
			Holder<String> resultData = new Holder<String>();
			port.cards("", resultId, resultText, resultData);
			assertEquals(0, (int)resultId.value);
			assertTrue(resultData.value.contains("<card name=\"Visitor\"><applications><front/><mifare/><proxif/></applications></card>"));

			// The Visitor card marks no application with produce="true", so the job fails with
			// result id 1 and the reason in the result text.
			port.cardJob("<card_job><card name=\"Visitor\"><applications><front/></applications></card></card_job>", resultId, resultText, resultData);
			assertEquals(1, (int)resultId.value);
			assertEquals("Nothing selected to produce on card Visitor.", resultText.value);
		} finally {
			server.stop(0);
		}
	}
}
