/*
 * Drives a simple electronic shelf label over the DSP protocol. Each update cycle refreshes the
 * protocol and parameters, then reads the device state byte and reconciles the flags, then pushes
 * SKU, weight, count, bin and image content to the label. Every exchange with the device goes
 * through eslFieldOperation, which sends one field page and throws when the result code is not OK.
 * writeEslField and writeImage split payloads into 128-byte pages on top of it. Text and image
 * writes are skipped when the content matches what was last sent, as recorded in textCache and
 * imageKey, and onDeviceInit clears both so the next update resends everything.
 */
package com.torneria.mit.dsp.worker.device.esl;

import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.DecimalUtils;
import com.torneria.dsxp.util.MapUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspColors16Bit;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.constants.DspOperationResCode;
import com.torneria.mit.dsp.protocol.constants.MitDspConstants;
import com.torneria.mit.dsp.protocol.constants.SimpleEslFields;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.content.esl.SimpleEslFieldOperationParam;
import com.torneria.mit.dsp.protocol.packet.content.esl.SimpleEslFieldOperationResult;
import com.torneria.mit.dsp.protocol.packet.content.type.DspImage;
import com.torneria.mit.dsp.protocol.packet.content.type.DspText;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketContentFactory;
import com.torneria.mit.dsp.worker.device.esl.state.DspWeightESLState;
import com.torneria.mit.dsp.worker.device.esl.theme.ESLColor;
import com.torneria.mit.dsp.worker.device.esl.theme.ESLTheme;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspSimpleEslDeviceWorker extends EslDevice {

	public static final String DEVICE_TYPE = "esl";

	private static final Logger log = LoggerFactory.getLogger(DspSimpleEslDeviceWorker.class);

	/**
	 * Holds the last text sent for each field ID, including its colors; writeText compares against
	 * it so unchanged fields are not resent.
	 */
	protected final Map<Integer, DspText> textCache;

	private final DspWeightESLState state;

	/**
	 * Holds the key of the last image that was fully written; -1 means none, so the next
	 * writeImage sends any image whose key differs from -1.
	 */
	private int imageKey;

	public DspSimpleEslDeviceWorker(final DsxpDeviceNode node) {
		super(node);
		this.textCache = MapUtils.newHashMap();
		this.state = new DspWeightESLState();
		this.imageKey = -1;
	}

	@Override
	public void update() throws MitDspException {
		// The steps run in this order because updateState parses and reconciles the device flags
		// before updateDisplay writes content; if any step throws, the later ones are skipped.
		try {
			updateProtocol();
			updateParams();
			updateState();
			updateDisplay();
		} finally {
			// Online status is refreshed even when an earlier step threw.
			updateOnline();
		}
	}

	public void updateDisplay() throws MitDspException {
		DspWeightESLState.DisplayInfo displayInfo = state.displayInfo();
		writeSkuNo(displayInfo.skuNo);
		writeSkuName(displayInfo.skuName);
		writeWeight(displayInfo.weight);
		writeCount(displayInfo.weightCount);
		writeBinNo(displayInfo.binNo);
		writeImage(displayInfo.image);
	}

	@Override
	public DspWeightESLState state() {
		return state;
	}

	@Override
	public void writeFlags() throws MitDspException {
		// The flags were already reconciled by resolveFlags; the packed int is sent as the bytes
		// produced by SmallEndianByteUtils.intToBytes.
		int stateVal = state.flags().toInt();
		log.debug("Write ESL State:{}", ByteUtils.byteHex(stateVal));
		writeEslField(SimpleEslFields.WRITE_STATE, SmallEndianByteUtils.intToBytes(stateVal));
	}

	@Override
	public void onDeviceInit() throws MitDspException {
		resetDisplayCache();
	}

	private SimpleEslFieldOperationResult eslFieldOperation(int fieldId, int page, int totalPage, byte[] value)
			throws MitDspException {
		// The parameter and result layouts depend on the driver's protocol version, so both are
		// created through the factory with that version.
		SimpleEslFieldOperationParam param = DataPacketContentFactory.createSimpleEslFieldOperationParam(driver().protocolVersion());
		param.setFieldId(fieldId);
		param.setPage(page);
		param.setTotalPage(totalPage);
		param.setValue(value);
		DataPacket resp = driver().sendPacket(DspCommands.V2x.SIMPLE_ESL_OPERATION, param.dump());
		param.invalid();

		final SimpleEslFieldOperationResult result = DataPacketContentFactory.createSimpleEslFieldOperationResult(driver().protocolVersion());
		result.parse(resp.data(), 0);

		int resCode = result.getResCode();
		// Any result code other than OK becomes an exception, so a caller that gets a result back
		// has a successful operation.
		if (resCode != DspOperationResCode.OK) {
			throw new MitDspException(node().getDef() + ": ESL field operation [" + SmallEndianByteUtils.intHex(fieldId) + "] error, code=" + resCode);
		}
		return result;
	}

	public byte[] readEslField(int fieldId) throws MitDspException {
		// A read is a single-page operation with no payload; the field value comes back in the
		// result.
		SimpleEslFieldOperationResult result = eslFieldOperation(fieldId, 0, 1, null);
		if (log.isTraceEnabled()) {
			String valueHex = ByteUtils.byteHex(result.getValue());
			log.trace("[{}]: read simple ESL field[{}]=[{}]", node().getDef(), SmallEndianByteUtils.intHex(fieldId), valueHex);
		}
		byte[] value = result.getValue();
		result.invalid();
		return value;
	}

	/**
	 * 写入字段, 超过 128 字节时分页写入
	 *
	 * @param fieldId 字段ID
	 * @param value 值
	 */
	public void writeEslField(int fieldId, byte[] value) throws MitDspException {
		// A null value is sent as an empty value, which takes the single-page path.
		if (value == null) {
			value = ByteUtils.EMPTY_BYTES;
		}
		int valueMaxLen = 128;
		if (value.length <= valueMaxLen) {
			SimpleEslFieldOperationResult result = eslFieldOperation(fieldId, 0, 1, value);
			int resCode = result.getResCode();
			result.invalid();
			log.trace("Write ESL field[{}]:{}", fieldId, resCode);
		} else {
			// This is ceiling division: a 300-byte value gives (300+127)/128 = 3 pages of 128, 128
			// and 44 bytes, while a value of exactly 128 bytes stays on the single-page path.
			int totalPage = (value.length + valueMaxLen - 1) / valueMaxLen;
			for (int page = 0; page < totalPage; page++) {
				int len = Math.min(valueMaxLen, value.length - valueMaxLen * page);
				int start = page * valueMaxLen;
				byte[] valuePage = new byte[len];
				System.arraycopy(value, start, valuePage, 0, len);
				SimpleEslFieldOperationResult result = eslFieldOperation(fieldId, page, totalPage, valuePage);
				int resCode = result.getResCode();
				log.trace("Write ESL field[{}/{}]:{}", fieldId, page, resCode);
				result.invalid();
			}
		}
	}

	public void writeImage(DspImage image) throws MitDspException {
		// Images are sent only when the configuration enables them; EslDeviceConf keeps them
		// disabled until load runs.
		if (!getConf().isImageEnable()) {
			return;
		}
		if (image == null) {
			image = DspImage.DEFAULT;
		}
		int imageKey = image.getKey();
		// If the key matches the last image that was fully written, the image is not sent again.
		if (imageKey == this.imageKey) {
			return;
		}
		byte[] imageData = image.getImage();
		int colorMode = DspColors16Bit.MODE;
		int color = image.getForegroundColor();
		int width = image.getWidth();
		int height = image.getHeight();
		int pageLen = 128;
		int totalPages = (imageData.length + pageLen - 1) / pageLen;
		for (int page = 0; page < totalPages; page++) {
			int offset = 0;
			byte[] pageData;
			if (page == 0) {
				// The first page carries a 9-byte header before up to 128 image bytes, so it is
				// 137 bytes long: the color mode, a 4-byte foreground color, a 2-byte width and a
				// 2-byte height. Later pages hold image bytes only.
				pageData = new byte[pageLen + 1/*colorMode*/ + 4/*color*/ + 2/*width*/ + 2/*height*/];
				pageData[offset++] = ByteUtils.intToByte(colorMode);
				SmallEndianByteUtils.intToBytes(color, pageData, offset, 4);
				offset += 4;
				SmallEndianByteUtils.intToBytes(width, pageData, offset, 2);
				offset += 2;
				SmallEndianByteUtils.intToBytes(height, pageData, offset, 2);
				offset += 2;
			} else {
				pageData = new byte[pageLen];
			}
			int startIndex = page * pageLen;
			// For a 300-byte image the third page copies only 44 bytes and the rest of its
			// 128-byte buffer stays zero; each page buffer is always allocated at full length.
			int currentPageLen = Math.min(pageLen, imageData.length - startIndex);
			System.arraycopy(imageData, startIndex, pageData, offset, currentPageLen);
			SimpleEslFieldOperationResult result = eslFieldOperation(193, page, totalPages, pageData);
			log.trace("[{}]: Write Image[{}/{}],size={},result={}", node().getDef(), page + 1, totalPages, pageData.length, result.getResCode());
			result.invalid();
		}
		// The key is recorded only after every page is sent, so an exception during the transfer
		// keeps the old key and the whole image is resent next time.
		this.imageKey = imageKey;
	}

	public void writeText(int field, String text) throws MitDspException {
		final ESLTheme theme = getConf().getTheme();
		final ESLColor color = theme.getColor(field);

		// The colors come from the theme for this field, so a color change alone also causes a
		// rewrite.
		DspText textParam = DspText.valueOf(text, color.getForegroundColor(), color.getBackgroundColor());
		DspText lastText = textCache.get(field);
		if (Objects.equals(lastText, textParam)) {
			return;
		}
		log.debug("[{}]:Write [{}] -> [{}]", node().getDef(), ByteUtils.byteHex(field), text);
		byte[] fieldVal = dumpText4V2x(textParam);
		writeEslField(field, fieldVal);
		// The text is cached only after the write returns, so a failed write is retried on the
		// next update.
		textCache.put(field, textParam);
	}

	/**
	 * Builds a color-mode byte, then the font color in bytes 1 to 4, then the text in the default
	 * charset from offset 5; two text bytes give a 7-byte result. The background color is not
	 * included.
	 */
	private byte[] dumpText4V2x(DspText text) {
		if (text == null) {
			text = DspText.DEFAULT;
		}
		String str = text.getText();
		byte[] textBytes = (str == null ? new byte[0] : str.getBytes(MitDspConstants.DEFAULT_CHARSET));
		int fontColor = text.getFontColor();
		byte[] res = new byte[textBytes.length + 1 + 4];
		res[0] = DspColors16Bit.MODE;/*color mode*/
		SmallEndianByteUtils.intToBytes(fontColor, res, 1, 4);
		if (textBytes.length > 0) {
			System.arraycopy(textBytes, 0, res, 5, textBytes.length);
		}
		return res;
	}

	public void writeWeight(String text) throws MitDspException {
		writeText(SimpleEslFields.WRITE_WEIGHT, text);
	}

	public void writeCount(String text) throws MitDspException {
		writeText(SimpleEslFields.WRITE_COUNT, text);
	}

	public void writeSkuNo(String text) throws MitDspException {
		writeText(SimpleEslFields.WRITE_SKU_NO, text);
	}

	public void writeSkuName(String text) throws MitDspException {
		writeText(SimpleEslFields.WRITE_SKU_NAME, text);
	}

	public void writeBinNo(String text) throws MitDspException {
		writeText(SimpleEslFields.WRITE_BIN_NO, text);
	}

	/**
	 * Called on device init so that every field and the image are written again.
	 */
	private void resetDisplayCache() {
		textCache.clear();
		imageKey = -1;
	}

	public void updateState() throws MitDspException {
		// Only the first byte of the state field is parsed into the flags; resolveFlags then
		// reconciles them with the local state, and they are written back only if something
		// changed.
		SimpleEslFieldOperationResult result = eslFieldOperation(SimpleEslFields.READ_STATE, 0, 1, null);
		byte[] stateBytes = result.getValue();
		result.invalid();
		int stateVal = ByteUtils.byteToInt(stateBytes[0]);
		DspWeightESLState.Flags stateFlags = state.flags();

		stateFlags.parse(stateVal);
		if (resolveFlags()) {
			writeFlags();
		}
	}

	@Override
	public void setLighting(int pos, int color, int duration, int onTime, int offTime) throws MitDspException {
		long endTime;
		// A non-positive duration stores an end time of -1; otherwise the end time is now plus the
		// duration in milliseconds.
		if (duration <= 0) {
			endTime = -1;
		} else {
			endTime = System.currentTimeMillis() + duration;
		}
		state.setLightingEndTime(endTime);
		// The payload is 17 bytes: byte 0 is 1, then color, position and duration take 4 bytes
		// each, and on time and off time take 2 bytes each, at offsets 1, 5, 9, 13 and 15.
		byte[] paramContent = new byte[17];
		paramContent[0] = 1;
		SmallEndianByteUtils.intToBytes(color, paramContent, 1, 4);
		SmallEndianByteUtils.intToBytes(pos, paramContent, 5, 4);
		SmallEndianByteUtils.intToBytes(duration, paramContent, 9, 4);
		SmallEndianByteUtils.intToBytes(onTime, paramContent, 13, 2);
		SmallEndianByteUtils.intToBytes(offTime, paramContent, 15, 2);
		SimpleEslFieldOperationResult result = eslFieldOperation(SimpleEslFields.COLOR_LIGHT_CTL, 0, 1, paramContent);
		byte[] resValue = result.getValue();
		int resCode = result.getResCode();
		result.invalid();
		if (!DspOperationResCode.isSuccess(resCode)) {
			throw new MitDspException("Code=" + resCode + ", value=" + ByteUtils.byteHex(resValue));
		}
	}

	@Override
	public void disableAllLighting() throws MitDspException {
		// Sends position -1 with zero color and duration, which also sets the lighting end time to
		// -1.
		setLighting(-1, 0, 0, 0, 0);
	}

	/**
	 * Each quantity is formatted with two decimal places and written to its own field; a null
	 * quantity leaves that field untouched.
	 */
	private void writeTaskTexts(BigDecimal qtyPlanned, BigDecimal qtyCompleted) throws MitDspException {
		if (qtyPlanned != null) {
			writeText(SimpleEslFields.WRITE_COUNT_PLANNED, DecimalUtils.toString(qtyPlanned, 2));
		}
		if (qtyCompleted != null) {
			writeText(SimpleEslFields.WRITE_COUNT_COMPLETED, DecimalUtils.toString(qtyCompleted, 2));
		}
	}

}
