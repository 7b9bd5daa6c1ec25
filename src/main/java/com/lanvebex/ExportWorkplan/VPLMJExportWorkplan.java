/*
 * Exports production-system workplans and their resources to two XML files, and writes a log of
 * counts and timings. ExportWorkplan drives the whole run. Initialize reads the options, then
 * system scopes are found from the articles, and those systems are expanded into the workplan
 * reference and instance maps. createXMLIDs numbers those objects, then handleWorkplanReferences
 * collects documents, connections and resource scopes. The resources are then expanded, opened and
 * numbered, getConnectionInfos maps connection ends to XML ids, and VPLMJExportWorkplanXMLWriter
 * writes the files. All state lives in instance fields filled in this order, and one counter _id
 * hands out every XML id across both trees and all connections.
 */
package com.lanvebex.ExportWorkplan;

import com.lanvebex.ExportPPRServices.EffectivityManager;
import com.lanvebex.ExportPPRServices.ExpandAndNavigateMultiRoot;
import com.lanvebex.ExportPPRServices.FileService;
import com.lanvebex.ExportPPRServices.LogService;
import com.lanvebex.ExportPPRServices.VPLMJExportServices;
import com.lanvebex.ExportPPRServices.VPLMJExportUnitInfos;
import com.lanvebex.vplm.DELJPPRServicesNav;
import com.lanvebex.vplm.IResourceDataAccess;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;
import com.lanvebex.vplmpublicdictionaryitf.VPLMPublicDictionaryFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import matrix.db.Context;

/**
 * All export state sits in fields. Initialize resets only the filter map, the connection vectors,
 * the flat lists, _applicableFilters and _id. The reference and instance maps, the sets and the
 * counters start empty only with a new object, so a second ExportWorkplan call on the same object
 * would add to the results of the first.
 */
public class VPLMJExportWorkplan {
	private static final String _file_version = "2014/11/27";
	
	private PLMCoreModelerSession _session;
	private Context _context;
	private IVPLMProductionSystemNav _prodSysModeler;
	private IResourceDataAccess _resourceModeler;
	private IDMTOperations _docModeler;
	private IPLMxCoreAccess _coreAccess;
	private long _afterDate;
	private String[] _maturities;
	private String[] _filterNames;
	/**
	 * Maps a filter name to a Vector of VPLMJExportUnitInfos. Initialize builds it from the units
	 * and filterNames arrays, which are read in parallel, so several units can share one filter
	 * name. getFiltersToBeApplied uses its keys to pick filters, and getUnitInfosFromFilters uses
	 * its values to annotate instances.
	 */
	private Hashtable _filterNamesToUnitInfos;
	/**
	 * Holds strings made of a PLMID followed by a filter name. storeReference uses them to tell a
	 * reference seen again under the same filter, which stops the descent, from one first reached
	 * under another filter, which is expanded again.
	 */
	private HashSet<String> _workplanReferencesWithFilter = new HashSet<String>();
	private HashSet<String> _resourceReferencePLMIDs = new HashSet<String>();
	/**
	 * A List, unlike the reference set above, so an instance reached more than once by the
	 * resource expand is recorded each time.
	 */
	private List<String> _resourceInstancePLMIDs = new ArrayList<String>();
	
	private int _countSystemScopes;
	private int _countWorkplanReferencesMultiInstance;
	private int _countResourceReferencesMultiInstance;
	private int _countCorruptImplementLinks;
	private int _countImplementLinks;
	private int _countTimeConstraints;
	private int _countCandidateResources;
	private int _countResourceImplementLinksFromExpand;
	private int _countSystemsWithMultipleScopes;
	private int _countResourcesWithMultipleScopes;
	private HashMap<String, Integer> _countCorruptConnections = new HashMap<String, Integer>();
	private HashMap<String, Integer> _countUnresolvedConnections = new HashMap<String, Integer>();

    /**
     * Maps a PLMID to the opened workplan reference. openSystemReferences replaces the whole map,
     * and the expand steps then add to it, so openSystemReferences must run first.
     */
    private HashMap<String, PLMxEntityDef> _workplanReferences = new HashMap<String, PLMxEntityDef>();	
    private HashMap<String, PLMxEntityDef> _workplanInstanceEntities = new HashMap<String, PLMxEntityDef>();	
    /**
     * Maps an instance PLMID to its entity plus the set of filter names under which the expand
     * reached it. An empty name marks an unfiltered expand.
     */
    private HashMap<String, InstanceToFilter> _workplanInstances = new HashMap<String, InstanceToFilter>();
    private HashSet<String> _workplanSystems = new HashSet<String>();	
	private HashSet<String> _resourceScopes = new HashSet<String>();	
	private HashSet<String> _resourceLeaves = new HashSet<String>();	
	/**
	 * Milliseconds spent inside the expand service calls alone, added up over every scope and
	 * filter, and logged apart from the total step time.
	 */
	public int _durationExpandSystems;
	public int _durationExpandResources;
	private int _durationGetAttribMulti;
	private int _countGetAttribMulti;
	private int _durationGetRelatedNullEffectivity;
	private int _countGetRelatedNullEffectivity;
	private int _durationGetRelatedEffectivity;
	private int _countGetRelatedEffectivity;
	
	/**
	 * Filled by collectCandidateResources from candidate-resource connection paths. They are
	 * merged into _resourceReferences and _resourceInstances only after their own implement links
	 * have been gathered, so that the count taken from the expand excludes them.
	 */
	private HashMap <String, PLMxEntityDef> _mapCandidateResourceReferences = new HashMap <String, PLMxEntityDef> ();
	private HashMap <String, InstanceToFilter> _mapCandidateResourceInstances = new HashMap <String, InstanceToFilter> ();
	private HashMap<String, PLMxEntityDef> _resourceReferences = new HashMap<String, PLMxEntityDef>();	
	private HashMap<String, InstanceToFilter> _resourceInstances = new HashMap<String, InstanceToFilter>();
	
	/**
	 * Receives implement links, then time constraints, then candidate-resource connections, in
	 * that order. handleWorkplanReferences works out each category's count from the differences in
	 * size between these stages.
	 */
	private Vector _connectionsWorkplan;
	private Vector _connectionsResource;
	
	/**
	 * Maps a PLMID to an Entity carrying its XML id, built by createXMLIDs. getXMLID searches the
	 * workplan tree first and the resource tree second when it resolves connection ends.
	 */
	private Hashtable _workplanTree;
	private Hashtable _resourceTree;
	private Vector _connectionsResourceInfo;
	private Vector _connectionsWorkplanInfo;
	private Vector _flatWorkplanList;
	private Vector _flatResourceList;
	
	/**
	 * Maps a reference PLMID to the document ids it points to. _documentEntities holds the opened
	 * documents whose core type is not 7, and _documentsCBP holds the ids of those whose core type
	 * is 7.
	 */
	private HashMap<String, List<String>> _documents = new HashMap<String, List<String>>();
	private HashMap<String, PLMxEntityDef> _documentEntities = new HashMap<String, PLMxEntityDef>();
	private HashSet<String> _documentsCBP = new HashSet<String>();

	private boolean _bOldDocAPI;
	
	/**
	 * The last XML id handed out. Each new object or connection takes ++_id, so ids stay unique
	 * across both trees and both connection lists.
	 */
	private int _id;
	private String _logFilePathAndName;
	/**
	 * Maps a filter name to an IPLMExpandFilter. It is fetched once from the first article when
	 * there are several articles and a non-empty filter list. Otherwise expandSystems fetches it
	 * again for each system scope, overwriting this shared field each time.
	 */
	private Hashtable _applicableFilters;
	private int _countArticles;
	
	private EffectivityManager _effectivityManager;
	private boolean _bDelta;
	private String _modifiedAttributeName;
	private String _maturityAttributeName;
	/**
	 * Batch size for multi-id queries in createXMLIDs and handleWorkplanReferences. For example,
	 * 2500 ids become three queries of 1000, 1000 and 500 ids.
	 */
	private static final int _nReadInQuery = 1000; 
	
	/**
	 * Reads, from the PLMCoreReference dictionary type, the names of the modification and maturity
	 * attributes. MatchDate and MatchMaturity use these names as keys into each reference's
	 * attribute table.
	 */
	public VPLMJExportWorkplan(Context context) {
		_context = context;
		IVPLMCoreDictionaryType referenceTypeInformation = VPLMCoreDictionaryFactory.createInstance().getDictionary().getType(context,"PLMCoreReference");
		_modifiedAttributeName = referenceTypeInformation.getModificationAttributeName(context); 
		_maturityAttributeName = referenceTypeInformation.getMaturityAttributeName(context);
	}
	
