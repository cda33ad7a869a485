// Stand-in for the host platform's connection state.
package com.torneria.dsxp.driver.state;

public class ConnectionState {
}
