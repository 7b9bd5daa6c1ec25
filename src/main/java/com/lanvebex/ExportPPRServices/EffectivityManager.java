package com.lanvebex.ExportPPRServices;

import com.matrixone.apps.domain.DomainObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import matrix.db.Context;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Decides which units of the exported models an instance's compiled effectivity covers. The
 * compiled form reads, for example:
 * <pre>
 * &lt;Effectivity Model="M1"&gt;&lt;Range Version="A" FirstRank="1" LastRank="3"/&gt;&lt;/Effectivity&gt;
 * </pre>
 */
public class EffectivityManager {

	private final List<String> _models;
	private final List<VPLMJExportUnitInfos> _units = new ArrayList<VPLMJExportUnitInfos>();

	/**
	 * Reads the units (M1 objects of type Unit) of the models from the platform, once.
	 */
	public EffectivityManager(Context context, List<String> models, String logFile) throws Exception {
		_models = models;
		for (String id : DomainObject.findObjects(context, "Unit", null)) {
			Map attributes = new DomainObject(id).getAttributeMap(context);
			String model = (String) attributes.get("Model");
			if (models.contains(model)) {
				_units.add(new VPLMJExportUnitInfos(model, (String) attributes.get("Version"), (String) attributes.get("Rank")));
			}
		}
		LogService.writeLine(logFile, "Number of units of " + models + ": " + _units.size());
	}

	/**
	 * One unit info per unit of the models that the compiled effectivity covers. An empty
	 * effectivity covers every unit; an effectivity of another model covers none.
	 */
	public List<VPLMJExportUnitInfos> getConfigInfos(String compiledEffectivity) throws Exception {
		if (compiledEffectivity.isEmpty()) {
			return new ArrayList<VPLMJExportUnitInfos>(_units);
		}
		List<VPLMJExportUnitInfos> covered = new ArrayList<VPLMJExportUnitInfos>();
		Element effectivity = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(compiledEffectivity))).getDocumentElement();
		if (!_models.contains(effectivity.getAttribute("Model"))) {
			return covered;
		}
		NodeList ranges = effectivity.getElementsByTagName("Range");
		for (VPLMJExportUnitInfos unit : _units) {
			int rank = Integer.parseInt(unit.unitRank);
			for (int i = 0; i < ranges.getLength(); i++) {
				Element range = (Element) ranges.item(i);
				if (unit.unitFamilly.equals(effectivity.getAttribute("Model"))
						&& unit.unitVersion.equals(range.getAttribute("Version"))
						&& Integer.parseInt(range.getAttribute("FirstRank")) <= rank
						&& rank <= Integer.parseInt(range.getAttribute("LastRank"))) {
					covered.add(unit);
					break;
				}
			}
		}
		return covered;
	}
}
