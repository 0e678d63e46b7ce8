/*
 * Executor that runs each command at once on the calling thread; its one shared instance comes
 * from the private constructor.
 */
package app.threading;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {

  public final static DirectExecutor instance = new DirectExecutor();

  private DirectExecutor() {

  }

  @Override
  public void execute( final Runnable command ) {
    command.run();
  }
}
