package com.lanvebex.ExportWorkplan;

import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class InstanceToFilter {
	PLMxRefInstanceEntity instance;
	Vector filters    = new Vector();

	InstanceToFilter (PLMxRefInstanceEntity Instance) {
		instance = Instance;
	}
	InstanceToFilter (PLMxRefInstanceEntity Instance,String FilterName) {
		instance = Instance;
		filters.add(FilterName);
	}
	/**
	 * Copies each name from the set in HashSet iteration order, which is unspecified.
	 */
	InstanceToFilter (PLMxRefInstanceEntity Instance,HashSet<String> SetOfFilterNames) {
		instance = Instance;
		Iterator iter = SetOfFilterNames.iterator();
		while(iter.hasNext()){
			String aFilterName = (String) iter.next();
			filters.add(aFilterName);
		}
	}
	
	/**
	 * Duplicates are not checked, so one filter name can appear more than once.
	 */
	void add (String FilterName) {
		filters.add(FilterName);
	}
}
