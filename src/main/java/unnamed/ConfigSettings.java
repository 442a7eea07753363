/*
 * Parses a flat sequence of XML elements into three lookup tables (single items, lists and
 * dictionaries), keyed by each element's name attribute, and then serves typed reads from them.
 * fromNodes classifies each element by its key attribute, builds the tables and installs them
 * through the setters. The getters read those tables, so a ConfigSettings must be populated before
 * any get method is called, or a null map is dereferenced. The typed accessors all go through
 * getItem and return the caller's default when the name has no item.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigSettings extends XmlDocumentBase {
	private static final long serialVersionUID = -3588324174645189360L;
	private static final String tag = DeviceUtils.getSimpleClassName(ConfigSettings.class);
	/**
	 * Maps a name attribute to its dictionary; like the other two maps, it is null until its
	 * setter runs.
	 */
	private Map<String, ConfigDict> dictionaries;
	private Map<String, ConfigList> lists;
	private Map<String, ConfigItem2> items;

	public void setDictionaries(Map<String, ConfigDict> dictionaries) {
		this.dictionaries = dictionaries;
	}

	public void setLists(Map<String, ConfigList> lists) {
		this.lists = lists;
	}

	public void setItems(Map<String, ConfigItem2> items) {
		this.items = items;
	}

	@Override
	public Element toXMLElement(Document document) {
		return null;
	}
	public ConfigList getList(String key){
		return lists.get(key);
	}
	public ConfigDict getDictionary(String key){
		return dictionaries.get(key);
	}
	public ConfigItem2 getItem(String key){
		return items.get(key);
	}
	public boolean getBoolean(String key, boolean defaultValue){
		ConfigItem2 item = getItem(key);
		return item!=null?item.toBoolean(defaultValue):defaultValue;
	}
	/**
	 * defaultValue applies only when the key is missing; a present item is converted by toInt,
	 * which never sees this default.
	 */
	public int getInt(String key, int defaultValue){
		ConfigItem2 item = getItem(key);
		return item!=null?item.toInt():defaultValue; 
	}
	public String getString(String key, String defaultValue){
		ConfigItem2 config = getItem(key);
		return config!=null?config.value:defaultValue;
	}
	/**
	 * Returns the constant whose getName() equals the item's text exactly, or defaultT when the
	 * key is missing, nothing matches, or the lookup throws. For example, getEnumConstants()
	 * returns null for a non-enum class, and the resulting NullPointerException is swallowed.
	 */
	public<T extends NamedValue> T getEnum(String key, Class<T> classdef,T defaultT){
		//use reflection for enum
		ConfigItem2 item = getItem(key);
		if(item!=null){
			try{
				for(T value :classdef.getEnumConstants()){
					if(value.getName().equals(item.value)){
						return value;
					}
				}
			}catch (Exception e) {
			}
		}
		return defaultT;
	}
	public List<String> getListValues(String key){
		ConfigList list = getList(key);
		// Returns a copy, so callers can change the list without altering the stored values; a
		// missing key gives a new empty list rather than null.
		return list!=null?new ArrayList<String>(list.values):new ArrayList<String>();
	}
	/**
	 * Null nodes, non-element nodes and elements without attributes are skipped; an element with
	 * no name attribute is filed under the empty string.
	 */
	public static ConfigSettings fromNodes(NodeList list){
		/* Extract out the values from the various Dict,Lists,Items */
		Map<String, ConfigDict> dicts = new HashMap<String, ConfigDict>();
		Map<String, ConfigList> lists = new HashMap<String, ConfigList>();
		Map<String, ConfigItem2> items = new HashMap<String, ConfigItem2>();	

		final int ItemNode = 1;
		final int ListNode = 2;
		final int DictionaryNode = 3;

		// Created first so that the items, lists and dictionaries built below can reference it as
		// their owner; the maps are attached only at the end.
		ConfigSettings config = new ConfigSettings();
		for(int i=0;i<list.getLength();i++){
			
			Node key = list.item(i);
			if(key!=null && key.getNodeType() == Node.ELEMENT_NODE){
				NamedNodeMap attributes = key.getAttributes();
				
				if(attributes==null){
					continue;
				}
				Node name = attributes.getNamedItem("name");
				Node id = attributes.getNamedItem("key");
				String value = key.getTextContent();
				int type;
				String keyText="";
				String nameText= name!=null? name.getTextContent(): "";
				// An absent or empty key attribute means a single item, exactly "0" means one
				// value of a list, and any other text becomes that key's entry in a dictionary.
				if(id!=null){
					keyText = id.getTextContent();
					if(!DeviceUtils.isNullOrEmpty(keyText) && keyText.equals("0")){
						//key "0" marks a simple list
						type = ListNode;
					}else if(!DeviceUtils.isNullOrEmpty(keyText)){
						//dict
					 	type = DictionaryNode;
					}else{
						//plain node
						type = ItemNode;
					}
				}else{
					type = ItemNode;
				}	
				if(type == ItemNode){
					ConfigItem2 item = new ConfigItem2(config);
					item.name = nameText;
					item.value = value;
					Node displayText = attributes.getNamedItem("displayText");
					if(displayText!=null){
						item.displayText = displayText.getTextContent();
					}
					// A later item with the same name replaces the earlier one.
					items.put(nameText, item);
					//single item
				}
				else if(type==ListNode){
					// List elements that share a name accumulate, so three elements named
					// dataToSync with key "0" give one ConfigList holding three values in document
					// order. A later displayText attribute overwrites an earlier one.
					ConfigList _settings = lists.get(nameText);
					if(_settings==null){
						_settings = new ConfigList(config);
					}
					Node displayText= attributes.getNamedItem("displayText");
					if(displayText!=null){
						_settings.displayText = displayText.getTextContent();
					}
					_settings.values.add(value);
					_settings.name = nameText;
					lists.put(nameText, _settings);
				}
				else if(type==DictionaryNode){
					// Dictionary elements that share a name merge into one ConfigDict; a repeated
					// key overwrites its earlier value.
					ConfigDict _settings = dicts.get(nameText);
					if(_settings==null){
						_settings = new ConfigDict(config);
					}
					_settings.entries.put(keyText, value);
					dicts.put(nameText, _settings);
				}
			}
		}
		config.setLists(lists);
		config.setItems(items);
		config.setDictionaries(dicts);
		return config;
	}
}
