package jc.lib.lang.lambdas;

public class JcULambda {

	private JcULambda() {}

	/** Three arguments, returns boolean, may throw. */
	@FunctionalInterface
	public interface JcLambda_TUVrBool_Ex<T, U, V> {
		boolean run(T pT, U pU, V pV) throws Exception;
	}

	/** Four arguments, no result. */
	@FunctionalInterface
	public interface JcLambda_TUVW<T, U, V, W> {
		void run(T pT, U pU, V pV, W pW);
	}

}
