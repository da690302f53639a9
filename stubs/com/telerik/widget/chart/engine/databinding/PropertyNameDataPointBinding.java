// Stand-in for the Telerik chart's property binding: reads the named property (getName()) of a data item.
package com.telerik.widget.chart.engine.databinding;

public class PropertyNameDataPointBinding {
    private final String propertyName;

    public PropertyNameDataPointBinding(String propertyName) {
        this.propertyName = propertyName;
    }

    public Object getValue(Object item) {
        try {
            return item.getClass().getMethod("get" + propertyName).invoke(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(propertyName, e);
        }
    }
}
