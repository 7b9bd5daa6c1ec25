// Stand-in for the PLM platform's string list (stubs/, see README.md).
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
}
