/*
 * Hands out protocol content objects, each tied to a per-thread DataPacketContentCache. Most
 * public methods first check that the protocol version belongs to the required family. Each method
 * then asks the calling thread's cache for an instance of the requested class, and constructs a
 * new instance around that same cache only when the lookup yields null. Because the cache lives in
 * a ThreadLocal and is created on first use, objects obtained in one thread come only from that
 * thread's cache. The version check runs before any cache access, so an unsupported version throws
 * without touching or creating the cache.
 */
package com.torneria.mit.dsp.protocol.packet.factory;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContent;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.esl.FastPickupEslLightingCtlParam;
import com.torneria.mit.dsp.protocol.packet.content.esl.FastPickupEslOperationParam;
import com.torneria.mit.dsp.protocol.packet.content.esl.FastPickupEslOperationResult;
import com.torneria.mit.dsp.protocol.packet.content.esl.SimpleEslFieldOperationParam;
import com.torneria.mit.dsp.protocol.packet.content.esl.SimpleEslFieldOperationResult;
import com.torneria.mit.dsp.protocol.packet.content.io.DiscreteIoOperation;
import com.torneria.mit.dsp.protocol.packet.content.io.DiscreteIoOperationResult;
import com.torneria.mit.dsp.protocol.packet.content.io.SimpleLockerOperationParam;
import com.torneria.mit.dsp.protocol.packet.content.io.SimpleLockerOperationResult;
import com.torneria.mit.dsp.protocol.packet.content.param.V2xDeviceParamResult;
import com.torneria.mit.dsp.protocol.packet.content.param.V2xWriteDeviceParamOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V2xWriteDeviceParamResult;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xBroadcastWriteFloatParamsOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xBroadcastWriteIntParamsOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xReadDeviceParamOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xReadDeviceParamResult;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xWriteDeviceParamOperation;
import com.torneria.mit.dsp.protocol.packet.content.param.V3xWriteDeviceParamResult;
import com.torneria.mit.dsp.protocol.packet.content.tracking.ReadWeightFeaturesParam;
import com.torneria.mit.dsp.protocol.packet.content.tracking.ReadWeightFeaturesResult;
import com.torneria.mit.dsp.protocol.packet.content.weight.HighResolutionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建DataPacketContent,支持线程内缓存!
 */
public class DataPacketContentFactory {

    /**
     * Used only by get, to log cache hits and misses.
     */
    private static final Logger                                log         = LoggerFactory.getLogger(DataPacketContentFactory.class);

    /**
     * Starts empty in every thread; cache() fills it lazily, and no code here removes it, so a
     * thread keeps its cache once created.
     */
    private static final ThreadLocal<DataPacketContentCache> LOCAL_CACHE = new ThreadLocal<DataPacketContentCache>();

    /**
     * Returns the calling thread's cache, creating and storing it on the first call. Later calls
     * in the same thread return that same object, which is also the one passed into every
     * constructor below.
     */
    private static DataPacketContentCache cache() {
        DataPacketContentCache localCache = LOCAL_CACHE.get();
        if (localCache == null) {
            localCache = new DataPacketContentCache();
            LOCAL_CACHE.set(localCache);
        }
        return localCache;
    }

    /**
     * Throws unless DataPacketVersions classifies the version as V2x, showing the version in hex
     * via ByteUtils.byteHex; it returns normally otherwise, so callers simply call it first.
     */
    private static void requiredV2x(int version) throws MitDspException {
        if (!DataPacketVersions.isV2x(version)) {
            throw new MitDspException("(V2x required!)Can not create packet content with protocol:"
                    + ByteUtils.byteHex(version));
        }
    }

    /**
     * Same contract as requiredV2x but for the V3x family, so a V2x version passed here throws.
     */
    private static void requiredV3x(int version) throws MitDspException {
        if (!DataPacketVersions.isV3x(version)) {
            throw new MitDspException("(V3x required!)Can not create packet content with protocol:"
                    + ByteUtils.byteHex(version));
        }
    }

    /**
     * Only looks up and never constructs: a null result means the caller must build the object
     * itself. Misses log at debug level and hits at trace level, so misses appear at a coarser log
     * setting.
     */
    private static <T extends DataPacketContent> T get(Class<T> clazz) {
        DataPacketContentCache cache = cache();
        T content = cache.get(clazz);
        if (content == null) {
            log.debug("Cache miss,create later:[{}]", clazz.getSimpleName());
        } else {
            log.trace("Create from cache:[{}]", clazz.getSimpleName());
        }
        return content;
    }

    /**
     * Same checks and result as createReadWeightFeaturesParam further down: both require V3x and
     * look up the same class in the cache.
     */
    public static ReadWeightFeaturesParam readWeightFeaturesParam(int version) throws MitDspException {
        requiredV3x(version);
        ReadWeightFeaturesParam content = get(ReadWeightFeaturesParam.class);
        if (content != null) {
            return content;
        }
        // The new object receives this thread's cache; this method does not put the object into
        // the cache itself.
        return new ReadWeightFeaturesParam(cache());
    }

