// Stand-in for the PLM platform: its whole content, loaded from the plain text data file that the
// system property plm.data names (record kinds in README.md). Not the platform itself.
package com.lanvebex.vplm.stub;

import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformData {

	private static final Pattern TOKEN = Pattern.compile("(?:[^\\s\"]+|\"[^\"]*\")+");
	private static PlatformData _loaded;

	public final Map<String, Hashtable<String, String>> keys = new HashMap<String, Hashtable<String, String>>();
	final Map<String, Integer> coreTypes = new HashMap<String, Integer>();
	final Map<String, Map<String, String>> coreTypeSettings = new HashMap<String, Map<String, String>>();
	final Map<String, String> parents = new HashMap<String, String>();
	final Map<String, Map<String, String>> typeSettings = new HashMap<String, Map<String, String>>();
	final Map<String, PLMxEntityDef> entities = new LinkedHashMap<String, PLMxEntityDef>();
	final Map<String, String> connectionKinds = new HashMap<String, String>();
	final Map<String, List<String[]>> links = new HashMap<String, List<String[]>>();
	final Map<String, List<IPLMExpandFilter>> filters = new HashMap<String, List<IPLMExpandFilter>>();
	public final Map<String, Map<String, String>> m1Basics = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> m1Attributes = new HashMap<String, Map<String, String>>();
	private final String _path;

	/** The content of the file that plm.data names, read again when the setting changes. */
	public static synchronized PlatformData get() {
		String path = System.getProperty("plm.data");
		if (path == null) {
			throw new IllegalStateException("System property plm.data (the platform data file) is not set");
		}
		if (_loaded == null || !_loaded._path.equals(path)) {
			_loaded = new PlatformData(path);
		}
		return _loaded;
	}

	private PlatformData(String path) {
		_path = path;
		List<String[]> relations = new ArrayList<String[]>();
		int lineNumber = 0;
		try {
			for (String line : Files.readAllLines(Paths.get(path))) {
				lineNumber++;
				List<String> t = tokens(line);
				if (t.isEmpty() || t.get(0).startsWith("#")) {
					continue;
				}
				String kind = t.get(0);
				if (kind.equals("relation")) {
					relations.add(t.toArray(new String[0]));
				} else {
					record(kind, t);
				}
			}
			lineNumber = 0;
			for (String[] r : relations) {
				PLMxConnectionEntity connection = (PLMxConnectionEntity) entities.get(r[1]);
				PLMxEntityDef[] pathEntities = new PLMxEntityDef[r.length - 4];
				for (int i = 4; i < r.length; i++) {
					pathEntities[i - 4] = typedEntity(r[i]);
				}
				connection.addRelation(new PLMxSemanticRelation(r[2], r[3], pathEntities));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Platform data " + path + (lineNumber > 0 ? " line " + lineNumber : "") + ": " + e, e);
		}
	}

	private void record(String kind, List<String> t) {
		if (kind.equals("key")) {
			keys.put(t.get(1), new Hashtable<String, String>(settings(t, 2)));
		} else if (kind.equals("coretype")) {
			coreTypes.put(t.get(1), Integer.valueOf(t.get(2)));
			coreTypeSettings.put(t.get(1), settings(t, 3));
		} else if (kind.equals("type")) {
			parents.put(t.get(1), t.get(2));
			typeSettings.put(t.get(1), settings(t, 3));
		} else if (kind.equals("entity")) {
			put(coreType(t.get(1)) == 1 ? new PLMxReferenceEntity(t.get(1)) : new PLMxEntityDef(t.get(1)), t, 2);
		} else if (kind.equals("instance")) {
			put(new PLMxRefInstanceEntity(t.get(1), t.get(2), t.get(3)), t, 4);
		} else if (kind.equals("connection")) {
			put(new PLMxConnectionEntity(t.get(1), t.get(2)), t, 4);
			connectionKinds.put(t.get(1), t.get(3));
		} else if (kind.equals("link")) {
			for (int i = 3; i < t.size(); i++) {
				list(links, t.get(1)).add(new String[] {t.get(2), t.get(i)});
			}
		} else if (kind.equals("filter")) {
			list(filters, t.get(1)).add(new Filter(t.get(2), new HashSet<String>(t.subList(3, t.size()))));
		} else if (kind.equals("m1")) {
			Map<String, String> basics = new LinkedHashMap<String, String>();
			Map<String, String> attributes = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> e : settings(t, 2).entrySet()) {
				if (e.getKey().startsWith("@")) {
					attributes.put(e.getKey().substring(1), e.getValue());
				} else {
					basics.put(e.getKey(), e.getValue());
				}
			}
			basics.put("id", t.get(1));
			m1Basics.put(t.get(1), basics);
			m1Attributes.put(t.get(1), attributes);
		} else {
			throw new IllegalArgumentException("unknown record kind " + kind);
		}
	}

	private void put(PLMxEntityDef entity, List<String> t, int from) {
		entity.getAttributes().putAll(settings(t, from));
		entities.put(entity.getPLMIdentifier(), entity);
	}

	private static List<String> tokens(String line) {
		List<String> result = new ArrayList<String>();
		Matcher m = TOKEN.matcher(line);
		while (m.find()) {
			result.add(m.group().replace("\"", ""));
		}
		return result;
	}

	private static Map<String, String> settings(List<String> t, int from) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (String s : t.subList(from, t.size())) {
			int eq = s.indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("name=value expected: " + s);
			}
			result.put(s.substring(0, eq), s.substring(eq + 1));
		}
		return result;
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(key, list);
		}
		return list;
	}

	// ---------------------------------------------------------------- queries

	/** The core type number of "<vplm type>/<core type name>": 1 reference, 2 instance, 6 port, 7 CBP document. */
	public int coreTypeOf(String typeName) {
		Integer n = coreTypes.get(typeName.substring(typeName.indexOf('/') + 1));
		return n == null ? 0 : n;
	}

	private int coreType(String plmid) {
		return coreTypeOf(PLMIDAnalyser.getTypeName(plmid));
	}

	public boolean isSpecializationOf(String type, String parent) {
		Set<String> seen = new HashSet<String>();
		for (String t = type; t != null && seen.add(t); t = parents.get(t)) {
			if (t.equals(parent)) {
				return true;
			}
		}
		return false;
	}

	public Set<String> typeNames() {
		return typeSettings.keySet();
	}

	public String typeSetting(String type, String name) {
		Map<String, String> s = typeSettings.get(type);
		return s == null ? null : s.get(name);
	}

	public String coreTypeSetting(String coreType, String name) {
		Map<String, String> s = coreTypeSettings.get(coreType);
		return s == null ? null : s.get(name);
	}

	public Hashtable<String, String> key(String alias) {
		return keys.get(alias);
	}

	public PLMxEntityDef entity(String plmid) {
		return plmid == null ? null : entities.get(plmid);
	}

	/** The held entity, or one of the PLMID's kind with no attributes when the platform holds none. */
	public PLMxEntityDef typedEntity(String plmid) {
		PLMxEntityDef held = entities.get(plmid);
		if (held != null) {
			return held;
		}
		int core = coreType(plmid);
		return core == 1 ? new PLMxReferenceEntity(plmid) : core == 2 ? new PLMxRefInstanceEntity(plmid, null, null) : new PLMxEntityDef(plmid);
	}

	/** The held entities of the given class among ids; others are absent. */
	public HashMap<String, PLMxEntityDef> open(List<String> ids, Class<? extends PLMxEntityDef> kind) {
		HashMap<String, PLMxEntityDef> result = new HashMap<String, PLMxEntityDef>();
		for (String id : ids) {
			PLMxEntityDef e = entity(id);
			if (kind.isInstance(e)) {
				result.put(id, e);
			}
		}
		return result;
	}

	/** Targets of the links of a kind from one id, in data order. */
	public List<String> linked(String kind, String from) {
		return linked(kind, from, 0, 1);
	}

	/** Sources of the links of a kind to one id. */
	public List<String> linkedTo(String kind, String to) {
		return linked(kind, to, 1, 0);
	}

	private List<String> linked(String kind, String id, int side, int other) {
		List<String> result = new ArrayList<String>();
		List<String[]> list = links.get(kind);
		if (list != null) {
			for (String[] l : list) {
				if (l[side].equals(id)) {
					result.add(l[other]);
				}
			}
		}
		return result;
	}

	/** Instances aggregated by a reference (owner) or instantiating it (ref), in data order. */
	public List<String> instances(String plmid, boolean byOwner) {
		List<String> result = new ArrayList<String>();
		for (PLMxEntityDef e : entities.values()) {
			if (e instanceof PLMxRefInstanceEntity) {
				PLMxRefInstanceEntity inst = (PLMxRefInstanceEntity) e;
				if (plmid.equals(byOwner ? inst.getOwnerPLMIdentifier() : inst.getRefPLMIdentifier())) {
					result.add(inst.getPLMIdentifier());
				}
			}
		}
		return result;
	}

	/** Connections of a kind (implement, timeconstraint, candidate) owned by a reference; null when none. */
	public PLMxConnectionEntity[] connections(String owner, String kind) {
		List<PLMxConnectionEntity> result = new ArrayList<PLMxConnectionEntity>();
		for (PLMxEntityDef e : entities.values()) {
			if (e instanceof PLMxConnectionEntity && owner.equals(((PLMxConnectionEntity) e).getOwner())
					&& kind.equals(connectionKinds.get(e.getPLMIdentifier()))) {
				result.add((PLMxConnectionEntity) e);
			}
		}
		return result.isEmpty() ? null : result.toArray(new PLMxConnectionEntity[0]);
	}

	public List<IPLMExpandFilter> filters(String plmid) {
		List<IPLMExpandFilter> result = filters.get(plmid);
		return result == null ? new ArrayList<IPLMExpandFilter>() : result;
	}

	public Map<String, String> m1Basics(String m1id) {
		return m1Basics.get(m1id);
	}

	public Map<String, String> m1Attributes(String m1id) {
		return m1Attributes.get(m1id);
	}

	public static String[] arrayOrNull(List<String> list) {
		return list.isEmpty() ? null : list.toArray(new String[0]);
	}

	/** A filter that leaves out the listed instances, with what lies below them. */
	static class Filter implements IPLMExpandFilter {
		private final String _name;
		private final Set<String> _leftOut;

		Filter(String name, Set<String> leftOut) {
			_name = name;
			_leftOut = leftOut;
		}

		public String getName() {
			return _name;
		}

		public boolean keeps(String instancePLMID) {
			return !_leftOut.contains(instancePLMID);
		}
	}
}
