/*
 * ArrayList whose add and array addAll skip any element already present by equals, found with a
 * linear contains, so each of those adds costs time proportional to the size.
 */
package com.mivavan.explorer.utils;

import java.util.ArrayList;

public class UniqueArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = -7940680538182601513L;

	public UniqueArrayList() {
		super();
	}

	/**
	 * Copies with super.add, bypassing the duplicate check, so the copy holds exactly what the
	 * source holds.
	 */
	public UniqueArrayList(UniqueArrayList<? extends E> collection) {
		super();
		for (E object : collection) {
			super.add(object);
		}
	}

	/**
	 * An overload taking an array that goes through add, so duplicates inside the array are also
	 * dropped; addAll(Collection) inherited from ArrayList does no such check.
	 */
	public void addAll(E[] objects) {
		for (E object : objects) {
			this.add(object);
		}
	}

	public boolean add(E object) {
		if (contains(object)) {
			return false;
		} else {
			return super.add(object);
		}
	}
}
