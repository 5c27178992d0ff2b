/*
 * Builds a two-row filter picker: a horizontal strip of group titles above a horizontal strip
 * holding every filter of every group end to end, so a filter is addressed by one flat position
 * across all groups. loadFilterGroups fills three index-aligned lists (groups, filterLists,
 * filterCounts), puts a recent-use group at index 0, and hands the lists to both adapters. The
 * adapters call back into this view, which saves the flat position in preferences, keeps the title
 * selection in step by summing filterCounts, and forwards each event to selectionListener.
 * recordSelectedFilter updates the recent group in place and saves its codes in preferences.
 */
package com.fenvaro.tucamera.views.filter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.ranges.RangesKt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tucamera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lasque.tusdkpulse.core.TuSdk;
import org.lasque.tusdkpulse.core.seles.tusdk.FilterGroup;
import org.lasque.tusdkpulse.core.seles.tusdk.FilterLocalPackage;
import org.lasque.tusdkpulse.core.seles.tusdk.FilterOption;
import org.lasque.tusdkpulse.core.utils.ReflectUtils;
import org.lasque.tusdkpulse.core.utils.StringHelper;

import app.ui.adapter.FilterAdapter;
import app.ui.adapter.FilterGroupAdapter;
import filterui.FilterCallback;
import listener.GroupPageScrollListener;
import listener.NoneFilterClickListener;
import app.prefs.PrefsManager;
import providers.ShapeProvider;

public class TuGroupRecycleView extends ConstraintLayout implements FilterCallback {
    public RecyclerView groupPageRecyclerView;
    public RecyclerView titleTabRecyclerView;
    public LinearLayoutManager groupPageLayoutManager;
    public LinearLayoutManager titleLayoutManager;
    public FilterCallback selectionListener;
    public FilterGroupAdapter groupTitleAdapter;
    public FilterAdapter groupPageAdapter;
    /**
     * Kept index-aligned with filterLists and filterCounts, so entry i of each describes the same
     * group; index 0 is the recent-use group whenever any SDK group was kept.
     */
    public ArrayList<FilterGroup> groups;
    public ArrayList<List<FilterOption>> filterLists;
    public ArrayList<Integer> filterCounts;
    public TextView noneFilterView;
    public View dividerView;
    public PrefsManager preferences;
    /**
     * Recent filters in page order, newest last; it is the same list object as filterLists.get(0),
     * so changing it changes the first page group.
     */
    public List<FilterOption> historyFilters;
    /**
     * Codes of the recent filters, newest first, as serialized under
     * ref_camera_filter_history_camera; this is the reverse of historyFilters' order.
     */
    public List<String> historyCodes;
    /**
     * Set to true before each programmatic scroll of the page strip; nothing in this class sets it
     * back to false.
     */
    public boolean scrollPending = false;

    public TuGroupRecycleView(Context context) {
        this(context, null);
    }

    public TuGroupRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TuGroupRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        ShapeProvider provider = ShapeProvider.getInstance();
        // preferences is assigned only when a provider with an engine exists; the loading,
        // selection and recording methods below read it, so it must be set before they run.
        if (provider != null && provider.getEngine() != null) {
            preferences = PrefsManager.getInstance(getContext());
        }

        dividerView = findViewById(R.id.filter_divider);
        titleTabRecyclerView = findViewById(R.id.group_title_tab_indicate);
        titleTabRecyclerView.setHasFixedSize(false);
        titleLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        titleTabRecyclerView.setLayoutManager(titleLayoutManager);

        groupPageRecyclerView = findViewById(R.id.group_page);
        groupPageLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        groupPageRecyclerView.setLayoutManager(groupPageLayoutManager);
        groupPageRecyclerView.setHasFixedSize(false);
        groupPageRecyclerView.addOnScrollListener(new GroupPageScrollListener(this));

        groupTitleAdapter = new FilterGroupAdapter();
        groupPageAdapter = new FilterAdapter();
        // Both adapters report back to this view, but they are attached to their RecyclerViews
        // only in loadFilterGroups, so the strips stay empty until it gets past its early returns.
        groupTitleAdapter.listener = this;
        groupPageAdapter.callback = this;

