/*
 * Shows a sticker picker panel: a horizontal tab strip of downloaded sticker groups above a pager
 * with one page per group, led by a custom photo entry at index 0. onViewCreated wires the views,
 * then observes downloaded StickerGroup rows through Room's invalidation tracker. Each emission
 * prepends the custom entry and hands the same list to both the pager adapter and the tab adapter,
 * so their positions match. Tab taps and page swipes keep selectedIndex and the pager's current
 * item in step, and the stretch button slides the pager and tab row down or back. Shop and
 * photo-picker results return through onActivityResult, and cancel, confirm and picked photos go
 * to the host activity when it implements FragmentNavigator.
 */
package app.sticker;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import app.database.dao.GroupAllListCallable;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerViewModel;
import app.database.entity.GroupLayout;
import app.database.entity.SpliceLayout;
import androidx.room.RoomSQLiteQuery;
import app.fragment.callback.FragmentNavigator;
import app.fragment.callback.ProgressCallback;
import app.sticker.adapter.StickerPagerAdapter;

import color.ColorUtils;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;
import com.fenvaro.lib.photos.stickershop.view.StickerRecyclerView;

import java.util.List;
import java.util.Objects;
import com.fenvaro.lib.photos.editor.widget.WordButtons;

public class StickerFragment extends Fragment implements View.OnClickListener, ProgressCallback {
    public TextView stretchImage;
    public ViewPager viewPager;
    public TextView shopButton;
    public TextView cancelButton;
    public TextView confirmButton;
    public ConstraintLayout bottomTab;
    public RecyclerView tabList;

    public StickerTabAdapter tabAdapter;
    public StickerPagerAdapter pagerAdapter;
    /**
     * Read from the arguments; false hides the stretch button entirely.
     */
    public boolean stretchVisible = true;
    /**
     * True while the pager and tab row sit in place. slideOut clears it, slideIn sets it, and
     * updateStretchIcon picks the icon from it.
     */
    public boolean expanded = true;
    public List<SpliceLayout> groups;
    public RelativeLayout tabLayout;
    public AppCompatTextView titleText;
    /**
     * Group to select once the list is known. It is set from the arguments or from a shop result,
     * and the observer clears it after use.
     */
    public String groupName;
    /**
     * Compared with "default" to pick the built-in look; any other value switches the views, the
     * tabs and the shop request to the primaryColor and secondaryColor theme.
     */
    public String styleType = "default";
    public int primaryColor = Color.BLACK;
    public int secondaryColor = Color.WHITE;
    /**
     * Makes the observer jump to page 1 only on the first emission with no group name pending, so
     * later database changes keep the user's page.
     */
    public boolean firstLoad = true;
    public boolean immersiveStatusBar = false;

    public boolean isFromEditor = false;
    /**
     * Set in onViewCreated only when the activity implements FragmentNavigator; every callback
     * checks it for null first.
     */
    public FragmentNavigator host;

