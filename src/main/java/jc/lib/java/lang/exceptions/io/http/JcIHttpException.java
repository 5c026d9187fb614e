package jc.lib.java.lang.exceptions.io.http;

/** An exception that tells the HTTP code to answer with. */
public interface JcIHttpException {

	int getHttpErrorCode();

}
