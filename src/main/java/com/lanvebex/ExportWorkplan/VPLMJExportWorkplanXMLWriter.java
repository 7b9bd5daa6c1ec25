/*
 * Writes a workplan export as XML: a Root header, an element named by the caller, then the process
 * tree, the connections and the document metadata, then a footer. writeXML opens the output, and
 * every helper prints to the shared _stream it sets up. Each id in the flat list is looked up in
 * the tree and written as a Reference (core type 1) or Instance (core type 2) element. Attached
 * documents get XML ids while references are written, and writeDocuments reads those ids back
 * later, so the tree must be written before the documents. A static helper writes a separate
 * articles file.
 */
package com.lanvebex.ExportWorkplan;

import com.lanvebex.ExportPPRServices.LogService;
import com.lanvebex.ExportPPRServices.VPLMJExportServices;
import com.lanvebex.ExportPPRServices.VPLMJExportUnitInfos;
import com.lanvebex.catjsystem.catjsysso.CATBase64Utils;
import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.matrixone.apps.domain.DomainObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.StringList;

public class VPLMJExportWorkplanXMLWriter implements VPLMJExportWorkplanXMLWriterItf 
{
	private static final String _file_version = "2013/07/05";
	private String _outputFile; // Path of the file where the XML content will
								// be written.
	private Hashtable _tree; // Hashtable containing the tree representation of
								// the top process. Keys are the plmids of Ps,
								// Is and operators in the top proc,
								// Entity objects are the value. Look
								// at Entity for more info.
	private Vector _connections; // Vector of Connection objects.
									// Look at Connection for more
									// info.
	private Vector _flatList; // Vector of plmids of Ps, Is and operators in the
								// top proc. Flatten arraylist of all the proc
								// instances containg in the tree.
	private boolean _bNoPID;
	private PLMCoreModelerSession _session;
	private Context _context;
	private IVPLMProductionSystemNav _prodSysModeler; 
	private IDMTOperations _docModeler; 
	/**
	 * Basic object properties requested through getInfo for CBP documents; filled once in the
	 * constructor.
	 */
	private StringList _infoListDocCBP; 
	private String _logFilePathAndName; 
	/**
	 * First XML id handed to an attached document; _docXMLID holds the next id to assign and stays
	 * null until a reference with documents is written.
	 */
	int _firstDocID;
	Integer _docXMLID = null;
	/**
	 * Maps a reference plmid to the plmids of the documents attached to it.
	 */
	private HashMap<String, List<String>> _documents; 
	private HashMap<String, PLMxEntityDef> _documentEntities; 
	private HashSet<String> _documentsCBP; 
	/**
	 * Document plmid to its assigned XML id: filled in writeEntity, read in writeDocument, so a
	 * document attached to several references keeps one id.
	 */
	private HashMap<String, Integer> _documentXMLIDs = new HashMap<String,Integer>(); 

	// Print Stream to output the XML content
	private PrintStream _stream;

	/**
	 * The constructor of the class.
	 * 
	 * @param outputFile
	 *            Path of the file in which the XML content will be written.
	 * @param flatList
	 *            A flatten arraylist of all the proc instances. Containing only
	 *            the plmid.
	 * @param tree
	 *            A hashtable containing the tree representation of the top
	 *            process. Keys are the plmids of Ps, Is and operators in the
	 *            top proc, Entity objects are the value.
	 * @param connections
	 *            A vector of Connection objects.
	 * @param context
	 *            The context.
	 */
	public VPLMJExportWorkplanXMLWriter(String outputFile, Vector flatList, Hashtable tree, Vector connections, int firstDocID, HashMap<String, List<String>> documents, HashMap<String, PLMxEntityDef> documentEntities, HashSet<String> documentsCBP, boolean noPID,
			PLMCoreModelerSession session, Context context, IVPLMProductionSystemNav prodSysModeler, IDMTOperations docModeler, String logFilePathAndName) {
		LogService.log("VPLMJExportWorkplanXMLWriter Version=" + _file_version);	
		_outputFile = outputFile;
		_flatList = flatList;
		_tree = tree;
		_connections = connections;
		_firstDocID = firstDocID;
		_documents = documents;
		_documentEntities = documentEntities;
		_documentsCBP = documentsCBP;
		_bNoPID = noPID;
		_session = session;
		_context = context;
		_prodSysModeler = prodSysModeler; 
		_docModeler = docModeler; 
		_logFilePathAndName = logFilePathAndName;		
		
		_infoListDocCBP = new StringList();
		_infoListDocCBP.add("name");
		_infoListDocCBP.add("type");
		_infoListDocCBP.add("revision");
		_infoListDocCBP.add("owner");
		_infoListDocCBP.add("description");
		_infoListDocCBP.add("originated");
		_infoListDocCBP.add("modified");
		_infoListDocCBP.add("state");
		_infoListDocCBP.add("exists");
		_infoListDocCBP.add("policy");
		_infoListDocCBP.add("vault");
		_infoListDocCBP.add("organization");
		_infoListDocCBP.add("locked");
		_infoListDocCBP.add("locker");
	}

