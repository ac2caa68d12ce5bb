/*
 * An ArrayList whose add rejects elements already present by equals, returning false; the array
 * addAll applies the same check to each element. Each add scans the list, so it takes linear time.
 */
package com.mivavan.filemanager.utils;

import java.util.ArrayList;

public class UniqueArrayList<E> extends ArrayList<E> {
	private static final long serialVersionUID = -7940680538182601513L;

	public void addAll(E[] objects) {
		for (E object : objects) {
			this.add(object);
		}
	}

	@Override
	public boolean add(E object) {
		if (this.contains(object))
			return false;
		else
			return super.add(object);
	}
}
