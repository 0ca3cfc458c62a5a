/*
 * Declares the SOAP contract for a remote ID production service as a JAX-WS RPC-style interface
 * that a client proxy implements at runtime. All eleven operations share one shape: a single
 * RequestData string goes in, and three OUT holders (an integer ResultId, a ResultText string and
 * a ResultData string) come back. Results travel only through these holders, never through return
 * values, so callers must pass non-null Holder objects and read their value fields after the call.
 * The request and result strings are opaque here; their format is agreed with the service, not
 * checked by this code.
 */
package de.peldatro.wsdl.idproductionservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.Holder;

/**
 * The port name and target namespace must match the port type in the service's WSDL; the client
 * class builds its port QName from these same strings, so changing one side alone stops the proxy
 * from binding. RPC style means each parameter is sent as a message part named by its partName,
 * inside an element named after the operation.
 */
@WebService(name = "IDProductionPort", targetNamespace = "http://www.peldatro.de/wsdl/IDProductionService/")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface IDProductionPort {


    /**
     * OUT mode means nothing from the three holders is sent in the request; the proxy overwrites
     * each holder's value from the response parts, so any value set beforehand is lost.
     */
    @WebMethod(operationName = "ImagePreview")
    public void imagePreview(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * Same parameter layout as ImagePreview; only the operationName differs, and that name is what
     * selects the remote operation on the wire.
     */
    @WebMethod(operationName = "ImageCapture")
    public void imageCapture(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * The Java method name is free to change, but operationName and every partName must stay as
     * the WSDL declares them, or requests will not match.
     */
    @WebMethod(operationName = "CardComposer")
    public void cardComposer(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * Like the others, it is declared void; a caller reads ResultId to learn the outcome, since no
     * Java return value exists.
     */
    @WebMethod(operationName = "CardDesigner")
    public void cardDesigner(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * Holders are filled per call, so a Holder reused across calls keeps only the last response's
     * values.
     */
    @WebMethod(operationName = "EncodingConfigurator")
    public void encodingConfigurator(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * RequestData is an IN part and is sent as given; this interface applies no validation to it.
     */
    @WebMethod(operationName = "ConfigurationManager")
    public void configurationManager(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * Same request and response parts as every other operation here, under the operation name
     * Cards.
     */
    @WebMethod(operationName = "Cards")
    public void cards(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * Identical signature; only the CardJob operation name distinguishes it on the wire.
     */
    @WebMethod(operationName = "CardJob")
    public void cardJob(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * Identical signature under the CardPreview operation name; result content comes back in
     * ResultData.
     */
    @WebMethod(operationName = "CardPreview")
    public void cardPreview(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * Identical signature under the Fields operation name.
     */
    @WebMethod(operationName = "Fields")
    public void fields(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

    /**
     * Identical signature under the SystemStatus operation name, following the same three-holder
     * response pattern.
     */
    @WebMethod(operationName = "SystemStatus")
    public void systemStatus(
        @WebParam(name = "RequestData", partName = "RequestData")
        String requestData,
        @WebParam(name = "ResultId", mode = WebParam.Mode.OUT, partName = "ResultId")
        Holder<Integer> resultId,
        @WebParam(name = "ResultText", mode = WebParam.Mode.OUT, partName = "ResultText")
        Holder<String> resultText,
        @WebParam(name = "ResultData", mode = WebParam.Mode.OUT, partName = "ResultData")
        Holder<String> resultData);

}
