package dvms.glucosemeter.model;

/**
 * Status code and body of a server response, as HttpRequester fills them.
 */
public class HttpResponse {
	/**
	 * The HTTP status, e.g. 200, which PlaceProvider checks before reading the body.
	 */
	private int statusCode;
	private String body;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
