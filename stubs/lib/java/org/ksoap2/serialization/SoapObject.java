package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：代替 ksoap2 的 SoapObject：一个带命名空间的元素及其按顺序的子属性（名字 + 值）。
 * 应答里的属性值为子元素的文本（String），有子元素的为嵌套的 SoapObject，i:nil 的为 null。
 */
public class SoapObject {
    protected String namespace;
    protected String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps each name and value in two parallel lists with no type, whereas ksoap2 wraps each pair
     * in a PropertyInfo that also records the value's class.
     */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