	/**
	 * Runs a full export and returns an error count or a status code. It returns the number of
	 * scopes that expandSystems could not expand with all the requested filters, and 0 when no
	 * system scope is found. It returns 999 when an exception was caught and its status logged,
	 * and 998 when logging that status failed too. A non-null models value only changes the log
	 * wording and turns on effectivity handling, while delta selects how system scopes are found
	 * and whether process scopes are written to an article file.
	 */
	public int ExportWorkplan(PLMCoreModelerSession session, String sSessionId, String[] articles, String[] scopes, String[] maturities, long lastExportDate, String[] units, String[] filterNames, String[] models, boolean delta, String sFilePath) 
	{
		long logStart = LogService.logStart("ExportWorkplan (version=" + _file_version + ")");
		try {
			printmem("ExportWorkplan start");
			_logFilePathAndName = FileService.getLogFileName(sFilePath);
			LogService.createLogFile(_logFilePathAndName);
			String s = "ExportWorkplan ";
			if (models != null) {
				s = delta ? "ExportWorkplanByDeltaForModel " : "ExportWorkplanForModel ";
			}
			LogService.writeLine(_logFilePathAndName, s + _file_version + " start");
			// Each flag is true unless its variable is unset or equals "0", "false" or "no" (see
			// getBooleanEnv). EPF_FASTEN_PROVIDE is read as a raw string because
			// collectImplementLinks uses it as an attribute name.
			_bOldDocAPI = getBooleanEnv("EWP_OLD_DOC_API");
		    boolean noFasten = getBooleanEnv("EPF_NO_FASTEN");
		    boolean fastenComposeOnAttr = getBooleanEnv("EPF_ENABLE_FASTEN_COMPO_ON_ATTR");
		    String fastenProvide = System.getenv("EPF_FASTEN_PROVIDE");
		    boolean addAttrOnlyForlocationExpand = getBooleanEnv("EPF_EXPAND_PLMID_ONLY");
		    boolean expandMultiRoot = getBooleanEnv("EPF_EXPAND_MULTI_ROOT");		    
		    boolean noPotentialImplementLink = getBooleanEnv("EPF_NO_PID");
		    boolean getResourceSiblings = getBooleanEnv("EWP_SIBLINGS");

		    LogService.writeLine(_logFilePathAndName, "EPF_NO_FASTEN: " + noFasten);
		    LogService.writeLine(_logFilePathAndName, "EPF_ENABLE_FASTEN_COMPO_ON_ATTR: " + fastenComposeOnAttr);
		    LogService.writeLine(_logFilePathAndName, "EPF_FASTEN_PROVIDE: " + fastenProvide);
		    LogService.writeLine(_logFilePathAndName, "EPF_EXPAND_PLMID_ONLY: " + addAttrOnlyForlocationExpand);
		    LogService.writeLine(_logFilePathAndName, "EPF_EXPAND_MULTI_ROOT: " + expandMultiRoot);
		    LogService.writeLine(_logFilePathAndName, "EPF_NO_PID: " + noPotentialImplementLink);
		    LogService.writeLine(_logFilePathAndName, "EWP_SIBLINGS: " + getResourceSiblings);
		    LogService.writeLine(_logFilePathAndName, "EWP_OLD_DOC_API: " + _bOldDocAPI);
		    
		    long afterInitialize,	beforeInitialize = System.currentTimeMillis();
		    
			// Must run before everything below, because it sets the modelers, the filter and
			// maturity settings, the connection vectors and _id.
			Initialize(session, sSessionId, maturities, lastExportDate, units, filterNames, models);
			afterInitialize = LogService.writeDuration(_logFilePathAndName, "Initialize", beforeInitialize); 
			LogService.writeStatus(_logFilePathAndName, LogService.Status.RUNNING);
			int nErrorCount = 0;
			
			// articles must not be null here, and its length later decides whether filters are
			// fetched once or once per scope.
			_countArticles = articles.length;
			// Initialize has just set _applicableFilters to null, so this branch is entered on
			// every run. Filters are fetched once from articles[0] only with a non-empty filter
			// list and more than one article. In every other case expandSystems fetches them for
			// each scope.
			if (_applicableFilters == null) {
				if ((_filterNames != null)
						&& ((_filterNames.length != 0) && (_countArticles > 1))) {
					_applicableFilters = VPLMJExportServices.getApplicableFilters(
							_session, _context, sSessionId, articles[0]);
					if ((_applicableFilters == null) || (_applicableFilters.isEmpty())) {
						LogService.writeLine(_logFilePathAndName, "No applicable filter on root process");
					} else {
						LogService.writeLine(_logFilePathAndName, "Applicable filter(s) on root process found");
					}
				}
			}
			
			LogService.writeLine(_logFilePathAndName, "============================================");

		    long afterApplicableFilters	= LogService.writeDuration(_logFilePathAndName, "getApplicableFilters", afterInitialize);
		    HashSet<String> systemScopes = null;
		    HashSet<String> ownerSystems = null;
		    HashMap<String, PLMxEntityDef> systemInstances = null;
		    _bDelta = delta;
		    
		    // Delta mode starts from each article's single instance. An article is skipped when it
		    // cannot be opened, is not a DELLmiProductionSystemAbstract specialization, or has no
		    // instance or more than one. For example, with three articles where one has two
		    // instances and one is not a production system, only one instance id reaches
		    // arrInstances.
		    if (delta) {
		    	ownerSystems = new HashSet<String>();
		    	HashSet<String> processScopes = new HashSet<String>();
		    	HashSet<String> dupOwner = new HashSet<String>(); 
		    	systemScopes = new HashSet<String>();
			    List<String> arrArticles = new ArrayList<String>();
				for (String id : articles) {
					arrArticles.add(id);
				}
				HashMap<String, PLMxEntityDef> openedEntities = _prodSysModeler.openEntities(arrArticles);
				List<String> arrInstances = new ArrayList<String>();
				for (int i = 0; i < articles.length; i++) {
					String sId = articles[i]; 
			        PLMxReferenceEntity entity = (PLMxReferenceEntity)openedEntities.get(sId);
			        if (entity == null) {
			        	LogService.log("Warning: workplan reference #" + (i + 1) + " cannot be opened => skipping");
			        }
			        else {
					    if (!PLMDictionaryServices.isSpecializationOf(entity, "DELLmiProductionSystemAbstract")) {
				        	LogService.log("Warning: workplan reference #" + (i + 1) + " is not a production system => skipping");
				        }
				        else {
					        String[] arrInstIds = _prodSysModeler.getInstancesByPLMID(sId);
					        if (arrInstIds == null) {
					        	LogService.log("Warning: workplan reference #" + (i + 1) + " has no instance => skipping");
					        }
					        else if (arrInstIds.length != 1) {
					        	LogService.log("Warning: workplan reference #" + (i + 1) + " has " + arrInstIds.length + " instances => skipping");
					        }
					        else {
					        	arrInstances.add(arrInstIds[0]);
					        }
				        }
			        }
				}
		        // Only instances that open are in this map, keyed by PLMID, so failed ids simply
		        // drop out of the loop below.
		        systemInstances = _prodSysModeler.openInstancesWithAllExtensions(arrInstances);
			    for (PLMxEntityDef entDef : systemInstances.values()) {
			    	PLMxRefInstanceEntity systemInstance = (PLMxRefInstanceEntity)entDef;
			    	String sOwnerPlmId = systemInstance.getOwnerPLMIdentifier();
			    	// An owner is processed once. Seeing it again, either as valid (ownerSystems)
			    	// or as already rejected (dupOwner), increments the multiple-scope count; a
			    	// rejected owner's instance stays out of systemScopes.
			    	if (!ownerSystems.contains(sOwnerPlmId)) {
			    		if (dupOwner.contains(sOwnerPlmId)) {
				    		_countSystemsWithMultipleScopes++;
				    		continue;
			    		}
				    	else {
				    		String errorReason = null;
					    	// The owner must implement exactly one process. A null result or more
					    	// than one process rejects the owner, logs its external id and
					    	// version, and leaves its instance out of systemScopes.
					    	String[] arrProcesses = _prodSysModeler.getImplementedProcesses(sOwnerPlmId);
					    	if (arrProcesses == null) {
					    		errorReason = "does not exist";  		
					    	}
					    	else if (arrProcesses.length > 1) {
					    		errorReason = "is not unique";  		
					    	}
					    	if (errorReason != null) {
					    		PLMxEntityDef systemOwner = _prodSysModeler.openEntity(sOwnerPlmId);
					    		Hashtable<String, Object> attr = systemOwner.getAttributes();
					    		String id      = attr.get("PLM_ExternalID").toString();
					    		String version = attr.get("V_version").toString();
					            LogService.log("Warning: scope link from chapeau PLMID=\"" + sOwnerPlmId
					            		+ "\" PLM_ExternalID=\"" + id + "\" V_version=\"" + version + "\" " + errorReason + " => skipping");  		
					            dupOwner.add(sOwnerPlmId);
					    		continue;
					    	}
					    	// The single implemented process becomes a process scope for the
					    	// article file, and the owner is recorded as a valid system.
					    	String sExpandScope = arrProcesses[0];
					    	processScopes.add(sExpandScope);
					    	ownerSystems.add(sOwnerPlmId);
					    	_countSystemScopes++;
				    	}
			    	}
			    	else {
			    		_countSystemsWithMultipleScopes++;
			    	}
			    	// With EWP_SIBLINGS the owner PLMID itself becomes the expand scope. Otherwise
			    	// the scope is the reference that this instance points to.
			    	if (getResourceSiblings) {
			    		systemScopes.add(sOwnerPlmId);
			    	}
			    	else {
				    	systemScopes.add(systemInstance.getRefPLMIdentifier());
			    	}
			    }
		        // Caller-supplied process scopes are added to those found above, and duplicates
		        // collapse in the set.
		        if (scopes != null) {
		            for (String sExpandScope : scopes) {
		            	LogService.log("Process scope list merged with " + sExpandScope);  	
		            	processScopes.add(sExpandScope);
		            }
		        }
		        // Only delta mode writes this article file, and it lists the collected process
		        // scopes.
		        VPLMJExportWorkplanXMLWriter.writeArticleFile(FileService.getWorkplanArticleFileName(sFilePath), processScopes);
		    }
		    else {
		    	// getSystemScopes adds each article's implementing systems and counts any system
		    	// found a second time as having multiple scopes.
		    	systemScopes = getSystemScopesOfAllArticles(articles);
		    	_countSystemScopes = systemScopes.size();
		    }
		    
		    long afterSystemScopes = LogService.writeDuration(_logFilePathAndName, "getSystemScopesOfAllArticles", afterApplicableFilters);
		    // Stops before any expand, and no XML file is written. The log file already exists and
		    // holds the initialization lines.
		    if (_countSystemScopes == 0) {
		    	LogService.log("Warning: nothing to export");  		
				LogService.logEnd(logStart, "ExportWorkplan (version=" + _file_version + ")");
		        return 0;
		    }
		    
		    long afterExpandSystems;
		    // The multi-root path expands every scope in shared calls and opens references and
		    // instances itself. The other path must first open the scope references, because
		    // traverseExpandSet looks each expand root up in _workplanReferences.
		    if (expandMultiRoot) {
		        afterExpandSystems = expandSystemsMultiRoot(_context, systemScopes, afterSystemScopes);
		    }
		    else {
			    openSystemReferences(systemScopes);
			    
			    long afterOpenSystemReferences = LogService.writeDuration(_logFilePathAndName, "openSystemReferences", afterSystemScopes);
			    
		    	// Only this path adds to nErrorCount, so a multi-root run returns 0 from its end
		    	// even when some filters were missing.
		    	nErrorCount += expandSystems(_context, sSessionId, addAttrOnlyForlocationExpand, systemScopes);
			    
			    afterExpandSystems = LogService.writeDuration(_logFilePathAndName, "expandSystems", afterOpenSystemReferences);
			    LogService.writeLine(_logFilePathAndName, "expand systems only = " + _durationExpandSystems + " ms");  		
		    }
		    
		    printmem("After expand system");

	        // In delta mode without siblings the expand roots are the referenced systems, not
	        // their owners. The owners and their single instances are therefore added here, so
	        // that createXMLIDs finds both the owner and the reference of each such instance when
	        // it sets aggregatedBy and instanceOf.
	        if (delta && !getResourceSiblings) {
	            ArrayList<String> lockedSystems = new ArrayList<String>();
	            for (String oSystem : ownerSystems) {
			    	lockedSystems.add(oSystem);
			    	_workplanSystems.add(oSystem);
	            }
	            HashMap<String, PLMxEntityDef> lockedEntities = _prodSysModeler.openReferencesWithAllExtensions(lockedSystems);
	            // The empty name is the marker for an unfiltered entry, the same one
	            // traverseExpandSet receives for an unfiltered expand.
	            String sNoFilterName = "";
			    for (String sPlmId : systemInstances.keySet()) {
			    	PLMxRefInstanceEntity entity = (PLMxRefInstanceEntity) systemInstances.get(sPlmId);
			    	// Instances of skipped owners stay out, as their owners are no tree roots.
			    	if (ownerSystems.contains(entity.getOwnerPLMIdentifier())) {
			    		_workplanInstances.put(sPlmId, new InstanceToFilter(entity, sNoFilterName));
			    	}
			    }
			    _workplanReferences.putAll(lockedEntities); 
			    _workplanInstanceEntities.putAll(systemInstances); 
				// The scopes passed in matter only in createXMLIDs' effectivity branch: owners in
				// delta mode without siblings, the expand scopes otherwise.
				_workplanTree = createXMLIDs(_workplanReferences, _workplanInstances, _flatWorkplanList, ownerSystems);
		    }
		    else {
				_workplanTree = createXMLIDs(_workplanReferences, _workplanInstances, _flatWorkplanList, systemScopes);
		    }
		    
		    printmem("After createXMLIDs workplan");
		    // Needs _workplanTree, because only references that got an XML id are scanned for
		    // documents and connections. It also fills _resourceScopes, which expandResources
		    // reads next.
		    long afterWorkplanReferences = handleWorkplanReferences(noFasten, fastenComposeOnAttr, fastenProvide, afterExpandSystems);
		    printmem("After handleWorkplanReferences");

		    expandResources(addAttrOnlyForlocationExpand);

		    long afterExpandResources = LogService.writeDuration(_logFilePathAndName, "expandResources", afterWorkplanReferences);
		    LogService.writeLine(_logFilePathAndName, "expand resources only = " + _durationExpandResources + " ms");  		
		    printmem("After expand resource");

			openResourceReferences();

			long afterOpenResourceReferences = LogService.writeDuration(_logFilePathAndName, "openResourceReferences", afterExpandResources);
			printmem("After openResourceReferences");
			
			// Gathers implement links for the references found by the expand alone. The size taken
			// just after gives the count from the expand, before candidate references add their
			// own links.
			handleResourceReferences(_resourceReferences);
			
			long afterResourceImplementLinks = LogService.writeDuration(_logFilePathAndName, "collectResourceImplementLinks from expand", afterOpenResourceReferences);
			_countResourceImplementLinksFromExpand = _connectionsResource.size();
			
		    printmem("After handleResourceReferences");

		    HashMap<String, PLMxEntityDef> mapOpenInstances = openResourceInstances();
			
			long afterOpenResourceInstances = LogService.writeDuration(_logFilePathAndName, "openResourceInstances", afterResourceImplementLinks);
		    printmem("After openResourceInstances");

		    collectResourceInstances(mapOpenInstances);
		    long afterCollectResourceInstances = LogService.writeDuration(_logFilePathAndName, "collectResourceInstances", afterOpenResourceInstances);

			// Candidate references get the same implement-link collection and are then merged in.
			// Because putAll replaces existing values, a candidate entry replaces an expanded one
			// with the same PLMID.
			handleResourceReferences(_mapCandidateResourceReferences);
			
			long afterCandidateImplementLinks = LogService.writeDuration(_logFilePathAndName, "collectResourceImplementLinks from candidate", afterCollectResourceInstances);

			_resourceReferences.putAll(_mapCandidateResourceReferences); 
			_resourceInstances.putAll(_mapCandidateResourceInstances); 

		    printmem("After handleResourceReferences");

		    // Passing null scopes always selects createXMLIDs' plain branch, so every resource
		    // reference and instance is numbered, starting after the last workplan id.
		    _resourceTree = createXMLIDs(_resourceReferences, _resourceInstances, _flatResourceList, null);

		    printmem("After createXMLIDs resource");
		    long afterResourceTree = LogService.writeDuration(_logFilePathAndName, "create XMLIDs", afterCandidateImplementLinks);
		    // These counters advance only in createXMLIDs' effectivity branch, which requires no
		    // filter names, so they are logged only then.
		    if (_filterNames == null) {
			    LogService.writeLine(_logFilePathAndName, _countGetAttribMulti + " x GetAttribMulti = " + _durationGetAttribMulti + " ms");  		
			    LogService.writeLine(_logFilePathAndName, _countGetRelatedNullEffectivity + " x GetRelatedNullEffectivity = " + _durationGetRelatedNullEffectivity + " ms");  		
			    LogService.writeLine(_logFilePathAndName, _countGetRelatedEffectivity + " x GetRelatedEffectivity = " + _durationGetRelatedEffectivity + " ms");  		
		    }

		    // Both calls resolve path ends through getXMLID, which reads both trees, so both trees
		    // must exist first. The true flag lets workplan connections keep ends that could not
		    // be resolved, while resource connections with such ends are dropped.
		    _connectionsWorkplanInfo = getConnectionInfos(_context, _connectionsWorkplan, _workplanTree, true, noPotentialImplementLink);
		    
		    long afterConnectionInfosWorkplan = LogService.writeDuration(_logFilePathAndName, "getConnectionInfos Workplan", afterResourceTree);
		    printmem("After getConnectionInfos workplan");

		    _connectionsResourceInfo = getConnectionInfos(_context, _connectionsResource, _resourceTree, false, noPotentialImplementLink);
		    
		    long afterConnectionInfosResource = LogService.writeDuration(_logFilePathAndName, "getConnectionInfos Resource", afterConnectionInfosWorkplan);
		    printmem("After getConnectionInfos resource");
		    
		    for (Map.Entry<String, Integer> entry : _countCorruptConnections.entrySet()) {
		    	String type = entry.getKey();
		    	Integer count = entry.getValue();
			    LogService.writeLine(_logFilePathAndName, "Number of corrupt connections with " + type + ": " + count);  		
		    }
		    for (Map.Entry<String, Integer> entry : _countUnresolvedConnections.entrySet()) {
		    	String type = entry.getKey();
		    	Integer count = entry.getValue();
			    LogService.writeLine(_logFilePathAndName, "Number of unresolved connections with " + type + ": " + count);  		
		    }
			
		    // At this point _id holds the last id given to any object or connection. The workplan
		    // writer receives one more than that, and the resource writer receives it unchanged.
		    // Only the workplan writer gets the document data.
		    new VPLMJExportWorkplanXMLWriter(FileService.getWorkplanFileName(sFilePath),
		                                       _flatWorkplanList,
		                                       _workplanTree,
		                                       _connectionsWorkplanInfo,
		                                       _id + 1,
		                                       _documents,
		                                       _documentEntities,
		                                       _documentsCBP,
		                                       noPotentialImplementLink,
		                                       _session,
		                                       _context,
		                                       _prodSysModeler,
		                                       _docModeler,
		                                       _logFilePathAndName
		                                       )
		                    .writeXML("Workplan");

		    long afterWriteWorkplan = LogService.writeDuration(_logFilePathAndName, "write Workplan", afterConnectionInfosResource);
		    printmem("After writeXML workplan");
		    
		    new VPLMJExportWorkplanXMLWriter(FileService.getResourceFileName(sFilePath),
		                                		_flatResourceList,
		                                		_resourceTree,
		                                		_connectionsResourceInfo,
		                                		_id,
												null,
												null,
												null,
												noPotentialImplementLink,
												_session,
												_context,
												_prodSysModeler,
												_docModeler,
												_logFilePathAndName
			                                    )
			                   		.writeXML("Resource");
		    LogService.writeDuration(_logFilePathAndName, "write Resource", afterWriteWorkplan);
		    printmem("After writeXML resource");

			LogService.writeLine(_logFilePathAndName, "============================================");
			LogService.writeLine(_logFilePathAndName, "Number of articles: " + _countArticles);
			LogService.writeLine(_logFilePathAndName, "Number of system scopes: " + _countSystemScopes);
			LogService.writeLine(_logFilePathAndName, "Number of systems with multiple scopes: " + _countSystemsWithMultipleScopes);
			LogService.writeLine(_logFilePathAndName, "Number of workplan references: " + _workplanReferences.size());
			LogService.writeLine(_logFilePathAndName, "Number of workplan instances: " + _workplanInstances.size());
			LogService.writeLine(_logFilePathAndName, "Number of system references: " + _workplanSystems.size());
			LogService.writeLine(_logFilePathAndName, "Number of multi-instantiated workplan references: " + _countWorkplanReferencesMultiInstance);
			LogService.writeLine(_logFilePathAndName, "Number of implement link connections: " + _countImplementLinks);
			LogService.writeLine(_logFilePathAndName, "Number of time constraint connections: " + _countTimeConstraints);
			LogService.writeLine(_logFilePathAndName, "Number of candidate resource connections: " + _countCandidateResources);
			LogService.writeLine(_logFilePathAndName, "Number of references with documents: " + _documents.size());
			LogService.writeLine(_logFilePathAndName, "Number of unique VPM documents: " + _documentEntities.size());
			LogService.writeLine(_logFilePathAndName, "Number of unique CBP documents: " + _documentsCBP.size());
			LogService.writeLine(_logFilePathAndName, "============================================");

			LogService.writeLine(_logFilePathAndName, "Number of resource scopes: " + _resourceScopes.size());
			LogService.writeLine(_logFilePathAndName, "Number of resources with multiple scopes: " + _countResourcesWithMultipleScopes);
			LogService.writeLine(_logFilePathAndName, "Number of resource references from expand: " + _resourceReferencePLMIDs.size());
			LogService.writeLine(_logFilePathAndName, "Number of resource instances from expand: " + _resourceInstancePLMIDs.size());
			LogService.writeLine(_logFilePathAndName, "Number of candidate resource references: " + _mapCandidateResourceReferences.size());
			LogService.writeLine(_logFilePathAndName, "Number of candidate resource instances: " + _mapCandidateResourceInstances.size());
			LogService.writeLine(_logFilePathAndName, "Number of resource references: " + _resourceReferences.size());
			LogService.writeLine(_logFilePathAndName, "Number of resource instances: " + _resourceInstances.size());
			LogService.writeLine(_logFilePathAndName, "Number of resource leaves: " + _resourceLeaves.size());
			LogService.writeLine(_logFilePathAndName, "Number of resource implement link connections: " + _connectionsResource.size());
			LogService.writeLine(_logFilePathAndName, "Number of resource implement link connections from expand: " + _countResourceImplementLinksFromExpand);
			LogService.writeLine(_logFilePathAndName, "Number of multi-instantiated resource references: " + _countResourceReferencesMultiInstance);
			LogService.writeLine(_logFilePathAndName, "============================================");
			LogService.writeLine(_logFilePathAndName, "Number of corrupt implement link connections: " + _countCorruptImplementLinks);
			
			LogService.writeDuration(_logFilePathAndName, "total", beforeInitialize);
			LogService.logEnd(logStart, "ExportWorkplan (version=" + _file_version + ")");
			return nErrorCount;
		}
		catch (Exception e) {
			try {
				LogService.writeStatus(FileService.getLogFileName(sFilePath), LogService.Status.COMPLETED, e);
			} catch (Exception e1) {
				e1.printStackTrace();
				return 998;
			}
			e.printStackTrace();
		}
		return 999;
	}
	
