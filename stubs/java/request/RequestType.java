// Stand-in for the HTTP client library's body-type interface, which no registry here serves.
package request;

import model.BodyType;

public interface RequestType {

	BodyType getBodyType();
}
