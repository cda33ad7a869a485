/*
 * Base class for DSP workers that logs each lifecycle callback together with the definition of the
 * worker's tree node. Subclasses supply node() and may override the hooks.
 */
package com.torneria.mit.dsp.worker;

import com.torneria.dsxp.driver.DsxpWorker;
import com.torneria.dsxp.tree.DsxpDeviceTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DSP Worker基类，记录生命周期事件
 * */
public abstract class AbstractDspWorker implements DsxpWorker {
    private static final Logger log = LoggerFactory.getLogger(AbstractDspWorker.class);

    @Override
    public abstract DsxpDeviceTreeNode node();

    /**
     * 实例被创建
     * */
    public void onCreate() throws Exception {
        // Each hook reads node(), so a subclass must return a node before the hooks are called.
        log.info("Create:[{}]", node().getDef());
    }

    /**
     * 子树构建完成
     * */
    public void onBuildComplete() throws Exception {
        log.info("BuildComplete:[{}]", node().getDef());
    }

    /**
     * 子树即将被摧毁
     * */
    public void onDestroy() throws Exception {
        log.info("Destroy:[{}]", node().getDef());
    }

    /**
     * 转换属性为配置
     */
    public void convertProps() {

    }

}