    /**
     * 创建锁控制参数
     *
     * @param version 协议版本
     * @return SimpleLockerOperationParam
     * @throws MitDspException 协议异常
     */
    public static SimpleLockerOperationParam createLockerOperationParam(int version) throws MitDspException {
        // Locker, ESL field, high-resolution weight and V2x parameter content accept only V2x
        // versions; a V3x version throws before the cache is consulted.
        requiredV2x(version);
        SimpleLockerOperationParam content = get(SimpleLockerOperationParam.class);
        if (content != null) {
            return content;
        }
        return new SimpleLockerOperationParam(cache());
    }

    /**
     * 创建锁控制反馈
     *
     * @param version 协议版本
     * @return SimpleLockerOperationResult
     * @throws MitDspException 协议异常
     */
    public static SimpleLockerOperationResult createLockerOperationResult(int version) throws MitDspException {
        // Result counterpart of the locker parameter above, with the same V2x check and cache
        // path.
        requiredV2x(version);
        SimpleLockerOperationResult content = get(SimpleLockerOperationResult.class);
        if (content != null) {
            return content;
        }
        return new SimpleLockerOperationResult(cache());
    }

    /**
     * 创建价签控制请求
     *
     * @param version 协议版本
     * @return SimpleEslFieldOperationParam
     * @throws MitDspException 协议异常
     */
    public static SimpleEslFieldOperationParam createSimpleEslFieldOperationParam(int version) throws MitDspException {
        // ESL field request and its result below follow the same V2x-only path as the locker
        // types.
        requiredV2x(version);
        SimpleEslFieldOperationParam content = get(SimpleEslFieldOperationParam.class);
        if (content != null) {
            return content;
        }
        return new SimpleEslFieldOperationParam(cache());
    }

    /**
     * 创建价签控制反馈
     *
     * @param version 协议版本
     * @return SimpleEslFieldOperationResult
     * @throws MitDspException 协议异常
     */
    public static SimpleEslFieldOperationResult createSimpleEslFieldOperationResult(int version) throws MitDspException {
        requiredV2x(version);
        SimpleEslFieldOperationResult content = get(SimpleEslFieldOperationResult.class);
        if (content != null) {
            return content;
        }
        return new SimpleEslFieldOperationResult(cache());
    }

    /**
     * 创建高分辨率重量反馈
     *
     * @param version 协议版本
     * @return HighResolutionResult
     * @throws MitDspException 协议异常
     */
    public static HighResolutionResult createHighResolutionResult(int version) throws MitDspException {
        // HighResolutionResult is obtainable here only for V2x versions; any other version throws.
        requiredV2x(version);
        HighResolutionResult content = get(HighResolutionResult.class);
        if (content != null) {
            return content;
        }
        // A fresh HighResolutionResult starts with default field values; its parse must be called
        // before its getters hold a reading.
        return new HighResolutionResult(cache());
    }

    /**
     * 创建特征值反馈
     *
     * @param version 协议版本
     * @return ReadWeightFeaturesResult
     * @throws MitDspException 协议异常
     */
    public static ReadWeightFeaturesResult createReadWeightFeaturesResult(int version) throws MitDspException {
        // Feature value result and request require V3x, unlike the weight result above, which
        // requires V2x.
        requiredV3x(version);
        ReadWeightFeaturesResult content = get(ReadWeightFeaturesResult.class);
        if (content != null) {
            return content;
        }
        return new ReadWeightFeaturesResult(cache());
    }

    /**
     * 创建特征值请求
     *
     * @param version 协议版本
     * @return ReadWeightFeaturesParam
     * @throws MitDspException 协议异常
     */
    public static ReadWeightFeaturesParam createReadWeightFeaturesParam(int version) throws MitDspException {
        requiredV3x(version);
        ReadWeightFeaturesParam content = get(ReadWeightFeaturesParam.class);
        if (content != null) {
            return content;
        }
        return new ReadWeightFeaturesParam(cache());
    }

    /**
     * 创建 V2x 读参数反馈
     */
    public static V2xDeviceParamResult createV2xDeviceParamResult(int version) throws MitDspException{
        // Reading parameters is split by family: the V2x form has only a result type here, while
        // V3x has both a request and a result.
        requiredV2x(version);
        V2xDeviceParamResult content = get(V2xDeviceParamResult.class);
        if (content != null) {
            return content;
        }
        return new V2xDeviceParamResult(cache());
    }

    /**
     * 创建V3x 读参数请求
     */
    public static V3xReadDeviceParamOperation createV3xReadDeviceParamOperation(int version) throws MitDspException {
        // V3x read request; a V2x version throws here even though a V2x read result exists above.
        requiredV3x(version);
        V3xReadDeviceParamOperation content = get(V3xReadDeviceParamOperation.class);
        if (content != null) {
            return content;
        }
        return new V3xReadDeviceParamOperation(cache());
    }

