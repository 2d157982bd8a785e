/*
 * Pairs a textbook suite entity with the view that acts as its button and, once set, the suite's
 * book list. UI code can then go from a clicked view to the suite and its books.
 */
package cn.com.tordavia.joyenglish.core.course;

import android.view.View;

import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookSuiteEntity;

import java.util.List;

public class SuiteModel extends JoyEnglishEntity {

	private TextbookSuiteEntity entity;
	private View button;
	/**
	 * Not set by the constructor, so getBookList returns null until setBookList is called.
	 */
	private List<TextbookEntity> bookList;

	public SuiteModel(TextbookSuiteEntity entity, View button) {
		super();
		this.entity = entity;
		this.button = button;
	}

	public TextbookSuiteEntity getEntity() {
		return entity;
	}

	public void setEntity(TextbookSuiteEntity entity) {
		this.entity = entity;
	}

	public View getButton() {
		return button;
	}

	public void setButton(View button) {
		this.button = button;
	}

	public List<TextbookEntity> getBookList() {
		return bookList;
	}

	public void setBookList(List<TextbookEntity> bookList) {
		this.bookList = bookList;
	}

}
