/*
 * Plain holder for one bin's display content (bin number, image, discount text and price), with
 * nothing beyond getters and setters.
 */
package com.torneria.mit.dsp.worker.dau.wt.conf;

import com.torneria.mit.dsp.protocol.packet.content.type.DspImage;

public class WtDauDisplayConf {

  /* 货道号 */
  private String binNo;

  /* 图片 */
  private DspImage image;

  /* 折扣信息文字 */
  private String saleDiscount;

  /* 价格 */
  private String salePrice;

  public String getBinNo() {
    return binNo;
  }

  public void setBinNo(String binNo) {
    this.binNo = binNo;
  }

  public DspImage getImage() {
    return image;
  }

  public void setImage(DspImage image) {
    this.image = image;
  }

  public String getSaleDiscount() {
    return saleDiscount;
  }

  public void setSaleDiscount(String saleDiscount) {
    this.saleDiscount = saleDiscount;
  }

  /**
   * Price and discount are stored as display text, not numbers, so no formatting or arithmetic
   * happens in this class.
   */
  public String getSalePrice() {
    return salePrice;
  }

  public void setSalePrice(String salePrice) {
    this.salePrice = salePrice;
  }
}
