/*
 * Payload for the scan DAU event: the DAU URL, plus one public-field item per scanner holding its
 * URL, address, detection flag, code string and type. The item list is created once and handed out
 * by getItems, so the worker fills it in place.
 */
package com.torneria.mit.dsp.worker.dau.scan.event;

import com.torneria.dsxp.util.ListUtils;

import java.util.List;

public class DauScanEventData {
    public static class DeviceItem {
        /**
         * 设备 URL
         */
        public String deviceUrl;
        /**
         * 设备逻辑地址
         */
        public int deviceAddress;
        /**
         * 是否检测到
         */
        public boolean detected;

        /**
         * 数据值，条码
         */
        public String deviceSn;

        /**
         * 设备类型
         */
        public int deviceType;
    }

    /**
     * DAU URL
     */
    private String dauUrl;

    /**
     * 扫码状态
     */
    private final List<DeviceItem> items = ListUtils.newArrayList();

    public String getDauUrl() {
        return dauUrl;
    }

    public void setDauUrl(String dauUrl) {
        this.dauUrl = dauUrl;
    }

    public List<DeviceItem> getItems() {
        return items;
    }
}
