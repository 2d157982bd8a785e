package cn.com.tordavia.joyenglish.entity.net;

import java.util.ArrayList;

/**
 * Reply that carries a list: {"result":0,"msg":"","dataList":[...]}. Paging is asked for with the
 * request parameters, so the reply holds the page only. dataList stays null when the server sends
 * an error code.
 */
public class ApiListEntity<T> extends BaseApiEntity {

	private ArrayList<T> dataList; // 返回的列表

	public ApiListEntity() {
		super();
	}

	public ApiListEntity(Integer result, String msg) {
		super(result, msg);
	}

	public ArrayList<T> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<T> dataList) {
		this.dataList = dataList;
	}

}
