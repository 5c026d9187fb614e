package jc.lib.lang.thread;

public class JcUThread {

	private JcUThread() {}

	/** Returns early, and without the interrupt flag, when the thread is interrupted. */
	public static void sleep(final long pMillis) {
		try {
			Thread.sleep(pMillis);
		} catch (final InterruptedException e) { /* woken up early */ }
	}

	public static Thread startDaemonThread(final String pName, final Runnable pRunnable) {
		final Thread t = new Thread(pRunnable, pName);
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static Thread startDaemonThread(final Class<?> pClass, final Runnable pRunnable) {
		return startDaemonThread(pClass.getSimpleName(), pRunnable);
	}

}
