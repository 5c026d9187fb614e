/*
 * Copies text from an InputStream into a caller-supplied StringBuilder on a daemon thread that the
 * constructor starts. An optional progress lambda is told after each chunk, on a read error, and
 * once at the end with the done flag set. dispose stops the loop by setting a volatile flag and
 * closing the stream.
 */
package jc.io.net.apps.appmanager.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import jc.lib.io.stream.JcStreamProgressLambda;
import jc.lib.lang.thread.JcUThread;

public class StreamReaderThread {

	private final InputStream                                    mIS;
	private final Charset                                        mCharset;
	private final JcStreamProgressLambda<StreamReaderThread>     mProgressLambda;
	private final StringBuilder                                  mSB;
	private volatile boolean                                     mStopRequested = false;

	public StreamReaderThread ( final InputStream pIS, final Charset pCharset, final StringBuilder pSB, final JcStreamProgressLambda<StreamReaderThread> oProgressLambda ) {
		this.mIS = pIS;
		this.mCharset = pCharset;
		this.mSB = pSB;
		this.mProgressLambda = oProgressLambda;
		// The thread starts only after all fields are assigned, so runLoop never sees an unset
		// field.
		JcUThread.startDaemonThread( getClass(), () -> runLoop() );

	}

	public StreamReaderThread ( final InputStream pIS, final Charset pCharset, final StringBuilder pSB ) {
		this( pIS, pCharset, pSB, null );
	}

	private void runLoop () {
		try (
				final InputStreamReader isr = new InputStreamReader( this.mIS, this.mCharset ); //
		) {
			// Reads up to 20 * 1024 = 20480 chars per call, and each chunk is appended as soon as
			// it arrives.
			final char[] buf = new char[20 * 1024];
			int chars;
			// The stop flag is checked before each read, so once it is set no further read starts.
			while ( !this.mStopRequested && ( chars = isr.read( buf ) ) != -1 ) {
				this.mSB.append( buf, 0, chars );
				if ( this.mProgressLambda != null )
					this.mProgressLambda.run( this, false, null );
			}
		}
		catch ( final IOException e ) {
			// A close from dispose usually makes the blocked read throw; because the flag was set
			// first, that expected exception is not reported.
			if ( !this.mStopRequested ) {
				e.printStackTrace();
				if ( this.mProgressLambda != null )
					this.mProgressLambda.run( this, false, e );
			}
		}
		// Runs on every exit path, normal end, stop or error, as the final call with done set to
		// true.
		if ( this.mProgressLambda != null )
			this.mProgressLambda.run( this, true, null );

	}

	public void dispose () {
		// The flag is set before the close so that runLoop can tell the resulting IOException
		// apart from a real failure.
		this.mStopRequested = true;
		try {
			this.mIS.close();
		}
		catch ( final IOException e ) {
			e.printStackTrace();
		}
	}

}