    /**
     * Handles two request codes: 1 returns picked photo paths and 2 comes from the sticker shop
     * started in onClick. Only RESULT_OK with non-null data is acted on.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                List<String> paths = data.getStringArrayListExtra("key-select-paths");
                if (paths != null && !paths.isEmpty()) {
                    // Only the first path is used; if two paths come back, only the first becomes
                    // a GroupLayout.
                    String originPath = paths.get(0);
                    // Wraps the photo as a GroupLayout with id 0 and type 2, then reports it to
                    // the host at index 0.
                    GroupLayout groupLayout = new GroupLayout(0L, "sticker", originPath);
                    groupLayout.type = 2;
                    groupLayout.localPath = originPath;
                    if (null != host) {
                        host.onItemSelected(groupLayout, 0);
                    }
                }
            } else if (requestCode == 2) {
                // Kept in the field as well as selected. If groups is still null, selectGroup does
                // nothing and the observer picks the name up on its next emission.
                groupName = data.getStringExtra("key-group-name");
                selectGroup(groupName);
            }
        }
    }

    /**
     * Arguments are optional; without them the field defaults stand: stretch shown, not immersive,
     * not from the editor, no group.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            stretchVisible = bundle.getBoolean("key-stretch-image-visible", true);
            groupName = bundle.getString("key-group-name");
            immersiveStatusBar = bundle.getBoolean("isImmersiveStatusBar", false);
            isFromEditor = bundle.getBoolean("key_is_from_editor", false);
        }
    }

    /**
     * Wires every view before the database observer can fire, because its callback uses viewPager,
     * tabList and pagerAdapter. The theme values are pushed to pagerAdapter last.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        shopButton = view.findViewById(R.id.sticker_shop);
        shopButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.sticker_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = view.findViewById(R.id.sticker_confirm);
        confirmButton.setOnClickListener(this);
        tabLayout = view.findViewById(R.id.sticker_tab_layout);
        titleText = view.findViewById(R.id.editor_sticker_title);
        bottomTab = view.findViewById(R.id.editor_sticker_bottom_tab);
        tabList = view.findViewById(R.id.sticker_tab_list);
        stretchImage = view.findViewById(R.id.sticker_stretch);
        stretchImage.setOnClickListener(this);
        StickerRecyclerView recyclerView = view.findViewById(R.id.sticker_custom_recycler);

        if (!stretchVisible) {
            stretchImage.setVisibility(View.GONE);
        }

        viewPager = view.findViewById(R.id.sticker_view_pager);
        // Of the three callbacks only onPageSelected acts. It passes the page index to the tab list
        // and the tab adapter, so the strip follows swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int pixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                if (tabList != null)
                    tabList.scrollToPosition(i);
                if (tabAdapter != null)
                    tabAdapter.selectTab(i);
            }
        });
        // The child fragment manager scopes the pager's page fragments to this fragment.
        FragmentManager fm = getChildFragmentManager();
        pagerAdapter = new StickerPagerAdapter(fm);
        viewPager.setAdapter(pagerAdapter);
        // Turning off change animations stops notifyItemChanged from cross-fading tab rows on
        // every selection change. The cast relies on the strip's animator being a
        // SimpleItemAnimator.
        RecyclerView.ItemAnimator itemAnimator = tabList.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tabList.setLayoutManager(manager);

        Activity activity = getActivity();
        if (null != activity) {
            if (activity instanceof FragmentNavigator)
                host = (FragmentNavigator) activity;
            // The DAO comes from a StickerViewModel created through the application-scoped
            // factory; requireNonNull fails here, not later in the query, if none comes back.
            MaterialDaoImpl dao = (MaterialDaoImpl) ViewModelProvider.AndroidViewModelFactory
                    .getInstance(activity.getApplication())
                    .create(StickerViewModel.class)
                    .getDatabase();
            Objects.requireNonNull(dao);
            // Returns only downloaded groups, ordered by type, then position, then newest download
            // first. The 0 means the statement has no bound arguments.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                    "SELECT * FROM StickerGroup WHERE downloaded = 1 ORDER BY type , position, downloadTime DESC",
                    0);
            // The LiveData reruns GroupAllListCallable whenever the StickerGroup table changes,
            // and false means the query does not run in a transaction. Observing with the view
            // lifecycle owner stops updates once the view is destroyed.
            dao.database.getInvalidationTracker()
                    .createLiveData(new String[]{"StickerGroup"}, false, new GroupAllListCallable(dao, query))
                    .observe(getViewLifecycleOwner(), new Observer<List<SpliceLayout>>() {
                        @Override
                        public void onChanged(List<SpliceLayout> groupLayouts) {
                            if (groupLayouts != null) {
                                // Prepending the custom entry moves every database group up by
                                // one, so list index 1 is the first downloaded group and tab, page
                                // and list indices all match.
                                SpliceLayout customGroup = new SpliceLayout(
                                        -1L,
                                        null,
                                        "custom");
                                groups = groupLayouts;
                                groups.add(0, customGroup);
                                StickerPagerAdapter adapter = pagerAdapter;
                                adapter.items = groups;
                                // tell the attached pager and all observers that the pages changed
                                adapter.notifyDataSetChanged();
                                Context context = getContext();
                                // The tab adapter is created on the first emission and only
                                // refreshed afterwards, so it keeps its selectedIndex.
                                if (tabAdapter == null) {
                                    tabAdapter = new StickerTabAdapter(context, Glide.with(StickerFragment.this), groups);
                                    tabList.setAdapter(tabAdapter);
                                } else {
                                    tabAdapter.groups = groups;
                                    tabAdapter.notifyDataSetChanged();
                                }

                                // Example: opened with no group name, the first emission shows
                                // page 1 without animation. Opened with a name, selectGroup jumps
                                // there and the name is cleared, so later emissions don't jump
                                // again.
                                if (firstLoad && TextUtils.isEmpty(groupName)) {
                                    firstLoad = false;
                                    viewPager.setCurrentItem(1, false);
                                    tabAdapter.selectTab(1);
                                } else if (groupName != null) {
                                    selectGroup(groupName);
                                    groupName = null;
                                    firstLoad = false;
                                }
                            }
                        }
                    });
        }
        // Non-default styles tint the text buttons with primaryColor and use fixed white resources
        // for the panel backgrounds.
        if (!"default".equals(styleType)) {
            int defaultColor = getResources().getColor(R.color.sticker_default_white_bg);
            WordButtons.tint(cancelButton, primaryColor);
            WordButtons.tint(confirmButton, primaryColor);
            WordButtons.tint(shopButton, primaryColor);
            shopButton.setBackgroundColor(secondaryColor);

            titleText.setTextColor(primaryColor);
            stretchImage.setBackgroundColor(secondaryColor);
            WordButtons.tint(stretchImage, primaryColor);
            tabLayout.setBackgroundColor(defaultColor);
            viewPager.setBackgroundColor(defaultColor);
            bottomTab.setBackgroundColor(getResources().getColor(R.color.sticker_top_page_white_default_color));
            tabList.setBackgroundColor(getResources().getColor(R.color.sticker_top_page_white_default_color));
        }
        // Passed even for the default style, so the pages get the same theme as the tabs.
        pagerAdapter.themeKey = styleType;
        pagerAdapter.primaryColor = primaryColor;
        pagerAdapter.secondaryColor = secondaryColor;
    }

    /**
     * Animates translationY of the pager and tab row from 0 to the pager's height over 500 ms,
     * moving both down by that height. expanded is cleared at once, before the animation ends.
     * Does nothing before the view exists.
     */
    public final void slideOut() {
        if (viewPager != null) {
            float start = 0;
            ValueAnimator animator = ValueAnimator.ofFloat(start, start + viewPager.getHeight());
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    viewPager.setTranslationY(value);
                    tabLayout.setTranslationY(value);
                }
            });
            animator.start();
            expanded = false;
        }
    }

    /**
     * Reverse of slideOut; for a 600 px pager, both views move from 600 back to 0. expanded is set
     * at once.
     */
    public final void slideIn() {
        if (viewPager != null) {
            float start = viewPager.getHeight();
            ValueAnimator animator = ValueAnimator.ofFloat(start, 0);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    viewPager.setTranslationY(value);
                    tabLayout.setTranslationY(value);
                }
            });
            animator.start();
            expanded = true;
        }
    }

    /**
     * Finds the first group whose fileName equals the name and shows that page without animation.
     * When no group matches, it falls back to 1, the first downloaded group. It relies on
     * tabAdapter, which the observer creates in the same step that sets groups.
     */
    public final void selectGroup(String groupName) {
        if (groups != null && groupName != null) {
            int position = 1;
            for (int i = 0; i < groups.size(); i++) {
                SpliceLayout group = groups.get(i);
                if (groupName.equals(group.fileName)) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position, false);
            tabAdapter.selectTab(position);
        }
    }

    /**
     * Routes the four panel buttons by view id.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.sticker_shop) {
            Context context = getContext();
            if (null != context) {
                // named, not linked: the shop activity builds with the shop's own screens
                Intent intent = new Intent(context, StickerShopActivity.class);
                // Background type: 0 when opened from the editor; otherwise 1 for the default
                // style and 0 for any other style.
                intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
                if (isFromEditor) {
                    intent.putExtra("key-background-type", 0);
                } else {
                    if ("default".equals(styleType)) {
                        intent.putExtra("key-background-type", 1);
                    } else {
                        intent.putExtra("key-background-type", 0);
                    }
                }
                intent.putExtra("key_shop_style_type", styleType);
                intent.putExtra("key_is_from_editor", isFromEditor);
                // Request code 2 sends the shop's returned group name to onActivityResult.
                startActivityForResult(intent, 2, null);
            }
        } else if (v.getId() == R.id.sticker_stretch) {
            // slideOut and slideIn flip expanded themselves, so updateStretchIcon after them reads
            // the new state.
            if (expanded) {
                slideOut();
            } else {
                slideIn();
            }
            updateStretchIcon();
        } else if (v.getId() == R.id.sticker_cancel) {
            // Cancel and confirm differ only in onRefresh versus onSetup; both then pass this
            // fragment to onFragmentAttached.
            if (null != host) {
                host.onRefresh();
                host.onFragmentAttached(this);
            }
        } else if (v.getId() == R.id.sticker_confirm) {
            if (null != host) {
                host.onSetup();
                host.onFragmentAttached(this);
            }
        }
    }

    /**
     * An expanded panel shows sticker_ic_1 and a collapsed one editor_ic_2; the other drawable
     * slots are cleared.
     */
    public final void updateStretchIcon() {
        if (stretchImage != null) {
            stretchImage.setCompoundDrawablesWithIntrinsicBounds(expanded ? R.mipmap.sticker_ic_1 : R.mipmap.editor_ic_2, 0, 0, 0);
        }
    }

    /**
     * Collapses the panel only when it is expanded. If it is already collapsed, the call does
     * nothing and cannot start a second slide.
     */
    @Override
    public final void onCancel() {
        if (expanded) {
            expanded = false;
            updateStretchIcon();
            slideOut();
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_layout, container, false);
    }

    /**
     * Tab strip adapter; rows are bound from groups and highlighted by selectedIndex, which tab
     * taps and selectTab move.
     */
    public final class StickerTabAdapter extends RecyclerView.Adapter {

        public int selectedIndex;
        public Context context;
        public LayoutInflater inflater;
        /**
         * Built once in the constructor with a placeholder and full disk caching, then reused for
         * every row load.
         */
        public RequestBuilder glide;
        public List<SpliceLayout> groups;

        public StickerTabAdapter(Context context, RequestManager glide, List<SpliceLayout> groups) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.groups = groups;
            this.glide = glide
                    .asDrawable()
                    .placeholder(R.mipmap.icon_photo6)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(new RequestOptions());
            // Starts at 1 to match the page the first load shows.
            this.selectedIndex = 1;
        }

        private StickerFragment getFragment() {
            return StickerFragment.this;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sticker_tab_item, parent, false);
            return new TabViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Guards against an unbound position or a missing list; the row is left as it was in
            // that case.
            if (position == -1 || groups == null) return;
            TabViewHolder viewHolder = (TabViewHolder) holder;
            // the first tab is the custom photo entry
            if (position == 0) {
                viewHolder.photoButton.setVisibility(View.VISIBLE);

            } else {
                viewHolder.photoButton.setVisibility(View.GONE);
                SpliceLayout group = groups.get(position);
                if (group != null) {
                    // Here type acts as a source flag. With 1, a non-empty thumbnail is loaded,
                    // otherwise the source is appended to the string from DownloadPaths.thumbUrl(). With 0, the
                    // source is loaded as it is. Any other value loads nothing into this holder.
                    if (group.type == 1) {
                        String thumbnail = group.localPath;
                        if (!TextUtils.isEmpty(thumbnail)) {
                            glide.load(thumbnail).into(viewHolder.thumbnail);
                        } else {
                            glide.load(DownloadPaths.thumbUrl() + group.thumbPath).into(viewHolder.thumbnail);
                        }
                    } else if (group.type == 0) {
                        glide.load(group.thumbPath).into(viewHolder.thumbnail);
                    }
                }
            }
            // Colours depend only on selection: the default style uses the two tab-select
            // resources, other styles the two white page resources. The photo button and the row
            // are recoloured on every bind, so recycled rows don't keep a stale highlight.
            if ("default".equals(getFragment().styleType)) {
                if (selectedIndex == position) {
                    viewHolder.photoButton.setBackgroundColor(
                            getFragment().getResources().getColor(R.color.sticker_color_tab_select_bg));
                    viewHolder.itemLayout.setBackgroundColor(
                            ColorUtils.ColorResolver.resolve(
                                    context, R.color.sticker_color_tab_select_bg));
                } else {
                    viewHolder.photoButton.setBackgroundColor(
                            getFragment().getResources().getColor(R.color.sticker_color_tab_no_select_bg));
                    viewHolder.itemLayout.setBackgroundColor(
                            ColorUtils.ColorResolver.resolve(
                                    context, R.color.sticker_color_tab_no_select_bg));
                }
            } else {
                if (selectedIndex == position) {
                    viewHolder.photoButton.setBackgroundColor(getFragment().getResources().getColor(R.color.sticker_default_white_bg));
                    viewHolder.itemLayout.setBackgroundColor(ColorUtils.ColorResolver.resolve(context, R.color.sticker_default_white_bg));
                } else {
                    viewHolder.photoButton.setBackgroundColor(getFragment().getResources().getColor(R.color.sticker_top_page_white_default_color));
                    viewHolder.itemLayout.setBackgroundColor(ColorUtils.ColorResolver.resolve(context, R.color.sticker_top_page_white_default_color));
                }
            }
        }

        public final class TabViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            public AppCompatImageView thumbnail;
            public RelativeLayout itemLayout;
            public TextView photoButton;

            public TabViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.sticker_tab_item_img);
                itemLayout = itemView.findViewById(R.id.sticker_tab_item_layout);
                photoButton = itemView.findViewById(R.id.sticker_tab_item_photo);
                itemView.setOnClickListener(this);
                photoButton.setOnClickListener(this);

                // Applied once per holder; the row background set here is replaced on each bind by
                // the selection colour.
                if (!"default".equals(styleType)) {
                    WordButtons.tint(photoButton, primaryColor);
                    itemLayout.setBackgroundColor(secondaryColor);
                }
            }

            @Override
            public final void onClick(View view) {
                // -1 when the row is no longer bound to the adapter, for example during removal.
                int position = getBindingAdapterPosition();
                tabList.smoothScrollToPosition(position);
                if (position != -1) {
                    // Example: with six tabs and tab 1 selected, tapping tab 3 refreshes rows 1
                    // and 3 and animates the pager. The pager's onPageSelected then calls
                    // selectTab(3), which refreshes row 3 again because 3 is below the last index
                    // 5.
                    int oldIndex = selectedIndex;
                    if (oldIndex != position) {
                        selectedIndex = position;
                        notifyItemChanged(oldIndex);
                        notifyItemChanged(selectedIndex);
                        if (viewPager != null) {
                            viewPager.setCurrentItem(position, true);
                        }
                    }
                    // A tap on any tab, even the current one, re-expands a collapsed panel.
                    if (!expanded) {
                        expanded = true;
                        updateStretchIcon();
                        slideIn();
                    }
                }
            }
        }

        /**
         * Moves the highlight and refreshes the old and new rows. The refresh is skipped only when
         * position is already selected and is at or past the last index. With 6 items,
         * selectTab(5) while 5 is selected does nothing, but selectTab(2) while 2 is selected
         * refreshes row 2 twice.
         */
        public final void selectTab(int position) {
            if (selectedIndex != position || position < getItemCount() - 1) {
                int oldIndex = selectedIndex;
                selectedIndex = position;
                notifyItemChanged(oldIndex);
                notifyItemChanged(selectedIndex);
            }
        }

        /**
         * Zero while groups is null, so the strip stays empty until the first emission.
         */
        @Override
        public final int getItemCount() {
            return groups != null ? groups.size() : 0;
        }
    }
}
