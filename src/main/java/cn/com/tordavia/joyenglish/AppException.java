package cn.com.tordavia.joyenglish;

import android.content.Context;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.entity.net.BaseApiEntity;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息
 * <p>
 * The code follows BaseApiEntity: the server's result codes as they are, and the app-side codes
 * ERROR_CODE_NET (-1, network), ERROR_CODE_JSON (-1000) and ERROR_CODE_UNKOWN (-10086). A listener
 * that has already shown the error marks it processed, and the default task exception handler then
 * leaves it alone.
 * </p>
 */
public class AppException extends Exception {

	private static final long serialVersionUID = -5286390513585512423L;

	/** 错误码 */
	private final int code;

	/** 是否已被处理（已提示过用户） */
	private boolean processed = false;

	private AppException(int code, String message, Exception cause) {
		super(message, cause);
		this.code = code;
	}

	private AppException(int code, Exception cause) {
		this(code, cause != null ? cause.getMessage() : getDefaultDescp(code), cause);
	}

	/**
	 * 文件读写异常
	 */
	public static AppException io(Exception e) {
		return new AppException(BaseApiEntity.ERROR_CODE_UNKOWN, e);
	}

	/**
	 * 加密、解密异常
	 */
	public static AppException encrypt(Exception e) {
		return new AppException(BaseApiEntity.ERROR_CODE_UNKOWN, e);
	}

	/**
	 * 运行时异常
	 */
	public static AppException run(Exception e) {
		return new AppException(BaseApiEntity.ERROR_CODE_UNKOWN, e);
	}

	/**
	 * XML解析异常
	 */
	public static AppException xml(Exception e) {
		return new AppException(BaseApiEntity.ERROR_CODE_UNKOWN, e);
	}

	/**
	 * JSON解析异常
	 */
	public static AppException json(Exception e) {
		return new AppException(BaseApiEntity.ERROR_CODE_JSON, e);
	}

	/**
	 * 网络（HTTP）异常: connection failures, timeouts, bad HTTP status and request-building
	 * failures all carry ERROR_CODE_NET (-1).
	 */
	public static AppException http(Exception e) {
		return new AppException(BaseApiEntity.ERROR_CODE_NET, e);
	}

	/**
	 * 服务器返回的错误码
	 */
	public static AppException server(int code) {
		return new AppException(code, getDefaultDescp(code), null);
	}

	/**
	 * 音频文件不存在; the cause may be null.
	 */
	public static AppException audioFileNotFound(Exception e) {
		return new AppException(BaseApiEntity.ERROR_CODE_UNKOWN, "音频文件不存在", e);
	}

	public int getCode() {
		return code;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/**
	 * 错误描述: the text of BaseApiEntity.ERROR_DESCS for the code, else the message, else the
	 * unknown-error text.
	 */
	public String getDescp(Context context) {
		String descp = BaseApiEntity.ERROR_DESCS.get(code);
		if (descp == null) {
			descp = getMessage();
		}
		if (descp == null || descp.length() == 0) {
			descp = BaseApiEntity.ERROR_DESCS.get(BaseApiEntity.ERROR_CODE_UNKOWN);
		}
		return descp;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context context) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, getDescp(context), Toast.LENGTH_SHORT).show();
	}

	private static String getDefaultDescp(int code) {
		String descp = BaseApiEntity.ERROR_DESCS.get(code);
		return descp != null ? descp : "错误码：" + code;
	}
}
