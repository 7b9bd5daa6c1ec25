/*
 * Plain data holder for a connection: an attribute table, identifier and type strings, and a
 * vector of nested semantic relations, each with a path, role and semantic.
 */
package com.lanvebex.ExportWorkplan;

import java.util.Hashtable;
import java.util.Vector;

public class Connection {

	Vector semanticRelations = new Vector();
	Hashtable attributes;
	String thisXMLID;
	String physicalid;
	String type;
	String aggregatedBy;
	
	
	
	public class SemanticRelation {
		Vector path 		= new Vector();
		String role;
		String semantic; 

		public class XMLIDOrIDSet {
			String  XMLID;
			IDSet   idSet;
			String  physicalid;
			
		}
		
	}
	
	
	
	
}
