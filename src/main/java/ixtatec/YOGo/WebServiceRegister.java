/*
 * Registers a user profile by sending one SOAP 1.1 request whose seventeen string properties are
 * taken by position from the caller's array, in a fixed order from name to scale. It talks to the
 * same service address as WebService, read from the yogo.backend.url system property with a
 * built-in default. It returns the reply text, or "Error occured" on any failure during the call.
 */
package ixtatec.YOGo;

import android.content.SharedPreferences;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceRegister {

	static SharedPreferences prefrences;
	static SharedPreferences.Editor editor;

	private static String NAMESPACE = "http://tempuri.org/";
	private static String URL = System.getProperty("yogo.backend.url", "http://203.0.113.10/yogoapi/YogoAPIService.svc");
	private static String SOAP_ACTION = "http://tempuri.org/IYogoAPIService/";

	/**
	 * The array must hold at least 17 entries: indexes 0 to 16 map to name, dob, gender, email,
	 * height, weight, goalsteps, goalsleep, goalcal, goaldist, membersince, cellinfo, bandid,
	 * ipadd, clientcode, lifestyle and scale. A shorter array throws
	 * ArrayIndexOutOfBoundsException while the request is being built, outside the try block, so
	 * it reaches the caller instead of becoming the error text; extra entries are ignored.
	 */
	public static String invokeRegisterProfile(String[] value, String webMethName){

		String resTxt = null;

		SoapObject Request = new SoapObject(NAMESPACE, webMethName);

		// Properties are added in array order, which is also the order they appear in the request
		// body.
		PropertyInfo rp = new PropertyInfo();
		rp.setName("name");
		rp.setValue(value[0]);
		rp.setType(String.class);
		Request.addProperty(rp);

		PropertyInfo rp1 = new PropertyInfo();
		rp1.setName("dob");
		rp1.setValue(value[1]);
		rp1.setType(String.class);
		Request.addProperty(rp1);

		PropertyInfo rp2 = new PropertyInfo();
		rp2.setName("gender");
		rp2.setValue(value[2]);
		rp2.setType(String.class);
		Request.addProperty(rp2);

		PropertyInfo rp3 = new PropertyInfo();
		rp3.setName("email");
		rp3.setValue(value[3]);
		rp3.setType(String.class);
		Request.addProperty(rp3);

		PropertyInfo rp4 = new PropertyInfo();
		rp4.setName("height");
		rp4.setValue(value[4]);
		rp4.setType(String.class);
		Request.addProperty(rp4);

		PropertyInfo rp5 = new PropertyInfo();
		rp5.setName("weight");
		rp5.setValue(value[5]);
		rp5.setType(String.class);
		Request.addProperty(rp5);

		PropertyInfo rp6 = new PropertyInfo();
		rp6.setName("goalsteps");
		rp6.setValue(value[6]);
		rp6.setType(String.class);
		Request.addProperty(rp6);

		PropertyInfo rp7 = new PropertyInfo();
		rp7.setName("goalsleep");
		rp7.setValue(value[7]);
		rp7.setType(String.class);
		Request.addProperty(rp7);

		PropertyInfo rp8 = new PropertyInfo();
		rp8.setName("goalcal");
		rp8.setValue(value[8]);
		rp8.setType(String.class);
		Request.addProperty(rp8);

		PropertyInfo rp9 = new PropertyInfo();
		rp9.setName("goaldist");
		rp9.setValue(value[9]);
		rp9.setType(String.class);
		Request.addProperty(rp9);

		PropertyInfo rp10 = new PropertyInfo();
		rp10.setName("membersince");
		rp10.setValue(value[10]);
		rp10.setType(String.class);
		Request.addProperty(rp10);

		PropertyInfo rp11 = new PropertyInfo();
		rp11.setName("cellinfo");
		rp11.setValue(value[11]);
		rp11.setType(String.class);
		Request.addProperty(rp11);

		PropertyInfo rp12 = new PropertyInfo();
		rp12.setName("bandid");
		rp12.setValue(value[12]);
		rp12.setType(String.class);
		Request.addProperty(rp12);

		PropertyInfo rp13 = new PropertyInfo();
		rp13.setName("ipadd");
		rp13.setValue(value[13]);
		rp13.setType(String.class);
		Request.addProperty(rp13);

		PropertyInfo rp14 = new PropertyInfo();
		rp14.setName("clientcode");
		rp14.setValue(value[14]);
		rp14.setType(String.class);
		Request.addProperty(rp14);

		PropertyInfo rp15 = new PropertyInfo();
		rp15.setName("lifestyle");
		rp15.setValue(value[15]);
		rp15.setType(String.class);
		Request.addProperty(rp15);

		PropertyInfo rp16 = new PropertyInfo();
		rp16.setName("scale");
		rp16.setValue(value[16]);
		rp16.setType(String.class);
		Request.addProperty(rp16);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		Envelope.dotNet = true;

		Envelope.setOutputSoapObject(Request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		// The call blocks on the network, so it must run off the UI thread; any exception,
		// including a reply that is not a simple value, yields the error text.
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
}
