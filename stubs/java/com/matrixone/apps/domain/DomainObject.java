// Stand-in for the PLM platform's M1 objects (stubs/, see README.md): the data file's m1 records.
package com.matrixone.apps.domain;

import com.lanvebex.vplm.stub.PlatformData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class DomainObject {
	private final String _id;

	public DomainObject(String m1Id) {
		_id = m1Id;
	}

	/** The M1 ids of the objects of a type, with a name (null: any name). */
	public static List<String> findObjects(Context context, String type, String name) {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, Map<String, String>> e : PlatformData.get().m1Basics.entrySet()) {
			if (type.equals(e.getValue().get("type")) && (name == null || name.equals(e.getValue().get("name")))) {
				result.add(e.getKey());
			}
		}
		return result;
	}

	public Map getAttributeMap(Context context) throws Exception {
		return new HashMap<String, Object>(held(PlatformData.get().m1Attributes(_id)));
	}

	/** The selected basics that the object has. */
	public Map getInfo(Context context, StringList selects) throws Exception {
		Map<String, String> basics = held(PlatformData.get().m1Basics(_id));
		Map<String, Object> result = new HashMap<String, Object>();
		for (String s : selects) {
			if (basics.containsKey(s)) {
				result.put(s, basics.get(s));
			}
		}
		return result;
	}

	private Map<String, String> held(Map<String, String> map) throws Exception {
		if (map == null) {
			throw new Exception("No M1 object " + _id);
		}
		return map;
	}
}