	/**
	 * Sets up the modelers, the date and maturity filters, the unit-to-filter map and effectivity
	 * handling, and clears the id counter and the collection vectors. It throws when the units and
	 * filter names differ in count, or when models is given empty or with more than one entry.
	 */
	public void Initialize( PLMCoreModelerSession session,
                            String sSessionId,
                            String[] maturities,
                            long lastExportDate,
                            String[] units,
                            String[] filterNames,
                            String[] models) throws Exception {
		_applicableFilters = null;
		_session = session;
		_prodSysModeler = (IVPLMProductionSystemNav) _session.getModeler("com.lanvebex.vplm.ProductionSystemNav.implementation.VPLMProductionSystemNav");
		//context may be not null
		if (_context == null && !sSessionId.equals("")) {
			_context = _prodSysModeler.getM1ContextFromVPLMSession(sSessionId);
			_context.setApplication("VPLM");
		}
		_resourceModeler = (IResourceDataAccess) _session.getModeler("com.lanvebex.vplm.PLMxResource");
		_docModeler = (IDMTOperations) _session.getModeler("com.lanvebex.vplm.modeler.dmt.implementation.PLMxDMT");
		_coreAccess = _session.getVPLMAccess();
		_afterDate = lastExportDate;
		LogService.writeLine(_logFilePathAndName, "Last export date: " + lastExportDate);
		// Any value below this threshold turns into 0, and MatchDate and the path checks treat 0
		// as no date filter.
		if (lastExportDate < 1000000000) {
			LogService.writeLine(_logFilePathAndName, "Last export date set to 0");
			_afterDate = 0;
		}
		_maturities = maturities;
		
		int i = 0;
		if (maturities != null) {
			for (String sMaturity : maturities) {
				i++;
				LogService.writeLine(_logFilePathAndName, "Maturity " + i + ": " + sMaturity);
			}
			// An empty array or a single empty string disables maturity filtering. For example,
			// {""} and {} both give null, while {"A"} keeps filtering on "A".
			if (maturities.length <= 1) {
				if (1 == maturities.length) {
					if (maturities[0].isEmpty()) {
						_maturities = null;
						LogService.writeLine(_logFilePathAndName, "Empty maturity list");
					}
				} else {
					_maturities = null;
					LogService.writeLine(_logFilePathAndName, "Empty maturity list");
				}
			}
		}
		
		if (units != null) {
			if (units.length == 0) {
				LogService.writeLine(_logFilePathAndName, "No Unit specified");
			} else {
				i = 0;
				for (String sUnit : units) {
					i++;
					LogService.writeLine(_logFilePathAndName, "Unit " + i + ": " + sUnit);
				}
			}
		}
		
		_filterNames = filterNames;
		if (filterNames != null) {
			if (filterNames.length == 0) {
				LogService.writeLine(_logFilePathAndName, "No Filter specified");
			} else {
				i = 0;
				for (String sFilter : filterNames) {
					i++;
					LogService.writeLine(_logFilePathAndName, "Filter " + i + ": " + sFilter);
				}
			}
			// Units and filter names are paired by index, so a mismatch in length is rejected
			// before any pairing.
			if ((units != null) && (units.length != filterNames.length)) {
				throw new Exception("Number of units (" + units.length + ") != number of filter names (" + filterNames.length + ")");
			}
		}
		_filterNamesToUnitInfos = new Hashtable();
		// Effectivity Management only for Models
		if (models != null) {
			List<String> modelList = new ArrayList<String>();
			i = 0;
			if (models.length == 0) {
				LogService.writeLine(_logFilePathAndName, "No Model specified");
				throw new Exception("No model specified as parameter");
			} else {
				for (String sModel : models) {
					i++;
					LogService.writeLine(_logFilePathAndName, "Model : " + sModel);
					modelList.add(sModel);
				}
				if (i != 1) {
					throw new Exception("Only one model should be specified as parameter");
				}
			}
			_effectivityManager = new EffectivityManager(_context, modelList, _logFilePathAndName);
		}

		// Groups unit infos under their filter name. For example, units {u1, u2, u3} with filters
		// {F, G, F} give F→[u1, u3] and G→[u2].
		if (units != null) {
			for (int j=0; j<units.length; j++){
				VPLMJExportUnitInfos unitInfos = VPLMJExportServices.getUnitInfos(units[j], _context);
				Vector unitInfosVector =(Vector)(_filterNamesToUnitInfos.get(filterNames[j]));
				if (null == unitInfosVector) {
					unitInfosVector = new Vector();
					unitInfosVector.add(unitInfos);
					_filterNamesToUnitInfos.put(filterNames[j], unitInfosVector );
				}
				else{
					unitInfosVector.add(unitInfos);
					_filterNamesToUnitInfos.put(filterNames[j], unitInfosVector);
				}
			}
		}
		
		// These are reset for each run, while the other collection fields keep their contents.
		_connectionsWorkplan = new Vector();
		_connectionsResource = new Vector();
		_flatWorkplanList = new Vector();
		_flatResourceList = new Vector();
		_id = 0;
	}
	
