/*
 * Stand-in for GWT 2.10's com.google.gwt.user.client.Timer, not GWT's own code. It exists
 * because GWT's Timer.isRunning() is final, so Vaadin 6.8's VScrollTable (whose row fetcher
 * declares its own isRunning()) does not compile and the widgetset has no Table. This copy has
 * the same members with isRunning() not final. It is only on the GWT compile's classpath, ahead
 * of gwt-user (see pom.xml); javac and the web application never see it.
 */
package com.google.gwt.user.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * A browser timer: subclasses implement {@link #run()} and call {@link #schedule(int)} or
 * {@link #scheduleRepeating(int)}.
 */
public abstract class Timer {

   private boolean running;
   private boolean repeating;
   private int handle;
   /** Counts cancels, so that a callback of a cancelled schedule does nothing. */
   private int generation;

   /**
    * Called when the timer elapses.
    */
   public abstract void run();

   /**
    * @return true while the timer is scheduled and has not elapsed (once) or been cancelled.
    *         Subclasses may override it; this class never calls it.
    */
   public boolean isRunning() {
      return running;
   }

   /**
    * Runs the timer once after the given delay, cancelling an earlier schedule.
    */
   public void schedule(int delayMillis) {
      if (delayMillis < 0) {
         throw new IllegalArgumentException("must be non-negative");
      }
      if (running) {
         cancel();
      }
      repeating = false;
      running = true;
      handle = setTimeout(createCallback(this, generation), delayMillis);
   }

   /**
    * Runs the timer every periodMillis until cancelled, cancelling an earlier schedule.
    */
   public void scheduleRepeating(int periodMillis) {
      if (periodMillis <= 0) {
         throw new IllegalArgumentException("must be positive");
      }
      if (running) {
         cancel();
      }
      repeating = true;
      running = true;
      handle = setInterval(createCallback(this, generation), periodMillis);
   }

   /**
    * Cancels the timer; does nothing when it is not running.
    */
   public void cancel() {
      if (!running) {
         return;
      }
      generation++;
      running = false;
      if (repeating) {
         clearInterval(handle);
      } else {
         clearTimeout(handle);
      }
   }

   private void fire(int scheduledGeneration) {
      if (scheduledGeneration != generation) {
         return;
      }
      if (!repeating) {
         running = false;
      }
      run();
   }

   private static native JavaScriptObject createCallback(Timer timer, int scheduledGeneration) /*-{
      return $entry(function() {
         timer.@com.google.gwt.user.client.Timer::fire(I)(scheduledGeneration);
      });
   }-*/;

   private static native int setTimeout(JavaScriptObject callback, int delayMillis) /*-{
      return $wnd.setTimeout(callback, delayMillis);
   }-*/;

   private static native int setInterval(JavaScriptObject callback, int periodMillis) /*-{
      return $wnd.setInterval(callback, periodMillis);
   }-*/;

   private static native void clearTimeout(int handle) /*-{
      $wnd.clearTimeout(handle);
   }-*/;

   private static native void clearInterval(int handle) /*-{
      $wnd.clearInterval(handle);
   }-*/;
}
