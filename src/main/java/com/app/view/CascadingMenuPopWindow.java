/*
 * Shows the cascading area menu in a full-screen popup and closes the popup after each selection
 * is forwarded. The menu view is built once in initView from the areas held at that moment. The
 * inner listener sits between the menu and the caller's listener.
 */
package com.app.view;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.selratia.db.Area;

import java.util.ArrayList;

/**
 * 多级选择器弹出窗口
 */
public class CascadingMenuPopWindow extends PopupWindow {

	private Context context;
	private CascadingMenuView menuView;
	private ArrayList<Area> areas = null;
	private CascadingMenuViewOnSelectListener selectListener;

	public CascadingMenuPopWindow(Context context, ArrayList<Area> provinces) {
		super(context);
		this.context = context;
		this.areas = provinces;
		initView();
	}

	/**
	 * Only replaces the field; the menu already on screen keeps its data until initView is called
	 * again.
	 */
	public void setAreas(ArrayList<Area> provinces) {
		this.areas = provinces;
	}

	public void setSelectListener(CascadingMenuViewOnSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public void initView() {

		menuView = new CascadingMenuView(context, areas);
		setContentView(menuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		menuView.setCascadingMenuViewOnSelectListener(new MCascadingMenuViewOnSelectListener());
	}

	class MCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {
		@Override
		public void onSelect(Area province, Area city, Area district) {
			// With no caller listener set, a selection neither gets forwarded nor closes the
			// popup.
			if (null != selectListener) {
				selectListener.onSelect(province, city, district);
				// 只要选择了值，就消失本窗口
				dismiss();
			}
		}
	}
}