	/**
	 * Adds each non-null implementing system of one article to the shared set. A system already
	 * present counts as a system with multiple scopes, and a null array adds nothing.
	 */
	private void getSystemScopes(String sPlmId, HashSet<String> systemScopes) throws Exception {
		String[] arrS = _prodSysModeler.getImplementingSystems(sPlmId);
		if (arrS == null) {
			return; 
		}
		for (String s : arrS) {
			if (s != null) {
		        if (!systemScopes.add(s)) {
		        	_countSystemsWithMultipleScopes++;
		        }
			}
		}
	}
	
	/**
	 * Expands each scope, unfiltered when no filter applies and otherwise once per filter that
	 * applies. A scope is skipped and counted as an error when fewer filters apply than were asked
	 * for. For example, with requested names F and G and only F applicable, 1 < 2, so the scope is
	 * not expanded.
	 */
	private int expandSystems(Context context, String sSessionId, boolean bLocationExpand, HashSet<String> systemScopes) throws Exception {
		int errorCount = 0;
		for(String sProdSys : systemScopes) {
			if (_filterNames != null) {
				 // An empty filter list or a single article means the filters depend on the scope,
				 // so they are fetched again for this system and stored in the shared field.
				 if ((_filterNames.length == 0) || (_countArticles == 1)) {
					_applicableFilters = VPLMJExportServices.getApplicableFilters(_session, context, sSessionId, sProdSys);
				}
			}
			
			if ((_applicableFilters == null) || (_applicableFilters.isEmpty())) {
				expandProdSys(sProdSys, bLocationExpand);
			} else {
				Hashtable<String, IPLMExpandFilter> applicableFilters = getFiltersToBeApplied(_filterNamesToUnitInfos, _applicableFilters);
				if (applicableFilters.size() < _filterNamesToUnitInfos.size()) {
					System.out.println("=== ERROR - Not all input filters can be applied");
					errorCount++;
				}
				else {
					expandProdSysFiltered(sProdSys, applicableFilters, bLocationExpand);
				}
			}
		}
		return errorCount;
	}

	/**
	 * With a maturity or date filter, full paths are expanded deep and checked node by node in
	 * traversePaths. Otherwise a flat expand fills the system set and a set of instance ids
	 * directly, and each instance is recorded under the current filter name. The systems are then
	 * classified, references and instances opened, and _workplanInstances built with every filter
	 * name that reached each instance. It returns the time after the last step so the caller can
	 * chain duration logs.
	 */
	private long expandSystemsMultiRoot(Context context, HashSet<String> systemScopes, long beforeOperation) throws Exception {
		long afterOperation, timeStamp;
		HashSet<String> systems = new HashSet<String>();
		HashMap<String, HashSet<String>> instances = new HashMap<String, HashSet<String>>();
		if (((_maturities != null) && (_maturities.length > 0)) || (_afterDate > 0)) {
			if ((_applicableFilters == null) || (_applicableFilters.isEmpty())) {
	            LogService.log("Expanding deep " + systemScopes.size() + " systems unfiltered");
			    timeStamp = System.currentTimeMillis();
				List<String[]> expandPaths = ExpandAndNavigateMultiRoot.expandSystemsDeep(_session.getVPLMAccess(), null, systemScopes);
			    _durationExpandSystems += System.currentTimeMillis() - timeStamp;
				traversePaths(context, expandPaths, "", systems, instances);
			} else {
				Hashtable<String, IPLMExpandFilter> filters = getFiltersToBeApplied(_filterNamesToUnitInfos, _applicableFilters);
				for (Map.Entry<String, IPLMExpandFilter> entry : filters.entrySet()) {
					String filtername = entry.getKey();
					IPLMExpandFilter filter = entry.getValue();
		            LogService.log("Expanding deep " + systemScopes.size() + " systems with filter " + filtername);
				    timeStamp = System.currentTimeMillis();
					List<String[]> expandPaths = ExpandAndNavigateMultiRoot.expandSystemsDeep(_session.getVPLMAccess(), filter, systemScopes);
				    _durationExpandSystems += System.currentTimeMillis() - timeStamp;
					traversePaths(_context, expandPaths, filtername, systems, instances);
				}
			}
		} else {
			HashSet<String> resources;
			if ((_applicableFilters == null) || (_applicableFilters.isEmpty())) {
				resources = new HashSet<String>();
	            LogService.log("Expanding flat " + systemScopes.size() + " systems unfiltered");
				timeStamp = System.currentTimeMillis();
				ExpandAndNavigateMultiRoot.expandSystemsFlat(_session.getVPLMAccess(), null, systemScopes, systems, resources);
			    _durationExpandSystems += System.currentTimeMillis() - timeStamp;
				for (String id : resources) {
					storeInstanceWithFilter(instances, id, "");
				}
			} else {
				Hashtable<String, IPLMExpandFilter> filters = getFiltersToBeApplied(_filterNamesToUnitInfos, _applicableFilters);
				for (Map.Entry<String, IPLMExpandFilter> entry : filters.entrySet()) {
					String filtername = entry.getKey();
					IPLMExpandFilter filter = entry.getValue();
					resources = new HashSet<String>();
		            LogService.log("Expanding flat " + systemScopes.size() + " systems with filter " + filtername);
					timeStamp = System.currentTimeMillis();
					ExpandAndNavigateMultiRoot.expandSystemsFlat(_session.getVPLMAccess(), filter, systemScopes, systems, resources);
				    _durationExpandSystems += System.currentTimeMillis() - timeStamp;
					for (String id : resources) {
						storeInstanceWithFilter(instances, id, filtername);
					}
				}
			}
		}
	    afterOperation = System.currentTimeMillis();
	    LogService.writeLine(_logFilePathAndName, "expand systems only = " + _durationExpandSystems + " ms");  		
	    // Traversal time is the elapsed time since beforeOperation minus the time spent inside the
	    // expand calls.
	    LogService.writeLine(_logFilePathAndName, "traverse systems = " + (afterOperation - beforeOperation - _durationExpandSystems) + " ms");  		
		for (String id : systems) {
	        storeSystems(id);
		}
		afterOperation = LogService.writeDuration(_logFilePathAndName, "storeSystems", afterOperation);
		
	    // instances.keySet() is a Set, so this calls the overload that only opens entities. The
	    // InstanceToFilter entries are built in the loop below.
	    openObjectsToBeExported(systems, instances.keySet());
	    afterOperation = LogService.writeDuration(_logFilePathAndName, "openObjectsToBeExported", afterOperation);
		for (Map.Entry<String, HashSet<String>> entry : instances.entrySet()) {
			String id = entry.getKey();
	        PLMxRefInstanceEntity instance = (PLMxRefInstanceEntity) _workplanInstanceEntities.get(id);
	        HashSet<String> filterSet = entry.getValue();
	        _workplanInstances.put(id, new InstanceToFilter(instance, filterSet));
		}
	    afterOperation = LogService.writeDuration(_logFilePathAndName, "put InstanceToFilter", afterOperation);
		return afterOperation;
	}
	
	/**
	 * Keeps only the requested filter names that the applicable table holds, keyed by name. For
	 * example, requested {F, G} and applicable {F, H} give {F}.
	 */
	private Hashtable<String, IPLMExpandFilter> getFiltersToBeApplied (Hashtable unitFilterNamesToUnitInfos, Hashtable applicableFilters) {
		Hashtable<String, IPLMExpandFilter> filtersToApply = new Hashtable<String, IPLMExpandFilter>();
        for (Map.Entry<String, Vector> entry : (Set<Map.Entry<String, Vector>>)unitFilterNamesToUnitInfos.entrySet()) {
        	String filterName = entry.getKey();
	        IPLMExpandFilter filter = (IPLMExpandFilter) applicableFilters.get(filterName);
	        if (filter != null) {
	        	filtersToApply.put(filterName, filter);
	        }
        }
        return filtersToApply;
	}
	
	/**
	 * Runs one unfiltered expand of a system and records it under the empty filter name, which
	 * downstream code reads as unfiltered.
	 */
	private void expandProdSys(String prodSysPlmId, boolean bLocationExpand) throws Exception {
		Integer depth = -1;
		LogService.log("Unfiltered expand of system '" + prodSysPlmId + "'");
	    long start = System.currentTimeMillis();
		PLMxJExpandSet expandSet = DELJPPRServicesNav.expandProdSysStructure(
													_session,
													prodSysPlmId,
													null,
													depth,
													bLocationExpand);
	    long end = System.currentTimeMillis();
	    _durationExpandSystems += end - start;
		traverseExpandSet(expandSet, "");
	}
	
	/**
	 * Runs one expand per filter and traverses each under that filter's name, so an instance
	 * reached by two filters ends up carrying both names.
	 */
	private void expandProdSysFiltered(String prodSysPlmId, Hashtable<String, IPLMExpandFilter> filtersToApply, boolean bLocationExpand) throws Exception {
		Integer depth = -1;
		for (Enumeration<String> en = filtersToApply.keys(); en.hasMoreElements();) {
			String key = en.nextElement();
			IPLMExpandFilter filter = filtersToApply.get(key);
			IPLMExpandFilter[] filters = new IPLMExpandFilter[1];
			filters[0] = filter;
			LogService.log("Expanding system '" + prodSysPlmId + "' with filter '" + key + "'");
		    long start = System.currentTimeMillis();
			PLMxJExpandSet expandSet = DELJPPRServicesNav.expandProdSysStructure(
														_session,
														prodSysPlmId,
														filters,
														depth,
														bLocationExpand);
		    long end = System.currentTimeMillis();
		    _durationExpandSystems += end - start;
			traverseExpandSet(expandSet, key);
		}
	}

	/**
	 * A null set or root throws and aborts the whole export. The root must already be in
	 * _workplanReferences, since it is looked up there. If storeReference rejects the root,
	 * nothing below it is collected.
	 */
	private void traverseExpandSet(PLMxJExpandSet expandSet, String filterName) throws Exception {
		if (expandSet == null) {
			if (filterName.isEmpty()) {
				throw new Exception("Unable to perform unfiltered expand of system");
			} else {
				throw new Exception("Unable to perform expand of system with filter " + filterName);
			}
		}
		IPLMxExpandNode rootNode = (IPLMxExpandNode) expandSet.getRoot();
		if (rootNode == null) {
			if (filterName.isEmpty()) {
				throw new Exception("Unable to get root node of unfiltered expand of system");
			} else {
				throw new Exception("Unable to get root node of expand of system with filter " + filterName);
			}
		}
		PLMxReferenceEntity rootReference = (PLMxReferenceEntity) _workplanReferences.get(rootNode.getPLMID());
		if (!storeReference(rootReference, filterName)) {
			return;
		}
        
        Enumeration<IPLMxExpandNode> childNodes = rootNode.getChildren();
        if (childNodes == null) {
            return;
        }
		
	    List<IPLMxExpandNode> childNodeList = new ArrayList<IPLMxExpandNode> ();
	    while (childNodes.hasMoreElements()) {
	    	childNodeList.add(childNodes.nextElement());
	    } 
	    collectWorkplanRecursive(childNodeList, filterName);
	}
	
	/**
	 * Keeps the path ids whose core type is 1. traversePaths treats every other id after the first
	 * as an instance.
	 */
	private void getReferencesFromPaths(List<String[]> paths, HashSet<String> references) throws Exception {
		for (String[] path : paths) {
			for (String s : path) {
				int coreType = PLMDictionaryServices.getCoreType(PLMIDAnalyser.getTypeName(s));
				if (coreType == 1) {
					references.add(s);
				}
			}
		}
	}
	
	/**
	 * Returns, per reference id, an array whose index 0 is the maturity and index 1 the
	 * modification date, as the String[] overloads of MatchMaturity and MatchDate read them.
	 */
	private HashMap<String, String[]> getMaturitiesAndDates(Context context, HashSet<String> references) throws Exception {
		List<String> list = new ArrayList<String>();
		for (String s : references) {
			list.add(s);
		}
		return _prodSysModeler.getMaturitiesAndDates(context, list);
	}

	/**
	 * The first id of each path is always a system. A later reference id is added to systems, and
	 * an instance is stored with the filter name only when its reference passes. A failing
	 * instance stops that path, so nothing below it is taken: for path [S, I1, R1, I2, R2] where
	 * R1 fails, only S is kept. The maturity map is fetched only when a filter is active, and
	 * without one hasValidMaturityAndDate returns true before reading it.
	 */
	private void traversePaths(Context context, List<String[]> paths, String filterName, HashSet<String> systems, HashMap<String, HashSet<String>> instances) throws Exception {
	    HashSet<String> references = new HashSet<String>();
		getReferencesFromPaths(paths, references);
	    HashMap<String, String[]> maturitiesAndDates = null;
		if (((_maturities != null) && (_maturities.length > 0)) || (_afterDate > 0)) {
			maturitiesAndDates = getMaturitiesAndDates(context, references);
		}
		for (String[] path : paths) {
			int n = path.length;
			if (n < 1)
				continue;
			systems.add(path[0]);
			for (int i = 1; i < n; i++) {
				String id = path[i];
				if (references.contains(id)) {
					systems.add(id);
				} else {
					// an instance is checked against the maturity and date of its reference that follows it in the path
					if (hasValidMaturityAndDate(maturitiesAndDates, path[i + 1])) {
						storeInstanceWithFilter(instances, id, filterName);
					} else {
						break;
					}
				}
			}
		}
	}

