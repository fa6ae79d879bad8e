// Stand-in for the HTTP client library's request-path interface, which no registry here serves.
package request;

public interface RequestApi {

	/** Path of the request, appended to the server address. */
	String getApi();
}
