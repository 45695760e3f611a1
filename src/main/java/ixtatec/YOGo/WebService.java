/*
 * Sends SOAP 1.1 requests with ksoap2 and returns the reply as text. The three invoke methods
 * build the same request, a single clientcode string under the method name the caller gives, and
 * send it to the main service, whose address can be replaced by the yogo.backend.url system
 * property. FirmwareUpdateCall targets a separate firmware service with a clientcode property that
 * is given no value. Each method blocks on the network, so callers such as Vcc run it off the UI
 * thread, and every failure during the call becomes the text "Error occured", which callers
 * compare against.
 */
package ixtatec.YOGo;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {

	private static String NAMESPACE = "http://tempuri.org/";
	/**
	 * Read once when the class loads, so the property must be set before WebService is first used.
	 */
	private static String URL = System.getProperty("yogo.backend.url", "http://203.0.113.10/yogoapi/YogoAPIService.svc");
	private static String SOAP_ACTION = "http://tempuri.org/IYogoAPIService/";

	private static String URLFW = "https://203.0.113.10/FirmwareService/FWService.svc";
	private static String SOAP_ACTIONFW = "http://tempuri.org/IService1/";
	/**
	 * The SOAP action is SOAP_ACTION with the method name appended, so ClientConnect gives the
	 * IYogoAPIService prefix followed by ClientConnect, and the request element carries the same
	 * name.
	 */
	public static String invokeHelloWorldWS(String value, String webMethName){

		String resTxt = null;

		SoapObject Request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo celsiusPI = new PropertyInfo();

		celsiusPI.setName("clientcode");
		celsiusPI.setValue(value);
		celsiusPI.setType(String.class);
		Request.addProperty(celsiusPI);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// Makes ksoap2 serialise the envelope in the style .NET services expect.
		Envelope.dotNet = true;

		Envelope.setOutputSoapObject(Request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try
		{
			androidHttpTransport.call(SOAP_ACTION + webMethName, Envelope);
			// A reply that is not a simple value fails this cast. Like any transport or fault
			// exception, that failure is turned into the error text below rather than thrown.
			SoapPrimitive response =(SoapPrimitive)Envelope.getResponse();
			resTxt = response.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resTxt = "Error occured";
		}

		return resTxt;
	}


	public static String invokeCoachTipsWS(String value, String webMethName){

		String resTxt = null;

		SoapObject Request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo celsiusPI = new PropertyInfo();

		celsiusPI.setName("clientcode");
		celsiusPI.setValue(value);
		celsiusPI.setType(String.class);
		Request.addProperty(celsiusPI);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		Envelope.dotNet = true;

		Envelope.setOutputSoapObject(Request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try
		{
			androidHttpTransport.call(SOAP_ACTION + webMethName, Envelope);
			SoapPrimitive response =(SoapPrimitive)Envelope.getResponse();
			resTxt = response.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resTxt = "Error occured";
		}

		return resTxt;
	}

	public static String invokeBreathingTipsWS(String value, String webMethName){

		String resTxt = null;

		SoapObject Request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo celsiusPI = new PropertyInfo();

		celsiusPI.setName("clientcode");
		celsiusPI.setValue(value);
		celsiusPI.setType(String.class);
		Request.addProperty(celsiusPI);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		Envelope.dotNet = true;

		Envelope.setOutputSoapObject(Request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try
		{
			androidHttpTransport.call(SOAP_ACTION + webMethName, Envelope);
			SoapPrimitive response =(SoapPrimitive)Envelope.getResponse();
			resTxt = response.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resTxt = "Error occured";
		}

		return resTxt;
	}

	public static String FirmwareUpdateCall(String webMethName){

		String resTxt = null;

		SoapObject Request = new SoapObject(NAMESPACE, webMethName);
		PropertyInfo celsiusPI = new PropertyInfo();

		celsiusPI.setName("clientcode");
		celsiusPI.setType(String.class);
		Request.addProperty(celsiusPI);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		Envelope.dotNet = true;

		Envelope.setOutputSoapObject(Request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URLFW);

		try
		{
			// Uses the firmware service's own action prefix and address; the namespace is shared
			// with the main service.
			androidHttpTransport.call(SOAP_ACTIONFW + webMethName, Envelope);
			SoapPrimitive response =(SoapPrimitive)Envelope.getResponse();
			resTxt = response.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resTxt = "Error occured";
		}

		return resTxt;
	}
}
