/*
 * Management operations in the JMX standard MBean naming form: enable, count, start, stop and
 * reset.
 */
package at.cyveto.elba_common.tools;

public interface FinalizerWatcherMBean {

  public void setEnabled(boolean enabled);
  public int  getCount();
  public void start();
  public void stop();
  public void reset();

}
