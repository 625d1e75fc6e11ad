/*
 * Backs an expandable list with sections, one per non-empty ItemGroup, each holding its own list
 * of the group's cards. Every change to the cards, whether by add, onEventInUiThread or
 * removeItem, ends with updateLast() to reset each card's isLast flag and notifyDataSetChanged()
 * to redraw. getChildView asks each card for its own view, marks the card shown with a running
 * order number and wires its click. report() and show_num() later read those shown flags. Each
 * card is stamped with the page, the first-run flag and its group type when it enters.
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import client.core.model.Event;

import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.item.wizard.CMWizardData;
import com.alterel.ui.resultpage.item.wizard.CMWizardModel;
import com.alterel.ui.resultpage.item.wizard.CMWizardeSubItem;
import com.alterel.ui.resultpage.item.wizard.WizardsItem;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.util.DimenUtils;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Result page cards: one list group per ItemGroup (its description as the header), each card a
 * child drawn by the card itself. Clicking a card, or its button, goes to the ChildClick. The
 * cloud wizard cards of the page, if any, come as one more card after the first groups added.
 */
public class ResultExpandableListAdapter extends BaseExpandableListAdapter
		implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {

	/**
	 * Told about a card after the card's own click() has run.
	 */
	public interface ChildClick {
		void onChildClick(BottomItem item);
	}

	/** posid of the wizard card: the page's thousands plus this. */
	public static final int WIZARD_POSID_OFFSET = 100;

	/**
	 * Child view types by card class, so a recycled view is only handed to a card of the same
	 * kind.
	 */
	private static final int CHILD_TYPE_LITE = 0;
	private static final int CHILD_TYPE_BOOST = 1;
	private static final int CHILD_TYPE_OTHER = 2;

	/**
	 * items is a new list apart from the group's, so moving or removing cards here leaves the
	 * ItemGroup's own list as it was.
	 */
	private static class Section {
		final ItemGroup group;
		final List<BottomItem> items;

		Section(ItemGroup group) {
			this.group = group;
			this.items = new ArrayList<BottomItem>(group.getAll());
		}
	}

	private final LayoutInflater mInflater;
	private final List<Section> mSections = new ArrayList<Section>();
	private final int mFromPage;
	private final boolean mIsFirst;
	private ChildClick mChildClick;
	/**
	 * Set at most once, by the first add that leaves a section in place, and null when the page
	 * has no wizard content.
	 */
	private BottomItem mCmWizardItem;
	/**
	 * Running count of cards drawn for the first time; each card keeps its number in showline.
	 */
	private int mShowLine = 0;

	public ResultExpandableListAdapter(Context context, List<ItemGroup> groups, int fromPage, boolean isFirst) {
		mInflater = LayoutInflater.from(context);
		mFromPage = fromPage;
		mIsFirst = isFirst;
		add(groups);
	}

	/**
	 * Appends the non-empty groups. The first call that brings cards also adds the wizard card.
	 */
	public void add(List<ItemGroup> groups) {
		if (groups == null || groups.isEmpty()) {
			return;
		}
		for (ItemGroup group : groups) {
			if (group == null || group.isEmpty()) {
				continue;
			}
			Section section = new Section(group);
			for (BottomItem item : section.items) {
				initItem(item, group.type());
			}
			mSections.add(section);
		}
		// With groups A and B in the constructor, the wizard card joins B's items, and a later
		// add(C) finds mCmWizardItem set and adds none. If there is no section yet, or no wizard
		// content, the field stays null and the next add tries again.
		if (mCmWizardItem == null && !mSections.isEmpty()) {
			mCmWizardItem = createWizardItem();
			if (mCmWizardItem != null) {
				Section last = mSections.get(mSections.size() - 1);
				initItem(mCmWizardItem, ItemGroup.GROUP_TYPE_WIZARD);
				last.items.add(mCmWizardItem);
			}
		}
		// Newly appended cards change which card ends each section.
		updateLast();
		notifyDataSetChanged();
	}

	private void initItem(BottomItem item, int groupType) {
		item.pageid = mFromPage;
		item.isfirst = mIsFirst;
		item.groupid = groupType;
	}

	private void updateLast() {
		for (Section section : mSections) {
			int size = section.items.size();
			for (int i = 0; i < size; i++) {
				// Only the final card of each section has isLast true.
				section.items.get(i).isLast = (i == size - 1);
			}
		}
	}

	/**
	 * A WizardsItem over the cloud cards meant for this page, or null when there are none.
	 */
	private BottomItem createWizardItem() {
		int source;
		// Only these three pages have wizard content; any other page gets no wizard card.
		switch (mFromPage) {
			case ResultPadInfo.FROM_JUNK_STAND:
				source = CMWizardData.SUGGEST_JUNK_RESULT_PAGE;
				break;
			case ResultPadInfo.FROM_BOOST_MAIN:
				source = CMWizardData.BOOSTMAIN_RESULT_PAGE;
				break;
			case ResultPadInfo.FROM_PROCESS_STAND:
				source = CMWizardData.MEMORYBOOST_RESULT_PAGE;
				break;
			default:
				return null;
		}
		List<CMWizardModel> models = CMWizardData.getInstance().getWizardList(source);
		if (models.isEmpty()) {
			return null;
		}
		List<CMWizardeSubItem> subItems = new ArrayList<CMWizardeSubItem>();
		for (CMWizardModel model : models) {
			subItems.add(new CMWizardeSubItem(model));
		}
		// The posid keeps the page in its thousands, so a page value of 3 gives 3100.
		return new WizardsItem(mFromPage * 1000 + WIZARD_POSID_OFFSET, subItems);
	}

	public void setChildClick(ChildClick childClick) {
		mChildClick = childClick;
	}

	/**
	 * Lets each card react to an event: REFRESH redraws, MOVE sends the card to the end of its
	 * group.
	 */
	public void onEventInUiThread(Event event) {
		boolean changed = false;
		for (Section section : mSections) {
			// Cards asking to move are removed through the iterator and re-added after the loop,
			// keeping their order among themselves.
			List<BottomItem> moved = new ArrayList<BottomItem>();
			Iterator<BottomItem> it = section.items.iterator();
			while (it.hasNext()) {
				BottomItem item = it.next();
				int action = item.onEventInUiThread(event);
				if (action == BottomItem.REFRESH) {
					changed = true;
				} else if (action == BottomItem.MOVE) {
					it.remove();
					moved.add(item);
				}
			}
			if (!moved.isEmpty()) {
				section.items.addAll(moved);
				changed = true;
			}
		}
		// Nothing is redrawn when no card asked for a refresh or a move.
		if (changed) {
			updateLast();
			notifyDataSetChanged();
		}
	}

	/**
	 * Drops every card with this posid; a group left empty goes too.
	 */
	public void removeItem(int posid) {
		boolean changed = false;
		Iterator<Section> sections = mSections.iterator();
		while (sections.hasNext()) {
			Section section = sections.next();
			Iterator<BottomItem> it = section.items.iterator();
			while (it.hasNext()) {
				if (it.next().posid == posid) {
					it.remove();
					changed = true;
				}
			}
			// Any section found empty is dropped, so no group header stays without cards.
			if (section.items.isEmpty()) {
				sections.remove();
			}
		}
		if (changed) {
			updateLast();
			notifyDataSetChanged();
		}
	}

	/**
	 * Reports each card that has been on screen, once.
	 */
	public void report() {
		for (Section section : mSections) {
			for (BottomItem item : section.items) {
				if (item.hasShown && !item.hasReport) {
					item.report();
				}
			}
		}
	}

	/** Cards that have been on screen. */
	public int show_num() {
		int n = 0;
		for (Section section : mSections) {
			for (BottomItem item : section.items) {
				if (item.hasShown) {
					n++;
				}
			}
		}
		return n;
	}

	/** All cards. */
	public int card_num() {
		int n = 0;
		for (Section section : mSections) {
			n += section.items.size();
		}
		return n;
	}

	public BottomItem getCmWizardItem() {
		return mCmWizardItem;
	}

	@Override
	public int getGroupCount() {
		return mSections.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A position past the end gives 0 here and null in getGroup and getChild.
		return groupPosition < mSections.size() ? mSections.get(groupPosition).items.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition < mSections.size() ? mSections.get(groupPosition).group : null;
	}

	@Override
	public BottomItem getChild(int groupPosition, int childPosition) {
		if (groupPosition >= mSections.size()) {
			return null;
		}
		List<BottomItem> items = mSections.get(groupPosition).items;
		return childPosition < items.size() ? items.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.result_view_group_title, parent, false);
		}
		ItemGroup group = mSections.get(groupPosition).group;
		ImageView icon = (ImageView) convertView.findViewById(R.id.result_group_title_icon);
		TextView title = (TextView) convertView.findViewById(R.id.result_group_title_text);
		// Text and icon are each shown or hidden on their own, and the padding below depends on
		// both.
		boolean hasText = !TextUtils.isEmpty(group.des());
		title.setText(group.des());
		title.setVisibility(hasText ? View.VISIBLE : View.GONE);
		icon.setImageDrawable(group.drawable());
		icon.setVisibility(group.drawable() != null ? View.VISIBLE : View.GONE);
		// A group with neither text nor icon takes no room.
		int vertical = (hasText || group.drawable() != null) ? DimenUtils.dp2px(8) : 0;
		convertView.setPadding(DimenUtils.dp2px(12), vertical, 0, vertical);
		return convertView;
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// A MainResultItem is a LiteBaseItem, for example, and so gets type 0.
		BottomItem item = getChild(groupPosition, childPosition);
		if (item instanceof LiteBaseItem) {
			return CHILD_TYPE_LITE;
		}
		return item instanceof BaseBoostResultItem ? CHILD_TYPE_BOOST : CHILD_TYPE_OTHER;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final BottomItem item = getChild(groupPosition, childPosition);
		// convertView comes from a card of the same child type, which the card's getView may
		// reuse.
		View view = item.getView(mInflater, convertView);
		// Only the first drawing counts: three cards first drawn in order get showline 1, 2 and 3,
		// and scrolling back does not renumber them.
		if (!item.hasShown) {
			item.hasShown = true;
			item.showline = ++mShowLine;
		}
		// Set on every bind, because a recycled view may still carry the listener of the card it
		// showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.click();
				if (mChildClick != null) {
					mChildClick.onChildClick(item);
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getPinnedHeaderState(int groupPosition, int firstVisibleItemPosition) {
		// Pinned headers are never shown, so the two configure methods below have nothing to do.
		return PINNED_HEADER_GONE;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
	}

	@Override
	public void configureheaderBtn(View header, float x, float y) {
	}

	@Override
	public boolean getIsHaveHeader(int groupPosition) {
		return false;
	}
}
