package jc.lib.lang.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Title, version, release state and release date of an app, read by {@link JcUApp#init()}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JcAppInfo {
	String aTitle();
	int bVMjr();
	int cVMnr();
	int dVSec();
	JcEAppReleaseState eVState();
	int fRelYr();
	int gRelMth();
	int hRelDy();
}
