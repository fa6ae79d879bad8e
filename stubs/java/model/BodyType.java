// Stand-in for the HTTP client library's body-type enum, which no registry here serves.
package model;

public enum BodyType {
	FORM, JSON
}