	/**
	 * Opens the references and instances with all extensions into _workplanReferences and
	 * _workplanInstanceEntities. The caller wraps the instances with their filter sets.
	 */
	void openObjectsToBeExported(HashSet<String> systems, Set<String> instanceIds) throws Exception {
		List<String> systemsToOpen = new ArrayList<String>();
		for (String plmID : systems) {
			systemsToOpen.add(plmID);
		}
	    // we open all references on complete system to export
	    HashMap<String, PLMxEntityDef> openedReferencesMap = _prodSysModeler.openReferencesWithAllExtensions(systemsToOpen);
	    
	    _workplanReferences.putAll(openedReferencesMap); 
	    
	    List<String> lockedInstances = new ArrayList<String>();
	    for (String sPlmId : instanceIds) {
	    	lockedInstances.add(sPlmId);
	    }
		// Workplan instances
	    HashMap<String, PLMxEntityDef> openedInstance = _prodSysModeler.openInstancesWithAllExtensions(lockedInstances);
	    _workplanInstanceEntities.putAll(openedInstance); 
	}

	/**
	 * Unlike the Set overload, this builds the InstanceToFilter entries itself, only for instances
	 * that opened, each with the filter set collected for its PLMID.
	 */
	void openObjectsToBeExported(HashSet<String> systems, HashMap<String, HashSet<String>> instances) throws Exception {
		// we open all extensions of entities to export
		List<String> systemsToOpen = new ArrayList<String>();
		for (String s : systems) {
			systemsToOpen.add(s);
		}
	    HashMap<String, PLMxEntityDef> openedReferencesMap = _prodSysModeler.openReferencesWithAllExtensions(systemsToOpen);
	    
	    _workplanReferences.putAll(openedReferencesMap); 
	    
		// Workplan instances
	    List<String> lockedInstances = new ArrayList<String>();
	    for (String sPlmId : instances.keySet()) {
	    	lockedInstances.add(sPlmId);
	    }
	    HashMap<String, PLMxEntityDef> openedInstance = _prodSysModeler.openInstancesWithAllExtensions(lockedInstances);
	    
	    for (Map.Entry<String, PLMxEntityDef> entry : openedInstance.entrySet()) {
	    	String sPlmId = entry.getKey();
	        HashSet<String> filterSet = instances.get(sPlmId);
	        _workplanInstances.put(sPlmId, new InstanceToFilter((PLMxRefInstanceEntity)entry.getValue(), filterSet));
	    }
	}

	/**
	 * Expands one resource scope. A null set or root aborts the export, and the root node itself
	 * is collected along with its descendants.
	 */
	private void expandResource(String resourceScope, boolean bLocationExpand) throws Exception {
		Integer depth = -1;
		LogService.log("Expanding resource " + resourceScope);
	    long start = System.currentTimeMillis();
		PLMxJExpandSet expandSet = DELJPPRServicesNav.expandResourceStructure(_session, resourceScope, depth, bLocationExpand);
	    long end = System.currentTimeMillis();
	    _durationExpandResources += end - start;
		if (expandSet == null) {
			throw new Exception("Unable to perform filtered expand of resource");
		}
		IPLMxExpandNode rootNode = (IPLMxExpandNode) expandSet.getRoot();
		if (rootNode == null) {
			throw new Exception("Unable to get root node of filtered expand of resource");
		}
        collectResourceRecursive(rootNode);
	}
	
	/**
	 * Builds the PLMID to Entity table that gives each exported object its XML id. Every new id
	 * comes from ++_id, so ids run on from any tree built earlier in the same export. With scopes,
	 * no filter names and a model, only objects reachable from the scopes through instances with a
	 * non-empty effectivity config list are kept. Otherwise every reference and instance passed in
	 * is numbered.
	 */
	private Hashtable createXMLIDs(HashMap<String, PLMxEntityDef> references, HashMap<String, InstanceToFilter> instances, Vector flatList, HashSet<String> scopes) throws Exception {
		Hashtable table = new Hashtable();
		// The effectivity branch needs system scopes, no filter names and an EffectivityManager.
		// The resource tree, called with null scopes, never takes it.
		if ((scopes != null) && (_filterNames == null) && (_effectivityManager != null)) {
			List<List<String>> list = new ArrayList<List<String>>();
			List<String> ids = null; 
			int i=0;
			// Splits the instance ids into batches of _nReadInQuery for the attribute query that
			// follows.
			for (String id : instances.keySet()) {
				if (i % _nReadInQuery == 0) {
					ids = new ArrayList<String> (_nReadInQuery);
					list.add(ids);
				}
				ids.add(id);
				i++;
			}
			long timeStamp = System.currentTimeMillis();
			List<HashMap<String, String>> xmlmaps = new ArrayList<HashMap<String, String>> ();
			for (List<String> newIds: list) {
				xmlmaps.add(_prodSysModeler.getAttribMulti(newIds, "V_EffectivityCompiledForm", "PLMCORE/PLMCoreInstance"));
			}
		    long end = System.currentTimeMillis();
		    _durationGetAttribMulti += end - timeStamp;
		    // Counted once per createXMLIDs call, not per batch, and the duration covers every
		    // batch.
		    _countGetAttribMulti++;
		    HashMap<String, List> configInfosById = new HashMap<String, List>();
		    for (HashMap<String, String> xmlmap: xmlmaps) {
			    for (String plmid : xmlmap.keySet()) {
			    	String effxml = xmlmap.get(plmid);
			    	timeStamp = System.currentTimeMillis();
					List configInfos = _effectivityManager.getConfigInfos(effxml);
					end = System.currentTimeMillis();
					// Empty effectivity strings are timed and counted apart from non-empty ones.
					if (effxml.isEmpty()) {
						_durationGetRelatedNullEffectivity += end - timeStamp;
						_countGetRelatedNullEffectivity++;
					} else {
						_durationGetRelatedEffectivity += end - timeStamp;
						_countGetRelatedEffectivity++;
					}
			    	configInfosById.put(plmid, configInfos);
			    }
		    }
		    HashSet<String> systems = new HashSet<String>();
		    HashSet<String> culledInstances = new HashSet<String>();
		    systems.addAll(scopes);
		    boolean changed;
		    // Repeats until a pass adds nothing, because HashMap order may visit a child before
		    // its parent. For example, with scope S, I1 (owner S, reference R1) and I2 (owner R1,
		    // reference R2), the first pass may skip I2 and take I1, and the second pass then
		    // takes I2. An instance with an empty config list is never kept, and neither is
		    // anything reachable only through it.
		    do {
			    changed = false;
			    for (Map.Entry<String, InstanceToFilter> entry : instances.entrySet()) {
					String id = entry.getKey();
					if (!culledInstances.contains(id)) {
						InstanceToFilter instFilter = entry.getValue();
						List configInfos = configInfosById.get(id);
			    		if ((configInfos.size() != 0) && (systems.contains(instFilter.instance.getOwnerPLMIdentifier()))) {
			    			systems.add(instFilter.instance.getRefPLMIdentifier());
			    			culledInstances.add(id);
			    			changed = true;
			    		}
					}
			    }
		    } while (changed);
			// References are numbered before instances, so the link pass below can read both the
			// owner and the reference ids of every kept instance.
			for (Map.Entry<String, PLMxEntityDef> entry : references.entrySet()) {
				String id = entry.getKey();
				if (systems.contains(id)) {
					Entity entity = new Entity();
					entity.attributes = entry.getValue().getAttributes();
		            entity.thisXMLID = Integer.toString(++_id);
					table.put(id, entity);
			        flatList.add(id);
				}
			}
		    for (Map.Entry<String, InstanceToFilter> entry : instances.entrySet()) {
				String id = entry.getKey();
				if (culledInstances.contains(id)) {
					InstanceToFilter instFilter = entry.getValue();
					List configInfos = configInfosById.get(id);
					Entity entity = new Entity();
					entity.attributes = instFilter.instance.getAttributes();
					entity.filters = configInfos;
		            entity.thisXMLID = Integer.toString(++_id);
					table.put(id, entity);
			        flatList.add(id);
				}
		    }
		    // Links each kept instance to the XML ids of its owner and its reference, which the
		    // numbering loops above have already placed in the table.
		    for (Map.Entry<String, InstanceToFilter> entry : instances.entrySet()) {
				String id = entry.getKey();
				if (culledInstances.contains(id)) {
					InstanceToFilter instFilter = entry.getValue();
					Entity entity = (Entity)table.get(id);
		            entity.aggregatedBy = ((Entity)table.get(instFilter.instance.getOwnerPLMIdentifier())).thisXMLID;
		            entity.instanceOf = ((Entity)table.get(instFilter.instance.getRefPLMIdentifier())).thisXMLID;
				}
		    }
		} else {
			// The plain branch numbers every reference, then every instance, then links each
			// instance to its owner and reference. Every owner and reference must therefore be
			// among the references passed in.
			for (Map.Entry<String, PLMxEntityDef> entry : references.entrySet()) {
				String id = entry.getKey();
				PLMxEntityDef entityDef = entry.getValue();
				Entity entity = new Entity();
	            entity.attributes = entityDef.getAttributes();
	            entity.thisXMLID = Integer.toString(++_id);
	            table.put(id, entity);
	            flatList.add(id);
	        }
			for (Map.Entry<String, InstanceToFilter> entry : instances.entrySet()) {
				String id = entry.getKey();
				InstanceToFilter instFilter = entry.getValue();
				Entity entity = new Entity();
	            entity.attributes = instFilter.instance.getAttributes();
	            entity.filters = getUnitInfosFromFilters(instFilter.filters);
	            entity.thisXMLID = Integer.toString(++_id);
	            table.put(id, entity);
	            flatList.add(id);
			}
	        for (Map.Entry<String, InstanceToFilter> entry : instances.entrySet()) {
		    	String id = entry.getKey();
		    	InstanceToFilter instFilter = entry.getValue();
		    	PLMxRefInstanceEntity inst = instFilter.instance;
		    	Entity entity = (Entity)table.get(id);
		        entity.aggregatedBy = ((Entity)table.get(inst.getOwnerPLMIdentifier())).thisXMLID;
		        entity.instanceOf = ((Entity)table.get(inst.getRefPLMIdentifier())).thisXMLID;
		    }
		}		
		return table;
	}
	
	/**
	 * Collects the unit infos of every filter name that reached an instance. Names without units,
	 * such as the empty unfiltered marker, add nothing. For example, filters [F, ""] with F→[u1,
	 * u3] give [u1, u3].
	 */
	private List<VPLMJExportUnitInfos> getUnitInfosFromFilters(Vector filters) {
		List<VPLMJExportUnitInfos> res = new ArrayList<VPLMJExportUnitInfos>();
		for (int i=0; i<filters.size(); i++){
			Vector vUnitInfos;
			if (null != (vUnitInfos = (Vector)_filterNamesToUnitInfos.get(filters.get(i)))){
				res.addAll(vUnitInfos);
			}
		}
		return res;
	}

