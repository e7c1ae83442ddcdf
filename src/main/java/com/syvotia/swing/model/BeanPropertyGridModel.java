/*
 * Exposes a JavaBean's properties as rows of a property grid. Introspection yields a descriptor
 * array whose order fixes each row index. Keys are display names, the row's class is the property
 * type, and a row is editable only when a setter exists. Values are read through the getter and
 * cached on the descriptor under the property's own name, and writes update both that cache and
 * the bean. No categories are reported.
 */
package com.syvotia.swing.model;

import com.syvotia.swing.AbstractPropertyGridModel;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class BeanPropertyGridModel extends AbstractPropertyGridModel {
	private PropertyDescriptor[] property;
	private Object bean;

	/**
	 * Loads the class by name and creates an instance with its no-argument constructor; any
	 * failure, including a missing class, is rethrown as IllegalArgumentException.
	 */
	public BeanPropertyGridModel(String beanName) {
		try {
			Class c = Class.forName(beanName);
			Object bean = c.newInstance();
			BeanInfo info = Introspector.getBeanInfo(c);
			property = info.getPropertyDescriptors();
			this.bean = bean;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public BeanPropertyGridModel(Object bean) {
		try {
			BeanInfo info = Introspector.getBeanInfo(bean.getClass());
			property = info.getPropertyDescriptors();
		} catch (IntrospectionException ex) {
			throw new IllegalArgumentException(ex);
		}
		this.bean = bean;
	}

	public Object getBean() {
		return bean;
	}

	public int getCount() {
		return property.length;
	}

	public Object getKey(int index) {
		return property[index].getDisplayName();
	}

	/**
	 * Reads the descriptor's cached attribute first and calls the getter only on a miss. A
	 * non-null result is stored, so later calls return the cached value even if the bean has
	 * changed since. A null result is not cached, so such properties are read again each time.
	 * Getter exceptions are printed and yield null.
	 */
	public Object getValue(int index) {
		Object value = property[index].getValue(property[index].getName());
		if (value == null) {
			Method readMethod = property[index].getReadMethod();
			if (readMethod != null) {
				try {
					value = readMethod.invoke(bean, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (value != null)
					property[index]
							.setValue(property[index].getName(), value);
			}
		}
		return value;
	}

	/**
	 * Caches the value on the descriptor before invoking the setter, so even when the setter
	 * throws, getValue returns the new value.
	 */
	public void setValue(int index, Object value) {
		try {
			property[index].setValue(property[index].getName(), value);
		} catch (Exception e) {
		}
		Method writeMethod = property[index].getWriteMethod();
		if (writeMethod != null) {
			try {
				writeMethod.invoke(bean, new Object[] { value });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Class getClass(int index) {
		return property[index].getPropertyType();
	}

	public boolean isEditable(int index) {
		return property[index].getWriteMethod() != null;
	}

	public int getCategoryCount() {
		return 0;
	}

	public String getCategoryName(int categoryIndex) {
		return null;
	}

	public int getCategoryIndex(int propertyIndex) {
		return -1;
	}
}
