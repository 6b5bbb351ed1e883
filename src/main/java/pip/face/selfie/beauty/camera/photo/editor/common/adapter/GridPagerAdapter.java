/*
 * Backs a ViewPager with one page per inner list of names. The pager asks instantiateItem for a
 * page, which inflates the page layout, fills its RecyclerView with an AssetThumbAdapter over that
 * list and returns the page view as the page key; destroyItem later removes that same view. Taps
 * are relayed to the adapter's single listener with the page-local index and its name. The
 * background flag has to be set before pages are built to reach them.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.fentedex.cfilter.utils.DisplayUtils;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Pager that shows each inner list of names as its own six-column thumbnail grid, one page per
 * inner list.
 */
public class GridPagerAdapter extends PagerAdapter
{
  private OnItemClickListener listener;
  private boolean drawBackground;
  private Context context;
  private List<List<String>> items;
  private LayoutInflater inflater;
  
  public GridPagerAdapter(Context context, List<List<String>> pages)
  {
    this.context = context;
    // Keeps the caller's list itself, so changes to it show up in getCount and in pages built
    // later.
    this.items = pages;
    this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // The object is the page view that instantiateItem returned, so removing it is all the cleanup
    // a page needs.
    container.removeView((View)object);
  }
  
  @Override
  public int getCount()
  {
    // Each inner list is one page; an empty inner list still gives a page, with an empty grid.
    return this.items.size();
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    // The pager asks only for positions below getCount, so get() stays in range.
    List<String> names = this.items.get(position);
    // Inflated without a parent, so layout parameters on the page's root are not applied; the
    // container adds the view itself below.
    View pageView = this.inflater.inflate(R.layout.dg, null);
    AssetThumbAdapter thumbAdapter = new AssetThumbAdapter(this.context, names);
    // The flag is read only when a page is built, so pages that already exist keep the value they
    // were built with.
    thumbAdapter.setDrawBackground(this.drawBackground);
    thumbAdapter.setOnItemClickListener(new AssetThumbAdapter.OnItemClickListener()
    {
      @Override
      public void onItemClick(int index)
      {
        // Reports the position within this page's list, not across pages. The listener field is
        // read at click time, so a listener set after the page was built still gets clicks.
        GridPagerAdapter.this.listener.onItemClick(index, names.get(index));
      }
    });
    RecyclerView grid = pageView.findViewById(R.id.p9);
    grid.setLayoutManager(new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL));
    // The same 2 dp goes on the grid padding and on each item's offset. At density 3 that is 6 px,
    // so outer edges get 12 px and neighbouring items are 12 px apart.
    final int spacing = DisplayUtils.dpToPx(this.context, 2);
    grid.setPadding(spacing, spacing, spacing, spacing);
    // Equal spacing around every thumbnail in the grid
    grid.addItemDecoration(new RecyclerView.ItemDecoration()
    {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
      {
        outRect.set(spacing, spacing, spacing, spacing);
      }
    });
    grid.setAdapter(thumbAdapter);
    // PagerAdapter leaves adding the page to instantiateItem, so without this the returned key
    // would have no view on screen.
    container.addView(pageView);
    return pageView;
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    // The page key is the page view itself, because instantiateItem returns pageView.
    return view == object;
  }
  
  public void setOnItemClickListener(OnItemClickListener listener)
  {
    this.listener = listener;
  }
  
  public void setDrawBackground(boolean drawBackground)
  {
    this.drawBackground = drawBackground;
  }
  
  public interface OnItemClickListener
  {
    public void onItemClick(int position, String name);
  }
}
