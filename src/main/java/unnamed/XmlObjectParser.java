package unnamed;

import android.text.TextUtils;
import android.util.Xml;

import com.zalrenex.maas360.android.webservices.annotations.Attribute;
import com.zalrenex.maas360.android.webservices.annotations.ImplicitValue;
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static org.xmlpull.v1.XmlPullParser.COMMENT;
import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.IGNORABLE_WHITESPACE;
import static org.xmlpull.v1.XmlPullParser.START_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

public class XmlObjectParser implements XmlParser {
    // The Xml pull parser to use
    private XmlPullParser parser = null;
    // All fields present all super classes also
    private ArrayList<Field> allFields;
    // Attributes fields
    private ArrayList<Field> attributeFields;
    // All fields that are yet to be handled
    private HashSet<Field> pendingFields;
    // Mapping of serialized names and their fields
    private HashMap<String, String> serializedNames;
    // A set of all field names
    private HashSet<String> fieldNames;
    // These fields hold list elements
    private HashMap<String, List<?>> listValues;
    // Mapping of fields by their name ( Not HTTP name )
    private HashMap<String, Field> fieldsByName;

    // for list fields where tags are on elements and not a parent element
    private HashSet<String> listNoParentNames;

    public XmlObjectParser() {
        parser = Xml.newPullParser();
    }

    /**
     * Child parsers share the parent's pull parser, so they continue from its current position.
     */
    private XmlObjectParser(XmlPullParser parser) {
        this.parser = parser;
    }

    @Override
    public <T> void parse(T entity, String namespace, String requestName, InputStream inputStream)
            throws IOException, IllegalAccessException, InstantiationException,
            InvocationTargetException, XmlPullParserException {
        parseInto(entity, namespace, requestName, inputStream, false);
    }

