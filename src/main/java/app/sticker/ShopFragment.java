/*
 * Hosts the shop screen: a vertical pager with four child pages and a tab row, plus two horizontal
 * recyclers listing poster and splicing catalog entries. onViewCreated builds the adapters, tabs
 * and pager, reusing any page fragments the child fragment manager restored. onPageSelected then
 * shows the poster recycler, the splicing recycler or neither, according to the page's tab type.
 * The show and hide animations take their heights from refreshHeights, which records each
 * recycler's measured height once. Selection positions, sizes, group names and the pager position
 * are written in onSaveInstanceState and read back in onCreate, with hasSavedState marking that a
 * restore happened.
 */
package app.sticker;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.view.VerticalViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.sticker.adapter.FragmentListAdapter;
import app.sticker.adapter.PosterAdapter;
import app.sticker.adapter.SplicingAdapter;
import app.sticker.model.PosterCatalog;
import app.sticker.model.SplicingCatalog;
import app.sticker.model.TabItem2;
import app.util2.ShopUtils;
import app.util2.SpacingItemDecoration;

public class ShopFragment extends Fragment implements PosterAdapter.PosterCallback, SplicingAdapter.SplicingCallback, VerticalViewPager.PageChangeListener, ViewPager.OnPageChangeListener {
    public ConstraintLayout mainLayout;
    public RecyclerView posterRecycler;
    public RecyclerView splicingRecycler;
    public TabLayout tabLayout;
    public VerticalViewPager viewPager;

    public ConstraintLayout stickerShopLayout;

    /**
     * Tab title and type for each pager page, in page order; onPageSelected reads type 1 as
     * poster, 3 as splicing, and anything else as neither recycler.
     */
    public ArrayList<TabItem2> tabItems;

    public boolean isImmersiveStatusBar = false;

    public int currentPosition;

    /**
     * Heights cached by refreshHeights; 0 means not measured yet, and refreshHeights then reads
     * getHeight again.
     */
    public int posterHeight;
    public int splicingHeight;
    public PosterAdapter posterAdapter;
    public SplicingAdapter splicingAdapter;
    /**
     * Theme label, "default" or "white"; selects colors and tab layouts in onViewCreated and is
     * passed to each child page.
     */
    public String themeName = "default";
    /**
     * 1 for "default" and 0 for "white"; passed to the child pages.
     */
    public int themeMode = 1;
    public String groupName = "";
    public int posterImageSize = 0;
    public int splicingImageSize = 0;

    /**
     * Splicing selection restored from "key_current_position" and applied to splicingAdapter when
     * the splicing page is selected.
     */
    public int savedPosition = 0;
    public String splicingGroupName = "";
    public boolean isHotPoster = true;
    /**
     * Last selected page; starts at 1, is updated in onPageSelected, and is also used as the
     * pager's offscreen page limit.
     */
    public int pagerPosition = 1;
    public boolean isFollowSystem = false;

    /**
     * Poster selection restored from "key_last_position" and applied to posterAdapter when the
     * poster page is selected.
     */
    public int lastPosition = 0;

    /**
     * True only when onCreate received a saved-state bundle.
     */
    public boolean hasSavedState = false;

    public FragmentListAdapter pagerAdapter;
    /**
     * Page opened first through setCurrentItem; read from the arguments and, on restore, from the
     * saved bundle.
     */
    public int initSelectPosition = 0;

    /**
     * Shows rv by animating its height from 0 to height, but only when its visibility differs from
     * the requested one. Example: height 300 gives layout heights rising to 300. With height 0 the
     * animator yields only 0, which ImageHeightUpdater skips, so the height stays unchanged.
     */
    public final void animateVisibility(final RecyclerView rv, int height, int visibility) {
        if (rv.getVisibility() != visibility) {
            rv.setVisibility(visibility);
            ValueAnimator animator = ValueAnimator.ofInt(0, height);
            animator.addUpdateListener(new ImageHeightUpdater(rv));
            animator.start();
        }
    }

    /**
     * Records each recycler's height the first time it is nonzero, so later animations use the
     * full laid-out height rather than a height caught partway through an animation.
     */
    public final void refreshHeights() {
        if (posterHeight == 0) {
            posterHeight = posterRecycler.getHeight();
        }
        if (splicingHeight == 0) {
            splicingHeight = splicingRecycler.getHeight();
        }
        // The posted runnable is an R8-merged lambda (com.airbnb.lottie.l0_2, case 1) that nothing in
        // the tree holds.
        // A0().runOnUiThread(new l0_2(this, 1));
    }

