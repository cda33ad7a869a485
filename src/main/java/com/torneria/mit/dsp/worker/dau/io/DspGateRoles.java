/*
 * Maps a gate role name to its numeric code. "checkin" gives 1 and "checkout" gives 2, with case
 * ignored. Any other value, null included, is logged as an error and yields check-in.
 */
package com.torneria.mit.dsp.worker.dau.io;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspGateRoles {

  private static final Logger log = LoggerFactory.getLogger(DspGateRoles.class);

  public static final int CHECKIN = 1;

  public static final String CHECK_IN_NAME = "checkin";

  public static final int CHECKOUT = 2;

  public static final String CHECK_OUT_NAME = "checkout";

  public static int parseRole(String name) {
    if (CHECK_IN_NAME.equalsIgnoreCase(name)) {
      return CHECKIN;
    }
    if (CHECK_OUT_NAME.equalsIgnoreCase(name)) {
      return CHECKOUT;
    }
    //print a log
    log.error("Can not resolve gate role:{}, use default checkin", name);
    return CHECKIN;
  }
}