    /**
     * With recursive false, the stream becomes the parser input and the parser moves to the first
     * tag. With recursive true, the shared parser must already sit on this entity's start tag, and
     * in is not read. On return the parser is on this entity's end tag.
     */
    public <T> void parseInto(T entity, String namespace, String entityName, InputStream in,
                              boolean recursive) throws IOException, IllegalAccessException,
            InstantiationException, InvocationTargetException, XmlPullParserException {

        // Action :Get all the fields and their corresponding serialized names
        // using annotations
        // Reason :Optimize field lookup for every "START" event
        Class<?> entityClass = entity.getClass();

        allFields = new ArrayList<Field>();
        attributeFields = new ArrayList<>();

        // Walks up to Object, so fields declared in superclasses bind too.
        while (entityClass != null) {
            Field[] fields = entityClass.getDeclaredFields();
            allFields.addAll(Arrays.asList(fields));
            entityClass = entityClass.getSuperclass();
        }
        pendingFields = new HashSet<Field>(allFields);

        serializedNames = new HashMap<String, String>();
        fieldNames = new HashSet<String>();
        fieldsByName = new HashMap<String, Field>();
        listNoParentNames = new HashSet<String>();
        listValues = new HashMap<String, List<?>>();
        for (Field f : pendingFields) {
            SerializedName sAnnotation = f.getAnnotation(SerializedName.class);
            if (sAnnotation != null) {
                // An empty @SerializedName adds no alias. The field stays reachable by its own
                // name.
                if (!TextUtils.isEmpty(sAnnotation.value())) {
                    serializedNames.put(sAnnotation.value(), f.getName());
                }
            }
            fieldNames.add(f.getName());
            fieldsByName.put(f.getName(), f);
            if (f.isAnnotationPresent(ListSerializationWithoutParent.class)) {
                listNoParentNames.add(f.getName());
            }
            if (f.isAnnotationPresent(Attribute.class)) {
                attributeFields.add(f);
            }
        }
        pendingFields.clear();

        if (!recursive) {
            // Namespace processing is off, so tag names are matched as written, prefix included.
            parser.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(in, "utf-8");

            parser.nextTag();
        }

        parser.require(START_TAG, namespace, entityName);

        // Handle attributes
        int attributeCount = parser.getAttributeCount();
        if (attributeCount > 0) {
            for (int i = 0; i < attributeCount; i++) {
                String attrName = parser.getAttributeName(i);
                String attrValue = parser.getAttributeValue(i);
                String fieldName = null;
                // A serialized-name alias overrides a matching field name. Only @Attribute fields
                // take attribute values; other fields are ignored even when the name matches.
                if (fieldsByName.containsKey(attrName)) {
                    fieldName = attrName;
                }
                if (serializedNames.containsKey(attrName)) {
                    fieldName = serializedNames.get(attrName);
                }

                if (fieldsByName.containsKey(fieldName)) {
                    Field field = fieldsByName.get(fieldName);

                    if (attributeFields.contains(field)) {
                        setFieldValue(entity, fieldsByName, fieldName, attrValue);
                    }
                }
            }
        }

        List<Object> listFieldItems = new ArrayList<Object>();

        String entityTagName = null;
        // Handle child nodes until the closing tag of this entity
        while (parser.next() != END_TAG) {
            int eventType = parser.getEventType();
            if (eventType == IGNORABLE_WHITESPACE || eventType == COMMENT) {
                continue;
            }
            if (eventType == START_TAG) {
                String fieldName;
                entityTagName = parser.getName();
                // Covers an entity named like one of its own list fields. For entity "policies",
                // each child "policy" becomes an item, and the items are set after the end tag.
                if (fieldNames.contains(entityName)
                        && entityTagName.equals(singularize(entityName))) {
                    Field field = fieldsByName.get(entityName);
                    Type gType = field.getGenericType();
                    Type t = null;
                    if (gType instanceof ParameterizedType) {
                        ParameterizedType pType = (ParameterizedType) gType;
                        t = pType.getActualTypeArguments()[0];
                        Object fieldItem = ((Class<?>) t).newInstance();
                        if (fieldItem != null) {
                            listFieldItems.add(fieldItem);
                            XmlObjectParser childParser = new XmlObjectParser(parser);
                            childParser.parseInto(fieldItem, namespace, entityTagName, in,
                                    true);
                        }
                    }
                    continue;
                }
                if (fieldNames.contains(entityTagName)) {
                    fieldName = entityTagName;
                } else if (serializedNames.containsKey(entityTagName)) {
                    fieldName = serializedNames.get(entityTagName);
                } else {
                    fieldName = null;
                }

                Field f = fieldsByName.get(fieldName);
                if (fieldName == null) {
                    // An unknown tag is tried as an item of a no-parent list. For example, tag
                    // "entry" maps to field "entries" and tag "item" maps to "items".
                    String pluralizedName = pluralize(entityTagName);
                    // Items of a list field that has no parent element
                    if (listNoParentNames.contains(pluralizedName)) {
                        f = fieldsByName.get(pluralizedName);
                        List<Object> lvalues = (List<Object>) listValues.get(pluralizedName);
                        if (lvalues == null) {
                            lvalues = new ArrayList<Object>();
                            listValues.put(pluralizedName, lvalues);
                        }
                        Type gType = f.getGenericType();
                        Type t = null;
                        if (gType instanceof ParameterizedType) {
                            ParameterizedType pType = (ParameterizedType) gType;
                            t = pType.getActualTypeArguments()[0];
                            Object fieldItem = ((Class<?>) t).newInstance();
                            if (fieldItem != null) {
                                lvalues.add(fieldItem);
                                XmlObjectParser childParser = new XmlObjectParser(parser);
                                childParser.parseInto(fieldItem, namespace, entityTagName, in,
                                        true);
                            }
                        }
                    } else {
                        // Any other unknown tag is skipped together with its whole subtree.
                        skipElement(parser);
                    }

                } else {
                    // Fields of type String, int and long take the trimmed text of the element.
                    if (isSimpleField(f)) {
                        // simple field
                        String text = readElementText(namespace, parser, entityTagName);
                        setFieldValue(entity, fieldsByName, fieldName, text);

                    } else if (isListField(f)) {
                        // Only list fields without a parent element are collected; others are skipped
                        if (listNoParentNames.contains(fieldName)) {
                            f = fieldsByName.get(fieldName);
                            List<Object> lvalues = (List<Object>) listValues.get(fieldName);
                            if (lvalues == null) {
                                lvalues = new ArrayList<Object>();
                                listValues.put(fieldName, lvalues);
                            }
                            Type gType = f.getGenericType();
                            Type t = null;
                            if (gType instanceof ParameterizedType) {
                                ParameterizedType pType = (ParameterizedType) gType;
                                t = pType.getActualTypeArguments()[0];
                                Object fieldItem = ((Class<?>) t).newInstance();
                                if (fieldItem != null) {
                                    lvalues.add(fieldItem);
                                    XmlObjectParser childParser = new XmlObjectParser(parser);
                                    childParser.parseInto(fieldItem, namespace, entityTagName, in,
                                            true);
                                }
                            }
                        } else {
                            skipElement(parser);
                        }
                    } else {

                        // Any other field type needs an accessible no-arg constructor. It is
                        // filled by a child parser and then set as a whole.
                        Object fieldObject = f.getType().newInstance();
                        XmlObjectParser childParser = new XmlObjectParser(parser);
                        childParser.parseInto(fieldObject, namespace, entityTagName, in, true);

                        setFieldValue(entity, fieldsByName, fieldName, fieldObject);
                    }

                }
                continue;
            }
            // Any event other than a start tag or text ends the loop. The require below then
            // throws unless the parser is on this entity's end tag.
            if (eventType != TEXT) {
                break;
            }
            // Whitespace-only text between child elements is ignored.
            if (parser.isWhitespace()) {
                continue;
            }
            // Text content goes to the field named by @ImplicitValue
            if (entity.getClass().isAnnotationPresent(ImplicitValue.class)) {
                ImplicitValue impValue = entity.getClass().getAnnotation(
                        ImplicitValue.class);
                String fieldName = impValue.value();
                String text = parser.getText().trim();
                // The text is read once and the loop ends. The next event must be this entity's
                // end tag, or the require below throws.
                parser.next();
                if (text != null) {
                    setFieldValue(entity, fieldsByName, fieldName, text);
                }
            }
            break;
        }

        parser.require(END_TAG, namespace, entityName);

        // Lists are set once, after the end tag, so items spread across the element arrive in a
        // single list.
        if (!listValues.isEmpty()) {
            for (String field : listValues.keySet()) {
                List<?> lValues = listValues.get(field);
                setFieldValue(entity, fieldsByName, field, lValues);
            }

        }

        if (!listFieldItems.isEmpty()) {
            setFieldValue(entity, fieldsByName, entityName, listFieldItems);
        }
    }

