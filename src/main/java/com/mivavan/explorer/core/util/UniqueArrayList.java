/*
 * An ArrayList whose add methods skip any element already present by equals, as checked by
 * contains.
 */
package com.mivavan.explorer.core.util;

import java.util.ArrayList;
import java.util.Collection;

public class UniqueArrayList<E> extends ArrayList<E> {

	@Override
	public boolean add(E object) {
		if(contains(object))
			return false;
		
		return super.add(object);
	}
	
	@Override
	public void add(int index, E object) {
		// A duplicate insert at an index is ignored, and the indices stay unchanged.
		if(contains(object))
			return;
		
		super.add(index, object);
	}
	
	@Override
	public boolean addAll(Collection<? extends E> objects) {
		boolean changed = false;
		// Each element passes through add, so duplicates within the argument also collapse.
		for(E o : objects) {
			if(add(o))
				changed = true;
		}
		return changed;
	}
	
	public void addAll(E[] objects) {
		for(E o : objects) {
			add(o);
		}
	}
}
