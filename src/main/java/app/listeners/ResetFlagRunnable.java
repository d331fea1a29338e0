package app.listeners;

/**
 * Resets the suppressChecks flag of the adapter.
 *
 */

public final class ResetFlagRunnable implements Runnable {

  public final NameListFragment owner;
  

  /**
   * Creates a new reset flag runnable.
   *
   * @param owner   Name list calling this thing.
   * 
   */
  
  public ResetFlagRunnable (NameListFragment owner) {
    
    this.owner = owner;
    
  }

  
  @Override
  public final void run() {
    
    // This only ever clears the flag; setting it again is left to other code.
    owner.adapter.suppressChecks = false;

  }
}
