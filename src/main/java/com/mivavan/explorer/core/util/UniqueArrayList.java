package com.mivavan.explorer.core.util;

import java.util.ArrayList;

public class UniqueArrayList<E> extends ArrayList<E> {

	@Override
	public boolean add(E object) {
		if(contains(object))
			return false;
		
		return super.add(object);
	}
	
	public void addAll(E[] objects) {
		for(E o : objects) {
			add(o);
		}
	}
}
