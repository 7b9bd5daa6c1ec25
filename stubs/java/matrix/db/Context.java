// Stand-in for the PLM platform's M1 context (stubs/, see README.md).
package matrix.db;

public class Context {
	private String _application;

	public void setApplication(String application) {
		_application = application;
	}
}
