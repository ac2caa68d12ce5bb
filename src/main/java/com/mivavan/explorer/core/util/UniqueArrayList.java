package com.mivavan.explorer.core.util;

import java.util.ArrayList;

public class UniqueArrayList extends ArrayList {

	@Override
	public boolean add(Object object) {
		if(contains(object))
			return false;
		
		return super.add(object);
	}
	
	public void addAll(Object[] objects) {
		for(Object o : objects) {
			add(o);
		}
	}
}
