package org.ksoap2.serialization;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SOAP 1.1 envelope, which is not served here: writes the header elements and
 * the body object, and reads a reply's body into bodyIn.
 */
public class SoapSerializationEnvelope {

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;
	/** .NET services take the method element in the service's default namespace. */
	public boolean dotNet;

	/**
	 * The version is ignored, so the envelope is always SOAP 1.1; ksoap2 chooses the namespace by
	 * it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void write(XmlSerializer writer) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		writer.setPrefix("i", XSI);
		writer.setPrefix("d", XSD);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		writer.startTag(ENV, "Header");
		for (int i = 0; headerOut != null && i < headerOut.length; i++) {
			headerOut[i].write(writer);
		}
		writer.endTag(ENV, "Header");
		writer.startTag(ENV, "Body");
		if (dotNet) {
			writer.setPrefix("", body.namespace);
		}
		writer.startTag(body.namespace, body.name);
		for (int i = 0; i < body.names.size(); i++) {
			writer.startTag(body.namespace, body.names.get(i));
			// Every parameter goes out as d:string text; ksoap2 picks the xsi:type from the
			// value's class.
			writer.attribute(XSI, "type", "d:string");
			writer.text(String.valueOf(body.values.get(i)));
			writer.endTag(body.namespace, body.names.get(i));
		}
		writer.endTag(body.namespace, body.name);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
		writer.endDocument();
	}

	/**
	 * Reads the first element of the body; a SOAP Fault is thrown as an IOException.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (!(parser.next() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
				&& "Body".equals(parser.getName()))) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new IOException("no SOAP body");
			}
		}
		parser.nextTag();
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			// A fault becomes a plain IOException; ksoap2 throws a SoapFault instead.
			throw new IOException("SOAP fault");
		}
		bodyIn = read(parser);
	}

	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				object.addProperty(parser.getName(), read(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return object.names.isEmpty() && text.length() > 0 ? text.toString() : object;
	}
}
