/*
 * Client-side factory for the ID production service: it extends the JAX-WS Service class and hands
 * out proxies that implement IDProductionPort. A static initializer builds the default WSDL URL,
 * pointing at localhost port 54880, once per class load and stores any error instead of throwing
 * it. Constructors without a URL go through __getWsdlLocation, which rethrows that stored error,
 * while constructors taking a URL bypass it. The WSDL is read when the service is constructed, so
 * its location must be reachable then; getIDProductionPort is called afterwards to obtain the
 * typed proxy.
 */
package de.peldatro.wsdl.idproductionservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "IDProductionService", targetNamespace = "http://www.peldatro.de/wsdl/IDProductionService/", wsdlLocation = "http://localhost:54880/?wsdl")
public class IDProductionService
    extends Service
{

    private final static URL IDPRODUCTIONSERVICE_WSDL_LOCATION;
    /**
     * Holds the error from building the default URL; exactly one of this field and the URL field
     * is non-null after class initialization.
     */
    private final static WebServiceException IDPRODUCTIONSERVICE_EXCEPTION;
    /**
     * Must match the service name in the WSDL at the default location, or construction through the
     * default constructors fails.
     */
    private static final QName IDPRODUCTIONSERVICE_QNAME = new QName("http://www.peldatro.de/wsdl/IDProductionService/", "IDProductionService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://localhost:54880/?wsdl");
        } catch (MalformedURLException ex) {
            // Wrapping the error instead of throwing it keeps class loading from failing with an
            // initializer error; the problem surfaces only when a default-URL constructor is used.
            e = new WebServiceException(ex);
        }
        IDPRODUCTIONSERVICE_WSDL_LOCATION = url;
        IDPRODUCTIONSERVICE_EXCEPTION = e;
    }

    public IDProductionService() {
        super(__getWsdlLocation(), IDPRODUCTIONSERVICE_QNAME);
    }

    public IDProductionService(WebServiceFeature... features) {
        super(__getWsdlLocation(), IDPRODUCTIONSERVICE_QNAME, features);
    }

    /**
     * Uses the caller's WSDL URL and never consults the stored default-URL error.
     */
    public IDProductionService(URL wsdlLocation) {
        super(wsdlLocation, IDPRODUCTIONSERVICE_QNAME);
    }

    public IDProductionService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, IDPRODUCTIONSERVICE_QNAME, features);
    }

    /**
     * Lets a caller override the service QName as well, for a WSDL whose service is named
     * differently.
     */
    public IDProductionService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public IDProductionService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns IDProductionPort
     */
    @WebEndpoint(name = "IDProductionPort")
    public IDProductionPort getIDProductionPort() {
        // The port QName must name a port in the loaded WSDL; the returned proxy sends each
        // IDProductionPort call to that port's endpoint address.
        return super.getPort(new QName("http://www.peldatro.de/wsdl/IDProductionService/", "IDProductionPort"), IDProductionPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns IDProductionPort
     */
    @WebEndpoint(name = "IDProductionPort")
    public IDProductionPort getIDProductionPort(WebServiceFeature... features) {
        // The features configure only this proxy; features left out keep their default values.
        return super.getPort(new QName("http://www.peldatro.de/wsdl/IDProductionService/", "IDProductionPort"), IDProductionPort.class, features);
    }

    // Rethrows the error from building the default WSDL URL, if there was one.
    private static URL __getWsdlLocation() {
        if (IDPRODUCTIONSERVICE_EXCEPTION!= null) {
            throw IDPRODUCTIONSERVICE_EXCEPTION;
        }
        return IDPRODUCTIONSERVICE_WSDL_LOCATION;
    }

}
