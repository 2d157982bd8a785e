/*
 * Renders one row of a textbook picker, where each row holds up to four books in slots 1 to 4.
 * Filled slots show the book's short name and cover image, and the book whose id matches bookId
 * gets the checked background. Tapping a slot returns that book's id, name, suite id and this
 * binder's suiteType to the calling activity as an OK result, then finishes it. The rows come from
 * LoadAllBookTask, which also sets the suite id on each book.
 */
package cn.com.tordavia.joyenglish.core.stats;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.course.MultiEntityContainer;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AllBookViewBinder extends EntityViewBinder implements OnClickListener{

	private BaseActivity context;
	private String bookId;
	private int suiteType;
	
	public AllBookViewBinder(final BaseActivity context, String bookId, int suiteType){
		this.context = context;
		this.bookId = bookId;
		this.suiteType = suiteType;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {
		MultiEntityContainer<TextbookEntity> entity = (MultiEntityContainer<TextbookEntity>) wrapEntity.getData();
		// The divider is shown only when the wrapper's sn is 1. Both branches set visibility so
		// that a reused row view does not keep an earlier state.
		if(wrapEntity.getSn()==1){
			v.findViewById(R.id.line).setVisibility(View.VISIBLE);
		}else{
			v.findViewById(R.id.line).setVisibility(View.GONE);
		}
		
		// The slot numbers match the positions LoadAllBookTask fills. A last row with fewer than
		// four books yields null for its empty slots.
		renderView(v.findViewById(R.id.adapter_select_textbook_i1),entity.get(1));
		renderView(v.findViewById(R.id.adapter_select_textbook_i2),entity.get(2));
		renderView(v.findViewById(R.id.adapter_select_textbook_i3),entity.get(3));
		renderView(v.findViewById(R.id.adapter_select_textbook_i4),entity.get(4));
	}
	
	private void renderView(View v, TextbookEntity entity){
		if(entity!=null){
			TextView textView = (TextView) v.findViewById(R.id.text_adapter_select_content);
			// The id must be non-null. The match ignores case, so "AB" and "ab" count as the
			// selected book.
			if(entity.getId().equalsIgnoreCase(bookId)){
				textView.setBackgroundResource(R.drawable.shape_unit_ischeck_text);
			}else{
				textView.setBackgroundResource(R.drawable.shape_unit_text);
			}
			textView.setText(entity.getSimpleName());
			ImageView imageView = (ImageView) v.findViewById(R.id.img_adapter_select_content);
			super.displayUriImage(imageView, entity.getImageUrl());
			// onClick reads the book back from the view's tag, so this call is what ties the slot
			// to its book.
			EntityViewBinder.viewOnClickListener(v,entity,this);
			v.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space, so the other slots keep
			// their columns. The listener is cleared so a reused view cannot return a book from an
			// earlier binding.
			EntityViewBinder.viewOnClickListener(v, null);
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,Integer emptyUri, Integer onFail) {
		// The empty-URI and failure images are both forced to the course background, while the
		// loading image is passed through.
		return super.getDisplayImageOptions(onLoading,R.drawable.course_background_320400,R.drawable.course_background_320400);
	}

	@Override
	public void onClick(View v) {
		// The extras keys are what the caller reads back. The activity finishes at once, so only
		// one book can be picked.
		TextbookEntity entity = (TextbookEntity)v.getTag();
		Intent data = new Intent();
		data.putExtra("bookId", entity.getId());
		data.putExtra("bookName", entity.getName());
		data.putExtra("suiteId", entity.getSuiteId());
		data.putExtra("suiteType", suiteType);
		context.setResult(Activity.RESULT_OK, data);
		context.finish();
	}

}
