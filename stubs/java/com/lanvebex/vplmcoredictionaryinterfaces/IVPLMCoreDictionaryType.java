// Stand-in for the PLM platform (stubs/, see README.md): answers from the platform data file.
package com.lanvebex.vplmcoredictionaryinterfaces;

import matrix.db.Context;

public interface IVPLMCoreDictionaryType {
	String getMaturityAttributeName(Context context);

	String getModificationAttributeName(Context context);
}