	/**
	 * Handles one level of sibling nodes at a time. It gathers their reference and instance ids by
	 * position, opens each group in one batch call, and then checks each node. A reference that
	 * fails maturity or date drops both its instance and its whole subtree. A reference that
	 * storeReference rejects keeps its instance but is not descended again.
	 */
	private void collectWorkplanRecursive(List<IPLMxExpandNode> nodeList, String filterName) throws Exception {
		if (nodeList.isEmpty()) {
			return;
		}
		List<String> instancePlmIds = new ArrayList<String>();
		List<String> referencePlmIds = new ArrayList<String>();
		for (IPLMxExpandNode node : nodeList) {
			String plmId = node.getPLMID();
			if (plmId != null) {
				referencePlmIds.add(plmId);
			}
		}
		for (IPLMxExpandNode node : nodeList) {
			String instPlmId = node.getInstPLMID();
			if (instPlmId != null) {
				instancePlmIds.add(instPlmId);
			}
		}
		HashMap<String, PLMxEntityDef> openedInstances = _prodSysModeler.openInstancesWithAllExtensions(instancePlmIds);
		HashMap<String, PLMxEntityDef> openedReferences = _prodSysModeler.openReferencesWithAllExtensions(referencePlmIds);
		for (int i = 0; i < nodeList.size(); i++) {
			String instPlmId = instancePlmIds.get(i);
			String plmId = referencePlmIds.get(i);
			PLMxReferenceEntity reference = (PLMxReferenceEntity)openedReferences.get(plmId);
			if (hasValidMaturityAndDate(reference)) {
				IPLMxExpandNode expandNode = nodeList.get(i);
				PLMxRefInstanceEntity instance = (PLMxRefInstanceEntity)openedInstances.get(instPlmId);
				storeInstanceWithFilter(instance, filterName);
				if (storeReference(reference, filterName)) {
			        Enumeration<IPLMxExpandNode> childNodes = expandNode.getChildren();
		            if (childNodes != null) {
		        	    List<IPLMxExpandNode> childNodeList = new ArrayList<IPLMxExpandNode> ();
		        	    while (childNodes.hasMoreElements()) {
		        	    	childNodeList.add(childNodes.nextElement());
		        	    } 
		        	    collectWorkplanRecursive(childNodeList, filterName);
		            }
				}
			}
		}
	}
	
	/**
	 * Returns true when the reference is new or new under this filter, and false when it is null
	 * or already stored under the same filter. For example, R under F returns true; R under G
	 * returns true again and is descended again; R under F a second time returns false and adds
	 * one to the multi-instance count. Only the first sighting checks the type prefix before '/'
	 * for production systems.
	 */
	private boolean storeReference(PLMxReferenceEntity referenceEntity, String filterName) throws Exception {
		if (referenceEntity == null) {
			return false;
		}
		String plmId = referenceEntity.getPLMIdentifier();
        if (_workplanReferences.put(plmId, referenceEntity) != null) {
        	if (!_workplanReferencesWithFilter.add(plmId + filterName)) {
        	    _countWorkplanReferencesMultiInstance++;
        	    return false;
        	}			        	
        }						
        else {
        	_workplanReferencesWithFilter.add(plmId + filterName);
        	String type = PLMIDAnalyser.getTypeName(plmId);
        	String vplmType = type.substring(0, type.indexOf('/'));
        	if (PLMDictionaryServices.isSpecializationOf(vplmType, "DELLmiProductionSystem")) {
        		_workplanSystems.add(plmId);
        	}
        }
        return true;
	}
	
	/**
	 * Adds the id to _workplanSystems when the type name's part before '/' specializes
	 * DELLmiProductionSystem, using the same test as storeReference.
	 */
	private void storeSystems(String plmId) throws Exception {
    	String type = PLMIDAnalyser.getTypeName(plmId);
    	String vplmType = type.substring(0, type.indexOf('/'));
    	if (PLMDictionaryServices.isSpecializationOf(vplmType, "DELLmiProductionSystem")) {
    		_workplanSystems.add(plmId);
    	}
	}

	/**
	 * Adds the filter name to an instance already stored, or creates its entry. A null instance is
	 * ignored.
	 */
	private void storeInstanceWithFilter(PLMxRefInstanceEntity instance, String filterName) throws Exception {
		if (instance == null) {
			return;
		}
		String plmId = instance.getPLMIdentifier();        	
        InstanceToFilter instFilter = _workplanInstances.get(plmId);
        if (instFilter != null) {
        	instFilter.add(filterName);
            _workplanInstances.put(plmId, instFilter);
        } else {
        	instFilter = new InstanceToFilter(instance, filterName);
            _workplanInstances.put(plmId, instFilter);
        }
	}

	/**
	 * Creates the filter-name set for an instance id the first time it is seen, then adds the name
	 * to it.
	 */
	private void storeInstanceWithFilter(HashMap<String, HashSet<String>> instanceMap, String instId, String filterName) throws Exception {
		HashSet<String> filterList = instanceMap.get(instId);
		if (filterList == null) {
			filterList = new HashSet<String>();
			instanceMap.put(instId, filterList);
		}
		filterList.add(filterName);
	}

	/**
	 * Records every instance id it meets, even under a repeated reference. A reference seen before
	 * adds one to the multi-instance count and is not descended again. A node with no children
	 * enumeration is recorded as a leaf, and handleResourceReferences later skips leaves that are
	 * not scopes.
	 */
	private void collectResourceRecursive(IPLMxExpandNode node) throws Exception {
		if (node == null) {
			return;
		}
		String instPlmId = node.getInstPLMID();
		if (instPlmId != null) {
			_resourceInstancePLMIDs.add(instPlmId);	
		}
        String plmId = node.getPLMID();
        if (plmId != null) {
	        if (!_resourceReferencePLMIDs.add(plmId)) {
	    	    _countResourceReferencesMultiInstance++;
	    	    return;
	    	}
        }
        Enumeration<IPLMxExpandNode> childNodes = node.getChildren();
        if (childNodes == null) {
        	_resourceLeaves.add(plmId);
        	return;
        }
        while (childNodes.hasMoreElements()) {
 		    IPLMxExpandNode childNode = childNodes.nextElement();
 		    collectResourceRecursive(childNode);
 	    }
	}

	/**
	 * Opens the reference's implement links in one batch. For each link, the first
	 * PLM_ImplementLink_Target relation decides the outcome. If the last path element is an
	 * instance whose process instance exists, the link is kept unless that process's discipline is
	 * "Fasten" and fasten links are dropped. If the process instance is missing, the link is
	 * counted as corrupt and dropped. If the last element is not an instance, the link is added
	 * directly.
	 */
	private void collectImplementLinks (PLMxReferenceEntity ref, boolean skipFasten, boolean composeOnAttr, String provideAttrVal) throws Exception {
	    PLMxConnectionEntity[] implementLinkArrayBefore = _prodSysModeler.getImplementLinks(ref);
	    if (implementLinkArrayBefore != null) {
	    	List<String> ids = new ArrayList<String>();
	    	for (int i = 0; i < implementLinkArrayBefore.length; i++) {
	    		ids.add(implementLinkArrayBefore[i].getPLMIdentifier());
	    	}
	    	HashMap opened = _prodSysModeler.openConnectionsWithAllExtensions(ids);
	    	// Fasten links are kept unless they are skipped, or some implemented object is not flagged as provided
	    	boolean bKeepFasten = _bDelta || !skipFasten;
	    	// Only outside delta mode, with fasten kept, composition on the attribute enabled and
	    	// a non-empty attribute name, is each implemented object checked. A single object
	    	// whose attribute is not exactly "TRUE" drops every fasten link of this reference.
	    	if (!_bDelta && !skipFasten && composeOnAttr && provideAttrVal != null && !provideAttrVal.isEmpty() && implementLinkArrayBefore.length > 0) {
	    		PLMxReferenceEntity[] implementedObjects = _prodSysModeler.getImplementedObjects(ref);
	    		for (PLMxReferenceEntity implementedObject : implementedObjects) {
	    			if (!((String) implementedObject.getAttributes().get(provideAttrVal)).equals("TRUE")) {
	    				bKeepFasten = false;
	    			}
	    		}
	    	}
			for (int i = 0; i < implementLinkArrayBefore.length; i++) {
				PLMxConnectionEntity implConnection = (PLMxConnectionEntity) opened.get(implementLinkArrayBefore[i].getPLMIdentifier());
				if (null != implConnection) {
					boolean bProcessImplemented = false;
					boolean bFasten = false;
					PLMxSemanticRelation [] semanticRelations = implConnection.getRelations();
	            	for (int k = 0; k < semanticRelations.length; ++k) {
	            		PLMxSemanticRelation semanticRelation = semanticRelations[k];
	            		String role = semanticRelation.getRole();
	            		if (role.equals("PLM_ImplementLink_Target")) {
	            			PLMxEntityDef[] path = semanticRelation.getPath();
	            			PLMxEntityDef lastPathElement = path[path.length - 1];
	                    	if (lastPathElement instanceof PLMxRefInstanceEntity) {
	                    		PLMxRefInstanceEntity currentInstance = (PLMxRefInstanceEntity) lastPathElement;
	                    		String instPlmIdentifier = currentInstance.getPLMIdentifier();
	                    		String processInstancePlmIdentifier = VPLMJExportServices.getProcessInstanceOf(_coreAccess, instPlmIdentifier, _context);
	                    		if (processInstancePlmIdentifier == null) {
	                    			_countCorruptImplementLinks++;
	                    			LogService.log("Warning: implemented process instance does not exist");
	                    		}
	                    		else {
		    						bProcessImplemented = true;
	                    			String discipline = _prodSysModeler.getDiscipline(processInstancePlmIdentifier);
	                    			if (discipline == null) {
			                    		LogService.log("Warning: Discipline cannot be read from " + currentInstance.getRefPLMIdentifier());
	                    			}
	                    			else if (discipline.equals("Fasten")) {
	                    				bFasten = true;
		                    		}
	                    		}
	                    	}
	                    	else {
	                    		_connectionsWorkplan.add(implConnection);
	                    	}
	                    	break;
	            		}
	            	}
	            	if (bProcessImplemented && (!bFasten || bKeepFasten)) {
		                _connectionsWorkplan.add(implConnection);
	            	}
				} else {
					LogService.writeLine(_logFilePathAndName, "Warning: invalid implement link connection");
				}
			}
	    }
	}

	/**
	 * Adds the reference's time-constraint connections that open to _connectionsWorkplan.
	 */
	private void collectTimeConstraints (PLMxReferenceEntity ref) throws Exception {
	    PLMxConnectionEntity[] timeConstraintConnections = _prodSysModeler.getTimeConstraintConnections(ref);
	    fillVectorWithConnectionEntities(_connectionsWorkplan, timeConstraintConnections);
	}
	
	/**
	 * Keeps each candidate-resource connection that opens. Every reference on its relation paths
	 * is opened as a candidate reference, and every instance is opened as a candidate instance
	 * together with the reference it points to, so that the resource tree can link the instance.
	 * Each open that fails is logged and skipped.
	 */
	private void collectCandidateResources (PLMxReferenceEntity ref) throws Exception {
	    PLMxConnectionEntity[] candidateResourcesConnections = _prodSysModeler.getCandidateResourcesConnections(ref);
        if (candidateResourcesConnections != null) {
    		List<String> ids = new ArrayList<String>();
    		for (int i = 0; i < candidateResourcesConnections.length; ++i) {
    			ids.add(candidateResourcesConnections[i].getPLMIdentifier());
    		}
        	HashMap openedConnections = _prodSysModeler.openConnectionsWithAllExtensions(ids);
        	for (int i = 0; i < candidateResourcesConnections.length; ++i) {
				PLMxConnectionEntity conn = (PLMxConnectionEntity) openedConnections.get(candidateResourcesConnections[i].getPLMIdentifier());
        		if (conn != null) {
			        _connectionsWorkplan.add(conn);
    				PLMxSemanticRelation [] relations = conn.getRelations();
    		        for (int j = 0; j < relations.length; j++) {
    		        	PLMxSemanticRelation relation = relations[j];
    		        	PLMxEntityDef[] path = relation.getPath();
    		        	for (int k = 0; k < path.length; ++k) {
    		            	if (path[k] instanceof PLMxReferenceEntity) {
    		            		String caResRefPlmId = ((PLMxReferenceEntity)path[k]).getPLMIdentifier();
    		            		PLMxReferenceEntity caResRef = (PLMxReferenceEntity)_resourceModeler.openEntity(caResRefPlmId);
    							if (caResRef != null) {
    			            		caResRef = (PLMxReferenceEntity) _resourceModeler.openReferenceWithAllExtensions(caResRef);
    								if (caResRef != null) {
    				            		_mapCandidateResourceReferences.put(caResRefPlmId, caResRef);
    								} else {
    									LogService.log("Warning: openReferenceWithAllExtensions reference candidate resource failed");  		
    								}
    							} else {
									LogService.log("Warning: openEntity reference candidate resource failed");  		
    							}
    		            	}
    		            	else if (path[k] instanceof PLMxRefInstanceEntity) {
    		            		PLMxRefInstanceEntity instance = (PLMxRefInstanceEntity) path[k];
    		            		if (instance == null) {
    		            			LogService.log("Warning: candidate resource SR path has null instance");  		
    		            			continue;
    		            		}
    		            		String caResInstPlmId = instance.getPLMIdentifier();
    		            		instance = (PLMxRefInstanceEntity)_resourceModeler.openEntity(caResInstPlmId);
    							if (instance != null) {
    				            	instance = _resourceModeler.openInstanceWithAllExtensions(instance);
	    							if (instance != null) {
				        				_mapCandidateResourceInstances.put(caResInstPlmId, new InstanceToFilter(instance));
			    		            	String caResRefPlmId = instance.getRefPLMIdentifier();
			    		            	PLMxReferenceEntity caResRef = (PLMxReferenceEntity)_resourceModeler.openEntity(caResRefPlmId);
			    						if (caResRef != null) {
					    		            caResRef = (PLMxReferenceEntity) _resourceModeler.openReferenceWithAllExtensions(caResRef);
					    					if (caResRef != null) {
							    	            _mapCandidateResourceReferences.put(caResRefPlmId, caResRef);
					    					} else {
					    						LogService.log("Warning: openReferenceWithAllExtensions reference of instance candidate resource failed");  		
					    					}
			    						} else {
					    					LogService.log("Warning: openEntity reference of instance candidate resource failed");  		
			    						}
	    							} else {
				    					LogService.log("Warning: openInstanceWithAllExtensions of instance candidate resource failed");  		
			    						
	    							}
    							} else {
		        					LogService.log("Warning: openEntity of instance candidate resource failed");  		
    							}
			        		}
			        	}
    		        }
        		} else {
			        LogService.writeLine(_logFilePathAndName, "Warning: invalid candidate resource connection");
        		}
	    	}
	    }
	}

