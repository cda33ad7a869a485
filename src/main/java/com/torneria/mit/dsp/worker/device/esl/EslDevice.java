/*
 * Base class for ESL device workers that loads per-device configuration along with the node
 * properties and reconciles device flags with local state. resolveFlags compares the flags read
 * from the device with the state's enable and lighting values and turns button presses into state
 * marks. On the first uninitialised read it also calls onDeviceInit. Subclasses write the flags
 * back when it returns true. calcTaskLightColor maps planned and completed task quantities to a
 * light color.
 */
package com.torneria.mit.dsp.worker.device.esl;

import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.DecimalUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.worker.device.AbstractDspDeviceWorker;
import com.torneria.mit.dsp.worker.device.esl.state.EslDeviceState;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EslDevice extends AbstractDspDeviceWorker {

	/**
	 * Bit values for light positions; the four-argument setLighting always uses PRIMARY_LIGHT.
	 */
	public static final int PRIMARY_LIGHT = 0x1;
	public static final int EXT_1_LIGHT = 0x10;
	public static final int EXT_2_LIGHT = 0x20;
	public static final int EXT_3_LIGHT = 0x40;
	public static final int EXT_4_LIGHT = 0x80;

	public static final int[] DEFAULT_LIGHTING_POS_ARR = new int[]{
			PRIMARY_LIGHT
	};

	private static final Logger log = LoggerFactory.getLogger(EslDevice.class);

	private final EslDeviceConf conf;

	public EslDevice(final DsxpDeviceNode node) {
		super(node);
		this.conf = new EslDeviceConf(node);
	}

	@Override
	public void convertProps() {
		super.convertProps();
		// The configuration is reloaded after the parent converts the properties, so the theme,
		// image and tracker settings follow the node definition.
		this.conf.load();
	}

	public EslDeviceConf getConf() {
		return conf;
	}

	/**
	 * ESL 状态
	 *
	 * @return ESL 状态
	 */
	@Override
	abstract public EslDeviceState state();

	/**
	 * 同步设备标志字段
	 */
	public boolean resolveFlags() throws MitDspException {
		EslDeviceState state = state();
		EslDeviceState.Flags flags = state.flags();
		boolean needWriteFlags = false;

		// 基本信息写入
		if (!flags.initialized) {
			// Setting initialized before calling onDeviceInit makes the init run once for each
			// uninitialised flag read; the flag change is then written back to the device.
			flags.initialized = true;
			needWriteFlags = true;
			onDeviceInit();
			log.info("[{}]:ESL init!", node().getDef());
		}

		// 是否启用
		if (flags.enable != state.isEnable()) {
			flags.enable = state.isEnable();
			needWriteFlags = true;
		}

		// 灯
		boolean lighting = state.isLighting();
		if (flags.lighting != lighting) {
			flags.lighting = lighting;
			needWriteFlags = true;
		}

		// 按钮
		if (flags.buttonPressed) {
			// Each button press is recorded as a mark on the state and cleared in the flags, which
			// forces a flag write so the device clears it too.
			state.setBtnPressedMark(true);
			flags.buttonPressed = false;
			needWriteFlags = true;
		}
		if (flags.buttonLongPressed) {
			state.setBtnLongPressedMark(true);
			flags.buttonLongPressed = false;
			needWriteFlags = true;
		}

		return needWriteFlags;
	}

	/**
	 * 写入设备标志字段
	 */
	abstract public void writeFlags() throws MitDspException;

	abstract public void onDeviceInit() throws MitDspException;

	public void setLighting(int color, int duration, int onTime, int offTime) throws MitDspException {
		setLighting(PRIMARY_LIGHT, color, duration, onTime, offTime);
	}

	public int calcTaskLightColor(BigDecimal qtyPlanned, BigDecimal qtyCompleted) {
		if (qtyPlanned != null && qtyCompleted != null) {
			// Signs are ignored: planned 5 and completed -7 compare as 7 > 5 and give the
			// over-quantity color; if either value is null, the completed color is returned.
			qtyPlanned = qtyPlanned.abs();
			qtyCompleted = qtyCompleted.abs();
			int qtyDeltaState = DecimalUtils.compare(qtyCompleted, qtyPlanned);
			//信号灯颜色约定如下：
			//红：超采
			//蓝：完成
			//橙：未完成
			if (qtyDeltaState > 0) {
				//超采，红
				return MitDspConstants.TASK_QTY_OVER_LIGHT_COLOR;
			} else if (qtyDeltaState < 0) {
				//未完成，橙
				return MitDspConstants.TASK_OPERATION_LIGHT_COLOR;
			} else {
				//完成，蓝
				return MitDspConstants.TASK_COMPLETE_LIGHT_COLOR;
			}
		} else {
			//蓝
			return MitDspConstants.TASK_COMPLETE_LIGHT_COLOR;
		}
	}

	abstract public void setLighting(int pos, int color, int duration, int onTime, int offTime) throws MitDspException;

	abstract public void disableAllLighting() throws MitDspException;

}
