package com.talratia.tas;

/*
 * Stand-in for the risk engine's native library (com.talratia.tas), which ships only as a device
 * binary. No engine runs here: initialization reports that the architecture is not supported, and
 * every later call reports that the engine is not initialized, so callers take their error paths.
 */
public class TAS_DRA_ITEM_INFO {
    private String itemName;
    private int itemValue;
    private TAS_OBJECT itemObject;

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemValue(int itemValue) {
        this.itemValue = itemValue;
    }

    public int getItemValue() {
        return itemValue;
    }

    public TAS_OBJECT getItemObject() {
        return itemObject;
    }
}