    private boolean isListField(Field f) {
        return f.getType().equals(List.class);
    }

    private boolean isSimpleField(Field f) {
        Class<?> fType = f.getType();
        return fType.equals(String.class) || fType.equals(int.class) || fType.equals(long.class);
    }

    /**
     * Examples: "policies" gives "policy" and "users" gives "user". A word not ending in s gives
     * null.
     */
    private String singularize(String value) {
        if (value.endsWith("ies")) {
            return value.substring(0, value.length() - 3) + "y";
        } else if (value.endsWith("s")) {
            return value.substring(0, value.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * Examples: "entry" gives "entries" and "user" gives "users". No other plural forms are
     * produced.
     */
    private static final String pluralize(String value) {
        if (value.endsWith("y")) {
            return value.substring(0, value.length() - 1) + "ies";
        } else {
            return value + "s";
        }

    }

    /**
     * Looks for a setter named after the field that takes exactly the field's declared type. The
     * search starts at the runtime class and moves up through superclasses. If no setter is found,
     * the value is dropped. String values for int and long fields are parsed first, and non-numeric text
     * throws NumberFormatException.
     */
    private static final void setFieldValue(Object parentObject, HashMap<String, Field> fieldsMap,
                                            String fieldName, Object fieldValue)
            throws IllegalAccessException, InvocationTargetException {
        Class<?> entityClass = parentObject.getClass();
        Method method = null;
        Field field = fieldsMap.get(fieldName);

        while (entityClass != null) {
            try {
                method = entityClass.getDeclaredMethod(toSetterName(fieldName),
                        new Class[]{field.getType()});
                break;
            } catch (NoSuchMethodException nsme) {
                entityClass = entityClass.getSuperclass();
            }
        }
        if (field.getType().equals(int.class) && fieldValue instanceof String) {
            Integer intValue = Integer.valueOf((String) fieldValue);
            fieldValue = intValue;
        } else if (field.getType().equals(long.class) && fieldValue instanceof String) {
            fieldValue = Long.valueOf((String) fieldValue);
        }

        if (method != null) {
            method.invoke(parentObject, new Object[]{fieldValue});
        }
    }

    /**
     * For example, "userName" gives "setUserName". An empty name throws.
     */
    private static final String toSetterName(String value) {
        String setterName;
        setterName = "set" + value.substring(0, 1).toUpperCase() + value.substring(1);
        return setterName;
    }

    private static String readElementText(String namespace, XmlPullParser parser, String name)
            throws IOException, XmlPullParserException {
        parser.require(START_TAG, namespace, name);
        String text = readTextContent(parser);
        parser.require(END_TAG, namespace, name);
        return text;
    }

    /**
     * An empty element yields "". Otherwise the text is trimmed and the parser is moved to the
     * next tag.
     */
    private static String readTextContent(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        String text = "";
        if (parser.next() == TEXT) {
            text = parser.getText().trim();
            parser.nextTag();
        }
        return text;
    }

    /**
     * Must be called on a start tag. It consumes up to and including the matching end tag. For
     * <a><b/></a> the depth goes 1, 2, 1, 0, and the parser stops on </a>.
     */
    protected static void skipElement(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        if (parser.getEventType() != START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case END_TAG:
                    depth--;
                    break;
                case START_TAG:
                    depth++;
                    break;
                default:
            }
        }
    }
}
