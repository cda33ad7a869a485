// Stand-in for the host platform's DAU state base.
package com.torneria.dsxp.driver.state;

public class DauWorkerState {
}
