/*
 * Reads the worksheet light tag of a light DAU from the node's ws_light property. load must run
 * before the getter returns the configured tag; "red" is used until then and is passed as the
 * default when reading the property.
 */
package com.torneria.mit.dsp.worker.dau.io;

import com.torneria.dsxp.define.DsxpNodeDefinitionProps;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.util.DeviceDefinitionUtils;

public class DspLightDauConf {

  private final DsxpDauNode node;

  private String worksheetLightTag = "red";

  public DspLightDauConf(DsxpDauNode node) {
    this.node = node;
  }

  public void load() {
    DsxpNodeDefinitionProps props = node.getDef().props();
    this.worksheetLightTag = DeviceDefinitionUtils.getStr(props, "ws_light", "red");
  }

  public String getWorksheetLightTag() {
    return worksheetLightTag;
  }
}