	/**
	 * Adds each non-null implement link of a resource reference to _connectionsResource, and logs
	 * each null one.
	 */
	private void collectResourceImplementLinks (PLMxReferenceEntity resourceReference) throws Exception {
	    PLMxConnectionEntity[] implementLinks = _resourceModeler.getImplementLinks(resourceReference);
        if (implementLinks != null) {
        	for (int i = 0; i < implementLinks.length; i++) {
        		if (implementLinks[i] != null) {
        			_connectionsResource.add(implementLinks[i]);
                }
        		else {
        			LogService.writeLine(_logFilePathAndName, "Warning: unable to retrieve implement link");
        		}
			}
		}
	}

    /****************************************************************************/
    /*  Function return true if the object maturity is in maturity list         */
    /****************************************************************************/
    private boolean MatchMaturity(PLMxReferenceEntity ref) {
        // Passes when there is no maturity filter or the reference has no maturity attribute.
        // Otherwise the value must equal one list entry exactly.
        if ((_maturities == null) || (_maturities.length == 0))  // no maturity filter
            return true;
        Object oMaturity = ref.getAttributes().get(_maturityAttributeName);
        if ( oMaturity != null ) {
            String maturity = oMaturity.toString();
            for (int i=0; i< _maturities.length; i++) {
                if ( maturity.equals(_maturities[i]))
                    return true;
            }
        } else
        	return true;
        return false;
    }

    /****************************************************************************/
    /*  Function return true if the object revision date is higher or equal     */
    /*  than specific date                                                      */
    /****************************************************************************/
    private boolean MatchDate(PLMxReferenceEntity ref) throws Exception {
        // Parses the modification attribute as a long and passes when it is at least _afterDate.
        // For example, with _afterDate 2000000000, the value 2000000001 passes and 1999999999
        // fails.
        if (_afterDate == 0)  // no date filter
            return true;
        String lastModifiedDate = ref.getAttributes().get(_modifiedAttributeName).toString();
        long oDate = Long.parseLong( lastModifiedDate );
        if ( oDate >= _afterDate )
            return true;
        return false;
    }

 
    /**
     * Same rule on the pre-fetched array, with the maturity at index 0.
     */
    private boolean MatchMaturity(String[] maturityAndDate) {
        if ((_maturities == null) || (_maturities.length == 0))  // no maturity filter
            return true;
        String maturity = maturityAndDate[0];
        for (int i=0; i< _maturities.length; i++) {
            if ( maturity.equals(_maturities[i]))
                return true;
        }
        return false;
    }

    /**
     * Same rule on the pre-fetched array, with the modification date at index 1.
     */
    private boolean MatchDate(String[] maturityAndDate) throws Exception {
        if (_afterDate == 0)  // no date filter
            return true;
        String lastModifiedDate = maturityAndDate[1];
        long oDate = Long.parseLong( lastModifiedDate );
        if ( oDate >= _afterDate )
            return true;
        return false;
    }

    
	/**
	 * Converts raw connections into Connection objects whose path elements carry XML ids. An
	 * unresolved element gets a physical id and, with EPF_NO_PID, an id set instead. A resource
	 * connection is dropped at its first unresolved element. A workplan connection is dropped only
	 * when an unresolved element lies in an implement-link source relation, or when an element
	 * cannot be validated. Kept connections whose owner is in the tree get the next XML id.
	 */
	private Vector getConnectionInfos(Context context, Vector connectionsVector, Hashtable tree, boolean bWorkplanConnection, boolean noPotentialImplementLink) throws Exception {
		PLMxConnectionEntity[] connectionsArray = (PLMxConnectionEntity[]) connectionsVector.toArray(new PLMxConnectionEntity[connectionsVector.size()]);
		Vector connectionList = new Vector();
		for (int connectionCounter = 0; connectionCounter < connectionsArray.length; connectionCounter++) {
			boolean bResolvedSR = true;
			boolean bCorruptSR = false;
			boolean bImplementSource = false;
			PLMxConnectionEntity rawConnection = connectionsArray[connectionCounter];
			Connection connection = new Connection();
			// Physical ids are looked up only when EPF_NO_PID is off, because they are what
			// identify unresolved ends in that mode.
			if (!noPotentialImplementLink) {
				connection.physicalid = VPLMJExportServices.getPhysicalID(rawConnection.getPLMIdentifier());
			}
			PLMxSemanticRelation[] relations = rawConnection.getRelations();
			for (int i = 0; i < relations.length; i++) {
				PLMxSemanticRelation rawSemanticRelation = relations[i];
				Connection.SemanticRelation newSemanticRelation = connection.new SemanticRelation();
				newSemanticRelation.semantic = rawSemanticRelation.getSemantic();
				newSemanticRelation.role = rawSemanticRelation.getRole();
				PLMxEntityDef[] path = rawSemanticRelation.getPath();
				for (int j = 0; j < path.length; j++) {
					PLMxEntityDef rawPathElement = path[j];
					Connection.SemanticRelation.XMLIDOrIDSet newPathElement = newSemanticRelation.new XMLIDOrIDSet();
					newPathElement.XMLID = getXMLID(rawPathElement);
					if (newPathElement.XMLID == null) {
						if (!noPotentialImplementLink) {
							newPathElement.physicalid = VPLMJExportServices.getPhysicalID(path[j].getPLMIdentifier());
						}
						bResolvedSR = false;
						if (!bWorkplanConnection) {
							String typeName = PLMIDAnalyser.getTypeName(rawConnection.getPLMIdentifier());
							String vplmType = typeName.substring(0, typeName.indexOf("/"));
							String type = PLMDictionaryServices.getPLMType(vplmType, PLMDictionaryServices.getCoreType(typeName));
							String key = "type: " + type + ", role: " + newSemanticRelation.role + ", semantic: " + newSemanticRelation.semantic;
							Integer c = _countUnresolvedConnections.get(key);
							_countUnresolvedConnections.put(key, c == null ? 1 : c + 1);
				            // Counts the connection as unresolved, keyed by type, role and
				            // semantic, and leaves the path. The check after the path loop then
				            // drops the whole connection.
				            break; 
				        }
						if (newSemanticRelation.role.equals("PLM_ImplementLink_Source")) {
							bImplementSource = true;
						}
			            boolean bValidPLMID;
			            // With EPF_NO_PID, the end is identified by its id-set attributes, and a
			            // null set means the entity could not be opened. Otherwise the PLMID
			            // itself is checked.
			            if (noPotentialImplementLink) {
			            	newPathElement.idSet = getIDSet(context, rawPathElement);
			            	bValidPLMID = (newPathElement.idSet != null);
			            } else {
			            	bValidPLMID = VPLMJExportServices.isValidPLMID(_coreAccess, rawPathElement.getPLMIdentifier(), _context);
			            }
			            if (!bValidPLMID) {
			            	String typeName = PLMIDAnalyser.getTypeName(rawConnection.getPLMIdentifier());
							String vplmType = typeName.substring(0, typeName.indexOf("/"));
							String type = PLMDictionaryServices.getPLMType(vplmType, PLMDictionaryServices.getCoreType(typeName));
				            String key = "type: " + type + ", role: " + newSemanticRelation.role + ", semantic: " + newSemanticRelation.semantic;
				            Integer c = _countCorruptConnections.get(key);
			            	_countCorruptConnections.put(key, c == null ? 1 : c + 1);
			    		    LogService.log("Warning: openEntity of path element in SR (" + key + ") failed");  		
			    		    bCorruptSR = true;
			        	    break;
			            }
		            } 
			        newSemanticRelation.path.add(newPathElement);
				}
		        // Stops reading further relations once the connection is known to be dropped.
		        if (bCorruptSR || (!bResolvedSR && !bWorkplanConnection)) {
		            break; 
		        }
				connection.semanticRelations.add(newSemanticRelation);
			}
	        if (bCorruptSR || (!bResolvedSR && (!bWorkplanConnection || bImplementSource))) {
	            continue; 
	        }
			connection.attributes = rawConnection.getAttributes();
			// The owner must be an entry of the same tree, the workplan tree for workplan
			// connections, or the connection is logged and not exported.
			connection.aggregatedBy = getAggregatedBy(tree, rawConnection);
			if (connection.aggregatedBy != null) {
                connection.thisXMLID = Integer.toString(++_id);
				String typeName = PLMIDAnalyser.getTypeName(rawConnection.getPLMIdentifier());
				String vplmType = typeName.substring(0, typeName.indexOf("/"));
				connection.type = PLMDictionaryServices.getPLMType(vplmType, PLMDictionaryServices.getCoreType(typeName));
				connectionList.add(connection);
			} else {
				String msg = "Connection not exported: Type=" + connection.type + "; PID=" + connection.physicalid;
				LogService.writeLine(_logFilePathAndName, msg);
			}
		}
		return connectionList;
	}

	/**
	 * For core type 6 the lookup id is replaced with the result of getWhoResourceInstanceFromPort,
	 * and a null result makes the element unresolved. The workplan tree is searched before the
	 * resource tree.
	 */
	private String getXMLID(PLMxEntityDef entity) throws Exception {
		String id = entity.getPLMIdentifier();
		int coreType = PLMDictionaryServices.getCoreType(PLMIDAnalyser.getTypeName(id));
		if (coreType == 6) {
			id = _resourceModeler.getWhoResourceInstanceFromPort(entity.getPLMIdentifier());
		}
		if (id == null) {
			return null;
		}
		Entity workEntity = (Entity)_workplanTree.get(id);
		if (workEntity != null) {
			return workEntity.thisXMLID;
		} else if (_resourceTree != null) {
			Entity resEntity = (Entity)_resourceTree.get(id);
			if (resEntity!= null) {
				return resEntity.thisXMLID;
			}
		}
		return null;
	}
	
	/**
	 * Takes the identifier-set attribute names of the entity's public type and falls back to
	 * PLM_ExternalID when there are none.
	 */
	private IDSet getIDSet(Context context, PLMxEntityDef entity) throws Exception {
    	String typeName = PLMIDAnalyser.getTypeName(entity.getPLMIdentifier());
		String vplmType = typeName.substring(0, typeName.indexOf("/"));
		String type = PLMDictionaryServices.getPLMType(vplmType, PLMDictionaryServices.getCoreType(typeName));
		List<String> attributes = VPLMPublicDictionaryFactory.createInstance().getDictionary().getPublicType(context, type).getIdentifierSetAttributeNames(context);
		if (attributes.isEmpty()) {
			attributes.add("PLM_ExternalID");
		}
		return getAttributes(entity, attributes);
	}
	
	/**
	 * Opens the entity again to read its attributes and returns null if it cannot be opened. A
	 * missing attribute is written as an empty string.
	 */
	private IDSet getAttributes(PLMxEntityDef entity, List attributeNames) throws Exception {
		PLMxEntityDef openedEntity = _prodSysModeler.openEntity(entity.getPLMIdentifier());
		if (openedEntity == null) {
			return null;
		}
	    IDSet idSet = new IDSet();
        Hashtable<String, Object> attributes = openedEntity.getAttributes();
        for (int i = 0; i < attributeNames.size(); ++i) {
        	String name = attributeNames.get(i).toString();
        	Object value = attributes.get(name);
    		String stringValue;
    		if (value != null) {
    			stringValue = value.toString();
    		} else {
    			stringValue = "";
    		}
    		idSet.addAttribute(name, stringValue);
        }
		return idSet;
	}
	
