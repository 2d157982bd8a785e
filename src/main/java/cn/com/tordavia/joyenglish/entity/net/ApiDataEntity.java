package cn.com.tordavia.joyenglish.entity.net;

/**
 * Reply that carries one object: {"result":0,"msg":"","data":{...}}. data stays null when the
 * server sends an error code.
 */
public class ApiDataEntity<T> extends BaseApiEntity {

	private T data; // 返回的数据

	public ApiDataEntity() {
		super();
	}

	public ApiDataEntity(Integer result, String msg) {
		super(result, msg);
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
