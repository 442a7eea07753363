/*
 * Fills a Java object from XML by reflection. Each child element is matched against the object's
 * field names, superclass fields included, or their SerializedName values, and its trimmed text
 * goes to the field's setter. Lists come from two shapes: a root element named like one of the
 * object's own list fields wraps singular item elements, and fields marked
 * ListSerializationWithoutParent collect repeated item elements directly under the parent. Each
 * item is built by its no-arg constructor and parsed by a new instance sharing the same
 * XmlPullParser. Collected lists are set only after the parent's end tag is reached.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Xml;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;
import com.zalrenex.maas360.android.webservices.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlObjectParser2 implements XmlParser{
    /**
     * Per-call state rebuilt by every parseInternal; nested items are parsed by their own instance
     * so these maps are not overwritten mid-parse.
     */
    private ArrayList<Field> allFields;
    private HashSet<Field> fieldSet;
    private HashMap<String,String> serializedNames;
    private HashSet<String> fieldNames; 
    private HashMap<String,Field> fieldsByName;
    private HashSet<String> listFieldNames;
    private HashMap<String,List<?>> listValues;
	
	/**
	 * Shared with the nested instances created for list items through the private constructor.
	 */
	private XmlPullParser parser = null ; 
	
	
	public XmlObjectParser2() {
        parser = Xml.newPullParser();
    }
	
	private XmlObjectParser2(XmlPullParser parser){
	    this.parser = parser;
	}
	
	@Override
	public <T> void parse(T t, String name, String name2,InputStream is) throws IOException, IllegalAccessException, InstantiationException,
		InvocationTargetException, XmlPullParserException 
	{
		// The top-level call sets up the parser on the stream before reading.
		this.parseInternal(t, name, name2, is, false);
	}
	
	public <T> void parseInternal(T t, String namespace, String rootName,
            InputStream is, boolean recursive) throws IOException, IllegalAccessException, InstantiationException,
		InvocationTargetException, XmlPullParserException {
	    allFields = new ArrayList<Field>();
	    Class<?> klass = t.getClass(); 
	    while(klass != null){
	        Field[] declaredFields=klass.getDeclaredFields();
	        allFields.addAll(Arrays.asList(declaredFields));
	        klass=klass.getSuperclass(); //Introspect into the hierarchy for the class definition.
        }
	    fieldSet = new HashSet<Field>(allFields);
		
		serializedNames = new HashMap<String, String>(); //SerializedName to Field Name mapping.
		
		fieldNames = new HashSet<String>(); //List of field names for this class
		fieldsByName = new HashMap<String, Field>(); //Map of field name and field object.
		
		listFieldNames = new HashSet<String>(); //Names of list fields serialized without a parent element.
		listValues = new HashMap<String, List<?>>(); //Map of list field name and collected list items.
				
		
		for ( Field field : fieldSet ){
			SerializedName serialName = field.getAnnotation(SerializedName.class);
			// Empty SerializedName values are ignored; a field with a serial name still matches by
			// its own name too.
			if( serialName != null && !TextUtils.isEmpty(serialName.value()) ) {
				serializedNames.put(serialName.value(), field.getName());
			}
			
			fieldNames.add(field.getName());
			fieldsByName.put(field.getName(), field);
			
			if( field.isAnnotationPresent(ListSerializationWithoutParent.class) ) {
				listFieldNames.add(field.getName());
			}
		}
			
		fieldSet.clear();
		if(!recursive){  //A nested parse shares the input already set up by the caller.
		    // Only the top-level call configures the parser, reads the stream as UTF-8 and moves
		    // to the root start tag; nested calls start on their item's start tag.
		    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    		parser.setInput(is, "utf-8");
    		parser.nextTag();
		}
		// The current element must be rootName (and namespace when non-null), otherwise require
		// throws.
		parser.require(XmlPullParser.START_TAG, namespace, rootName);
		String startTagName = rootName;
		
		ArrayList<Object> lm = new ArrayList<Object>();
		parseLoop:
		while( parser.next() != XmlPullParser.END_TAG ){
			int eventType = parser.getEventType();
			switch ( eventType ) {
				case XmlPullParser.COMMENT:
					//ignore
				break;
				case XmlPullParser.TEXT:
					if ( parser.isWhitespace() ){
						//Simple white space characters appear between tags.
						continue;
					} else {
						//Unexpected text content; the end tag check below rejects it.
						break parseLoop;
					}
				case XmlPullParser.IGNORABLE_WHITESPACE:
					//Ignore
				break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					String fieldName = null;
					// Applies when the root element carries the name of a list field of the object
					// itself: for root "categories", children named "category" become items of
					// field categories. singularize gives null for names without a trailing s, so
					// those never match here.
					if( fieldNames.contains(startTagName) && ( name.equals(singularize(startTagName)) ) ) {
						Field f = fieldsByName.get(startTagName);
						Type type = f.getGenericType();
						//Note: We need to create list object without injecting it into the parent object.
						Object item = null;
						if( type instanceof ParameterizedType ){
							ParameterizedType pt = (ParameterizedType)type;
							// The item class is the first type argument, e.g. Device for
							// List<Device>; a non-parameterized field type gives no item.
							item = ((Class<?>)pt.getActualTypeArguments()[0]).newInstance();
						}
						if( item != null ){
							lm.add(item);
							// The nested parse starts on this item's start tag and returns
							// positioned on its end tag, so the outer loop's next() continues with
							// the following sibling.
							new XmlObjectParser2(parser).parseInternal(item, namespace, name, is, true);
						}
						continue;
					}
					
					if( fieldNames.contains(name) ) {
						fieldName = name;
					} else if( serializedNames.containsKey(name) ) { //serial names.
						fieldName = serializedNames.get(name);
					}
					
					if( fieldName != null ) {
						// readElementText leaves the parser on this element's end tag, as the loop
						// requires.
						String value = readElementText(namespace, parser, name);
						setFieldValue(t, fieldsByName, fieldName, value);
					} else if( listFieldNames.contains((fieldName=pluralize(name))) ){
						Field f = fieldsByName.get(fieldName);
						List<Object> objList  = (List<Object>) listValues.get(fieldName);
						if( objList == null ) {
							objList = new ArrayList<Object>();
							listValues.put(fieldName, objList);
						}
						Type type = f.getGenericType();
						Object obj = null;
						if( type instanceof ParameterizedType ){
							ParameterizedType pt = (ParameterizedType)type;
							obj = ((Class<?>)pt.getActualTypeArguments()[0]).newInstance();
						}
						if( obj != null ){
							objList.add(obj);
							new XmlObjectParser2(parser).parseInternal(obj, namespace, name, is, true);
						}
					} else {
						// Unknown elements are skipped whole, including their children.
						skipElement(parser);
					}
				break;
				default:
					break parseLoop;
			}
		}
		
		// Stray text or another event type stops the loop away from the root's end tag, and this
		// require then throws XmlPullParserException.
		parser.require(XmlPullParser.END_TAG, namespace, rootName);
		// Lists are set once, after all items are collected, so each setter receives the complete
		// list in document order.
		if( !listValues.isEmpty() ) {
			Set<String> keys = listValues.keySet();
			for( String key: keys ){
				List<?> objList = listValues.get(key);
				setFieldValue(t, fieldsByName, key , objList);
			}
		}
		if( ! lm.isEmpty() ) {
		    setFieldValue(t, fieldsByName, startTagName , lm);
		}
	}
	
	private String singularize(String rootName) {
		// E.g. "categories" gives "category" and "devices" gives "device".
		if( rootName.endsWith("ies") ) {
			return rootName.substring(0,rootName.length()-3) + "y";
		} else if( rootName.endsWith("s") ) { 
			return rootName.substring(0,rootName.length()-1);
		}
		return null;
	}

	private static final String pluralize(String name){
		// E.g. "category" gives "categories" and "device" gives "devices".
		if( name.endsWith("y") ) {
			name=name.substring(0,name.length()-1) + "ies";
		} else {
			name+="s";
		}
		return name;
	}
	
	@SuppressWarnings("unchecked")
    private static final void setFieldValue(Object t,
            HashMap<String, Field> fieldsByName, String fieldName, Object value) throws IllegalAccessException, InvocationTargetException {
		Class<?> klass = t.getClass();
		Method m = null;
		Field field = fieldsByName.get(fieldName);

    	// The setter must be named for the field and take exactly the field's type; the search
    	// climbs superclasses, and when none exists the value is silently dropped.
    	while ( klass != null ) {
    		try {
				Class<?>[] params = {field.getType()};
    			m = klass.getDeclaredMethod(setterName(fieldName), params);
			} catch (NoSuchMethodException e) {
				klass = klass.getSuperclass();
				continue;
			}
			break;
    	}
        // Text is converted only for int and boolean fields: "12" gives 12, an empty text throws
        // NumberFormatException, and any boolean text other than "true" in any case gives false.
        if ( field.getType().equals(int.class) ){
            if( value instanceof String ) {
                value = Integer.valueOf((String)value);
            }
        } else if( field.getType().equals(boolean.class) ) {
            if ( value instanceof String ) {
                value = Boolean.valueOf((String)value);
            }
        }
        if ( m != null ) {
    		m.invoke(t, value);
    	}
    }
    private static final String setterName(String string) {
        return "set"+string.substring(0,1).toUpperCase()+string.substring(1);
    }
    
    private static String readElementText(String ns, XmlPullParser parser, String name) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, ns, name);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, name);
        return text;
    }
    
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException{
        String result = "";
        
        // An empty element yields "" with the parser already on its end tag; a child element
        // instead of text makes the caller's end-tag check throw.
        if( parser.next() == XmlPullParser.TEXT ){
            result = parser.getText();
            result=result.trim();
            parser.nextTag();
        }
        return result;
    }

    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException 
    {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // The start TAG has already been parsed
        int numberOfStartTags = 1;
        // Counts nesting depth: for <a><b/></a> it goes 1, 2, 1, 0 and stops on </a>.
        while (numberOfStartTags != 0) {
            switch (parser.next()) {
            case XmlPullParser.START_TAG:
                numberOfStartTags++;
                break;
            case XmlPullParser.END_TAG:
                numberOfStartTags--;
                break;
            }
        }
    }
}