	/**
	 * The finally block flushes, and closes any file, even when a write step throws.
	 */
	public void writeXML(String rootElement) throws Exception {

		// Open the output stream
		OutputStream os = openOutputStream();

		try {
			// Output the XML header for the file.
			writeHeader();

			writeModel(rootElement);

			// Output the XML footer for the file.
			writeFooter();
		} finally {
			// close the stream
			closeOutputStream(os);
		}

	}

	/*
	 * Open the OutputStream in which the XML content will be written.
	 */
	private OutputStream openOutputStream() throws Exception {
		// A null _outputFile sends the XML to standard output instead of a file.
		OutputStream os = null;

		if (_outputFile == null) {
			// No file is specified, the XML content will be written on the
			// standard output.
			os = System.out;
		} else {
			// A file is specified, open it as a stream.
			File f = new File(_outputFile);
			if (f != null) {
				os = new FileOutputStream(f);
			}
		}

		// The stream does not autoflush, so output is complete only after closeOutputStream
		// flushes it.
		_stream = new PrintStream(os, false);

		return os;
	}

	/*
	 * Close and flush the outputstream in which the XML content has been
	 * written.
	 */
	private void closeOutputStream(OutputStream os) throws Exception {
		_stream.flush();

		// Standard output is flushed but not closed, so the process can still use it.
		if (_outputFile != null) {
			os.close();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// Actual XML output functions.
	// Here we just walk down the interface representation passed at
	// construction time which mimics the XML structure and output it in XML.
	//
	// ///////////////////////////////////////////////////////////////////////////

	private void writeModel(String rootElement) throws Exception {
		// Output the model element.
		_stream.println(getIndent(1) + "<" + rootElement + ">");

		// writeTree assigns the document XML ids that writeDocuments later prints, so this order
		// must stay.
		writeTree(2);

		writeConnections(2);
		
		writeDocuments(2); 

		_stream.println(getIndent(1) + "</" + rootElement + ">");
	}

	private void writeTree(int depth) throws Exception {
		for (int i = 0; i < _flatList.size(); i++) {
			// The order of the flat list sets the order of the elements in the output.
			String plmid = _flatList.get(i).toString();
			Entity entity = (Entity) _tree.get(plmid);
			writeEntity(depth, plmid, entity);
		}
	}

	private void writeDocuments(int indent) 
	{
		// If either document collection is missing, no Document elements are written.
		if (_documentEntities == null || _documentsCBP == null)
			return;
		
		//write metadata for 3DX Docs
		Set<String> documents = _documentEntities.keySet();
		// Opened documents are written first, then CBP documents.
		for (String plmID : documents) {
			writeDocument(indent, plmID);
		}
	
		//write metadata for CBP docs
		for (String plmID : _documentsCBP) {
			writeDocument(indent, plmID);
		}
	}
	
	private void writeDocument(int indent, String plmID)
	{
		// Core type 7 marks a CBP document, which is read through DomainObject; any other type is
		// read from its opened entity.
		String nonPPRType = PLMIDAnalyser.getTypeName(plmID);
		int coreType = PLMDictionaryServices.getCoreType(nonPPRType);
	
		Map<String, Object> attributes = null;
		try {
			// core type 7: CBP document
			if(coreType != 7) {
	
				PLMxEntityDef doc = _documentEntities.get(plmID);
				if(doc == null) {
					LogService.writeLine(_logFilePathAndName, "Warning: PLMID of document has not been opened: "+plmID);
					return;
				}		
				
				attributes = doc.getAttributes();
			}
				// CBP document
				else{		
					ArrayList<String> plmids = new ArrayList<String>();			
					plmids.add(plmID);
					String[] m1ids = _docModeler.convertPLMID2M1ID(plmids); 
					
					// Exactly one m1id is expected for the single plmid passed in; otherwise the
					// document is skipped with a warning.
					if (m1ids == null || !(m1ids.length == 1)) {
						LogService.writeLine(_logFilePathAndName,"Warning: unable to retrieving the document's m1id");
						return;
					}
		
					// A null entry is logged as an access problem and the document is skipped.
					if (m1ids[0] == null) {
						LogService.writeLine(_logFilePathAndName,"Warning: unable to access document: please check access rights");
						return;
					}	
					
					DomainObject document = new DomainObject(m1ids[0]);
					// The attribute map is then extended with the basic properties from getInfo,
					// so values such as name and state appear as Attribute elements and replace
					// same-named attributes; null values and the id key are not copied.
					Map dAttributes = document.getAttributeMap(_context);
					attributes = dAttributes; 
					
					if(attributes == null)
						return;
					
					Map dInfos = document.getInfo(_context, _infoListDocCBP);
					Set dKeys = dInfos.keySet(); 
		
					for (Iterator d = dKeys.iterator(); d.hasNext();) 
					{
						String key = (String) d.next();
						Object val = dInfos.get(key);
			
						if(val == null)
							continue;
			
						if(key.equals("id")) // we don't need a id 
							continue;
			
						dAttributes.put(key, val);
					}			
				}
				
		} catch(Exception e) {
			// Exceptions are logged and swallowed. If the attribute map was already read before
			// the failure, the document is still written with what was read.
			e.printStackTrace();
			try {
				LogService.writeLine(_logFilePathAndName,"Warning: exception when reading document: "+ e);
			} catch(Exception ex) {
			
			}		
		}
		
		if(attributes != null) {	
					
					// The id comes from _documentXMLIDs, which writeEntity filled while writing
					// the references that attach this document.
					Integer docID = _documentXMLIDs.get(plmID);
					_stream.println(getIndent(indent) + "<Document id=\"ID_" + docID +"\"" + " type=\""
							+ nonPPRType + "\">");
					writeAttributes(indent + 1, attributes);
					writeEndElement(indent, "Document");
		}
	}
	
	/**
	 * Derives the type name from the plmid; the base type is the part before the first "/", so
	 * "A/B" gives "A". The dictionary maps base type and core type to the type written in the type
	 * attribute.
	 */
	private void writeEntity(int indent, String plmid, Entity entity) throws Exception {
		String nonPPRType = PLMIDAnalyser.getTypeName(plmid);
		String nonPPRBaseType = nonPPRType.substring(0, nonPPRType.indexOf("/"));
		int coreType = PLMDictionaryServices.getCoreType(nonPPRType);
		String pprtype = PLMDictionaryServices.getPLMType(nonPPRBaseType, coreType);
		String pid = null;
		// The physical id is looked up only when physical ids are written.
		if(!_bNoPID) {
			pid = VPLMJExportServices.getPhysicalID(plmid);
		}	

		// core type 2: instance, core type 1: reference
		if (coreType == 2) {
			nonPPRType = "Instance";
			// An instance points to the XML ids of its aggregating entity and of the entity it
			// instantiates.
			writeStartElementInstance(indent, nonPPRType, entity.thisXMLID, pid, pprtype, entity.aggregatedBy,
					entity.instanceOf);
		} else if (coreType == 1) {
			nonPPRType = "Reference";
			writeStartElementReference(indent, nonPPRType, entity.thisXMLID, pid, pprtype);
			
			List<String> docs = null;
			if(_documents != null && (docs = _documents.get(plmid)) != null) {
				// The counter starts at _firstDocID on the first reference that has documents,
				// then only increases across all references.
				if(_docXMLID == null) {
					_docXMLID = _firstDocID;
				}
				for(String d : docs) 
				{		
					
					// With first id 100: reference A attaching D1 and D2 gives them 100 and 101;
					// reference B attaching D2 and D3 reuses 101 for D2 and gives D3 102.
					Integer docXMLID = _documentXMLIDs.get(d);
					if(docXMLID == null) 
					{
						
						// A document in neither opened set is skipped and does not use up an id.
						if(!_documentEntities.containsKey(d) && !_documentsCBP.contains(d))
						{
							// we do not output if the document is not opened
							continue;
						}
						 
						_documentXMLIDs.put(d, _docXMLID);
						
						writeDocumentID(_docXMLID++);
					} else {
						writeDocumentID(docXMLID);
					}
				}
				
			}
		}
		// Attributes follow the AttachedDocument lines inside the element; filters are written
		// only for instances.
		writeAttributes(indent + 1, entity.attributes);
		if (coreType == 2) {
			writeFilters(indent + 1, entity.filters);
		}
		writeEndElement(indent, nonPPRType);
	}

	private void writeConnections(int indent) throws Exception {
		// Connections are written in the order of the vector.
		Connection connectionArrayType[] = new Connection[_connections.size()];
		connectionArrayType = (Connection[]) _connections.toArray(connectionArrayType);
		for (int i = 0; i < connectionArrayType.length; i++) {
			writeConnection(indent, connectionArrayType[i]);
		}
	}

	/**
	 * The connection's stored physical id is passed on; it is not looked up from a plmid here.
	 */
	private void writeConnection(int indent, Connection connection) throws Exception {
		String nonPPRType = "Connection";
		writeStartElementConnection(indent, nonPPRType, connection.thisXMLID, connection.physicalid,
				connection.type, connection.aggregatedBy);
		writeAttributes(indent + 1, connection.attributes);
		writeSemanticRelations(indent + 1, connection);
		writeEndElement(indent, nonPPRType);
	}

	private void writeDocumentID(Integer docID) {
		// Six fixed spaces equal indent level 3, one below references written at depth 2.
		_stream.println("      <AttachedDocument id=\"ID_"+docID+"\"/>");
	}

	private void writeStartElementReference(int indent, String type, String thisXMLID, String pid, String pprtype) {
		// When physical ids are off, the physicalid attribute is left out; the instance and
		// connection start elements follow the same rule.
		if (_bNoPID) {
			_stream.println(getIndent(indent) + "<" + type + " id=\"ID_" + thisXMLID + "\"" + " type=\""
					+ pprtype + "\">");
		} else {
			_stream.println(getIndent(indent) + "<" + type + " id=\"ID_" + thisXMLID + "\"" + " physicalid=\""
					+ pid + "\"" + " type=\"" + pprtype + "\">");
		}
	}

	private void writeStartElementInstance(int indent, String type, String thisXMLID, String pid, String pprtype,
			String aggregatedBy, String instanceOf) {
		if (_bNoPID) {
			_stream.println(getIndent(indent) + "<" + type + " id=\"ID_" + thisXMLID + "\"" + " type=\""
					+ pprtype + "\"" + " IsAggregatedBy=\"ID_" + aggregatedBy + "\"" + " IsInstanceOf=\"ID_"
					+ instanceOf + "\">");
		} else {
			_stream.println(getIndent(indent) + "<" + type + " id=\"ID_" + thisXMLID + "\"" + " physicalid=\""
					+ pid + "\"" + " type=\"" + pprtype + "\"" + " IsAggregatedBy=\"ID_" + aggregatedBy + "\""
					+ " IsInstanceOf=\"ID_" + instanceOf + "\">");
		}
	}

	private void writeStartElementConnection(int indent, String type, String thisXMLID, String pid, String pprtype,
			String aggregatedBy) {
		if (_bNoPID) {
			_stream.println(getIndent(indent) + "<" + type + " id=\"ID_" + thisXMLID + "\"" + " type=\""
					+ pprtype + "\"" + " IsAggregatedBy=\"ID_" + aggregatedBy + "\">");
		} else {
			_stream.println(getIndent(indent) + "<" + type + " id=\"ID_" + thisXMLID + "\"" + " physicalid=\""
					+ pid + "\"" + " type=\"" + pprtype + "\"" + " IsAggregatedBy=\"ID_" + aggregatedBy + "\">");
		}
	}

	private void writeEndElement(int indent, String type) {
		_stream.println(getIndent(indent) + "</" + type + ">");
	}

	/**
	 * Entries with null values are skipped.
	 */
	private void writeAttributes(int indent, Map attributes) {
		Set keys = attributes.keySet();

		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			Object val = attributes.get(key);

			if (val == null) {
				continue;
			}

			writeAttribute(indent, key, val);
		}
	}

	/**
	 * Empty or missing filters write nothing, so writeUnitInfos never receives an empty array from
	 * here.
	 */
	private void writeFilters(int indent, List<VPLMJExportUnitInfos> filters) {
		if(filters == null || filters.isEmpty()) 
			return;

		VPLMJExportUnitInfos[] filterArray = filters.toArray(new VPLMJExportUnitInfos[0]) ;
		writeUnitInfos (_stream,indent,filterArray) ;
	}

	private void writeUnitInfos (PrintStream stream, int indent, VPLMJExportUnitInfos[] array) {
		// Sorts in place by the elements' natural ordering; the loop below merges only
		// neighbouring entries, so the grouping in the output depends on that ordering.
		Arrays.sort(array);

		String unitFamilly_old = "" ;
		String unitVersion_old = "" ;
		String unitRank_old = "" ;
		String unitRank_first = "" ;
		String line = "" ;

		// Sorted entries (F,V,1),(F,V,2),(F,V,3),(F,V,5),(F,W,1) give Range F/V with Intervals 1–3
		// and 5–5, then Range F/W with Interval 1–1. Each Interval line is kept open in line until
		// its last rank is known.
		for (int i=0 ; i<array.length ; i++) {
			VPLMJExportUnitInfos unitInfo = array[i] ;
			String unitFamilly = unitInfo.unitFamilly ;
			String unitVersion = unitInfo.unitVersion ;
			String unitRank = unitInfo.unitRank ;

			if ( unitFamilly_old.equals(unitFamilly) ) {
				if ( unitVersion_old.equals(unitVersion) ) {
					// Ranks must be integer strings; Integer.parseInt throws NumberFormatException
					// otherwise. A rank one above the previous one extends the current interval.
					if ( Integer.parseInt(unitRank) == Integer.parseInt(unitRank_old)+1 )
						unitRank_old = unitRank ;
					else {
						stream.println(line + unitRank_old + "\"/>");
						unitRank_first = unitRank ;
						unitRank_old = unitRank ;
						line = getIndent(indent+1) + "<Interval FirstRank=\"" + unitRank_first + "\"" + " LastRank=\"";
					}
				} else {
					// A new version within the same family closes the interval and range and opens
					// a new Range.
					stream.println(line + unitRank_old + "\"/>");
					stream.println(getIndent(indent) + "</Range>");
					unitFamilly_old = unitFamilly ;
					unitVersion_old = unitVersion ;
					unitRank_first = unitRank ;
					stream.println(getIndent(indent) + "<Range Family=\"" +unitFamilly_old + "\"" + " Version=\"" +unitVersion_old + "\">");
					line = getIndent(indent+1) + "<Interval FirstRank=\"" + unitRank_first + "\"" + " LastRank=\"";
					unitRank_old = unitRank ;
				}
			} else {
				// unitRank_old is empty only before the first entry, so nothing is closed then.
				if (!unitRank_old.isEmpty()) {
					stream.println(line + unitRank_old + "\"/>");
					stream.println(getIndent(indent) + "</Range>");
				}
				unitFamilly_old = unitFamilly ;
				unitVersion_old = unitVersion ;
				unitRank_first = unitRank ;
				stream.println(getIndent(indent) + "<Range Family=\"" +unitFamilly_old + "\"" + " Version=\"" +unitVersion_old + "\">");
				line = getIndent(indent+1) + "<Interval FirstRank=\"" + unitRank_first + "\"" + " LastRank=\"";
				unitRank_old = unitRank ;
			}
		}
		// Closes the interval and range still open after the last entry.
		stream.println(line + unitRank_old + "\"/>");
		stream.println(getIndent(indent) + "</Range>");
	}

	private void writeAttribute(int indent, String key, Object val) {
		String indentation = getIndent(indent);
		// Strings are escaped; a String[] is joined with ";" with each part escaped, so {"a","b"}
		// gives Value="a;b". Any other type is written with an empty value.
		if (val instanceof String) {
			_stream.println(indentation + "<Attribute Name=\"" + key + "\"" + " Value=\""
					+ VPLMJExportServices.escapeXml((String) val) + "\"/>");
		} else if (val instanceof String[]) {
			String[] strings = (String[]) val;

			_stream.print(indentation + "<Attribute Name=\"" + key + "\"" + " Value=\"");
			for (int i = 0; i < strings.length; i++) {
				if (i != 0) {
					_stream.print(";");
				}
				_stream.print(VPLMJExportServices.escapeXml(strings[i]));
			}
			_stream.println("\"/>");
		} else {
			_stream.println(indentation + "<Attribute Name=\"" + key + "\"" + " Value=\"" + "" + "\"/>");
		}
	}

	private void writeSemanticRelations(int indent, Connection connection) throws Exception {
		for (int i = 0; i < connection.semanticRelations.size(); i++)
			writeSemanticRelation(indent, (Connection.SemanticRelation) connection.semanticRelations.get(i));
	}

	private void writeSemanticRelation(int indent, Connection.SemanticRelation semanticRelation) throws Exception {
		_stream.println(getIndent(indent) + "<SemanticRelation Semantics=\"" + semanticRelation.semantic
				+ "\"" + " Role=\"" + semanticRelation.role + "\">");
		writePath(indent + 1, semanticRelation.path);
		_stream.println(getIndent(indent) + "</SemanticRelation>");
	}

	private void writePath(int indent, Vector path) throws Exception {
		for (int i = 0; i < path.size(); i++)
			writeID(indent, (Connection.SemanticRelation.XMLIDOrIDSet) path.get(i));
	}

	private void writeID(int indent, Connection.SemanticRelation.XMLIDOrIDSet semanticRelationPathEntry)
			throws Exception {
		String indentation = getIndent(indent);

		// A path entry with an XML id is written as that id; otherwise it is written as an idset
		// of attributes when physical ids are off, or as its physical id when they are on.
		if (semanticRelationPathEntry.XMLID != null) {
			_stream.println(indentation + "<id>ID_" + semanticRelationPathEntry.XMLID + "</id>");
		} else if (_bNoPID) {
			// Without an idSet nothing is written for this entry.
			if (semanticRelationPathEntry.idSet != null) {
				_stream.println(indentation + "<idset>");
				for (int i = 0; i < semanticRelationPathEntry.idSet.attributes.size(); i++) {
					writeAttribute(indent + 1, semanticRelationPathEntry.idSet.getAttributeName(i),
							semanticRelationPathEntry.idSet.getAttributeValue(i));
				}
				_stream.println(indentation + "</idset>");
			}
		} else {
			_stream.println(indentation + "<physicalid>" + semanticRelationPathEntry.physicalid + "</physicalid>");
		}
	}

	/**
	 * Two spaces per level, so level 3 gives six spaces.
	 */
	private String getIndent(int indentLevel) {
		String indent = "";
		for (int i = 0; i < indentLevel; i++) {
			indent += "  ";
		}

		return indent;
	}

	private void writeHeader() {
		// The declared encoding is the JVM file.encoding property; the PrintStream is created
		// without a charset, so it writes in the platform default.
		_stream.println("<?xml version=\"1.0\" encoding=\"" + System.getProperty("file.encoding") + "\" ?>");
		_stream.println("<Root");
		_stream.println(getIndent(1) + "xmlns=\"urn:com:lanvebex:exportworkplan\"");
		_stream.println(getIndent(1) + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		_stream.println(getIndent(1)
				+ "xsi:schemaLocation=\"urn:com:lanvebex:exportworkplan file:3DXML_ExportWorkplan.xsd\">");
	}

	private void writeFooter() {
		_stream.println("</Root>");
	}

	/**
	 * Writes one Process element per article. The wsi attribute is the Base64 of the plmid bytes
	 * in the default charset, and physicalid is looked up per plmid. An empty set gives only the
	 * Articles element.
	 */
	public static void writeArticleFile(String xmlArticleFileName, HashSet<String> articles) throws Exception {
		OutputStream os = new FileOutputStream(new File(xmlArticleFileName));
		PrintStream ps = new PrintStream(os, false);

		ps.println("<?xml version=\"1.0\" encoding=\"" + System.getProperty("file.encoding") + "\" ?>");
		ps.println("<Articles");
		ps.println("xmlns=\"urn:com:lanvebex:webservice:process\"");
		ps.println("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		ps.println("xsi:schemaLocation=\"urn:com:lanvebex:webservice:process file:PPR-To-ERP.xsd\">");
		
		try {
			Iterator<String> it = articles.iterator();
			while(it.hasNext()) {
					String plmid = it.next();
					String wsi = CATBase64Utils.encode(plmid.getBytes());
					String pid = VPLMJExportServices.getPhysicalID(plmid);
					ps.println(" <Process wsi=\"" + wsi + "\" physicalid=\"" + pid + "\"/>");
			}
			
			ps.println("</Articles>");
			
			ps.flush();
		} finally {
			// Closing the PrintStream also closes the file stream, even if a lookup throws.
			ps.close();
		}
	}

};