	/**
	 * Returns the XML id of the connection's owner in the given tree, or null after logging when
	 * the owner is absent.
	 */
	private String getAggregatedBy(Hashtable recursiveXMLObjects, PLMxConnectionEntity rawConnection) throws Exception {
		String owner = rawConnection.getOwner();
		Entity entity = (Entity) recursiveXMLObjects.get(owner);
		if (entity == null) {
			String msg = "Owner of the connection is not contained in the tree: " + owner;
			LogService.writeLine(_logFilePathAndName, msg);
			return null;
		}
		return entity.thisXMLID;
	}

	/**
	 * Opens all the connections in one batch and adds those that open. A null array adds nothing.
	 */
	private void fillVectorWithConnectionEntities(Vector vector, PLMxConnectionEntity[] connections) throws Exception {
		if (connections == null) {
			return;
		}
		List<String> lockedConnections = new ArrayList<String>();
		for (int i=0; i < connections.length; i++) {
			lockedConnections.add(connections[i].getPLMIdentifier());
		}
		HashMap openedConnectionsMap = _prodSysModeler.openConnectionsWithAllExtensions(lockedConnections);
	    for (int i=0; i<connections.length; i++) {
			PLMxEntityDef openedConnection = (PLMxEntityDef) openedConnectionsMap.get(connections[i].getPLMIdentifier());
	    	if (openedConnection != null) {
	    		vector.add(openedConnection);
	    	} else {
	    		LogService.writeLine(_logFilePathAndName, "Warning: openConnectionWithAllExtensions of time constraint failed");  		
	    	}
	    }
	}
	
	/**
	 * Used with the old document API, one reference at a time. Only non-empty document lists are
	 * recorded in _documents, and their ids are added to docs.
	 */
	private void getDocuments(PLMxReferenceEntity entity, HashSet<String> docs) throws Exception {
		List<String> pointedDocIds = _docModeler.getPointedDocs(entity);
		if ((pointedDocIds == null) || (pointedDocIds.size() <= 0)) {
			return;
		}
		_documents.put(entity.getPLMIdentifier(), pointedDocIds);
		for (String id : pointedDocIds) {
			docs.add(id);
		}
	}
	
	/**
	 * Adds each non-null scope resource of a system to _resourceScopes, and counts any resource
	 * found a second time.
	 */
	private void getResourceScopes(String systemPlmId) throws Exception {
	    String[] arrS = _resourceModeler.getScopeResources(systemPlmId);
	    if (arrS == null) {
	    	return;
	    }
		for (String s : arrS) {
			if (s != null) {
		        if (!_resourceScopes.add(s)) {
		    	    _countResourcesWithMultipleScopes++;
				}
			}
		}
	}
	
	/**
	 * Works only on references that received an XML id. It gathers documents, with the new API in
	 * batches of _nReadInQuery, and splits them by core type. It then collects implement links,
	 * time constraints and candidate resources in that order, deriving each count from the
	 * vector's growth: sizes of 10, 14 and 20 give 10, 4 and 6. Last, it reads the resource scopes
	 * of the production systems in the tree.
	 */
	private long handleWorkplanReferences(boolean skipFasten, boolean composeOnAttr, String provideAttrVal, long beforeOperation) throws Exception {
    	HashSet<String> documents = new HashSet<String>();
	    if (!_bOldDocAPI) {
	    	HashSet<String> plmids = new HashSet<String>(); 
	    	for (PLMxEntityDef ref : _workplanReferences.values()) {
	    		if (_workplanTree.containsKey(ref.getPLMIdentifier())) {
	    			plmids.add(ref.getPLMIdentifier());
	    		}
	    	}
		    List<HashSet<String>> list = new ArrayList<HashSet<String>>();
		    HashSet<String> ids = null; 
		    int i=0;
		    for (String id : plmids) {
		    	if (i % _nReadInQuery == 0) {
		    		ids = new HashSet<String> (_nReadInQuery);
		    		list.add(ids);
		    	}
		    	ids.add(id);
		    	i++;
		    }
	    	for (HashSet<String> newIds: list) {
	    		HashMap<String, List<String>> newMap = _docModeler.getPointedDocs(_context, newIds);
	    		for (String id : newMap.keySet()) {
	    			List<String> docs = newMap.get(id);
	    			_documents.put(id, docs);
	    		}
	    	}
			// The document id set is the union of every list recorded in _documents.
			Iterator<List<String>> it = _documents.values().iterator();
			while (it.hasNext()) {
	    		List<String> docList = it.next();
	    		for(String id: docList){
    	    		documents.add(id);
     			}
	    	}
	    } else {
		    for (PLMxEntityDef ref : _workplanReferences.values()) {
		    	if (_workplanTree.containsKey(ref.getPLMIdentifier())) {
		    		getDocuments((PLMxReferenceEntity)ref, documents);
		        } 
		    }
	    }
	    long afterOperation = LogService.writeDuration(_logFilePathAndName, "getDocuments", beforeOperation);
    	List<String> documentsVPM = new ArrayList<String>();
	    for(String doc: documents) {
	    	int coreType = PLMDictionaryServices.getCoreType(PLMIDAnalyser.getTypeName(doc));
	    	if (coreType == 7) {
	    		_documentsCBP.add(doc);
	    	} else {
    			documentsVPM.add(doc);
	    	}
		}
    	// Replaces _documentEntities with the opened documents whose core type is not 7.
    	_documentEntities = _prodSysModeler.openEntities(documentsVPM);
	    beforeOperation = LogService.writeDuration(_logFilePathAndName, "open documents", afterOperation);

	    for (PLMxEntityDef ref : _workplanReferences.values()) {
	    	if (_workplanTree.containsKey(ref.getPLMIdentifier())) {
	    		collectImplementLinks((PLMxReferenceEntity)ref, skipFasten, composeOnAttr, provideAttrVal);
	        } 
	    }
	    _countImplementLinks = _connectionsWorkplan.size();
	    afterOperation = LogService.writeDuration(_logFilePathAndName, "collectImplementLinks", beforeOperation);
	    beforeOperation = afterOperation;

	    for (PLMxEntityDef ref : _workplanReferences.values()) {
	    	if (_workplanTree.containsKey(ref.getPLMIdentifier())) {
	    		collectTimeConstraints((PLMxReferenceEntity)ref);
	        } 
	    }
	    _countTimeConstraints = _connectionsWorkplan.size() - _countImplementLinks;
	    afterOperation = LogService.writeDuration(_logFilePathAndName, "collectTimeConstraints", beforeOperation);
	    beforeOperation = afterOperation;

	    for (PLMxEntityDef ref : _workplanReferences.values()) {
	    	if (_workplanTree.containsKey(ref.getPLMIdentifier())) {
	    		collectCandidateResources((PLMxReferenceEntity)ref);
	        } 
	    }
	    _countCandidateResources = _connectionsWorkplan.size() - _countImplementLinks - _countTimeConstraints;
	    afterOperation = LogService.writeDuration(_logFilePathAndName, "collectCandidateResources", beforeOperation);
	    beforeOperation = afterOperation;

	    for (String refId : _workplanReferences.keySet()) {
	    	if (_workplanSystems.contains(refId) && _workplanTree.containsKey(refId)) {
		    	getResourceScopes(refId);
	    	}
	    }
	    return LogService.writeDuration(_logFilePathAndName, "getResourceScopes", beforeOperation);
	}
	
	/**
	 * Replaces _workplanReferences with the opened scopes, and marks each scope whose type
	 * specializes DELLmiProductionSystem as a system.
	 */
	private void openSystemReferences(HashSet<String> systemScopes) throws Exception {
	    List<String> lockedEntities = new ArrayList<String>();
	    for (String scope : systemScopes) {
	    	lockedEntities.add(scope);
	    	String type = PLMIDAnalyser.getTypeName(scope);
	    	String vplmType = type.substring(0, type.indexOf('/'));
	    	if (PLMDictionaryServices.isSpecializationOf(vplmType, "DELLmiProductionSystem")) {
	        	_workplanSystems.add(scope);
	        }
	    }
	    _workplanReferences = _prodSysModeler.openReferencesWithAllExtensions(lockedEntities);
	}

	private HashSet<String> getSystemScopesOfAllArticles(String[] articles) throws Exception {
		HashSet<String> systemScopes = new HashSet<String>();
		for (String article : articles) {
			getSystemScopes(article, systemScopes);
		}
		return systemScopes;
	}
	
	/**
	 * Expands every resource scope found by handleWorkplanReferences, one service call per scope.
	 */
	private void expandResources(boolean addAttr) throws Exception {
		for(String resourceScope : _resourceScopes) {
			expandResource(resourceScope, addAttr);
		}
	}
	
	/**
	 * Replaces _resourceReferences with the opened references from the resource expand.
	 */
	private void openResourceReferences() throws Exception {
		List<String> lockedResources = new ArrayList<String>();
		for (String id : _resourceReferencePLMIDs) {
			lockedResources.add(id);
		}
		_resourceReferences = _prodSysModeler.openReferencesWithAllExtensions(lockedResources);
	}
	
	/**
	 * Opens the instance ids recorded by the resource expand, including any id recorded more than
	 * once, and returns them keyed by PLMID.
	 */
	private HashMap<String, PLMxEntityDef> openResourceInstances() throws Exception {
		return _prodSysModeler.openInstancesWithAllExtensions(_resourceInstancePLMIDs);
	}
	
	/**
	 * Skips leaves that are not scopes, and collects implement links for every other reference.
	 */
	private void handleResourceReferences(HashMap<String, PLMxEntityDef> references) throws Exception {
		for (PLMxEntityDef ref : references.values()) {
			if (_resourceLeaves.contains(ref.getPLMIdentifier()) && !_resourceScopes.contains(ref.getPLMIdentifier())) {
				continue;
			}
			collectResourceImplementLinks((PLMxReferenceEntity)ref);
		}
	}
	
	/**
	 * Wraps each opened resource instance with no filter names, so createXMLIDs gives it no unit
	 * infos.
	 */
	private void collectResourceInstances(HashMap<String, PLMxEntityDef> instances) {
		Set<Map.Entry<String, PLMxEntityDef>> entries = instances.entrySet();
	    for (Map.Entry<String, PLMxEntityDef> entry : entries) {
	    	PLMxRefInstanceEntity resourceInstance = (PLMxRefInstanceEntity)entry.getValue();
			_resourceInstances.put(entry.getKey(), new InstanceToFilter(resourceInstance));
	    }
	}
	
	/**
	 * Passes only when both the maturity check and the date check pass.
	 */
	private boolean hasValidMaturityAndDate(PLMxReferenceEntity reference) throws Exception {
		if ( ! MatchMaturity(reference) )
		    return false;
		if ( ! MatchDate(reference) )
		    return false;
		return true;
	}
	
	/**
	 * Returns true before touching the map when no maturity or date filter is set, so a null map
	 * is never read in that case.
	 */
	private boolean hasValidMaturityAndDate(HashMap<String,String[]> maturitiesAndDates, String id) throws Exception {
		if (((_maturities == null) || (_maturities.length == 0)) && (_afterDate == 0)) 
			return true;
		String[] maturityAndDate = maturitiesAndDates.get(id);
		if ( ! MatchMaturity(maturityAndDate) )
		    return false;
		if ( ! MatchDate(maturityAndDate) )
		    return false;
		return true;
	}
	
	/**
	 * For example, "0", "False" and "NO" give false, "1" and "yes" give true, and an unset
	 * variable gives false.
	 */
	private boolean getBooleanEnv(String name) {
	    String value = System.getenv(name);
	    if (value == null) {
	    	return false;
	    }
	    if (value.equals("0")
	    		|| value.equalsIgnoreCase("FALSE")
	    		|| value.equalsIgnoreCase("NO")) {
	    	return false;
	    }
	    return true;
	}
	
	/**
	 * Forces a garbage collection before reading the totals, so the free figure reflects memory
	 * after collection. Each checkpoint therefore pays for a full collection and prints to
	 * standard output.
	 */
	private static synchronized void printmem(String prefix) {
		Runtime currentRuntime = Runtime.getRuntime();
		currentRuntime.gc();
    	long total = currentRuntime.totalMemory();
		long free = Runtime.getRuntime().freeMemory();
    	System.out.println("****************************************");
    	System.out.println("* " + prefix);
    	System.out.println("* Memory total = " + total);
    	System.out.println("* Memory free  = " + free);
    	System.out.println("****************************************");
	}
}
