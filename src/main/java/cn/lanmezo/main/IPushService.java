/*
 * Declares a single start() call for controlling a push service.
 */
package cn.lanmezo.main;

/**
 * Push service control
 */
public interface IPushService {
  public void start();
  
}