    /**
     * Collapses rv from height toward 0 and sets it GONE through HideOnAnimationEnd when the
     * animation ends; does nothing if it is already GONE. ImageHeightUpdater skips the final 0, so
     * the view keeps its last small positive height until it goes, and animateVisibility later
     * grows it again.
     */
    public final void hideRecycler(RecyclerView rv, int height) {
        if (rv.getVisibility() != View.GONE) {
            ValueAnimator animator = ValueAnimator.ofInt(height, 0);
            animator.addUpdateListener(new ImageHeightUpdater(rv));
            animator.addListener(new HideOnAnimationEnd(rv));
            animator.start();
        }
    }

    @Override
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.isImmersiveStatusBar = bundle.getBoolean("isImmersiveStatusBar", false);
            this.isFollowSystem = bundle.getBoolean("key_is_follow_system");
            this.initSelectPosition = bundle.getInt("key_init_select_position");
        }
        // The theme label comes from ShopUtils.label unless the restore below changes it.
        this.themeName = ShopUtils.label;

        if (paramBundle != null) {
            // Marks the restore so onPageSelected and onViewCreated reapply the saved selections.
            hasSavedState = true;
            this.posterImageSize = paramBundle.getInt("key_poster_image_size");
            String paramViewGroup = paramBundle.getString("key_poster_group_name");
            this.splicingImageSize = paramBundle.getInt("key_splicing_image_size");
            this.splicingGroupName = paramBundle.getString("key_splicing_group_name");
            this.groupName = paramBundle.getString("key-group-name");
            this.isHotPoster = paramBundle.getBoolean("isHotPoster");
            this.pagerPosition = paramBundle.getInt("key_pager_position");
            this.isFollowSystem = false;
            this.lastPosition = paramBundle.getInt("key_last_position");
            this.savedPosition = paramBundle.getInt("key_current_position");
            this.initSelectPosition = paramBundle.getInt("key_init_select_position");

            String str = ShopUtils.label;
            this.themeName = str;
            if (this.isFollowSystem) {
                int i = getResources().getConfiguration().uiMode & 0x30;
                if (i == 0x20) {
                    this.themeName = "default";
                } else {
                    this.themeName = "white";
                }
            } else {
                this.themeName = str;
            }
            Object localObject = this.themeName;
            if (localObject == "white") {
                this.themeMode = 0;
            } else if (localObject == "default") {
                this.themeMode = 1;
            }
        }
    }

    @Override
    public final void onPageScrolled(int paramInt, float paramFloat, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int paramInt) {
        this.pagerPosition = paramInt;
        this.viewPager.remeasure();
        this.currentPosition = paramInt;
        // Clears any view animation still attached to the recyclers before their visibility
        // changes.
        this.posterRecycler.clearAnimation();
        this.splicingRecycler.clearAnimation();
        refreshHeights();

        if (this.tabItems.get(paramInt).type == 1) {
            // previousPosition takes the old selection, or lastPosition on restore. E.g. selected
            // 2 and lastPosition 5 give previous 2 and selected 5 normally, but previous 5 and
            // selected 5 after a restore.
            if (hasSavedState) {
                this.posterAdapter.selectedPosition = this.lastPosition;
            }
            this.posterAdapter.previousPosition = this.posterAdapter.selectedPosition;
            this.posterAdapter.selectedPosition = this.lastPosition;
            this.posterAdapter.notifyDataSetChanged();
            animateVisibility(this.posterRecycler, this.posterHeight, View.VISIBLE);
            this.splicingRecycler.setVisibility(View.GONE);
        } else if (this.tabItems.get(paramInt).type == 3) {
            // Same update for splicingAdapter, using savedPosition.
            if (hasSavedState) {
                this.splicingAdapter.selectedPosition = this.savedPosition;
            }
            this.splicingAdapter.previousPosition = this.splicingAdapter.selectedPosition;
            this.splicingAdapter.selectedPosition = this.savedPosition;
            this.splicingAdapter.notifyDataSetChanged();
            animateVisibility(this.posterRecycler, this.posterHeight, View.INVISIBLE);
            animateVisibility(this.splicingRecycler, this.splicingHeight, View.VISIBLE);
        } else {
            // Background and text pages show neither list.
            this.posterRecycler.setVisibility(View.GONE);
            this.splicingRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int paramInt) {
    }

    @Override
    public final void onSaveInstanceState(Bundle paramBundle) {
        paramBundle.putString("key-group-name", this.groupName);
        paramBundle.putInt("key_poster_image_size", this.posterImageSize);
        paramBundle.putInt("key_splicing_image_size", this.splicingImageSize);
        paramBundle.putString("key_splicing_group_name", this.splicingGroupName);
        paramBundle.putBoolean("isHotPoster", this.isHotPoster);
        paramBundle.putInt("key_pager_position", this.pagerPosition);
        paramBundle.putBoolean("key_is_follow_system", this.isFollowSystem);
        paramBundle.putInt("key_last_position", this.lastPosition);
        paramBundle.putInt("key_current_position", this.savedPosition);
        paramBundle.putInt("key_init_select_position", this.initSelectPosition);
    }

    @Override
    public final void onViewCreated(View paramView, Bundle paramBundle) {
        this.mainLayout = paramView.findViewById(R.id.main_layout);
        this.posterRecycler = paramView.findViewById(R.id.edit_poster_recycle_view);
        this.splicingRecycler = paramView.findViewById(R.id.edit_splicing_recycle_view);
        this.tabLayout = paramView.findViewById(R.id.edit_center_tab_layout);
        this.viewPager = paramView.findViewById(R.id.edit_view_page);

        this.stickerShopLayout = paramView.findViewById(R.id.sticker_shop_layout);

        // themeMode is set again here so it matches themeName even when nothing was restored.
        if ("default".equals(this.themeName)) {
            this.themeMode = 1;
            this.mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
            this.tabLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
            this.stickerShopLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
        } else if ("white".equals(this.themeName)) {
            this.themeMode = 0;
            this.mainLayout.setBackgroundResource(R.drawable.shape_edit_main_back_ground);
            this.tabLayout.setBackgroundResource(R.drawable.shape_edit_main_back_ground);
            this.stickerShopLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_color));
        }

        // Both lists scroll horizontally and use the same spacing dimension between items.
        LinearLayoutManager localLinearLayoutManager1 = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        int i1 = (int) getContext().getResources().getDimension(R.dimen.sticer_poster_decoration);
        posterRecycler.addItemDecoration(new SpacingItemDecoration(i1));
        posterRecycler.setLayoutManager(localLinearLayoutManager1);
        // The adapters get this fragment as their callback and the theme label for styling.
        this.posterAdapter = new PosterAdapter(getContext(), PosterCatalog.getItems(), this, this.themeName);
        this.posterRecycler.setAdapter(this.posterAdapter);

        LinearLayoutManager localLinearLayoutManager2 = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        int i2 = (int) getContext().getResources().getDimension(R.dimen.sticer_poster_decoration);
        splicingRecycler.addItemDecoration(new SpacingItemDecoration(i2));
        splicingRecycler.setLayoutManager(localLinearLayoutManager2);
        this.splicingAdapter = new SplicingAdapter(getContext(), SplicingCatalog.getItems(), this, this.themeName);
        this.splicingRecycler.setAdapter(this.splicingAdapter);

        // Order must match the page order added below, because onPageSelected looks up tabItems by page index.
        // The type codes are 1, 3, 2 and 4.
        ArrayList<TabItem2> localArrayList = new ArrayList<>();
        localArrayList.add(new TabItem2(R.string.intl_function_name_poster, 1));
        localArrayList.add(new TabItem2(R.string.intl_function_name_filmstrip, 3));
        localArrayList.add(new TabItem2(R.string.store_background, 2));
        localArrayList.add(new TabItem2(R.string.sticker_text, 4));
        this.tabItems = localArrayList;

        ArrayList<Fragment> localArrayList2 = new ArrayList<>();

        // The splicing group name comes from the selected catalog entry's imageSize, e.g.
        // imageSize 3 gives "splicingCollage3"; the catalog must have an entry at
        // splicingAdapter.selectedPosition.
        List<SplicingCatalog> splicingCatalog = SplicingCatalog.getItems();
        int splicingPosition = this.splicingAdapter.selectedPosition;
        this.splicingGroupName = "splicingCollage" + splicingCatalog.get(splicingPosition).imageSize;
        this.splicingImageSize = splicingCatalog.get(splicingPosition).imageSize;

        int style = 4;
        PosterShopFragment posterShopFragment = PosterShopFragment.newInstance(this.themeMode, this.themeName,
                style, this.isHotPoster,
                this.isImmersiveStatusBar,
                false, this.groupName,
                this.posterImageSize,
                this.isFollowSystem);
        StickerShopFragment2 stickerFragment = StickerShopFragment2.newInstance(this.themeMode, this.splicingGroupName,
                false, this.splicingImageSize, this.themeName,
                6, this.isImmersiveStatusBar);

        StickerShopFragment bgFragment = StickerShopFragment.newInstance(this.themeMode, -1,
                false, 2, this.themeName, 5, this.isImmersiveStatusBar, this.isFollowSystem);

        TextFragment textFragment = TextFragment.newInstance(this.themeMode, false, false, this.isImmersiveStatusBar, this.themeName);

        // After recreation the child fragment manager already holds the restored page fragments,
        // so they replace the fresh instances built above and keep their state.
        if (paramBundle != null) {
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof PosterShopFragment) {
                    posterShopFragment = (PosterShopFragment) fragment;
                } else if (fragment instanceof StickerShopFragment2) {
                    stickerFragment = (StickerShopFragment2) fragment;
                } else if (fragment instanceof StickerShopFragment) {
                    bgFragment = (StickerShopFragment) fragment;
                } else if (fragment instanceof TextFragment) {
                    textFragment = (TextFragment) fragment;
                }
            }
        }

        localArrayList2.add(posterShopFragment);
        localArrayList2.add(stickerFragment);
        localArrayList2.add(bgFragment);
        localArrayList2.add(textFragment);

        FragmentManager fragmentManager = getChildFragmentManager();
        // The adapter uses the child fragment manager, so the pages belong to this fragment and
        // are restored with it.
        this.pagerAdapter = new FragmentListAdapter(fragmentManager, localArrayList2);
        this.viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // setupWithViewPager creates one tab per page, and the loop below customizes each one.
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets a custom view inflated for the theme and titled from tabItems at the same
        // index; its own background is cleared to color 0, which is transparent.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view;
            if ("default".equals(this.themeName)) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.sticker_edit_center_tab_item_view_default, null);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.sticker_edit_center_tab_item_view, null);
            }
            TextView textView = view.findViewById(R.id.edit_tab_item_tx);
            int titleRes = this.tabItems.get(i).titleRes;
            textView.setText(titleRes);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt returns null only for an index out of range; the loop bound keeps i in
            // range, and requireNonNull makes a null fail at once.
            Objects.requireNonNull(tab);
            tab.setCustomView(view);
            tab.view.setBackgroundColor(0);
        }

        // The stored page index also serves as the offscreen limit; ViewPager raises values below
        // 1 to 1, so page 0 still keeps one neighbor loaded.
        viewPager.setOffscreenPageLimit(this.pagerPosition);

        // Applies the saved selection to the adapter for the stored page, the same update
        // onPageSelected makes; pagerPosition 0 is the poster page and 1 the splicing page.
        if (pagerPosition == 0) {
            if (hasSavedState) {
                posterAdapter.selectedPosition = this.lastPosition;
            }
            posterAdapter.previousPosition = posterAdapter.selectedPosition;
            posterAdapter.selectedPosition = this.lastPosition;
            posterAdapter.notifyDataSetChanged();
        } else if (pagerPosition == 1) {
            if (hasSavedState) {
                splicingAdapter.selectedPosition = this.savedPosition;
            }
            splicingAdapter.previousPosition = splicingAdapter.selectedPosition;
            splicingAdapter.selectedPosition = this.savedPosition;
            splicingAdapter.notifyDataSetChanged();
        }
        // Opens the page given by initSelectPosition; a change of page calls onPageSelected.
        viewPager.setCurrentItem(this.initSelectPosition);
        // Posted so refreshHeights runs after the first layout, when getHeight returns measured
        // sizes.
        paramView.post(this::refreshHeights);
    }

    @Override
    public final void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        return paramLayoutInflater.inflate(R.layout.sticker_fragment_shop, paramViewGroup, false);
    }

    /**
     * Animator update listener that writes each animated value into the recycler's layout height.
     */
    public static final class ImageHeightUpdater implements ValueAnimator.AnimatorUpdateListener {

        public RecyclerView recyclerView;

        public ImageHeightUpdater(RecyclerView imageView) {
            this.recyclerView = imageView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            // The cast holds because the animators here are built with ValueAnimator.ofInt, whose
            // values are Integers.
            int animatedValue = (int) animator.getAnimatedValue();
            // Zero is skipped, so a collapse never sets height 0 and the first frame of an expand
            // from 0 leaves the height alone; e.g. a 300-to-0 collapse stops at its last positive
            // frame.
            if (animatedValue > 0) {
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                layoutParams.height = animatedValue;
                recyclerView.setLayoutParams(layoutParams);
            }
        }
    }
}