        noneFilterView = findViewById(R.id.none_filter);
        TextViewCompat.setCompoundDrawableTintMode(noneFilterView, PorterDuff.Mode.SRC_IN);
        noneFilterView.setOnClickListener(new NoneFilterClickListener(this));
    }

    public FilterAdapter getGroupPageAdapter() {
        return groupPageAdapter;
    }

    /**
     * The filter panel opens: its groups load, once the SDK's resources are there.
     */
    public final void onShow() {
        loadFilterGroups();
    }

    /**
     * A photo is taken or a recording pauses: the chosen filter goes into the history.
     */
    public final void onCapture() {
        recordSelectedFilter();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onGroupSelected(FilterGroup group, int groupPosition) {
        // Turns a group index into the flat position of its first filter by summing the sizes of
        // all earlier groups; with counts [4, 6, 3] and groupPosition 2 the page scrolls to 10
        // with no offset, putting that filter at the left edge.
        int groupOffset = 0;
        scrollPending = true;
        for (int i = 0; i < groupPosition; i++) {
            groupOffset += filterCounts.get(i);
        }
        int scroll = 0;
        groupPageLayoutManager.scrollToPositionWithOffset(groupOffset, scroll);
        if (null != selectionListener) selectionListener.onGroupSelected(group, groupPosition);
    }

    public final void loadFilterGroups() {
        // Returns while groups is already set or the SDK resources are not loaded, so a later
        // onShow retries until both hold.
        if (null != groups) return;
        if (!TuSdk.resourceLoaded()) return;
        List<FilterGroup> groups = FilterLocalPackage.shared().getGroups();
        if (null != groups && !groups.isEmpty()) {
            this.groups = new ArrayList<>();
            filterLists = new ArrayList<>();
            filterCounts = new ArrayList<>();
            for (FilterGroup group : groups) {
                // Only groups whose groupFiltersType is 0 and whose filters list is non-null are
                // kept; each kept group adds one entry to all three lists at the same index.
                if (group.groupFiltersType == 0) {
                    if (null == group.filters) continue;
                    this.groups.add(group);
                    // 解析滤镜列表
                    filterLists.add(group.filters);
                    filterCounts.add(group.filters.size());
                }
            }
            // If no group was kept, this.groups stays an empty non-null list, so no recent group
            // is added and later calls return at the first check.
            if (!this.groups.isEmpty()) {
                // 最近使用的滤镜历史记录
                if (null == historyCodes) {
                    // The saved codes are deserialized only while historyCodes is null; if that
                    // yields null, an empty list is used instead.
                    historyCodes = (List<String>) ReflectUtils.deserialize(preferences
                            .getString("ref_camera_filter_history_camera", null));
                }
                if (null == historyCodes) historyCodes = new ArrayList<>(10);

                // The recent group is a bare FilterGroup inserted at index 0 of all three lists,
                // which shifts every SDK filter's flat position right by the history size.
                FilterGroup historyGroup = new FilterGroup();
                historyGroup.name = "fenvaro_recent";
                this.groups.add(0, historyGroup);
                historyFilters = new ArrayList<>(FilterLocalPackage.shared().getFilters(historyCodes));
                // Reversed because historyFilters keeps the newest filter at its end, where
                // recordSelectedFilter appends, while historyCodes keeps it first.
                Collections.reverse(historyFilters);
                filterCounts.add(0, historyFilters.size());
                filterLists.add(0, historyFilters);
            }
        }

        groupTitleAdapter.groups = this.groups;
        groupTitleAdapter.notifyDataSetChanged();
        titleTabRecyclerView.setAdapter(groupTitleAdapter);
        groupPageAdapter.groups = filterLists;
        groupPageAdapter.groupSizes = filterCounts;
        // cachedCount is set to -1 whenever the lists or their sizes change, here and in
        // recordSelectedFilter.
        groupPageAdapter.cachedCount = -1;
        // The saved flat position defaults to 4. With a recent group, a saved value past the end
        // falls back to the last recent filter, or to 1 if the recent group is empty: saved 40
        // with 30 items and 3 recent filters gives 2. Without a recent group nothing is clamped.
        int position = preferences.getInt("ref_camera_filter_position", 4);
        final int newSize = groupPageAdapter.getItemCount();
        if (null != historyFilters) {
            if (position >= newSize) {
                position = historyFilters.size() >= 1 ? historyFilters.size() - 1 : (newSize >= 1 ? 1 : 0);
            }
        }
        groupPageAdapter.setSelectedPosition(position);
        groupPageRecyclerView.setAdapter(groupPageAdapter);
        // 设置当前选中滤镜项
        FilterOption selectedOption = groupPageAdapter.getSelectedOption();
        // The restored choice is replayed as a user selection, so loading also notifies the
        // listener, writes the position back and scrolls both strips to it.
        onFilterSelected(selectedOption, groupPageAdapter.selectedPosition, true);
    }

    @Override
    public final void onFilterSelected(FilterOption option, int position, boolean isFromUser) {
        // The saved value is a flat position, which only means the same filter while the group
        // layout, recent group included, stays the same.
        preferences.putInt("ref_camera_filter_position", position);
        if (null != selectionListener) {
            selectionListener.onFilterSelected(option, position, isFromUser);
        }
        if (isFromUser) {
            scrollPending = true;
            scrollTitleToGroup(position);
            // The offset centres the item: with a width of 1080 and itemWidth 200 the item's left
            // edge lands at 440.
            groupPageLayoutManager.scrollToPositionWithOffset(position, (getWidth() - groupPageAdapter.itemWidth) / 2);
        }
    }

    @Override
    public final void onNoneFilterSelected() {
        if (null != selectionListener) {
            selectionListener.onNoneFilterSelected();
        }
    }

    /**
     * The chosen filter was tapped again: the listener toggles its parameter bars.
     */
    @Override
    public final void onSelectedFilterClicked() {
        if (null != selectionListener) {
            selectionListener.onSelectedFilterClicked();
        }
    }

    /**
     * 记录本次选中的滤镜
     */
    public final void recordSelectedFilter() {
        // 记录历史记录
        boolean update = false;
        FilterOption handleFilter = groupPageAdapter.getSelectedOption();
        if (null != handleFilter) {
            int selectPosition = groupPageAdapter.selectedPosition;
            if (null != historyFilters) {
                // The recent group comes first, so its entries sit at flat positions 0 to
                // historyFilters.size() - 1; a code match gives the entry's index there.
                int oldPosition = -1;
                for (FilterOption f : historyFilters) {
                    if (!handleFilter.code.equals(f.code)) continue;
                    oldPosition = historyFilters.indexOf(f);
                    break;
                }
                // 已是最近一项时列表不变
                if (oldPosition == -1 || oldPosition != historyFilters.size() - 1) {
                    // 列表发生变化
                    update = true;
                    // A filter already present is moved rather than duplicated; a new filter added
                    // when the history already holds 10 evicts the oldest entry at index 0.
                    oldPosition = oldPosition == -1 && historyFilters.size() == 10 ? 0 : oldPosition;
                    if (oldPosition != -1) {
                        historyFilters.remove(oldPosition);
                    }
                    historyFilters.add(handleFilter);
                    filterCounts.set(0, historyFilters.size());
                    groupPageAdapter.cachedCount = -1;
                    if (oldPosition != -1) {
                        //同一个滤镜重复选中, 选中位置移到最后一项
                        if (oldPosition == selectPosition) {
                            groupPageAdapter.setSelectedPosition(historyFilters.size() - 1);
                        }
                        // Remove plus append keeps the size, so positions after the recent group
                        // do not move: history [A, B, C] with B selected at 1 becomes [A, C, B]
                        // with the selection at 2.
                        groupPageAdapter.notifyItemRemoved(oldPosition);
                        groupPageAdapter.notifyItemInserted(historyFilters.size() - 1);
                    } else {
                        groupPageAdapter.notifyItemInserted(historyFilters.size() - 1);
                        // The recent group grew by one, so the selection, which lies outside it,
                        // shifts right: a filter at 10 with 3 recent entries is at 11 after the
                        // append.
                        groupPageAdapter.selectedPosition++;
                        groupPageAdapter.selectedOption = null;
                    }
                    if (historyFilters.size() > 1) {
                        // The entry that was last before the append is refreshed as well.
                        groupPageAdapter.notifyItemChanged(historyFilters.size() - 2);
                    }
                }
            }
        }
        // 有历史记录变更存库
        if (update) {
            // 保存历史纪录
            boolean R = null != handleFilter;
            String code = R ? handleFilter.code : null;
            // Codes are saved only when the history changed and the code is not blank; the code is
            // removed wherever it was and put at the front, so it is never stored twice.
            if (!StringHelper.isBlank(code)) {
                if (null == historyCodes) historyCodes = new ArrayList<>(10);
                historyCodes.remove(code);
                historyCodes.add(0, code);
                // 最多保存 10 条
                if (historyCodes.size() > 10) {
                    historyCodes = new ArrayList<>(historyCodes.subList(0, 10));
                }
                preferences.putString("ref_camera_filter_history_camera", ReflectUtils.serialize(historyCodes));
            }
        }
        // 滑动
        scrollPending = true;
        // Scrolling and saving the position run even when the history did not change or no filter
        // is selected.
        scrollTitleToGroup(groupPageAdapter.selectedPosition);
        groupPageLayoutManager.scrollToPositionWithOffset(groupPageAdapter.selectedPosition, (getWidth() - groupPageAdapter.itemWidth) / 2);
        preferences.putInt("ref_camera_filter_position", groupPageAdapter.selectedPosition);
    }

    public void setListener(FilterCallback listener) {
        // Only one listener is held; setting another replaces it, and null makes the forwarding
        // methods do nothing.
        this.selectionListener = listener;
    }

    public final void scrollTitleToGroup(int position) {
        if (null == filterCounts) return;
        int scrollCount = 0;
        int index = 0;
        int w;
        // Adds group sizes until the total passes position, so index - 1 is the group holding it:
        // counts [3, 5, 2] and position 6 stop at index 2, giving group 1.
        while (scrollCount <= position) {
            w = filterCounts.get(index);
            scrollCount += w;
            index++;
        }
        index = index - 1;
        index = RangesKt.coerceIn(index, 0, groupTitleAdapter.getItemCount());
        // Only a real change repaints the old and new tabs and scrolls the title strip to the new
        // one.
        if (groupTitleAdapter.selectedPosition != index) {
            if (index != groupTitleAdapter.selectedPosition) {
                int old = groupTitleAdapter.selectedPosition;
                groupTitleAdapter.selectedPosition = index;
                groupTitleAdapter.notifyItemRangeChanged(old, 1);
                groupTitleAdapter.notifyItemRangeChanged(groupTitleAdapter.selectedPosition, 1);
            }
            titleLayoutManager.scrollToPosition(index);
        }
    }
}