    /**
     * 创建 V3x 读参数反馈
     */
    public static V3xReadDeviceParamResult createV3xReadDeviceParamResult(int version) throws MitDspException {
        requiredV3x(version);
        V3xReadDeviceParamResult content = get(V3xReadDeviceParamResult.class);
        if (content != null) {
            return content;
        }
        return new V3xReadDeviceParamResult(cache());
    }

    /**
     * 创建 V2x 写参数操作
     */
    public static V2xWriteDeviceParamOperation createV2xWriteDeviceParamOperation(int version) throws MitDspException {
        requiredV2x(version);
        V2xWriteDeviceParamOperation content = get(V2xWriteDeviceParamOperation.class);
        // From here on, methods assign the new object to content and return once; the outcome
        // matches the early-return form used above.
        if (content == null) {
            content = new V2xWriteDeviceParamOperation(cache());
        }
        return content;
    }

    /**
     * 创建 V2x 写参数操作反馈
     */
    public static V2xWriteDeviceParamResult createV2xWriteDeviceParamResult(int version) throws MitDspException {
        requiredV2x(version);
        V2xWriteDeviceParamResult content = get(V2xWriteDeviceParamResult.class);
        if (content == null) {
            content = new V2xWriteDeviceParamResult(cache());
        }
        return content;
    }

    /**
     * 创建 V3x 写参数请求
     */
    public static V3xWriteDeviceParamOperation createV3xWriteDeviceParamOperation(int version) throws MitDspException {
        // V3x write request and its result mirror the V2x pair above but require the V3x family.
        requiredV3x(version);
        V3xWriteDeviceParamOperation content = get(V3xWriteDeviceParamOperation.class);
        if (content == null) {
            content = new V3xWriteDeviceParamOperation(cache());
        }
        return content;
    }

    /**
     * 创建 V3x 写参数反馈
     */
    public static V3xWriteDeviceParamResult createV3xWriteDeviceParamResult(int version) throws MitDspException {
        requiredV3x(version);
        V3xWriteDeviceParamResult content = get(V3xWriteDeviceParamResult.class);
        if (content == null) {
            content = new V3xWriteDeviceParamResult(cache());
        }
        return content;
    }

    /**
     * 创建 快速拾取价签操作请求
     */
    public static FastPickupEslOperationParam createV3xFastPickupEslOperationParam(int version) throws MitDspException {
        // The fast-pickup ESL operation, lighting control and result types all require V3x.
        requiredV3x(version);
        FastPickupEslOperationParam content = get(FastPickupEslOperationParam.class);
        if (content == null) {
            content = new FastPickupEslOperationParam(cache());
        }
        return content;
    }

    /*
     * 创建 快速拾取价签灯控请求
     */
    public static FastPickupEslLightingCtlParam createV3xFastPickupEslLightCtlParam(int version) throws MitDspException {
        requiredV3x(version);
        FastPickupEslLightingCtlParam content = get(FastPickupEslLightingCtlParam.class);
        if (content == null) {
            content = new FastPickupEslLightingCtlParam(cache());
        }
        return content;
    }

    /**
     * 创建快速拾取价签操作反馈
     */
    public static FastPickupEslOperationResult createV3xFastPickupEslOperationResult(int version) throws MitDspException {
        requiredV3x(version);
        FastPickupEslOperationResult content = get(FastPickupEslOperationResult.class);
        if (content == null) {
            content = new FastPickupEslOperationResult(cache());
        }
        return content;
    }

    /**
     * Unlike the methods above, the discrete IO factories take no version and run no check, so
     * they serve any protocol version and never throw MitDspException.
     */
    public static DiscreteIoOperation createDiscreteIoOperation(){
       DiscreteIoOperation content = get(DiscreteIoOperation.class);
        if (content == null) {
            content = new DiscreteIoOperation(cache());
        }
        return content;
    }

    public static DiscreteIoOperationResult createDiscreteIoOperationResult(){
        DiscreteIoOperationResult content = get(DiscreteIoOperationResult.class);
        if (content == null) {
            content = new DiscreteIoOperationResult(cache());
        }
        return content;
    }

    /**
     * 创建 V3x 广播写参数 [int] 请求
     */
    public static V3xBroadcastWriteIntParamsOperation createV3xBroadcastWriteIntParamsOperation(){
        // Takes no version argument, so no family check runs; the result comes straight from the
        // thread's cache or is a new instance.
        V3xBroadcastWriteIntParamsOperation content = get(V3xBroadcastWriteIntParamsOperation.class);
        if (content == null) {
            content = new V3xBroadcastWriteIntParamsOperation(cache());
        }
        return content;
    }

    /**
     * 创建 V3x 广播写参数 [Float] 请求
     */
    public static V3xBroadcastWriteFloatParamsOperation createV3xBroadcastWriteFloatParamsOperation(){
        // Same flow for float broadcast writes as for the int variant above.
        V3xBroadcastWriteFloatParamsOperation content = get(V3xBroadcastWriteFloatParamsOperation.class);
        if (content == null) {
            content = new V3xBroadcastWriteFloatParamsOperation(cache());
        }
        return content;
    }

}
