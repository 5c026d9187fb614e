package jc.lib.io.stream;

/** Told of a stream's progress: the sender, whether the stream has ended, and the exception or null. */
@FunctionalInterface
public interface JcStreamProgressLambda<T> {
	void run(T pSender, boolean pEnd, Exception oException);
}
