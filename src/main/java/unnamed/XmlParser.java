/*
 * Defines the single entry point for filling an existing object from an XML stream, given the root
 * element's namespace and name.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParserException;

public interface XmlParser{
	
	public <T> void parse(T t, String namespace, String root, InputStream is)throws IOException, IllegalAccessException,
	InstantiationException, NoSuchMethodException, InvocationTargetException,
	XmlPullParserException;

}
