package jc.lib.lang.app;

public class JcUApp {

	private JcUApp() {}

	private static JcAppInfo sAppInfo;

	/** Reads the {@link JcAppInfo} of the class that calls this. */
	public static void init() {
		sAppInfo = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getAnnotation(JcAppInfo.class);
	}

	/** @return e.g. "JC App Manager v0.8.9 RELEASE_CANDIDATE (2024-04-28)" */
	public static String getDefaultDialogTitle() {
		final JcAppInfo i = sAppInfo;
		return String.format("%s v%d.%d.%d %s (%04d-%02d-%02d)", i.aTitle(), i.bVMjr(), i.cVMnr(), i.dVSec(), i.eVState(), i.fRelYr(), i.gRelMth(), i.hRelDy()); //$NON-NLS-1$
	}

}
