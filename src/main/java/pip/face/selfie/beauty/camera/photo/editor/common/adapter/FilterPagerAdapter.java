/*
 * Builds a ViewPager of categories in which each page holds its own inner pager of item grids and
 * a row of dot indicators. For each category it cuts the item list into groups of 12 and hands
 * them to a GridPagerAdapter that shares this adapter's grid listener. The dots are redrawn
 * whenever the inner page changes, with the current one enlarged.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;
import com.fentedex.cfilter.utils.DisplayUtils;

public class FilterPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] categories;
    /**
     * Each name in categories must map to a list here, since createGridAdapter calls size() on it.
     */
    private HashMap<String, List<String>> itemsByCategory;
    /**
     * Categories in this array are the ones given `true` for `setDrawBackground`.
     */
    private final String[] backgroundCategories = new String[]{"texteffect_stripe"};
    private int itemHeight;
    private int itemWidth;
    private int verticalPadding;
    private int horizontalPadding;
    private GridPagerAdapter.OnItemClickListener gridListener;

    public FilterPagerAdapter(Context context, String[] categories, HashMap<String, List<String>> itemsByCategory) {
        this.context = context;
        this.categories = categories;
        this.itemsByCategory = itemsByCategory;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // An 8 dp by 30 dp slot with 2 dp side and 13 dp top and bottom padding leaves a 4 dp by 4
        // dp dot.
        this.itemHeight = DisplayUtils.dpToPx(context, 30);
        this.itemWidth = DisplayUtils.dpToPx(context, 8);
        this.verticalPadding = DisplayUtils.dpToPx(context, 13);
        this.horizontalPadding = DisplayUtils.dpToPx(context, 2);
    }

    private GridPagerAdapter createGridAdapter(String category) {
        List<List<String>> items = new ArrayList<>();
        List<String> list = itemsByCategory.get(category);
        int fromIndex = 0, toIndex = 0;

        // 每页 12 项
        while (fromIndex < list.size()) {
            // For 30 items the pages are [0,12), [12,24) and [24,30); an empty list gives no
            // pages. The pages are subList views, so the category list must not be structurally
            // changed while they are shown.
            toIndex = fromIndex + 12;
            items.add(list.subList(fromIndex, toIndex >= list.size() ? list.size() : toIndex));
            fromIndex = toIndex;
        }

        GridPagerAdapter adapter = new GridPagerAdapter(context, items);
        // The listener is copied when a page is built, so setGridListener must be called before
        // pages are instantiated; pages already built keep the old one.
        adapter.setOnItemClickListener(this.gridListener);
        return adapter;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String category = categories[position];
        View pageView = inflater.inflate(R.layout.df, null);
        final ViewPager pager = pageView.findViewById(R.id.p_);
        final LinearLayout indicators = pageView.findViewById(R.id.p7);
        final GridPagerAdapter gridAdapter = createGridAdapter(category);
        gridAdapter.setDrawBackground(Arrays.asList(this.backgroundCategories).contains(category));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int pageCount;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page count is cached on the first page change and not reread afterwards.
                if (pageCount == 0) {
                    pageCount = gridAdapter.getCount();
                }
                renderIndicators(pageCount, position, indicators);
            }
        });
        pager.setAdapter(gridAdapter);
        container.addView(pageView);
        // The first dot is enlarged before any swipe, since ViewPager does not call onPageSelected
        // for the initial page.
        renderIndicators(gridAdapter.getCount(), 0, indicators);
        return pageView;
    }

    public void renderIndicators(int count, int selectedIndex, LinearLayout container) {
        // remove all subviews
        container.removeAllViews();

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            imageView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            imageView.setImageResource(R.drawable.da);
            // Only the dot at selectedIndex is drawn 1.4 times larger; an index outside 0..count-1
            // leaves every dot at normal size.
            float scaleFactor = i == selectedIndex ? 1.4f : 1.0f;
            imageView.setScaleX(scaleFactor);
            imageView.setScaleY(scaleFactor);
            container.addView(imageView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setGridListener(GridPagerAdapter.OnItemClickListener gridListener) {
        this.gridListener = gridListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself, so an identity check matches a page to
        // its key.
        return view == object;
    }

    @Override
    public int getCount() {
        return categories.length;
    }
}
